/*
 * Estimates how much space the Android/data folders on the device's storage volumes take and shows
 * the total as a counting-up megabyte figure. onCreate starts a worker thread that sums those
 * folders over the paths from getSearchPathList and passes the result to the handler field. The
 * handler swaps the info view for the result view on the main thread. The clean button opens
 * another package if it is installed, or its store listing if not. Back navigation goes to the
 * main screen through ActivityNavigator, and onStop calls into WifiNative.
 */
package com.evvolor.pronetcut.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.powerApp.RiseNumberTextView;
import com.evvolor.pronetcut.powerApp.StorageVolumeList;
import com.evvolor.pronetcut.powerApp.StorageVolumePathReader;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.netdiscovery.powerwifi.utils.WifiNative;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JunkCleanActivity extends BaseActivity implements View.OnClickListener {
    private RiseNumberTextView numberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        //透明化状态栏
        StatusBarUtils.translucentStatusBar(this);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar back passes -1, while onBackPressed passes 0 and only when
                // isEnterToolsbar holds.
                ActivityNavigator.toMain(JunkCleanActivity.this, -1);
                JunkCleanActivity.this.finish();
            }
        });



        findViewById(R.id.bt_Clean_Up_Now).setOnClickListener(this);
        Thread thread = new Thread() {
            @Override
            public void run() {
                long size = 0;
                // Each search path adds its Android/data entry only if that entry exists: a plain
                // file counts by its length, a folder by the native size call.
                for (String path : getSearchPathList()) {
                    path = path + File.separator + "Android/data";
                    File file = new File(path);
                    if (file.exists()) {
                        if (file.isFile()) {
                            size += file.length();
                        } else {
                            size += WifiNative.GetInstance().mgetpathsize(file.getPath());
                        }
                    }
                }
                // Bytes become decimal megabytes, truncated, so 2,500,000 bytes gives 2. The long
                // is then cast to int before it is sent.
                int size1 = (int) (size / 1000 / 1000);
                Message msg = handler.obtainMessage();
                msg.obj = size1;
                handler.sendMessage(msg);
            }

        };

        thread.start();
    }

    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views even though the message comes from the worker thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                findViewById(R.id.junkclean_info).setVisibility(View.GONE);
                findViewById(R.id.junclean_result).setVisibility(View.VISIBLE);

                // Math.abs makes a negative count positive, and any value under 100 gets 100
                // added, so 37 shows as 137 while 250 stays 250.
                int number = Math.abs((int) msg.obj);
                if (number < 100) {
                    number += 100;
                }
                numberText=(RiseNumberTextView) findViewById(R.id.junks_MB);
                numberText.withNumber(number);
                numberText.setDuration(5000);
                numberText.start();
                numberText.setOnEnd(new RiseNumberTextView.OnEndListener() {
                    @Override
                    public void onEndFinish() {
                    }
                });
            } catch (Exception e) {
                // Any failure, such as a missing view, is only printed, so some views may already
                // have been switched.
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        if (isEnterToolsbar()) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs each time the activity leaves the foreground, not only when it is destroyed.
        WifiNative.GetInstance().mkillme();

    }

    @Override
    public void onBackPressed() {
        if (isEnterToolsbar()) {
            ActivityNavigator.toMain(this, 0);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_Clean_Up_Now:
                // An installed package is started through its launch intent. Otherwise the store
                // listing opens through the market scheme, and if no app handles that, through the
                // web store address, whose own failure is ignored.
                if (isAppInstalled(JunkCleanActivity.this, "abc.cba.cab")){
                    android.content.Intent intent = getPackageManager().getLaunchIntentForPackage("abc.cba.cab");
                    startActivity(intent);
                }else {
                    try {
                        Uri uri = Uri.parse("market://details?id=abc.cba.cab&referrer=channel%3Dnetwork_master%26sub_ch%3Djuck_clean");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {//没有安装到市场
                        try {
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=abc.cba.cab&referrer=channel%3Dnetwork_master%26sub_ch%3Djuck_clean");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // Flag 0 requests no extra details because only existence matters;
            // NameNotFoundException means the package is not installed.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo == null ? false : true;
    }
    /**
     * Returns the storage roots to scan. Above SDK 10 it walks the reported volumes, skipping
     * system mount points and roots that list as null or empty, and from SDK 19 keeps only roots
     * that pass the write probe. Older releases use the external storage directory when it is
     * mounted and non-empty. If nothing was found, including after an exception, the external
     * storage directory is tried once more, so the list can still come back empty.
     */
    public List<String> getSearchPathList() {
        List<String> fs=new ArrayList<String>();
        try {
            if (Build.VERSION.SDK_INT > 10) {
                StorageVolumeList mStorageList =new StorageVolumeList(this);
                Object[] volumeList = mStorageList.getVolumeList();
                for (Object volume : volumeList) {
                    String storageVolumePath = StorageVolumePathReader.getStorageVolumePath(volume);
                    if (storageVolumePath.equals("/data") || storageVolumePath.equals("/system")
                            || storageVolumePath.equals("/dev") || storageVolumePath.equals("/cache")
                            || storageVolumePath.equals("/sys")) {
                        continue;
                    }
                    File file = new File(storageVolumePath);
                    if (file.listFiles() == null || file.listFiles().length <= 0) {
                        continue;
                    }


                    if (Build.VERSION.SDK_INT >= 19) {
                        if (CheckStorageaccess(storageVolumePath)) {
                            fs.add(storageVolumePath);
                        }
                    } else {
                        fs.add(storageVolumePath);
                    }
                }

            } else {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    if (sdcardDir.listFiles() != null && sdcardDir.listFiles().length > 0) {
                        fs.add(sdcardDir.getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            if (fs.size() == 0) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                if (sdcardDir.listFiles() != null && sdcardDir.listFiles().length > 0) {
                    fs.add(sdcardDir.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return fs;
    }

    /**
     * Creates and deletes a probe file at the root. Any exception, for example from lacking write
     * access, returns false; otherwise the result is true, and a probe file that already exists is
     * simply deleted.
     */
    public boolean CheckStorageaccess(String path) {
        boolean doextsdcardwrite = false;
        try {
            File file = new File(path);
            File file2 = new File(file, "liont.txt");
            if (!file2.exists()) {
                file2.createNewFile();
            }
            file2.delete();
            doextsdcardwrite = true;
        } catch (Exception e) {
        }
        return doextsdcardwrite;
    }

}
