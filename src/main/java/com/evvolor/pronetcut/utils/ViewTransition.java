package com.evvolor.pronetcut.utils;

import android.view.View;
import android.view.ViewParent;

/**
 * Moves a real view onto the place of a hidden "fake" placeholder laid out where the view should
 * end up. prepareValues() reads both positions once; each animation frame then sets the view's
 * scale with setTransScale() and its position with setEvaluator(fraction). The drawn top-left
 * corner of the (possibly scaled) view travels in a straight line from where it was to the
 * placeholder's top-left corner, whatever the view's pivot.
 */
public final class ViewTransition {
    private final View realView;
    private final View fakeTarget;

    /**
     * Drawn left and top edges of the real view when prepareValues() ran, in its parent's
     * coordinates.
     */
    private float startLeft;
    private float startTop;

    /**
     * Left and top edges of the placeholder in the real view's parent coordinates, where the real
     * view's drawn top-left corner ends up.
     */
    public float targetX;
    public float targetY;

    /**
     * Width in pixels of the strip from the window's left edge to the placeholder's left edge.
     * Text that ends up at the placeholder has the window width less this much to the right of it.
     */
    public float width;

    public ViewTransition(View real, View fakeTarget) {
        this.realView = real;
        this.fakeTarget = fakeTarget;
    }

    /**
     * Reads the start and target geometry. Call once both views are laid out and before the first
     * frame moves anything.
     */
    public final void prepareValues() {
        if (realView == null) {
            return;
        }
        startLeft = realView.getX() + realView.getPivotX() * (1.0f - realView.getScaleX());
        startTop = realView.getY() + realView.getPivotY() * (1.0f - realView.getScaleY());
        if (fakeTarget == null) {
            // Without a placeholder the view stays where it is.
            targetX = startLeft;
            targetY = startTop;
            return;
        }

        int[] targetLocation = new int[2];
        fakeTarget.getLocationInWindow(targetLocation);
        int[] parentLocation = new int[2];
        int parentScrollX = 0;
        int parentScrollY = 0;
        ViewParent parent = realView.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            parentView.getLocationInWindow(parentLocation);
            parentScrollX = parentView.getScrollX();
            parentScrollY = parentView.getScrollY();
        }
        // A child at x in its parent is drawn at the parent's window position plus x less the
        // parent's scroll, so the placeholder's window position is turned back the same way.
        targetX = targetLocation[0] - parentLocation[0] + parentScrollX;
        targetY = targetLocation[1] - parentLocation[1] + parentScrollY;
        width = targetLocation[0];
    }

    /**
     * Scales the real view about its pivot; 1 is its own size.
     */
    public final void setTransScale(float scale) {
        if (realView == null) {
            return;
        }
        realView.setScaleX(scale);
        realView.setScaleY(scale);
    }

    /**
     * Places the real view for an animation fraction from 0 (where it started) to 1 (on the
     * placeholder). The current scale is taken into account, so setTransScale() goes first in a
     * frame.
     */
    public final void setEvaluator(float fraction) {
        if (realView == null) {
            return;
        }
        float left = startLeft + (targetX - startLeft) * fraction;
        float top = startTop + (targetY - startTop) * fraction;
        // Scaling about the pivot moves the drawn corner by pivot * (1 - scale), which is taken
        // off here so the corner lands on the computed point.
        realView.setX(left - realView.getPivotX() * (1.0f - realView.getScaleX()));
        realView.setY(top - realView.getPivotY() * (1.0f - realView.getScaleY()));
    }
}
