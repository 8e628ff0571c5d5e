/*
 * Forwards every click on the view it is attached to to the activity's onPowerClean method,
 * passing the clicked view.
 */
package com.evvolor.pronetcut.activity;

import android.view.View;

final class PowerCleanClickListener implements View.OnClickListener {
    final SaveResultActivity activity;

    PowerCleanClickListener(SaveResultActivity saveResultActivity) {
        this.activity = saveResultActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.onPowerClean(view);
    }
}
