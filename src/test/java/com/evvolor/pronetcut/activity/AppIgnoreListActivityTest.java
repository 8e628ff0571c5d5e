package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.evvolor.pronetcut.RunningApps;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.PackageRecord;
import com.evvolor.pronetcut.utils.AppUtils;
import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ignore list: an ignored app comes first and a tap takes it off the list. */
@RunWith(RobolectricTestRunner.class)
public class AppIgnoreListActivityTest {

    @Test
    public void tappingAnIgnoredAppRemovesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TrafficDb.reopen();
        RunningApps.start(context, new String[]{"com.example.chat", "com.example.game"}, 10, 10);
        PackageRecord game = new PackageRecord();
        game.setPackagsname("com.example.game");
        IgnoreRecord record = new IgnoreRecord();
        record.setPackageinfo(game);
        record.setTimestamp(System.currentTimeMillis());
        new AppRecordDao().saveItem(record);

        AppIgnoreListActivity activity = Robolectric.buildActivity(AppIgnoreListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_ignore_apps);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getAdapter().getCount() >= 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertTrue(AppUtils.getWhiteListAppIgnorePg().isEmpty());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
