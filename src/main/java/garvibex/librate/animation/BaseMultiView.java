/*
 * Plays a staggered entry animation over a set of views. Views are collected with addView or
 * addListView; startForMe then wraps each one in a BaseCreative holding two 0-to-1 animators on
 * the properties BaseObjectAnimator.SCALE_X and SCALE_Y, set to 300 ms. A Handler runnable starts
 * these one at a time, the first after 100 ms and each next 200 ms later. Each end of an animation
 * bumps a shared counter, and when it reaches the number of creatives the registered listener is
 * told the whole sequence has ended.
 */
package garvibex.librate.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class BaseMultiView {
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the object must
     * be built on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler();
    private ArrayList<View> arrViews = new ArrayList<>();
    private ArrayList<BaseCreative> arrCreate = new ArrayList<>();
    private ImageView imvDot;
    private ObjectAnimator mainAnimation;

    public void setImageDot(ImageView myDot) {
        this.imvDot = myDot;
    }

    public BaseMultiView() {
    }

    int lastCreatedIndex;

    public void addView(View view) {
        arrViews.add(view);
    }

    public void addListView(ArrayList<View> views) {
        arrViews.addAll(views);
    }

    public void initAnimation(ObjectAnimator objectAnimator) {
        this.mainAnimation = objectAnimator;
    }

    /**
     * pos must be below arrCreate.size(), which the runnable ensures by checking before each
     * repost.
     */
    private void startAView(int pos) {
        arrCreate.get(pos).startAnimationTogether();
    }

    /**
     * Index of the next creative to start; startForMe resets it to 0.
     */
    int start;

    public void startForMe() {
        // Starts each view's animation in turn, 200 ms apart
        Runnable mRun = new Runnable() {
            @Override
            public void run() {
                Log.e("test","start obj : "+start);
                startAView(start);
                start++;
                // With 3 views the runs start creatives 0, 1, 2 at 100, 300 and 500 ms, and after
                // start reaches 3 no repost happens.
                if (start < arrCreate.size())
                    handler.postDelayed(this, 200);

            }
        };
        for (int i = 0; i < arrViews.size(); i++) {
            final View view = arrViews.get(i);
            lastCreatedIndex = i;

            BaseCreative myCreative = new BaseCreative();
            ObjectAnimator oAnimXPer = ObjectAnimator.ofFloat(view, BaseObjectAnimator.SCALE_X, 0f, 1f);
            ObjectAnimator oAnimYPer = ObjectAnimator.ofFloat(view, BaseObjectAnimator.SCALE_Y, 0f, 1f);

            myCreative.addAnimator(oAnimXPer);
            myCreative.addAnimator(oAnimYPer);

            myCreative.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                        // Each view is shown only when its own animation begins, so views hidden
                        // beforehand appear in turn.
                        view.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.e("test","animation end");
                    endAnim++;
                    // The end listener fires once every started animation has finished.
                    if (endAnim==arrCreate.size()){
                        // No listener is set by default, so setListenter must be called before
                        // the last animation ends.
                        mListenNerBaseMultiView.onEndListAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            myCreative.setDuration(300);
            arrCreate.add(myCreative);
        }
        // Counters are reset before the first post; the first run calls arrCreate.get(0), so at
        // least one view must have been added.
        start=0;
        endAnim = 0;
      handler.postDelayed(mRun, 100);

    }
/**
 * Number of creatives whose animation has ended in the current run.
 */
int endAnim;
    public void startPoint() {

    }

    /**
     * Called once per run, when the ended count equals the number of creatives.
     */
    public interface ListenNerBaseMultiView {
        void onEndListAnimation();
    }

    private ListenNerBaseMultiView mListenNerBaseMultiView;

    public void setListenter(ListenNerBaseMultiView listenter) {
        this.mListenNerBaseMultiView = listenter;
    }


}
