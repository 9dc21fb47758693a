/*
 * Keeps one shared progress dialog tied to a context. A call with a different context replaces the
 * stored dialog, and setInstance lets callers swap or clear it.
 */
package com.oblebex.vivo;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog showing a progress indicator, one at a time: getInstance gives the current one while
 * it belongs to the same context.
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;
    private final Context owner;

    private LoadingDialog(Context context) {
        super(context);
        owner = context;
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog getInstance(Context context) {
        // Contexts are compared by identity, so a new activity instance always gets a fresh dialog
        // bound to it.
        if (instance == null || instance.owner != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public static void setInstance(LoadingDialog dialog) {
        instance = dialog;
    }
}
