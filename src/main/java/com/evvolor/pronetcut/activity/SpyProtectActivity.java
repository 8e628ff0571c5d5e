package com.evvolor.pronetcut.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.adapter.SpyProtectRecordAdapter;
import com.evvolor.pronetcut.beans.ProtectRecord;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.dialog.DeviceProtectDialog;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.internet.security.evvolor.R;

import java.util.List;

/**
 * The device protection records of one Wi-Fi network (new devices and blacklisted devices that
 * connected), and whether device protection is on, with a button to turn it on or off. The "ssid"
 * extra names the network as DeviceDatabase stores it; without one the connected network is
 * shown. Records are marked read once loaded, so their unread dots show on this visit only. The
 * "from" extra is -1 when opened inside the app; opened from a notification, going back opens the
 * main screen.
 */
public class SpyProtectActivity extends BaseActivity {

    private String ssid;
    private int from;

    private TextView protectStatusView;
    private Button protectButton;
    private SpyProtectRecordAdapter adapter;
    private DeviceProtectDialog protectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spy_protect);
        StatusBarUtils.translucentStatusBar(this);

        ssid = getIntent().getStringExtra("ssid");
        if (TextUtils.isEmpty(ssid)) {
            ssid = DevicesNeoActivity.currentSsid(this);
        }
        from = getIntent().getIntExtra("from", -1);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView ssidView = (TextView) findViewById(R.id.tv_spy_protect_ssid);
        String name = NetworkTypes.convertValidString(ssid);
        ssidView.setText(TextUtils.isEmpty(name) ? getString(R.string.devices_neo_no_wifi) : name);

        protectStatusView = (TextView) findViewById(R.id.tv_spy_protect_status);
        protectButton = (Button) findViewById(R.id.btn_spy_protect);
        protectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtectDialog();
            }
        });

        TextView emptyView = (TextView) findViewById(R.id.tv_spy_protect_empty);
        ListView listView = (ListView) findViewById(R.id.lv_spy_protect);
        listView.setEmptyView(emptyView);
        adapter = new SpyProtectRecordAdapter(this);
        listView.setAdapter(adapter);

        loadRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProtectView();
    }

    /**
     * The network the records belong to, as DeviceDatabase keys it; "" when not known.
     */
    public String getSSID() {
        return ssid;
    }

    private void loadRecords() {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        final String recordSsid = ssid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceDatabase database = DeviceDatabase.getInstance(SpyProtectActivity.this);
                final List<ProtectRecord> records = database.queryProtectRecords(recordSsid);
                database.setProtectRecordsRead(recordSsid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            adapter.setData(records);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    private void updateProtectView() {
        if (AppUtils.isDeviceProtectEnabled(this)) {
            protectStatusView.setText(R.string.spy_protect_status_on);
            protectButton.setText(R.string.device_protect_close);
        } else {
            protectStatusView.setText(R.string.spy_protect_status_off);
            protectButton.setText(R.string.device_protect_dialog_open);
        }
    }

    /**
     * The dialog confirms the switch to the opposite of the current state and stores it.
     */
    private void showProtectDialog() {
        if (protectDialog == null) {
            protectDialog = new DeviceProtectDialog(this);
            protectDialog.setDeviceProtectListener(new DeviceProtectDialog.ProtectChangedListener() {
                @Override
                public void onProtectChanged(boolean isProtect) {
                    updateProtectView();
                }
            });
        }
        if (!protectDialog.isShowing()) {
            protectDialog.setData(!AppUtils.isDeviceProtectEnabled(this));
            protectDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (from != -1) {
            ActivityNavigator.toMain(this, 0);
        }
        finish();
        super.onBackPressed();
    }
}
