package com.evvolor.pronetcut.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.evvolor.pronetcut.activity.BoostShortcutsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's native ad slot: the networks are asked in the placement's priority order through
 * the ad SDKs, and each "no fill" reaches the screen's failure callback with the SDK's code.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void networksAreAskedInPriorityOrderAndTheirNoFillReachesTheScreen() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        ShadowLog.clear();

        // The one-tap boost asks for its "NEWS" ad twice (initAd, then refreshAd); that list
        // puts AdMob ahead of Facebook.
        Robolectric.buildActivity(BoostShortcutsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoostShortcutsActivity")) {
            if (item.msg.startsWith("onAdmob") || item.msg.startsWith("onFb")) {
                answers.add(item.msg);
            }
        }
        assertEquals("[onAdmobFailed = 3, onAdmobFailed = 3, onFbFailed = 1001, onFbFailed = 1001]", answers.toString());
    }
}
