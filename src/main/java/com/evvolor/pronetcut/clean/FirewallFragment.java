/*
 * Shows the firewall screen: whether protection is on (read from NetControlManager's
 * isEnableNMVPN) plus a summary line of traffic or block counts. onCreateView builds the views
 * once and draws the protected or unprotected look. onResume redraws that look only when the state
 * has changed, and it always starts loadStats. loadStats sums the per-app maps on a worker thread
 * and posts the totals to the handler, which fills the description text on the handler's thread.
 * The hosting pager calls setAlphaViewPage while it scrolls, to fade an overlay that is used only
 * when unprotected.
 */
package com.evvolor.pronetcut.clean;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.view.LockShieldView;
import com.evvolor.pronetcut.view.RedTipFontIconView;

import java.util.Map;

/**
 * 防火墙
 */
public final class FirewallFragment extends Fragment implements View.OnClickListener {


    private TextView protectStateText;

    private TextView descText;

    private View openProtectButton;

    private View openProtectLayout;

    private View viewDetailButton;

    private View protectLogButton;

    private View bgView;
    private View alphaBgView;

    private RedTipFontIconView protectLogRedPoint;

    /**
     * Created in onCreate, so it is never null once the fragment exists; onClick checks it before
     * hiding the log red tip.
     */
    private PreferenceStore statsManager;

    private View rootView;

    private LockShieldView lockShieldView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsManager = new PreferenceStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so later calls return the same view and the
        // listeners below are attached only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_firewall, null);
            // From API 21 on, the content gets a 26dp top inset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View rootContent = rootView.findViewById(R.id.ll_content_root);
                rootContent.setPadding(0, DisplayUtils.dp2Px(26), 0, 0);
            }
            if (rootView != null) {
                bgView = rootView.findViewById(R.id.firewall_bg);
                alphaBgView = rootView.findViewById(R.id.firewall_alpha_bg);
                protectStateText = (TextView) rootView.findViewById(R.id.tv_firewall_protect_state);
                descText = (TextView) rootView.findViewById(R.id.tv_firewall_des);
                openProtectButton = rootView.findViewById(R.id.btn_firewall_open_protect);
                openProtectLayout = rootView.findViewById(R.id.Layout_firewall_open_protect);
                viewDetailButton = rootView.findViewById(R.id.btn_firewall_view_detail);
                protectLogButton = rootView.findViewById(R.id.btn_firewall_protect_log);
                lockShieldView = (LockShieldView) rootView.findViewById(R.id.firewall_lock_shield);
                protectLogRedPoint = (RedTipFontIconView) rootView.findViewById(R.id.firewall_protect_log_red_point);
                protectLogRedPoint.setShowRedTip(false);
            }

            if (getActivity() != null && !getActivity().isFinishing()) {
                // In right-to-left layouts the two buttons swap their rounded-corner backgrounds,
                // so the outer corners still face the screen edges.
                if (LayoutUtils.isLayoutReverse(getActivity())) {
                    viewDetailButton.setBackgroundResource(R.drawable.shape_fire_wall_right_round);
                    protectLogButton.setBackgroundResource(R.drawable.shape_fire_wall_left_round);
                }
            }

            // Stores the state as 1 or 0 so onResume can detect a change since the view was built.
            lastProtectState = isProtected() ? 1 : 0;
            // The fade overlay starts fully transparent; setAlphaViewPage raises it only while
            // unprotected.
            alphaBgView.setAlpha(0);
            lockShieldView.startProtectAnimator();
            refreshProtectUi();
            openProtectButton.setOnClickListener(this);
            viewDetailButton.setOnClickListener(this);
            protectLogButton.setOnClickListener(this);
            lockShieldView.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a state change the UI is redrawn and the stored state updated; in both cases the
        // stats are reloaded, because counts can change without the state changing.
        int resumeProtectStatus = isProtected() ? 1 : 0;
        if (resumeProtectStatus != lastProtectState) {
            refreshProtectUi();
            loadStats();
            lastProtectState = resumeProtectStatus;
        } else {
            loadStats();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The shield, the open button and the detail button all open the app list; only the log
        // button goes elsewhere.
        switch (v.getId()) {
            case R.id.firewall_lock_shield:
                ActivityNavigator.toFirewallAppList(getActivity());
                break;
            case R.id.btn_firewall_open_protect:
                ActivityNavigator.toFirewallAppList(getActivity());
                break;
            case R.id.btn_firewall_view_detail:
                ActivityNavigator.toFirewallAppList(getActivity());
                break;
            case R.id.btn_firewall_protect_log:
                ActivityNavigator.toFirewallLog(getActivity());
                // The red tip is hidden only while pendingRefresh is set; the handler clears that
                // flag each time it gets stats.
                if (statsManager != null && pendingRefresh) {
                    protectLogRedPoint.setShowRedTip(false);
                }
                break;
            default:
                break;
        }
    }

    private void refreshProtectUi() {
        // Protected shows the status layout and hides the open button; unprotected does the
        // opposite and swaps the background and the state text.
        if (isProtected()) {
            bgView.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark_pressed);
            openProtectLayout.setVisibility(View.VISIBLE);
            openProtectButton.setVisibility(View.GONE);
            protectStateText.setText(getResources().getString(R.string.firewall_protected));
        } else {
            bgView.setBackgroundResource(R.drawable.common_google_signin_btn_icon_light_disabled);
            openProtectLayout.setVisibility(View.GONE);
            openProtectButton.setVisibility(View.VISIBLE);
            protectStateText.setText(getResources().getString(R.string.firewall_unprotected));
        }
    }

    /**
     * 在子现场查询数据
     */
    private void loadStats() {
        // Gives up when there is no live activity, because the worker thread needs one to reach
        // NetControlManager.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Long> dataUse = NetControlManager.getInstance(getActivity()).getAppData();
                Map<String, Integer> totalBlock = NetControlManager.getInstance(getActivity()).getTotalBlockAppAndCount();
                //计算所有app流量总和
                long lastbgData = 0;
                // Example: usage {a:100, b:50} gives lastbgData 150.
                for (Map.Entry<String, Long> entry : dataUse.entrySet()) {
                    lastbgData += entry.getValue();
                }
                int appCount = 0;
                //计算连接次数
                int connectCount = 0;
                // Example: block counts {a:3, b:0, c:2} give appCount 2 (apps with a count above
                // zero) and connectCount 5 (3+0+2).
                for (Map.Entry<String, Integer> entry : totalBlock.entrySet()) {
                    if (entry.getValue() > 0) {
                        appCount++;
                    }
                    connectCount += entry.getValue();
                }

                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                // The int counts are widened to long, so the handler reads all three values with
                // getLong.
                bundle.putLong("last_bgmobile_data", lastbgData);
                // 拦截连接数
                bundle.putLong("last_block_connection_count", connectCount);
                //拦截软件总数
                bundle.putLong("block_app_count", appCount);
                message.setData(bundle);
                // what 0 is the only case the handler acts on.
                message.what = 0;
                message.sendToTarget();
            }
        }).start();
    }

    /**
     * Bound to the Looper of the thread that builds the fragment, so handleMessage runs there and
     * not on loadStats' worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    long flowAll = bundle.getLong("last_bgmobile_data");
                    // The local named connectCount holds the blocked-app count and interceptCount
                    // holds the blocked-connection count, so the format string gets the app count
                    // first.
                    long connectCount = bundle.getLong("block_app_count");
                    long interceptCount = bundle.getLong("last_block_connection_count");
                    // Cleared before the activity check, so even a result that is thrown away
                    // resets the flag.
                    pendingRefresh = false;

                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // Protected: shows the block counts only when at least one connection was
                    // blocked. Unprotected: shows the background mobile data used only when it is
                    // non-zero.
                    if (isProtected()) {
                        //已保护状态
                        if (interceptCount != 0) {
                            // Example: 2 apps with 5 blocked connections give
                            // firewall_block_block_count formatted with (2, 5).
                            descText.setText(getResources().getString(R.string.firewall_block_block_count, connectCount, interceptCount));
                        } else {
                            descText.setText(getResources().getString(R.string.firewall_protected_des));
                        }
                    } else {
                        //未保护状态
                        protectLogRedPoint.setShowRedTip(false);
                        // The red tip is hidden while unprotected; the used-traffic text appears
                        // only when the sum is non-zero and is formatted by FileSizeUtils.
                        if (flowAll != 0) {
                            descText.setText(getResources().getString(R.string.firewall_used_flow, FileSizeUtils.formatFileSize(getActivity(), flowAll)));
                        } else {
                            descText.setText(getResources().getString(R.string.firewall_unprotected_des));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 是否处于保护中
     */
    private boolean isProtected() {
        // Reports unprotected when no live activity exists, so callers during teardown get the
        // unprotected branch.
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        return NetControlManager.getInstance(getActivity()).isEnableNMVPN();
    }

    /**
     * 1 for protected, 0 for not; set in onCreateView and updated in onResume.
     */
    private int lastProtectState = 0;

    private boolean pendingRefresh = false;

    /**
     * Fades the overlay along with the pager: on page 0 alpha is 1 - offset, on page 1 it equals
     * offset, and other pages leave it alone. Example: page 0 at offset 0.3 wants alpha 0.7; if
     * the current alpha is 0.65, the gap 0.05 is not above 0.1, so nothing changes. Changes of 0.1
     * or less are skipped, which saves redraws.
     */
    public void setAlphaViewPage(int position, float positionOffset) {
        if (isProtected()) {
            //已建立保护不进行以下操作
            return;
        }
        if (position == 0) {
            float alpha = 1 - positionOffset;
            float nowAlpha = alphaBgView.getAlpha();
            if (Math.abs(nowAlpha - alpha) > 0.1) {
                alphaBgView.setAlpha(alpha);
            }
        } else if (position == 1) {
            float alpha = positionOffset;
            float nowAlpha = alphaBgView.getAlpha();
            if (Math.abs(nowAlpha - alpha) > 0.1) {
                alphaBgView.setAlpha(alpha);
            }
        }
    }

}
