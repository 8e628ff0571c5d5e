/*
 * Shows a full failure panel with a header, a title, a list of tips and one action button when a
 * security or speed check fails. fillView records the failure type and speed-test data, inflates
 * the stub through enable() on first use, and picks the strings and tip array for types 1 to 5.
 * The inner adapter turns that array into list rows. The same recorded type later decides in
 * onClick what the action button does. Unlike the other result views in this package, it does not
 * extend BaseResultView and has no animation.
 */
package com.evvolor.pronetcut.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.SaveResultActivity;

import java.util.HashMap;
import java.util.Map;

//检测失败后弹出的顶层布局
public final class FailedResultView implements View.OnClickListener {
    final SaveResultActivity activity;
    /**
     * Inflated panel root, null until enable() runs. setVisibility does nothing while it is null.
     */
    View                     stubView;

    private TextView         headerTitleText;
    private TextView         headerSubtitleText;
    private TextView         titleText;
    private ListView         contentList;
    private Button           optimizeButton;
    private FailedItemAdapter itemAdapter;

    /**
     * Failure type from the last fillView call. onClick switches on it, and the default 0 matches
     * no case.
     */
    int                  failType;
    /**
     * Speed-test data from fillView. It may be null, and onClick then falls back to a fixed text.
     */
    SpeedTestUtils.SpeedTestParams speedResult = null;
    public FailedResultView(SaveResultActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false only without an activity. The first call inflates the stub, attaches the
     * adapter and registers this object as the button's listener.
     */
    public final boolean enable() {
        if (activity == null)
            return false;

        if (stubView == null) {
            ViewStub vstub = (ViewStub)activity.findViewById(R.id.vstub_sp_failed);
            stubView       = vstub.inflate();

            headerTitleText     = (TextView)stubView.findViewById(R.id.tv_header_title);
            headerSubtitleText  = (TextView)stubView.findViewById(R.id.tv_header_subtitle);
            titleText           = (TextView)stubView.findViewById(R.id.tv_title);
            contentList         = (ListView)stubView.findViewById(R.id.lv_content);
            itemAdapter         = new FailedItemAdapter();
            contentList.setAdapter(itemAdapter);
            optimizeButton      = (Button)stubView.findViewById(R.id.btn_optimize);
            optimizeButton.setOnClickListener(this);
        }

        return true;
    }

    public final void fillView(int k, SpeedTestUtils.SpeedTestParams msg) {
        // The type and data are stored before enable(), so they reflect the latest call even when
        // no views can be filled.
        failType    = k;
        speedResult = msg;

        if (!enable())
            return;

        // Types 1 and 2 use the security header, and types 3 to 5 use the speed-test header. Any
        // other k leaves the previous texts and tips in place.
        switch (k) {
        case 1:
            headerTitleText.setText(R.string.security_spfailed_header_title);
            headerSubtitleText.setText(R.string.security_wep_failed_header_subtitle);
            titleText.setText(R.string.security_wep_failed_title);

            itemAdapter.setData(R.array.security_wep_failed_tips);
            // setData only swaps the adapter's array, so the list must be notified to rebuild its
            // rows.
            itemAdapter.notifyDataSetChanged();
            optimizeButton.setText(R.string.security_spfailed_action);

            break;

        case 2:
            headerTitleText.setText(R.string.security_spfailed_header_title);
            headerSubtitleText.setText(R.string.security_nopswd_failed_header_subtitle);
            titleText.setText(R.string.security_nopswd_failed_title);

            itemAdapter.setData(R.array.security_nopswd_failed_tips);
            itemAdapter.notifyDataSetChanged();
            optimizeButton.setText(R.string.security_spfailed_action);

            break;

        case 3:
            headerTitleText.setText(R.string.speedtest_spfailed_header_title);
            headerSubtitleText.setText(R.string.speedtest_disconnect_spfailed_header_subtitle);
            titleText.setText(R.string.speedtest_disconnect_spfailed_title);

            itemAdapter.setData(R.array.speedtest_disconnect_failed_tips);
            itemAdapter.notifyDataSetChanged();
            optimizeButton.setText(R.string.speedtest_disconnect_spfailed_action);

            break;

        case 4:
            headerTitleText.setText(R.string.speedtest_spfailed_header_title);
            headerSubtitleText.setText(R.string.speedtest_site_error_spfailed_header_subtitle);
            titleText.setText(R.string.speedtest_site_error_spfailed_title);

            itemAdapter.setData(R.array.speedtest_site_error_failed_tips);
            itemAdapter.notifyDataSetChanged();
            optimizeButton.setText(R.string.speedtest_feedback_spfailed_action);

            break;

        case 5:
            headerTitleText.setText(R.string.speedtest_spfailed_header_title);
            headerSubtitleText.setText(R.string.speedtest_error_spfailed_header_subtitle);
            titleText.setText(R.string.speedtest_error_spfailed_title);

            itemAdapter.setData(R.array.speedtest_error_failed_tips);
            itemAdapter.notifyDataSetChanged();
            optimizeButton.setText(R.string.speedtest_error_spfailed_action);

            break;
        }
    }

    public final void setVisibility(int visibility) {
        if (stubView != null) {
            stubView.setVisibility(visibility);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_optimize:
            // Types 1, 2, 3 and 5 lead back to the main screen with 2. Type 4 gives feedback about
            // the test site.
            switch (failType) {
            case 1:
            case 2:
            case 3:
            case 5:
                // Navigation is skipped when the activity is already finishing.
                if (!activity.isFinishing()) {
                    ActivityNavigator.toMain(activity, 2);
                    activity.isFinishing();
                }

                break;

            case 4:
                Map<String, String> badSpeedTestSiteTag = new HashMap<String, String>();
                // Records the tested URL when a speed result was given, otherwise a fallback
                // message.
                badSpeedTestSiteTag.put("反馈测速站点", speedResult == null ? "speedInfo获取失败"
                    : speedResult.testUrl);
                // The button is disabled so the feedback can be sent only once for this panel, and
                // a short confirmation toast follows.
                optimizeButton.setEnabled(false);
                Toast.makeText(activity, R.string.speedtest_feedback_spfailed_action_success,
                    Toast.LENGTH_SHORT).show();
                break;
            }

            break;
        }
    }

    final class FailedItemAdapter extends BaseAdapter {
        /**
         * Created together with the adapter, which enable() builds only after checking that
         * activity is set.
         */
        final LayoutInflater inflater = (LayoutInflater)activity
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /**
         * Null until setData runs, and getCount then reports 0 rows.
         */
        String[]             items    = null;

        public FailedItemAdapter() {}

        public final void setData(int contentId) {
            items = activity.getResources().getStringArray(contentId);
        }

        @Override
        public final int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public final Object getItem(int position) {
            // Rows are addressed by position only, so getItem and getItemId carry no data.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Recycles a row view when the list offers one and otherwise inflates a new row
            // without a parent. position is always below items.length, because getCount bounds it.
            convertView = (convertView != null) ? convertView : inflater.inflate(
                R.layout.item_save_result_spfailed, null);
            ((TextView)convertView.findViewById(R.id.tv_content)).setText(items[position]);
            return convertView;
        }
    }
}
