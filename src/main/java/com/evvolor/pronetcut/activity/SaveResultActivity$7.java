package com.evvolor.pronetcut.activity;

import android.view.View;

/**
 * Click listener that forwards taps to the activity's onPowerClean handler.
 */
final class SaveResultActivity$7 implements View.OnClickListener {
    final SaveResultActivity activity;

    SaveResultActivity$7(SaveResultActivity saveResultActivity) {
        this.activity = saveResultActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onPowerClean(view);
    }
}
