/*
 * Checks the settings screen on a phone with only SIM1 inserted: its summaries, the dialogs its
 * rows start for a result, and its switches writing their settings. It also checks that a missing
 * plan makes the alert row ask for the plan first. Row taps go through tap, which waits past the
 * screen's 500 ms guard and returns the next activity started for result. On a single-SIM phone
 * the second SIM's section is hidden.
 */
package com.tallalix.sc.network.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.tallalix.sc.common.view.C_SwitchButton;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NWM_SettingActivityTest {

    @After
    public void tearDown() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
    }

    /**
     * Each test sets this before calling tap.
     */
    private NWM_SettingActivity activity;

    /** A row tap; the screen ignores taps less than 500 ms apart. */
    private ShadowActivity.IntentForResult tap(int id) throws InterruptedException {
        // Waiting 510 ms keeps consecutive taps, including the first tap after setup, outside the
        // 500 ms window.
        Thread.sleep(510);
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void rowsOpenTheDialogsAndSwitchesStoreTheirSettings() throws Exception {
        NWM_ScreensTestPhone.dualSim(false);
        // A plan of 0 leaves SIM1 without a plan, which is what the alert row checks for.
        NWM_ScreensTestPhone.plan(0, 0);
        // The status-bar usage setting starts off, so turning the switch on below shows up as a
        // change to 1.
        Settings.System.putInt(NWM_ScreensTestPhone.context().getContentResolver(), "show_statusbar_data_usage", 0);
        activity = Robolectric.setupActivity(NWM_SettingActivity.class);

        // 75 and 90 are the reminder and limit percentages shown when nothing has been set.
        assertEquals(String.format(activity.getString(R.string.nwm_alert_percent_summary_text), 75, 90),
                ((TextView) activity.findViewById(R.id.nwm_sim1_network_alert_percent_summary)).getText().toString());
        assertEquals(activity.getString(R.string.nwm_not_insert_sim_text),
                ((TextView) activity.findViewById(R.id.nwm_sim2title)).getText().toString());
        assertFalse(activity.findViewById(R.id.nwm_sim2_network_alert_item).isClickable());
        // only SIM1 is inserted, and its settings are the defaults
        assertEquals(0, NWM_Utils.getIsSimSuitChange(activity));

        // SIM1 has no plan: its alert row asks for the plan first, then goes on to the alert dialog
        ShadowActivity.IntentForResult started = tap(R.id.nwm_sim1_network_alert_item);
        assertEquals(NWM_ShowMonthlySuiteDialog.SHOW_ACTION, started.intent.getAction());
        NWM_ScreensTestPhone.plan(0, 500);
        // The plan is saved before the dialog's result arrives, so the screen reads 500 MB when it
        // refreshes. The ischange extra set to true is what lets it go on to start the alert
        // dialog.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("ischange", true));
        assertEquals(NWM_Utils.getFlowStringByLong(500 * NWM_ScreensTestPhone.MB),
                ((TextView) activity.findViewById(R.id.nwm_sim1_network_monthly_limit_item_text_summary)).getText().toString());
        Intent alert = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NWM_ShowAlertSettingDialog.SHOW_ACTION, alert.getAction());
        // sim_id 0 is SIM1.
        assertEquals(0, alert.getIntExtra("sim_id", -1));

        Intent adjust = tap(R.id.nwm_sim1_network_manual_adjust_item).intent;
        assertEquals(NWM_ShowManualAdjustDialog.SHOW_ACTION, adjust.getAction());
        Intent suite = tap(R.id.nwm_sim1_network_monthly_limit_item).intent;
        assertEquals(NWM_ShowMonthlySuiteDialog.SHOW_ACTION, suite.getAction());
        assertEquals(0, suite.getIntExtra("active_sim_id", -1));
        // the implicit actions reach the declared dialogs
        assertEquals(1, activity.getPackageManager().queryIntentActivities(adjust, 0).size());

        ((C_SwitchButton) activity.findViewById(R.id.nwm_over_limit_auto_close_switch_button)).setChecked(false);
        // Turning auto close off stores 0 under mobile_autoclose: in the phone setting string.
        assertEquals(0, NWM_Utils.getValueByKey(NWM_Utils.getPhoneSetting(activity), "mobile_autoclose:"));
        ((C_SwitchButton) activity.findViewById(R.id.nwm_traffic_notification_switch_button)).setChecked(true);
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "show_statusbar_data_usage", 0));
    }

    @Test
    public void singleSimHidesTheSecondSim() throws Exception {
        NWM_ScreensTestPhone.singleSim();
        activity = Robolectric.setupActivity(NWM_SettingActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.nwm_sim2set).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nwm_sim2set_layout).getVisibility());
    }
}
