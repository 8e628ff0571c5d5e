/*
 * Shows one app's details from a TrafficRankInfo, with actions to stop it, uninstall it or close:
 * icon, name, version, package size, install date and mobile data used. The constructor sizes and
 * inflates the layout, looks up every view and then calls initData, so the fields that method
 * reads must already be set. initData also enables or disables the stop action depending on
 * whether the app is running at that moment. onClick hands the package to the app-details or
 * uninstall flow and then dismisses, but leaves the dialog open when there is no info.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class TrafficReportDialog extends SafeDialog implements View.OnClickListener {
	private ImageView appIconView;
	private TextView appNameView;
	private TextView versionView;
	private TextView appSizeView;
	private TextView installTimeView;
	private TextView carrierUsageView;
	private View stopAppLayout;
	private View uninstallAppLayout;
	private Button cancelButton;
	private TextView stopTextView;
	private FontIconView stopIconView;

	private TrafficRankInfo trafficInfo;
	private Context context;
	private final PackageManager packageManager;
	private boolean showUninstall;


	public TrafficReportDialog(Context context, boolean showUninstall, TrafficRankInfo trafficRankInfo) {
		super(context, R.style.CustomProgressDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏幕可见的 padding 值
		float dialogPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16.0f, context.getResources().getDisplayMetrics());
		// 可见屏幕的宽度
		int maxDialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels -
				dialogPadding);
		// Capped by the width computed above. For example, at density 2 on a 720-pixel screen the
		// limit is 720-32=688 and 339dp is 678, so 678 is kept; on a 600-pixel screen it drops to
		// 568.
		int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				339.0f, context.getResources().getDisplayMetrics());
		if (dialogWidth > maxDialogWidth) {
			dialogWidth = maxDialogWidth;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dialogWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_traffic_report, null), params);
		this.context = context;
		trafficInfo = trafficRankInfo;
		packageManager = context.getPackageManager();
		this.showUninstall = showUninstall;
		// Initialised before initData reads the current locale through LayoutUtils.get() for the
		// install date.
		LayoutUtils.init(this.context);

		appIconView = (ImageView) findViewById(R.id.iv_app_icon);
		appNameView = (TextView) findViewById(R.id.tv_app_name);
		versionView = (TextView) findViewById(R.id.tv_version);
		appSizeView = (TextView) findViewById(R.id.tv_app_size);
		installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
		carrierUsageView = (TextView) findViewById(R.id.tv_carrier_usage);
		stopAppLayout = findViewById(R.id.ll_stop_app);
		uninstallAppLayout = findViewById(R.id.ll_uninstall_app);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		stopTextView = (TextView) findViewById(R.id.tv_stop);
		stopIconView = (FontIconView) findViewById(R.id.iv_stop);
		// Runs before the click listeners are attached and needs context, trafficInfo and
		// packageManager, all assigned above.
		initData();

		stopAppLayout.setOnClickListener(this);
		uninstallAppLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public final void initData() {
		// A null info leaves every view at its layout defaults.
		if (trafficInfo == null) {
			return;
		}
		// 应用图标
		AppIconLoader.setImage(trafficInfo.getPname(), packageManager, appIconView);
		// 应用名称
		appNameView.setText(trafficInfo.appName);
		// 应用版本号
		versionView.setText(trafficInfo.version);
		// packageSize and, below, mobileTraffic are both turned into readable size strings by
		// FileSizeUtils.
		appSizeView.setText(FileSizeUtils.formatFileSize(context, trafficInfo.packageSize));
		// installTime is formatted as year/month/day using the current locale.
		installTimeView.setText(DateUtils2.formatDate(trafficInfo.installTime, "yyyy/MM/dd",
				LayoutUtils.get().getCurrentLocale()));
		carrierUsageView.setText(FileSizeUtils.formatFileSize(context, trafficInfo.mobileTraffic));
		// 运行状态
		if (DateUtils.isAppRunning(context, trafficInfo.getPname())) {
			// A running app gets an enabled stop action in the operation colour. A stopped app
			// gets a disabled layout, the content colour and the stopped label, so no stop click
			// reaches onClick for it.
			stopAppLayout.setEnabled(true);
			stopTextView.setTextColor(context.getResources().getColor(R.color.data_usage_app_info_operation));
			stopTextView.setText(R.string.stop_app);
			stopIconView.setTextColor(context.getResources()
					.getColor(R.color.data_usage_app_info_operation));
		} else {
			stopAppLayout.setEnabled(false);
			stopTextView.setTextColor(context.getResources()
					.getColor(R.color.data_usage_app_info_content));
			stopTextView.setText(R.string.stopped_app);
			stopIconView.setTextColor(context.getResources()
					.getColor(R.color.data_usage_app_info_content));
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_stop_app:
				if (trafficInfo != null) {
					ApplicationEx.showInstalledAppDetails(context, trafficInfo.getPname(), 1);
				} else {
					// Returning here skips the dismiss at the end, so the dialog stays open.
					return;
				}
				break;
			case R.id.ll_uninstall_app:
				if (trafficInfo != null) {
					// ACTION_DELETE with a package: URI asks the system to uninstall that package,
					// and the user confirms in the system screen.
					Uri packageURI = Uri.parse("package:" + trafficInfo.getPname());
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					context.startActivity(uninstallIntent);
				} else {
					return;
				}
				break;
			// Cancel has no work of its own and only reaches the shared dismiss.
			case R.id.btn_cancel:
				break;
			// Unknown ids return without dismissing.
			default:
				return;
		}
		// Reached only by stop, uninstall and cancel, after their work is done.
		dismiss();
	}
}
