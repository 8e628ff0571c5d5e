/*
 * Passes ad events from AdManager to a DataPlanFragment. When an AdMob or Facebook ad loads, it
 * shrinks the fragment's progress ring to its adjusted size. A Facebook click is logged through
 * the host activity when that activity is a BaseActivity.
 */
package com.evvolor.pronetcut.clean;

import android.app.Activity;

import com.evvolor.pronetcut.activity.BaseActivity;
import com.evvolor.pronetcut.manager.AdManager;

final class DataPlanAdCallback extends AdManager.AdCallback {
    final DataPlanFragment fragment;

    DataPlanAdCallback(DataPlanFragment dataPlanFragment) {
        this.fragment = dataPlanFragment;
    }

    @Override
    public final void onAdmobLoaded() {
        fragment.setProgressSize(fragment.adjustedProgressSize);
    }

    /**
     * Load failures change nothing, so the ring keeps its full size.
     */
    @Override
    public final void onAdmobFailed(int i) {
    }

    @Override
    public final void onFbLoaded() {
        fragment.setProgressSize(fragment.adjustedProgressSize);
    }

    @Override
    public final void onFbClicked() {
        Activity activity = fragment.getActivity();
        if (activity != null && (activity instanceof BaseActivity)) {
            ((BaseActivity) activity).fbAdLog();
        }
    }

    @Override
    public final void onFbFailed(int i) {
    }
}
