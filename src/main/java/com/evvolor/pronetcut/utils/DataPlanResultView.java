/*
 * Shows the outcome of a data-plan or firewall change as a header with a hook icon, a success
 * line, a description and two item rows, then collapses it beside the ad. enable() inflates the
 * stub once and caches each real view alongside a fake placeholder. The three setContent methods
 * only choose which string resources fill the same four texts. startAdAnimation runs 200 ms later
 * and builds one ViewTransition per real/fake pair. It caps the text widths using availableWidth
 * and drives everything from a single 600 ms animator that also slides the ad layout and
 * parise-share view up by distance.
 */
package com.evvolor.pronetcut.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.SaveResultActivity;

/**
 *
 * @ClassName DataPlanResultView
 * @Description 流量监控结果页面
 */

final public class DataPlanResultView extends BaseResultView {

    /**
     * Inflated stub root. It stays null until enable() runs, and both the animation and the header
     * height test it.
     */
    ViewGroup stubView;
    TextView  successText;
    TextView  descriptionText;
    TextView  itemOneText, itemTwoText;
    View      hookView;
    View      itemOneLayout, itemTwoLayout;

    /**
     * Placeholders paired one-to-one with the views above when the animation builds its
     * transitions.
     */
    View      hookViewFake;
    View      successFakeView;
    View      descriptionFakeView;
    View      itemOneFakeLayout, itemTwoFakeLayout;

    /**
     * The width the shrunk texts must fit into. It is fixed at construction and read only in
     * startAdAnimation.
     */
    final int availableWidth;

    public DataPlanResultView(SaveResultActivity activity, int availableWidth) {
        super(activity);
        this.availableWidth = availableWidth;
    }

    /**
     * Returns false only without an activity. The first successful call inflates the stub, and
     * later calls reuse the cached views.
     */
    public final boolean enable() {
        if (activity == null)
            return false;

        if (stubView == null) {
            ViewStub vstub   = (ViewStub)activity.findViewById(R.id.vstub_data_plan);
            stubView         = (ViewGroup)vstub.inflate();
            hookView         = stubView.findViewById(R.id.hook_view);
            // The pivot sits at the top-left corner, so any scaling of the hook view is anchored
            // there rather than at its center.
            hookView.setPivotX(0); hookView.setPivotY(0);
            successText      = (TextView)stubView.findViewById(R.id.tv_data_plan_success);
            descriptionText  = (TextView)stubView.findViewById(R.id.tv_data_plan_des);
            itemOneLayout        = stubView.findViewById(R.id.ll_data_plan_item_one);
            itemTwoLayout        = stubView.findViewById(R.id.ll_data_plan_item_two);
            itemOneText      = (TextView)stubView.findViewById(R.id.tv_data_plan_item_one);
            itemTwoText      = (TextView)stubView.findViewById(R.id.tv_data_plan_item_two);


            hookViewFake         = stubView.findViewById(R.id.hook_view_fake);
            successFakeView      = stubView.findViewById(R.id.tv_data_plan_success_fake);
            descriptionFakeView  = stubView.findViewById(R.id.tv_data_plan_des_fake);
            itemOneFakeLayout    = stubView.findViewById(R.id.ll_data_plan_item_one_fake);
            itemTwoFakeLayout    = stubView.findViewById(R.id.ll_data_plan_item_two_fake);
        }

        return  true;
    }

    public final void setContentDataPlan(long limitSize) {
        if (! enable())
            return;

        // -1 selects the removal texts. Every other value, including 0, is treated as a limit that
        // was set.
        if (limitSize == -1) {
            successText.setText(activity.getResources().getString(R.string.data_plan_remove));
            descriptionText.setText(activity.getResources().getString(R.string.data_plan_remove_des));
            itemOneText.setText(activity.getResources().getString(R.string.data_plan_monitor_close));
            itemTwoText.setText(activity.getResources().getString(R.string.data_plan_alarms_close));
        } else {
            // The formatted size is substituted into the string resource, and the result is parsed
            // as HTML so any markup in the resource renders as styled text.
            successText.setText(Html.fromHtml(activity.getResources().getString(R.string.data_plan_set_success,
                FileSizeUtils.formatFileSizeInteger(activity, limitSize))));
            descriptionText.setText(activity.getResources().getString(R.string.data_plan_set_success_des));
            itemOneText.setText(activity.getResources().getString(R.string.data_plan_monitor_open));
            itemTwoText.setText(activity.getResources().getString(R.string.data_plan_alarms_open));
        }
    }

    /**
     * Fills the four texts with the firewall-opened strings when the argument is true and with the
     * firewall-closed strings otherwise.
     */
    public final void setContentFirewall(boolean enable) {
        // This call is the inflation method. The parameter with the same name is tested only in
        // the if below.
        if (!enable())
            return;

        if (enable) {
            successText.setText(activity.getResources().getString(R.string.firewall_saveresult_open_success));
            descriptionText.setText(activity.getResources().getString(R.string.firewall_saveresult_open_success_des));
            itemOneText.setText(activity.getResources().getString(R.string.firewall_saveresult_open_monitor));
            itemTwoText.setText(activity.getResources().getString(R.string.firewall_saveresult_open_));
        } else {
            successText.setText(activity.getResources().getString(R.string.firewall_saveresult_close_success));
            descriptionText.setText(activity.getResources().getString(R.string.firewall_saveresult_close_success_des));
            itemOneText.setText(activity.getResources().getString(R.string.firewall_saveresult_close_monitor));
            itemTwoText.setText(activity.getResources().getString(R.string.firewall_saveresult_close_));
        }
    }

    public final void setContentFirewallRecommend() {
        if (! enable())
            return;

        successText.setText(activity.getResources().getString(R.string.firewall_recommend_result_title));
        // Reuses the description from the firewall-open case, while the other three texts are
        // specific to the recommendation.
        descriptionText.setText(activity.getResources().getString(R.string.firewall_saveresult_open_success_des));
        itemOneText.setText(activity.getResources().getString(R.string.firewall_recommend_result_add_stop_list));
        itemTwoText.setText(activity.getResources().getString(R.string.firewall_recommend_result_opem_stop));
    }

    @Override
    public final void startAdAnimation() {
        // The animation body runs 200 ms from now on this thread's looper.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Nothing is animated if enable() never inflated the stub.
                if (activity == null || stubView == null)
                    return;

                animating = true;

                View adView              = activity.getAdLayout();
                // Start Y values are captured once, so every frame offsets from fixed origins.
                final float adLayoutY    = adView.getY();
                final float pariseShareY = activity.getPariseShareView().getY();

                // The running parise-share animation stops here and restarts only on the
                // animator's last frame.
                activity.cancelPariseShareAnim();

                ValueAnimator AnimTransDistance = new ValueAnimator();
                AnimTransDistance.setDuration(600);
                // One dummy value turns the animator into a 600 ms frame clock. The evaluator does
                // the work, and its null result is unused.
                AnimTransDistance.setObjectValues(new Object());

                ViewGroup.LayoutParams params = adView.getLayoutParams();
                // Growing the ad layout by distance while it later moves up by distance keeps its
                // bottom edge where it was.
                params.height = adView.getHeight() + distance;
                adView.setLayoutParams(params);

                final ViewTransition hookTransition
                    = new ViewTransition(hookView, hookViewFake);
                final ViewTransition successTransition
                    = new ViewTransition(successText, successFakeView);
                final ViewTransition descriptionTransition
                    = new ViewTransition(descriptionText, descriptionFakeView);
                final ViewTransition itemOneTransition
                    = new ViewTransition(itemOneLayout, itemOneFakeLayout);
                final ViewTransition itemTwoTransition
                    = new ViewTransition(itemTwoLayout, itemTwoFakeLayout);

                // All five transitions are prepared before the animator starts, since the
                // evaluator drives them from its first frame.
                hookTransition.prepareValues();
                successTransition.prepareValues();
                descriptionTransition.prepareValues();
                itemOneTransition.prepareValues();
                itemTwoTransition.prepareValues();

                int hookMargin
                    = activity.getResources().getDimensionPixelSize(R.dimen.dp8);
                // This is the room left to the right of the success text's target position. For
                // example, availableWidth 1080, margin 24 and targetX 300 give 756. targetX is
                // read only after every transition has been prepared.
                int maxTextWidth
                    = (int)(availableWidth - hookMargin - successTransition.targetX);

                // 勾选图标缩小的比例 (3/7)
                final float scale = 0.42857143F;

                // The caps are set before the animator starts so the texts wrap within that room:
                // two lines for the description and three for each item, all vertically centered.
                descriptionText.setMaxWidth(maxTextWidth);
                descriptionText.setMaxLines(2);
                descriptionText.setGravity(Gravity.CENTER_VERTICAL);
                itemOneText.setMaxWidth(maxTextWidth);
                itemOneText.setMaxLines(3);
                itemOneText.setGravity(Gravity.CENTER_VERTICAL);
                itemTwoText.setMaxWidth(maxTextWidth);
                itemTwoText.setMaxLines(3);
                itemTwoText.setGravity(Gravity.CENTER_VERTICAL);

                AnimTransDistance.setEvaluator(new TypeEvaluator() {
                    @Override
                    public final Object evaluate(float fraction, Object startValue, Object endValue) {
                        float left = scale ;
                        LogUtils.e("TAG",left+"");
                        // The hook scale falls from 1 to 1 - 3/7 = 4/7, about 0.571. At fraction
                        // 0.5 it is about 0.786.
                        hookTransition.setTransScale(1 - left * fraction);
                        hookTransition.setEvaluator(fraction);
                        successTransition.setEvaluator(fraction);
                        descriptionTransition.setEvaluator(fraction);
                        itemOneTransition.setEvaluator(fraction);
                        itemTwoTransition.setEvaluator(fraction);

                        // 移动主界面解析和分享视图
                        View mView = activity.getAdLayout();
                        // Moves the ad view up by fraction times distance from its captured start.
                        // For example, if distance were 96 px, it would sit 48 px higher at
                        // fraction 0.5.
                        mView.setY(adLayoutY - fraction * distance);

                        View pariseShareView = activity.getPariseShareView();
                        pariseShareView.setY(pariseShareY - fraction * distance);

                        // Only the last frame clears animating and restarts the parise-share
                        // animation that was cancelled earlier.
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
        // Returns 0 until the stub is inflated, then its last measured height.
        return stubView == null ? 0
            : stubView.getMeasuredHeight();
    }

    @Override
    protected final int calculateDisTance() {
        // Returns the dp96 dimension resource in whole pixels.
        return activity.getResources().getDimensionPixelSize(R.dimen.dp96);
    }
}
