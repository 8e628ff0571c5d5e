package com.evvolor.pronetcut.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.PackageRecord;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.internet.security.evvolor.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The boost ignore list: the installed user apps, and any other installed app already on the
 * list, each with a check that puts it on or takes it off the list (AppRecordDao). Apps on the
 * list come first. Started for a result, it answers RESULT_OK once the list has changed.
 */
public class AppIgnoreListActivity extends BaseActivity {

    private AppListAdapter adapter;
    private TextView emptyView;
    private AppRecordDao ignoreDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_ignore_list);
        StatusBarUtils.translucentStatusBar(this);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ignoreDao = new AppRecordDao();
        emptyView = (TextView) findViewById(R.id.tv_ignore_empty);
        ListView listView = (ListView) findViewById(R.id.lv_ignore_apps);
        listView.setEmptyView(emptyView);
        adapter = new AppListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleIgnore(adapter.apps.get(position));
            }
        });

        loadApps();
    }

    /**
     * Reads the installed apps and their labels and icons off the main thread.
     */
    private void loadApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IgnoreApp> apps = queryApps();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            adapter.apps.clear();
                            adapter.apps.addAll(apps);
                            adapter.notifyDataSetChanged();
                            emptyView.setText(R.string.app_ignore_empty);
                        }
                    }
                });
            }
        }).start();
    }

    private List<IgnoreApp> queryApps() {
        PackageManager pm = getPackageManager();
        Map<String, String> ignored = AppUtils.getWhiteListAppIgnorePg();
        List<IgnoreApp> apps = new ArrayList<IgnoreApp>();
        List<ApplicationInfo> installed;
        try {
            installed = pm.getInstalledApplications(0);
        } catch (Exception e) {
            installed = new ArrayList<ApplicationInfo>();
        }
        for (ApplicationInfo info : installed) {
            boolean isIgnored = ignored.containsKey(info.packageName);
            if (!isIgnored && !AppUtils.isUserApp(info.packageName, this)) {
                continue;
            }
            IgnoreApp app = new IgnoreApp();
            app.packageName = info.packageName;
            app.label = String.valueOf(info.loadLabel(pm));
            app.icon = info.loadIcon(pm);
            app.ignored = isIgnored;
            apps.add(app);
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(apps, new Comparator<IgnoreApp>() {
            @Override
            public int compare(IgnoreApp a, IgnoreApp b) {
                if (a.ignored != b.ignored) {
                    return a.ignored ? -1 : 1;
                }
                return collator.compare(a.label, b.label);
            }
        });
        return apps;
    }

    /**
     * Puts the app on the list or takes it off, the way the boost screens do, and marks the
     * result as changed.
     */
    private void toggleIgnore(IgnoreApp app) {
        PackageRecord packageRecord = new PackageRecord();
        packageRecord.setPackagsname(app.packageName);
        if (app.ignored) {
            ignoreDao.deleteItem(packageRecord);
        } else {
            IgnoreRecord record = new IgnoreRecord();
            record.setDescription("");
            record.setTimestamp(System.currentTimeMillis());
            record.setPackageinfo(packageRecord);
            ignoreDao.saveItem(record);
        }
        app.ignored = !app.ignored;
        adapter.notifyDataSetChanged();
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    static final class IgnoreApp {
        String packageName;
        String label;
        Drawable icon;
        boolean ignored;
    }

    final class AppListAdapter extends BaseAdapter {
        final List<IgnoreApp> apps = new ArrayList<IgnoreApp>();

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppIgnoreListActivity.this).inflate(R.layout.item_app_ignore, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_app_ignore);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IgnoreApp app = apps.get(position);
            holder.iconView.setImageDrawable(app.icon);
            holder.nameView.setText(app.label);
            holder.checkBox.setChecked(app.ignored);
            return convertView;
        }

        final class ViewHolder {
            ImageView iconView;
            TextView nameView;
            CheckBox checkBox;
        }
    }
}
