/*
 * Builds the speed-boost result header on the save-result screen and animates it into a compact
 * form above the ad. enable() inflates the layout stub once and caches each real view together
 * with a hidden fake twin from the same layout. The setContent overloads fill in the texts, and
 * onResume shifts them left once so they appear centered. startAdAnimation waits 200 ms, then
 * drives one ViewTransition per real/fake pair from a single 600 ms animator while sliding the ad
 * layout and the parise-share view upward. Content must be set, which inflates the views, before
 * onResume or the animation can do anything.
 */
package com.evvolor.pronetcut.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.SaveResultActivity;
import com.evvolor.pronetcut.view.HookView;

public final class BoostResultView extends BaseResultView {
    /**
     * Root of the inflated stub. It stays null until enable() has run, and both the animation
     * guard and getResultHeadHeight test it.
     */
    ViewGroup  statusContainer;

    HookView percentRoundView;
    TextView   descriptionText;
    TextView   percentText;

    /**
     * Placeholder views from the same layout. When the animation starts, each one is passed into a
     * ViewTransition together with its visible counterpart.
     */
    View percentRoundFakeView;
    View descriptionFakeView;
    View percentFakeView;

    /**
     * Set once onResume has applied its centering shift, so later resumes do not move the texts
     * again.
     */
    boolean shifted = false;

    public BoostResultView(SaveResultActivity activity) {
        super(activity);
    }

    /**
     * Returns false only when there is no activity. Otherwise the first call inflates the stub and
     * later calls reuse the cached views, so it is safe to call before every update.
     */
    public final boolean enable() {
        if (activity == null)
            return false;

        if (statusContainer == null) {
            ViewStub vstub = (ViewStub)activity.findViewById(R.id.vstub_result_boost);
            // A ViewStub can be inflated only once, which is why the null check above guards this
            // block.
            statusContainer = (ViewGroup)vstub.inflate();
            percentRoundView = (HookView) statusContainer.findViewById(R.id.boost_result_circle);
            descriptionText  = (TextView) statusContainer.findViewById(R.id.description_text);
            percentText      = (TextView) statusContainer.findViewById(R.id.description_percent);

            percentRoundFakeView = statusContainer.findViewById(R.id.boost_result_circle_fake);
            descriptionFakeView  = statusContainer.findViewById(R.id.description_text_fake);
            percentFakeView      = statusContainer.findViewById(R.id.description_percent_fake);
        }

        return true;
    }

    public final void setContent(int k, long length) {
        if (! enable())
            return ;

        // k 1 shows 100 percent and k 3 shows the improvement computed from length. Any other k
        // leaves both texts as they were.
        switch (k) {
        case 1:
            descriptionText.setText(R.string.speed_boost_result_perfect);
            // The formatted number is followed by the percent string resource.
            percentText.setText(DateUtils.formatNumber(activity, 100.0f) + activity.getString(R.string.percent)) ;
            break;

        case 3:
            descriptionText.setText(R.string.speed_boost_result_optimized);
            percentText.setText(
                DateUtils.formatNumber(activity, DateUtils.computeSpeedimprove(length)) + activity.getString(R.string.percent));
            break;
        }
    }

    /**
     * 带网络加速的结果页面
     */
    public final void setContent(int speedupPercent) {
        if (!enable())
            return;

        descriptionText.setText(R.string.save_result_speed_boost_title);
        // Only the bare integer is shown here, so 35 becomes "35", with no percent string appended
        // as in the other overload.
        percentText.setText(String.format("%d", speedupPercent));
    }

    /**
     * @Title startAdAnimation
     * @Description 开启动画
     */
    @Override
    public final void startAdAnimation() {
        // The Handler is bound to the calling thread's looper, and the animation body runs 200 ms
        // after this call.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Skips the whole animation if enable() never inflated the header.
                if (activity == null || statusContainer == null)
                    return;

                animating   = true;
                percentRoundView.hideCircle();

                // Start positions are captured before anything moves, so every frame offsets from
                // the same origin instead of accumulating.
                View adView = activity.getAdLayout();
                final float adLayoutY   = adView.getY();
                final float pariseShareY = activity.getPariseShareView().getY();
                // 取消动画
                activity.cancelPariseShareAnim();

                ValueAnimator AnimTransDistance = new ValueAnimator();
                AnimTransDistance.setDuration(600);
                // With a single dummy value the animator serves only as a 600 ms frame clock. The
                // evaluator below does all the work, and its null result is unused.
                AnimTransDistance.setObjectValues(new Object());

                ViewGroup.LayoutParams params = adView.getLayoutParams();
                // The ad layout grows by distance while it is later moved up by the same distance,
                // so its bottom edge stays put as its top rises.
                params.height = adView.getHeight() + distance;
                adView.setLayoutParams(params);

                final ViewTransition percentRoundTransition =
                    new ViewTransition(percentRoundView, percentRoundFakeView);
                final ViewTransition descriptionTextTransition =
                    new ViewTransition(descriptionText, descriptionFakeView);
                final ViewTransition percentTextTransition =
                    new ViewTransition(percentText, percentFakeView);

                // All three transitions are prepared before the animator starts, because the
                // evaluator calls setEvaluator on them from the first frame.
                percentRoundTransition.prepareValues();
                descriptionTextTransition.prepareValues();
                percentTextTransition.prepareValues();

                AnimTransDistance.setEvaluator(new TypeEvaluator() {
                    @Override
                    public final Object evaluate(float fraction, Object startValue, Object endValue) {
                        // The circle shrinks linearly from full size to half: fraction 0.4 gives 1
                        // - 0.2 = 0.8.
                        final float scale = (float)(1 - 0.5 * fraction);
                        percentRoundTransition.setTransScale(scale);
                        percentRoundTransition.setEvaluator(fraction);
                        descriptionTextTransition.setEvaluator(fraction);
                        percentTextTransition.setEvaluator(fraction);

                        // 移动主界面解析和分享视图
                        View mView = activity.getAdLayout();
                        // The offset is measured from the captured start. For example, if distance
                        // were 160 px, fraction 0.25 would leave the ad view 40 px above where it
                        // began.
                        mView.setY(adLayoutY - fraction * distance);

                        View pariseShareView = activity.getPariseShareView();
                        pariseShareView.setY(pariseShareY - fraction * distance);

                        // Only the final frame clears animating and restarts the parise-share
                        // animation that was cancelled above.
                        if (fraction == 1) {
                            animating = false;
                            activity.startPariseShareAnim();
                        }
                        return null;
                    }
                });

                AnimTransDistance.start();
            }
        }, 200);
    }

    @Override
    public final int getResultHeadHeight() {
        // Returns 0 before the stub is inflated, otherwise the container's last measured height.
        return statusContainer == null ? 0
            : statusContainer.getMeasuredHeight();
    }

    @Override
    protected final int calculateDisTance() {
        // Returns the dp160 dimension resource converted to whole pixels.
        return activity.getResources().getDimensionPixelSize(R.dimen.dp160);
    }

    /**
     *
     * @Title onResume
     * @Description 调整界面居中显示
     * @return void
     */
    public final void onResume(int k) {
        // measure(0, 0) passes UNSPECIFIED specs, so the measured widths are the texts' natural
        // widths even before layout.
        percentText.measure(0, 0);
        descriptionText.measure(0, 0);

        // Nothing shifts while the percent text still measures zero wide, when k is 0, or once the
        // shift has already been applied.
        if (percentText.getMeasuredWidth() == 0 || k == 0 || shifted)
            return;

        // The flag is set before shifting, so the move happens at most once per instance.
        shifted = true;

        // 调整控件的X 坐标把百分比和下面的文本居中显示
        descriptionText.setX(descriptionText.getX() - percentText.getMeasuredWidth() / 2);
        // Integer division halves the width, so a 91 px wide percent text moves both views 45 px
        // left.
        percentText.setX(percentText.getX() - percentText.getMeasuredWidth() / 2);
    }
}
