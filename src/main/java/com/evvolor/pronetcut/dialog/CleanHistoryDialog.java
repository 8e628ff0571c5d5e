/*
 * Shows an installed app's details with actions to open its settings page, start an uninstall, or
 * toggle whether the app is on the ignore list. The constructor sizes and inflates the layout,
 * finds the views, fills them through initData, and then attaches click handlers. A toggle writes
 * to AppRecordDao, flips the AppItemBean's ignore flag, and updates the caller's ignoreMap in
 * place. It then calls the registered IgnoreListener and closes the dialog. Show goes through
 * SafeDialog, which catches failures from the platform show call.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.beans.AppItemBean;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.PackageRecord;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.view.FontIconView;

import java.util.Map;

public final class CleanHistoryDialog extends SafeDialog implements OnClickListener {

    private TextView wifiStateView;
    private ImageView iconView;
    private TextView nameView;
    private TextView versionView;
    private TextView sizeView;
    private TextView installTimeView;
    private View stopAppLayout;
    private View uninstallAppLayout;
    private Button cancelButton;
    private TextView stopTextView;
    private FontIconView stopIconView;
    private Context context;
    private final PackageManager packageManager;
    private LinearLayout ignoreListLayout;
    private TextView ignoreIconView;
    private TextView ignoreTextView;
    /**
     * The caller's map, kept by reference, so entries added or removed here are visible to the
     * caller. Keys and values are both package names. When null, only the database and the bean
     * change.
     */
    private Map<String, String> ignoreMap;
    /**
     * Optional. Set through setListener and called after each ignore-list click, before the dialog
     * closes.
     */
    private IgnoreListener ignoreListener;
    /**
     * The app that the actions act on. initData replaces it, so calling initData again retargets
     * stop, uninstall and the ignore toggle.
     */
    private AppItemBean appItem;

    public CleanHistoryDialog(Context context, AppItemBean appItem, Map<String, String> ignoreMap) {
        super(context, R.style.CustomProgressDialog);
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int margin = 16;
        int x = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                margin, dm));
        int x2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339, dm);
        // The width is the screen width minus 16 dp, capped at 339 dp. On a 720 px screen at
        // density 2, x = 688 and x2 = 678, so the dialog is 678 px wide.
        int dlgWidth = x2 <= x ? x2 : x;
        LayoutParams params = new LayoutParams(dlgWidth, LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_clean_history, null),
                params);
        this.context = context;
        this.appItem = appItem;
        packageManager = this.context.getPackageManager();
        // initData needs LayoutUtils' current locale for the install date, so LayoutUtils must be
        // initialised first.
        LayoutUtils.init(this.context);
        this.ignoreMap = ignoreMap;
        ignoreIconView = (TextView) findViewById(R.id.add_to_ignore_list_icon);
        ignoreTextView = (TextView) findViewById(R.id.add_to_ignore_list_text);
        iconView = (ImageView) findViewById(R.id.iv_app_icon);
        nameView = (TextView) findViewById(R.id.tv_app_name);
        versionView = (TextView) findViewById(R.id.tv_version);
        sizeView = (TextView) findViewById(R.id.tv_app_size);
        installTimeView = (TextView) findViewById(R.id.tv_app_install_time);
        stopAppLayout = findViewById(R.id.ll_stop_app);
        uninstallAppLayout = findViewById(R.id.ll_uninstall_app);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        stopTextView = (TextView) findViewById(R.id.tv_stop);
        stopIconView = (FontIconView) findViewById(R.id.iv_stop);
        wifiStateView = (TextView) findViewById(R.id.wifi_state);
        ignoreListLayout = (LinearLayout) findViewById(R.id.add_to_ignore_list_layout);
        initData(appItem);
        stopAppLayout.setOnClickListener(this);
        uninstallAppLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ignoreListLayout.setOnClickListener(this);
    }

    public void initData(AppItemBean appItem) {
        // Stored before the null check. Passing null clears the target, so later stop, uninstall
        // and ignore clicks find no app.
        this.appItem = appItem;
        if (appItem != null) {
            AppIconLoader.setImage(appItem.getpName(), packageManager, iconView);
            nameView.setText(appItem.getName());
            versionView.setText(appItem.getVresion());
            sizeView.setText(FileSizeUtils.formatFileSize(context, appItem.getSize()));
            installTimeView.setText(DateUtils2.formatDate(appItem.getDate(), "yyyy/MM/dd",
                    LayoutUtils.get().getCurrentLocale()));
            // A non-running app gets a disabled, greyed stop row. Disabled views get no clicks, so
            // the stop case in onClick only fires for running apps.
            if (DateUtils.isAppRunning(context, appItem.getpName())) {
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
            // The label and icon reflect the current flag: an ignored app is offered removal, and
            // any other app is offered addition.
            if (appItem.isIgnore()) {
                ignoreTextView.setText(R.string.remove_from_ignore_list);
                ignoreIconView.setText(R.string.icon_error);
            } else {
                ignoreTextView.setText(R.string.add_to_ignore_list);
                ignoreIconView.setText(R.string.icon_plus);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_stop_app:
            if (appItem != null) {
                // Opens the system details screen for the package, where the app can be stopped.
                ApplicationEx.showInstalledAppDetails(context, appItem.getpName(), 1);
            } else {
                return;
            }
            break;
        case R.id.ll_uninstall_app:
            if (appItem != null) {
                // ACTION_DELETE with a "package:" URI starts the system uninstall flow for this
                // package.
                Uri packageURI = Uri.parse("package:" + appItem.getpName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                context.startActivity(uninstallIntent);
            } else {
                return;
            }
            break;
        // Dismisses directly and returns, so the shared dismiss at the end is not reached.
        case R.id.btn_cancel:
            dismiss();
            return;
        case R.id.add_to_ignore_list_layout:

            if (appItem != null) {
                AppRecordDao appRecordDao = new AppRecordDao();
                // Removal passes deleteItem a PackageRecord that has only the package name set.
                // The flag and map are then cleared even though no result from the delete is
                // checked.
                if (appItem.isIgnore()) {
                    PackageRecord pr = new PackageRecord();
                    pr.setPackagsname(appItem.getpName());
                    appRecordDao.deleteItem(pr);

                    appItem.setIgnore(false);
                    if (ignoreMap != null) {
                        ignoreMap.remove(appItem.getpName());
                    }
                } else {
                    // Addition saves an IgnoreRecord with an empty description, the current time,
                    // type 204, and a PackageRecord carrying the package name.
                    IgnoreRecord ir = new IgnoreRecord();
                    ir.setDescription("");
                    ir.setTimestamp(System.currentTimeMillis());
                    ir.setType(204);

                    PackageRecord pr = new PackageRecord();
                    pr.setPackagsname(appItem.getpName());
                    ir.setPackageinfo(pr);
                    appRecordDao.saveItem(ir);

                    appItem.setIgnore(true);
                    if (ignoreMap != null) {
                        // The package name is used as both key and value, so adding an app that is
                        // already present leaves the map unchanged.
                        ignoreMap.put(appItem.getpName(), appItem.getpName());
                    }
                }
            }

            // The listener is called even when appItem is null. It always runs before the dismiss
            // below.
            if (ignoreListener != null) {
                ignoreListener.onClickIgnoreButton();
            }
            break;
        default:
            return;
        }
        // Reached after stop, uninstall and the ignore toggle. Unknown ids return above and keep
        // the dialog open.
        dismiss();
    }

    /**
     * The callback carries no arguments. The new state lives in the AppItemBean and the ignoreMap
     * the caller passed in.
     */
    public interface IgnoreListener {
        public void onClickIgnoreButton();
    }

    public void setListener(IgnoreListener listener) {
        this.ignoreListener = listener;
    }

}
