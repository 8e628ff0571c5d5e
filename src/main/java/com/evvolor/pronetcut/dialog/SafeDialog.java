/*
 * Extends Dialog so that show swallows any exception thrown by the platform call instead of
 * propagating it.
 */
package com.evvolor.pronetcut.dialog;

import android.app.Dialog;
import android.content.Context;

public class SafeDialog extends Dialog {

    public SafeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

}
