/*
 * Shows a popup for one running app with its icon, name, current memory use and its share of
 * recorded traffic, plus a button that puts the app on the ignore list. Views are built in
 * onCreate, so all figures are read when the dialog is first created, not when it is constructed.
 * Memory comes from finding the app's process id among running processes, and the traffic share
 * comes from usage records read through the item DAO. Pressing the add button dismisses the
 * dialog, saves an ignore record and hands the app to the optional DeleteItemListener.
 */
package com.evvolor.pronetcut.dialog;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.DatabaseManager;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.ItemDao;
import com.evvolor.pronetcut.database.PackageRecord;
import com.evvolor.pronetcut.database.UsageRecord;
import com.evvolor.pronetcut.utils.AppIconLoader;

import java.util.List;

public final class BatterySaverDialog extends SafeDialog {
    /**
     * Receives the app that was just added to the ignore list.
     */
    public interface DeleteItemListener{
        void delItem(AppInfo2 processInfo);
    }

    private AppInfo2 processInfo = null;
    private Context context = null;
    private ImageView titleImage;
    private TextView titleText;
    private TextView scaleText;
    private View addLayout;

    public BatterySaverDialog(Context context, AppInfo2 processInfo) {
        super(context, R.style.ProcessCleanDialog);
        // A transparent window background lets only the layout's own drawing show.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.processInfo = processInfo;

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.battery_saver_dialog);

        titleImage = (ImageView) BatterySaverDialog.this.findViewById(R.id.battery_saver_dialog_title_image);
        titleText = (TextView) BatterySaverDialog.this.findViewById(R.id.battery_saver_dialog_title_text);
        scaleText = (TextView) BatterySaverDialog.this.findViewById(R.id.battery_saver_dialog_scale_text);
        addLayout = BatterySaverDialog.this.findViewById(R.id.battery_saver_dialog_add_layout);
        TextView dumpText = (TextView) BatterySaverDialog.this.findViewById(R.id.memory_info);

        String processName = processInfo.packageName;
        ActivityManager am = (ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am
                .getRunningAppProcesses();
        int pid = -1;

        // Each running process is compared by name with the package name; if several match, the
        // last one's pid is kept, and -1 means none matched.
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (processName.equals(procInfo.processName)) {
                pid = procInfo.pid;
            }
        }

        if (pid == -1) {
            dumpText.setText(getContext().getString(R.string.memory) + ": N/A");
        } else {
            // The byte count for that pid is shown through the platform Formatter, which renders
            // it in KB, MB and similar units.
            long DUMP_RAM_SIZE = com.evvolor.pronetcut.utils.AppUtils.getMemorySizebyPid(context, pid);
            dumpText.setText(getContext().getString(R.string.memory) + ": "
                            + Formatter.formatFileSize(context, DUMP_RAM_SIZE));
        }

        AppIconLoader.setImage(processInfo.packageName, context.getPackageManager(), titleImage);
        this.titleText.setText(processInfo.appName);

        // DAO kind 1 is cast to ItemDao to reach the lookups by package name and uid.
        ItemDao itemDao = (ItemDao) DatabaseManager
                .getInstance()
                .createItemDao(1);

        UsageRecord usageRecord = itemDao.findByPkgName(processInfo.packageName);
        UsageRecord systemRecord = itemDao.findByPkgName("abc.bac.cba");
        // The record stored under uid -1 is the total that forms the denominator; the record under
        // the fixed package name above is subtracted from it when present.
        UsageRecord allTaffic = itemDao.findItemByUid(-1);

        float percentage = 0.0f;
        // If the app's record or the total is missing, the rate is shown as N/A and no division
        // happens.
        if (allTaffic == null || usageRecord == null) {
            this.scaleText.setText(this.getContext().getString(R.string.consumption_rate) + " N/A");
        } else {
            if (systemRecord == null) {
                percentage = (float) usageRecord.trafficBytes / allTaffic.trafficBytes;
            } else {
                // Example with systemRecord present: app 200, total 1000 and system 200 give 200 /
                // (1000 - 200) = 0.25, shown as " 25.0" followed by the percent string.
                if(allTaffic.trafficBytes > 0) {
                    percentage = (float) usageRecord.trafficBytes / (allTaffic.trafficBytes - systemRecord.trafficBytes);
                } else {
                    percentage = 0f;
                }

            }

            this.scaleText.setText(this.getContext().getString(R.string.consumption_rate)
                            + String.format(" %.1f", percentage * 100f)
                            + this.getContext().getString(R.string.percent)
            );
        }

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; saving and the listener call then run from the
                // click handler.
                BatterySaverDialog.this.dismiss();
                AppRecordDao dao = new AppRecordDao();
                IgnoreRecord ignoreRecord = new IgnoreRecord();
                ignoreRecord.setDescription("扫描添加");
                PackageRecord packageInfo = new PackageRecord();
                packageInfo.setPackagsname(processInfo.packageName);
                ignoreRecord.setPackageinfo(packageInfo);
                ignoreRecord.setTimestamp(System.currentTimeMillis());
                // Ignore records added here use type 203, a fixed description and the current
                // time.
                ignoreRecord.setType(203);

                dao.saveItem(ignoreRecord);

                if (listener != null) {
                    listener.delItem(processInfo);
                }
            }
        });
    }

    public final void setListener(DeleteItemListener listener) {
        this.listener = listener;
    }

    /**
     * Set through setListener; while it is null, the add button only saves the record.
     */
    DeleteItemListener listener = null;
}
