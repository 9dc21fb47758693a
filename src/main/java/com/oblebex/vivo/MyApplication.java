/*
 * Application subclass that adds nothing beyond the default startup behaviour.
 */
package com.oblebex.vivo;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
