package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Device protection: the settings switch turns it off, and the protection screen's dialog turns it
 * on again.
 */
@RunWith(RobolectricTestRunner.class)
public class SpyProtectActivityTest {

    @Test
    public void theSettingsSwitchAndTheProtectionScreenShareTheSetting() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.ll_setting_device_protect).performClick();
        assertFalse(((CompoundButton) settings.get().findViewById(R.id.switch_device_protect)).isChecked());
        settings.pause().stop().destroy();

        ActivityController<SpyProtectActivity> protect = Robolectric.buildActivity(SpyProtectActivity.class,
                ActivityNavigator.getSpyProtect(RuntimeEnvironment.getApplication(), "\"HomeNet\"", -1)).setup();
        TextView status = (TextView) protect.get().findViewById(R.id.tv_spy_protect_status);
        assertEquals("Device protection is off", status.getText().toString());
        protect.get().findViewById(R.id.btn_spy_protect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Device protection is on", status.getText().toString());
        assertEquals("Turn Off Protection", ((TextView) protect.get().findViewById(R.id.btn_spy_protect)).getText().toString());
        protect.pause().stop().destroy();
    }
}
