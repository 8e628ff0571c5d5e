package com.evvolor.pronetcut.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

/**
 * The "no data" view of a list screen, kept in a ViewStub until the list turns out empty.
 */
public final class EmptyViewHolder {

    private final Activity activity;
    private ViewStub stub;
    private View emptyView;

    public EmptyViewHolder(Activity activity, ViewStub stub) {
        this.activity = activity;
        this.stub = stub;
    }

    /**
     * Inflates the stub on the first call and shows the empty view; does nothing once the screen
     * is finishing or when there is no stub.
     */
    public void enable() {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (emptyView == null && stub != null) {
            emptyView = stub.inflate();
            stub = null;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
