/*
 * Delivers no message to any GameObject, unlike Unity's player.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view, not the engine: it renders nothing, and
 * UnitySendMessage only writes what it is sent to the log (tag "Unity"), one line each:
 * object, method, message.
 */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
