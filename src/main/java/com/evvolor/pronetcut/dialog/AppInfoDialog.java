/*
 * Shows a popup with one app's details (icon, name, version, size, install date and established
 * and listening TCP counts) and offers buttons to open its system details page, start uninstalling
 * it, toggle its ignore-list entry, or close. The constructor fixes the width, binds the views,
 * fills them through initData, then registers itself as the click handler. initData can be called
 * again to refill the same views for another app. onClick acts on the current appInfo, notifies
 * the optional ignore listener after a toggle, and dismisses the dialog unless the stop or
 * uninstall button is pressed while appInfo is null.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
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
import com.evvolor.pronetcut.beans.AppInfo3;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.PackageRecord;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.view.FontIconView;

public final class AppInfoDialog extends SafeDialog implements View.OnClickListener {
    /**
     * Callback fired after the ignore button has written or deleted the stored record, so the host
     * can react to the change.
     */
    public interface IgnoreClickListener{
        void onIgnoreButtonClick();
    }

	private final PackageManager packageManager; //!< Package manager to handle Package infos
	private Context context;
    private AppInfo3 appInfo;
    private View uninstallAppLayout;
	private View stopAppLayout;
	private TextView appNameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView installTimeView;
	private TextView totalUsageView;
	private ImageView appIconView;
    private TextView stopText;
    private FontIconView stopIcon;
    private IgnoreClickListener ignoreListener;
    private TextView ignoreText;
    private TextView ignoreIconView;
    private TextView wifiStateView;
    private TextView listenCountView;
    private TextView establishedCountView;
    private Button cancelButton;

    /**
     * requestWindowFeature has to run before setContentView, because the window rejects feature
     * requests once content is added.
     */
    public AppInfoDialog(Context context, AppInfo3 appInfo) {
		super(context, R.style.CustomProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: on a 1080px-wide screen at density 3 the margin is 48px, so specificWidth is
        // 1032 while 339dp is 1017px, and 1017 is chosen; the int casts drop any fraction.
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        int screenWidth = metrics.widthPixels;
        int specificWidth = (int) (screenWidth - margin);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339, metrics);

        // Use the smaller of the 339dp width and the screen-based width
        final int layoutWidth;
        if (width <= specificWidth) {
            layoutWidth = width;
        } else {
            layoutWidth = specificWidth;
        }
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_network_speed, null),new ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.MATCH_PARENT));

		// context must be stored before initData runs, because the size and number formatters
		// below read it.
		this.context = context;
		this.appInfo = appInfo;
		this.packageManager = this.context.getPackageManager();

        // LayoutUtils is initialised before initData, which reads the current locale from
        // LayoutUtils.get() to format the install date.
        LayoutUtils.init(this.context);

        ignoreIconView = (TextView) findViewById(R.id.add_to_ignore_list_icon);
		appIconView = (ImageView) findViewById(R.id.iv_app_icon);
		appNameView = (TextView) findViewById(R.id.tv_app_name);
		versionView = (TextView) findViewById(R.id.tv_version);
		sizeView = (TextView) findViewById(R.id.tv_app_size);
		installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
		totalUsageView = (TextView) findViewById(R.id.tv_total_usage);
		stopAppLayout = findViewById(R.id.ll_stop_app);
		uninstallAppLayout = findViewById(R.id.ll_uninstall_app);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
        stopText = (TextView) findViewById(R.id.tv_stop);
        stopIcon = (FontIconView) findViewById(R.id.iv_stop);
        wifiStateView = (TextView) findViewById(R.id.wifi_state);
        ignoreText = (TextView) findViewById(R.id.add_to_ignore_list_text);
        establishedCountView = (TextView) findViewById(R.id.network_established_count);
        listenCountView = (TextView) findViewById(R.id.network_listen_count);

		// Runs only after every view above is found, since initData writes straight into them.
		initData(appInfo);

		stopAppLayout.setOnClickListener(this);
		uninstallAppLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
        findViewById(R.id.add_to_ignore_list_layout).setOnClickListener(this);
	}

    public final void setIgnoreButtonClickListener(IgnoreClickListener listener) {
        this.ignoreListener = listener;
    }

	/**
	 * Stores info as the app that later clicks act on and refills every bound view from it; a null
	 * info is stored but leaves the views showing what they held before.
	 */
	public final void initData(AppInfo3 info) {
		this.appInfo = info;
		if (null != this.appInfo) {											
			String packageName = info.getpName();
			AppIconLoader.setImage(packageName, this.packageManager, this.appIconView);
			String name = info.getName();
			this.appNameView.setText(name);
			String version = info.getVresion();
			this.versionView.setText(version);
			long size = info.getSize();

			this.sizeView.setText(FileSizeUtils.formatFileSize(context,size));

            establishedCountView.setText(DateUtils.formatNumber(context, info.getTcpEstablishedCount()));
            listenCountView.setText(DateUtils.formatNumber(context, info.getTcpListenCount()));

			long date = info.getDate();
			this.installTimeView.setText(DateUtils2.formatDate(date, "yyyy/MM/dd", LayoutUtils.get().getCurrentLocale()));

            // The label and icon show the action a click will take: remove when the app is already
            // ignored, add otherwise.
            if (info.isIgnoreApp()) {
                ignoreText.setText(R.string.remove_from_ignore_list);
                ignoreIconView.setText(R.string.icon_error);
            }else {
                ignoreText.setText(R.string.add_to_ignore_list);
                ignoreIconView.setText(R.string.icon_plus);
            }

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_stop_app:
			// With no app the method returns here, before dismiss, so the dialog stays open.
			if (null != appInfo) {
					ApplicationEx.showInstalledAppDetails(context,
							this.appInfo.getpName(), 1);
				break;
			} else {
				return;
			}
		case R.id.ll_uninstall_app:
			if (null != appInfo) {
				String pkg = this.appInfo.getpName();
				// An ACTION_DELETE intent on a "package:" URI asks the system to uninstall that
				// package; the dialog is dismissed right after the activity is started.
				Uri uri = Uri.parse("package:" + pkg);
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				this.context.startActivity(intent);
				break;
			} else
				return;
            case R.id.add_to_ignore_list_layout:
                AppRecordDao dao = new AppRecordDao();
            if (null != appInfo) {
                // An ignored app has its entry deleted through a PackageRecord carrying only the
                // package name; otherwise a new IgnoreRecord of type 204, with an empty
                // description and the current time, is saved for it.
                if (appInfo.isIgnoreApp()){
                    PackageRecord packageRecord = new PackageRecord();
                    packageRecord.setPackagsname(appInfo.getpName());
                    dao.deleteItem(packageRecord);
                } else {
                    IgnoreRecord ignore = new IgnoreRecord();
                    ignore.setDescription("");
                    ignore.setTimestamp(System.currentTimeMillis());
                    ignore.setType(204);
                    PackageRecord packageRecord = new PackageRecord();
                    packageRecord.setPackagsname(appInfo.getpName());
                    ignore.setPackageinfo(packageRecord);
                    dao.saveItem(ignore);
                }
            }

                // The listener is told even when appInfo was null and nothing was written.
                if (ignoreListener != null) {
                    ignoreListener.onIgnoreButtonClick();
                }
            // The ignore branch has no break, so it falls into this case and reaches the dismiss
            // call below.
            case R.id.btn_cancel:
                break;
            default:
                // Views with any other id return without dismissing.
                return;
		}
		this.dismiss();
	}
}
