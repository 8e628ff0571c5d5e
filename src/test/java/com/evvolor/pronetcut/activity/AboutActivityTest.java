package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** About: the installed version, sending the app's own APK, and the rate and policy links. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionSendsTheAppAndOpensItsLinks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.tv_send_apk_to_friends).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri apk = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "appbackup/NetworkMaster.apk").getPath(), apk.getPath());
        assertTrue(new File(apk.getPath()).exists());

        activity.findViewById(R.id.tv_rote_gp).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.evvolor.pronetcut", rate.getData().toString());

        activity.findViewById(R.id.tv_privacy_policy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("http://www.vendor.example/privacypolicy.html", policy.getStringExtra("fromAboutUsURL"));
    }
}
