package com.oblebex.vivo;

import android.content.Context;

/**
 * All four methods have empty bodies, so calling them does nothing.
 */
public class  AppsFlyerCall {
    public void LoginEvent(Context context) {

    }

    public void LevelEvent(Context context, String level_name) {
    }

    public void Registration(Context context, String Reg_value) {
    }

    public  void Purchase(Context context, String product_id) {
    }
}
