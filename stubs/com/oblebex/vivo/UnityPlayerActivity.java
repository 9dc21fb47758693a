/*
 * Sets a bare UnityPlayer as content; forwards no lifecycle events.
 */
package com.oblebex.vivo;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the activity that Unity's build generates: it shows the stand-in UnityPlayer as
 * its content, and nothing more.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
