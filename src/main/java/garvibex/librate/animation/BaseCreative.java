package garvibex.librate.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;

/**
 * A group of animators started together as one AnimatorSet.
 */
public class BaseCreative {
    private final AnimatorSet animatorSet = new AnimatorSet();
    private final ArrayList<Animator> animators = new ArrayList<>();

    public void addAnimator(Animator animator) {
        animators.add(animator);
    }

    /**
     * The listener hears the start and end of the whole group.
     */
    public void addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
    }

    /**
     * Duration of every animator in the group, in milliseconds.
     */
    public void setDuration(long duration) {
        animatorSet.setDuration(duration);
    }

    /**
     * Starts all added animators at the same time.
     */
    public void startAnimationTogether() {
        animatorSet.playTogether(animators);
        animatorSet.start();
    }
}
