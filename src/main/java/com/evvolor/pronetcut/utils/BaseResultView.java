package com.evvolor.pronetcut.utils;

import com.evvolor.pronetcut.activity.SaveResultActivity;

/**
 * Base of the result headers of the save result screen. Once the ad has loaded, a header shrinks
 * into a compact form while the ad block slides up into the room the header gives up.
 */
public abstract class BaseResultView {
    protected final SaveResultActivity activity;

    /**
     * Set while the header's ad animation runs. The praise button pulse is not started meanwhile.
     */
    protected boolean animating = false;

    /**
     * How far in pixels the ad block grows and slides up when the header shrinks, which is also
     * the room the shrunken header leaves to the ad. Taken from calculateDisTance() once, when the
     * view is made; 0 without an activity.
     */
    public final int distance;

    public BaseResultView(SaveResultActivity activity) {
        this.activity = activity;
        // Subclasses compute it from the activity alone (its resources and startFrom), so it can
        // be read before their own fields are set.
        this.distance = activity == null ? 0 : calculateDisTance();
    }

    public final boolean isAnimRunning() {
        return animating;
    }

    /**
     * Shrinks the header into its compact form and slides the ad block up by distance.
     */
    public abstract void startAdAnimation();

    /**
     * Measured height of the header in pixels; 0 before it is inflated.
     */
    public abstract int getResultHeadHeight();

    /**
     * The slide distance of the ad block in pixels for this header.
     */
    protected abstract int calculateDisTance();
}
