package com.evvolor.pronetcut.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.evvolor.pronetcut.eventbus.message.EventNetworkProtectingChanged;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.eventbus.message.EventToosBarIsShow;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.service.PowerAccessibilityService;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.internet.security.evvolor.R;

/**
 * The settings screen: language, the notification tools bar, device and network protection, the
 * boost ignore list, junk clean and about. Opened with "langchanged" true it is the copy started
 * again after a language change, and going back then reopens the main screen so that it picks up
 * the new language too.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_LANGUAGE = 1;
    private static final int REQUEST_IGNORE_LIST = 2;

    /**
     * PreferenceStore key read by ToolsBarNotifier; the bar shows when it is missing.
     */
    private static final String KEY_SHOW_TOOLS = "is_show_tools";

    private CompoundButton toolsBarSwitch;
    private CompoundButton deviceProtectSwitch;
    private CompoundButton networkProtectSwitch;

    private boolean languageChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtils.translucentStatusBar(this);

        languageChanged = getIntent().getBooleanExtra("langchanged", false);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolsBarSwitch = (CompoundButton) findViewById(R.id.switch_tools_bar);
        deviceProtectSwitch = (CompoundButton) findViewById(R.id.switch_device_protect);
        networkProtectSwitch = (CompoundButton) findViewById(R.id.switch_network_protect);

        findViewById(R.id.ll_setting_language).setOnClickListener(this);
        findViewById(R.id.ll_setting_tools_bar).setOnClickListener(this);
        findViewById(R.id.ll_setting_device_protect).setOnClickListener(this);
        findViewById(R.id.ll_setting_network_protect).setOnClickListener(this);
        findViewById(R.id.tv_setting_ignore_list).setOnClickListener(this);
        findViewById(R.id.tv_setting_junk_clean).setOnClickListener(this);
        findViewById(R.id.tv_setting_about).setOnClickListener(this);
    }

    /**
     * The switches are read again on every resume, since other screens can change the same
     * settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        toolsBarSwitch.setChecked(new PreferenceStore(this).getBoolean(KEY_SHOW_TOOLS, true));
        deviceProtectSwitch.setChecked(AppUtils.isDeviceProtectEnabled(this));
        networkProtectSwitch.setChecked(AppUtils.isNetworkProtectEnabled(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_language:
                ActivityNavigator.toLanguageActivity(this, REQUEST_LANGUAGE);
                break;
            case R.id.ll_setting_tools_bar:
                setToolsBarShown(!toolsBarSwitch.isChecked());
                break;
            case R.id.ll_setting_device_protect:
                boolean deviceProtect = !deviceProtectSwitch.isChecked();
                AppUtils.setDeviceProtectStatus(this, deviceProtect);
                deviceProtectSwitch.setChecked(deviceProtect);
                break;
            case R.id.ll_setting_network_protect:
                if (networkProtectSwitch.isChecked()) {
                    setNetworkProtect(false);
                } else if (AppUtils.isUsageStatsPermissionGranted(this)
                        || (Build.VERSION.SDK_INT >= 21 && !AppUtils.hasUsageAccessSetting(this))) {
                    setNetworkProtect(true);
                } else {
                    // Protection needs usage access; it is turned on when the user comes back
                    // from the system screen with access granted.
                    PowerAccessibilityService.showUsageAccessSettings(this);
                }
                break;
            case R.id.tv_setting_ignore_list:
                ActivityNavigator.toAppIgnoreList(this, REQUEST_IGNORE_LIST);
                break;
            case R.id.tv_setting_junk_clean:
                ActivityNavigator.toJunkClean(this, false);
                break;
            case R.id.tv_setting_about:
                ActivityNavigator.toAbout(this);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the choice and tells the tools bar in WifiRemoteService (type 0) to show or remove
     * itself.
     */
    private void setToolsBarShown(boolean show) {
        new PreferenceStore(this).setBoolean(KEY_SHOW_TOOLS, show);
        toolsBarSwitch.setChecked(show);
        EventSendMessage.postRemote(new EventToosBarIsShow(0, show), false);
    }

    private void setNetworkProtect(boolean enabled) {
        AppUtils.setNetworkProtectStatus(this, enabled);
        networkProtectSwitch.setChecked(enabled);
        EventSendMessage.postRemoteAndLoal(new EventNetworkProtectingChanged(enabled), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LANGUAGE:
                // LanguageActivity answers RESULT_OK only when the language changed; this screen
                // is opened again so that its texts follow the new language.
                if (resultCode == Activity.RESULT_OK) {
                    ActivityNavigator.toSetting(this, true);
                    finish();
                }
                break;
            case PowerAccessibilityService.REQUEST_USAGE_ACCESS_SETTINGS:
                if (AppUtils.isUsageStatsPermissionGranted(this)) {
                    setNetworkProtect(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a language change the main screen is opened again in a cleared task, so it is built
     * anew and shows the new language (MainActivity is singleTask, so CLEAR_TOP alone would only
     * bring the old one back through onNewIntent).
     */
    @Override
    public void onBackPressed() {
        if (languageChanged) {
            startActivity(ActivityNavigator.getMainIntent(this, 0, false)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
        super.onBackPressed();
    }
}
