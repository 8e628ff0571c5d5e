package garvibex.librate.animation;

/**
 * View property names for ObjectAnimator.
 */
public class BaseObjectAnimator {
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
}
