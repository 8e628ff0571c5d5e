package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Choosing a language: it is saved for every screen and for the service's tools bar, applied, and
 * a right-to-left language mirrors the layouts. Opening a screen also records today's base report.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /** The language store outlives the test application, so the next test starts on "auto". */
    @After
    public void backToAuto() {
        LayoutUtils.get().saveLanguage("auto");
        LayoutUtils.get().refreshLanguage();
    }

    @Test
    public void choosingArabicSavesAndAppliesIt() throws Exception {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_language);
        // Row 13 of the list is Arabic (row 0 is "auto").
        list.performItemClick(list.getAdapter().getView(13, null, list), 13, 13);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ar", LayoutUtils.get().getLanguage());
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(LayoutUtils.isLayoutReverse(activity));
        assertEquals("ar", new PreferenceStore(activity).getString("language", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        for (int i = 0; i < 50 && ApplicationEx.getInstance().getGlobalSettingPreference().getInt("used_day_base", 0) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(DateUtils.getTodayDayInYear(),
                ApplicationEx.getInstance().getGlobalSettingPreference().getInt("used_day_base", 0));
    }
}
