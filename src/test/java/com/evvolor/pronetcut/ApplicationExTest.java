package com.evvolor.pronetcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvolor.pronetcut.manager.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The application's start and the speed-test servers it hands the full check.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationExTest {

    @Test
    public void firstStartRecordsTheInstallTime() {
        ApplicationEx app = ApplicationEx.getInstance();
        long installTime = new PreferenceStore(app).getLong("inStall_time", 0L);
        assertTrue(installTime > 0 && installTime <= System.currentTimeMillis());
    }

    @Test
    public void speedTestServersComeFromTheSavedLists() {
        ApplicationEx app = ApplicationEx.getInstance();
        assertEquals("", app.getTestHttpUrl(0));
        assertNull(app.getListDomain());

        app.getGlobalSettingPreference().edit().putString("speedtesturl", "http://a.test/f,http://b.test/f")
                .putString("country", "US,DE")
                .putStringSet("checkdomainurls", new HashSet<String>(Arrays.asList("x.test", "y.test", "z.test")))
                .commit();

        assertEquals("http://b.test/f", app.getTestHttpUrl(1));
        assertEquals("DE", app.getCountry(1));
        assertEquals("", app.getCountry(2));
        assertEquals(3, app.getListDomain().size());
    }
}
