/*
 * Shows one app's traffic details in a dialog and offers to open the app's system settings page or
 * start its uninstall. The constructor sizes the window, inflates the layout, looks up every view,
 * fills the views from the TrafficRankInfo through initData, and only then attaches the click
 * handlers. The views must therefore be found before initData runs. Each action that launches
 * something also closes the dialog, and show goes through SafeDialog.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.view.FontIconView;

public final class AppTrafficInfoDialog extends SafeDialog implements OnClickListener {

    private Context context;
    /**
     * Source of every displayed value and of the package name that both actions use. When null,
     * the views keep their layout defaults, and stop and uninstall return without doing anything.
     */
    private TrafficRankInfo trafficRankInfo;
    private ImageView iconView;
    private TextView nameView;
    private TextView versionView;
    private TextView sizeView;
    private TextView installTimeView;
    private TextView totalUsageView;
    private TextView carrierUsageView;
    private View stopAppLayout;
    private View uninstallAppLayout;
    private Button cancelButton;
    private TextView stopTextView;
    private FontIconView stopIconView;
    private final PackageManager packageManager;

    public AppTrafficInfoDialog(Context context, TrafficRankInfo trafficRankInfo) {
        super(context, R.style.CustomProgressDialog);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int margin = 16;
        // The 16 dp margin is converted to pixels as a float, subtracted from the screen width,
        // and the result is truncated to int.
        int x = (int) (dm.widthPixels -  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, dm));
        int x2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339, dm);
        // The dialog uses the smaller of the two widths. For example, on a 1080 px screen at
        // density 3, x = 1080 - 48 = 1032 and x2 = 1017, so the width is 1017. On a 600 px screen
        // at density 2, x = 568 and x2 = 678, so the width is 568.
        int dlgWidth = x2 <= x ? x2 : x;
        LayoutParams params = new LayoutParams(dlgWidth, LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_app_traffic_info, null), params);
        this.context = context;
        this.trafficRankInfo = trafficRankInfo;
        packageManager = this.context.getPackageManager();
        // Initialised here because initData reads LayoutUtils' current locale to format the
        // install date.
        LayoutUtils.init(this.context);
        iconView = (ImageView) findViewById(R.id.iv_app_icon);
        nameView = (TextView) findViewById(R.id.tv_app_name);
        versionView = (TextView) findViewById(R.id.tv_version);
        sizeView = (TextView) findViewById(R.id.tv_app_size);
        installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
        totalUsageView = (TextView) findViewById(R.id.tv_total_usage);
        carrierUsageView = (TextView) findViewById(R.id.tv_carrier_usage);
        stopAppLayout = findViewById(R.id.ll_stop_app);
        uninstallAppLayout = findViewById(R.id.ll_uninstall_app);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        stopTextView = (TextView) findViewById(R.id.tv_stop);
        stopIconView = (FontIconView) findViewById(R.id.iv_stop);
        initData();

        stopAppLayout.setOnClickListener(this);
        uninstallAppLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void initData() {
        if (trafficRankInfo != null) {
            // The icon is looked up by package name through the PackageManager obtained above.
            AppIconLoader.setImage(trafficRankInfo.getPname(), packageManager, iconView);
            nameView.setText(trafficRankInfo.appName);
            versionView.setText(trafficRankInfo.version);
            sizeView.setText(FileSizeUtils.formatFileSize(context, trafficRankInfo.packageSize));
            // The install time is formatted as year/month/day in the locale that LayoutUtils
            // reports, not necessarily the system default.
            installTimeView.setText(DateUtils2.formatDate(trafficRankInfo.installTime, "yyyy/MM/dd",
                    LayoutUtils.get().getCurrentLocale()));
            totalUsageView.setText(FileSizeUtils.formatFileSize(context,
                    trafficRankInfo.getTotalTraffic()));
            carrierUsageView.setText(FileSizeUtils.formatFileSize(context,
                    trafficRankInfo.getMobileTraffic()));
            // When the app is not running, the stop row is disabled and greyed out. A disabled
            // view receives no clicks, so onClick only sees ll_stop_app for a running app.
            if (DateUtils.isAppRunning(context, trafficRankInfo.getPname())) {
                stopAppLayout.setEnabled(true);
                stopTextView.setTextColor(context.getResources().getColor(
                        R.color.data_usage_app_info_operation));
                stopTextView.setText(R.string.stop_app);
                stopIconView.setTextColor(context.getResources().getColor(
                        R.color.data_usage_app_info_operation));
            } else {
                stopAppLayout.setEnabled(false);
                stopTextView.setTextColor(context.getResources().getColor(
                        R.color.data_usage_app_info_content));
                stopTextView.setText(R.string.stopped_app);
                stopIconView.setTextColor(context.getResources().getColor(
                        R.color.data_usage_app_info_content));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. Stop and uninstall fall through to the shared dismiss
        // below, and so does cancel.
        switch (v.getId()) {
        case R.id.ll_stop_app:
            if (trafficRankInfo != null) {
                // Opens the installed-app details screen for this package, which is where the user
                // can force-stop it.
                ApplicationEx.showInstalledAppDetails(context, trafficRankInfo.getPname(), 1);    
            } else {
                // Returning skips the dismiss, so with no data the dialog stays open.
                return;
            }
            break;
        case R.id.ll_uninstall_app:
            if (trafficRankInfo != null) {
                // A "package:" URI paired with ACTION_DELETE asks the system to start its
                // uninstall flow for that package.
                Uri packageURI = Uri.parse("package:" + trafficRankInfo.getPname());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                context.startActivity(uninstallIntent);   
            } else {
                return;
            }
            break;
        case R.id.btn_cancel:
            break;
        default:
            // Ids not handled here leave the dialog open.
            return;
        }
        dismiss();
    }
}
