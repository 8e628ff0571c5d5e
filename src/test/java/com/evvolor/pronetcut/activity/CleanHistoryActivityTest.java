package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.RunningApps;
import com.evvolor.pronetcut.clean.CleanHistoryFragment;
import com.evvolor.pronetcut.dao.DaoSessionFactory;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.CleanGrayAppInfo;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.utils.AppUtils;
import com.internet.security.evvolor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/**
 * Clean history: a boosted app is listed, its dialog puts it on the ignore list and takes it off
 * again, an unread gray-list entry shows a badge on the gray tab, and a resume asks for the shown
 * page's ad.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanHistoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
    }

    /** Taps the first row and answers the ignore line of the dialog it opens. */
    private static TextView tapRow(ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (TextView) dialog.findViewById(R.id.add_to_ignore_list_text);
    }

    @Test
    public void boostedAppsDialogTogglesTheIgnoreList() {
        RunningApps.start(context, new String[]{"com.example.chat"}, 10);
        TrafficDataManager.getInstance(context).recordBoostedApps(Collections.singletonList("com.example.chat"), System.currentTimeMillis());
        DaoSessionFactory.createDaoSession(context, true).getCleanGrayAppInfoDao().insertOrReplace(
                new CleanGrayAppInfo("com.example.chat", 1L, 0L, System.currentTimeMillis(), 1, Boolean.FALSE));
        CleanHistoryActivity activity = Robolectric.buildActivity(CleanHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        TextView badge = (TextView) activity.findViewById(R.id.tv_record_unread_count);
        assertEquals("1", badge.getText().toString());
        assertTrue(badge.getVisibility() == View.VISIBLE && badge.getWidth() > 0 && badge.getHeight() > 0);

        ListView list = (ListView) activity.findViewById(R.id.clean_history_listview);
        assertEquals(1, list.getAdapter().getCount());
        TextView ignore = tapRow(list);
        assertEquals(context.getString(R.string.add_to_ignore_list), ignore.getText().toString());
        ((View) ignore.getParent()).performClick();
        assertTrue(AppUtils.getWhiteListAppIgnorePg().containsKey("com.example.chat"));

        ignore = tapRow(list);
        assertEquals(context.getString(R.string.remove_from_ignore_list), ignore.getText().toString());
        ((View) ignore.getParent()).performClick();
        assertTrue(AppUtils.getWhiteListAppIgnorePg().isEmpty());
    }

    @Test
    public void resumingOnTheHistoryPageAsksForItsAd() throws Exception {
        ActivityController<CleanHistoryActivity> screen = Robolectric.buildActivity(CleanHistoryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int[] asked = new int[1];
        Field adManager = CleanHistoryFragment.class.getDeclaredField("adManager");
        adManager.setAccessible(true);
        ((AdManager) adManager.get(screen.get().gprsFragment)).setCallback(new AdManager.AdCallback() {
            @Override
            public void onAdmobFailed(int errorCode) {
                asked[0]++;
            }

            @Override
            public void onFbFailed(int errorCode) {
                asked[0]++;
            }
        });

        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked[0] > 0);
    }
}
