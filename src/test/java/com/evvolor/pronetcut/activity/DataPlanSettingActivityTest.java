package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evvolor.pronetcut.manager.PreferenceStore;
import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Plan settings: a stored plan is shown, set again and stored; a total past the limit is refused. */
@RunWith(RobolectricTestRunner.class)
public class DataPlanSettingActivityTest {

    private static final long GB = 1073741824L;
    private static final long MB = 1048576L;

    private DataPlanSettingActivity open() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.setLong("total_data_flow", 2 * GB);
        store.setLong("use_data_flow", -1);
        return Robolectric.buildActivity(DataPlanSettingActivity.class).setup().get();
    }

    @Test
    public void aStoredPlanWithNoUsedFigureIsSetAgainAsShown() {
        DataPlanSettingActivity activity = open();
        assertEquals("2", ((EditText) activity.findViewById(R.id.et_total_data_plan)).getText().toString());
        long used = Long.parseLong(((EditText) activity.findViewById(R.id.et_used_data)).getText().toString());
        // The estimate is 80% of the plan times the part of the month gone, shown in MB under 1 GB.
        assertTrue(String.valueOf(used), used < 2 * 1024);

        activity.findViewById(R.id.btn_dataplan_set).performClick();
        PreferenceStore store = new PreferenceStore(activity);
        assertEquals(2 * GB, store.getLong("total_data_flow", 0));
        long stored = store.getLong("use_data_flow", -2);
        assertTrue(stored == used * 1048576 || stored == used * GB);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2 * GB, result.getLongExtra("data_plan_total_value", 0));
    }

    /** A plan of 1500 MB is shown in MB; a used figure typed in stays when the total is edited after it. */
    @Test
    public void aPlanInMegabytesAndATypedUsedFigureAreSetAsEntered() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        store.setLong("total_data_flow", 1500 * MB);
        store.setLong("use_data_flow", -1);
        DataPlanSettingActivity activity = Robolectric.buildActivity(DataPlanSettingActivity.class).setup().get();
        EditText total = (EditText) activity.findViewById(R.id.et_total_data_plan);
        EditText used = (EditText) activity.findViewById(R.id.et_used_data);
        assertEquals("1500", total.getText().toString());

        activity.findViewById(R.id.ll_usedmb).performClick();
        used.requestFocus();
        used.setText("100");
        total.requestFocus();
        total.setText("1600");
        assertEquals("100", used.getText().toString());
        activity.findViewById(R.id.btn_dataplan_set).performClick();
        assertEquals(1600 * MB, store.getLong("total_data_flow", 0));
        assertEquals(100 * MB, store.getLong("use_data_flow", 0));
    }

    @Test
    public void aTotalOfTenThousandGigabytesIsRefused() {
        DataPlanSettingActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_total_data_plan)).setText("10000");
        activity.findViewById(R.id.btn_dataplan_set).performClick();
        assertEquals(activity.getString(R.string.data_plan_input_check), ShadowToast.getTextOfLatestToast());
        assertEquals(2 * GB, new PreferenceStore(activity).getLong("total_data_flow", 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
