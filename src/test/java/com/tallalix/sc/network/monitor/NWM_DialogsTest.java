/*
 * Tests the network monitor's dialog activities, each opened through the action the manifest maps
 * to it. They cover the monthly plan entry, the reminder and limit sliders, the manual
 * used-traffic adjustment with its SMS and call queries, and the close and over-traffic prompts.
 * Each test checks the values stored for the first SIM, the activity result and the command intent
 * started at the service. assertCommand reads the next pending service start, so its calls must
 * follow the order the starts happened.
 */
package com.tallalix.sc.network.monitor;

import static com.tallalix.sc.network.monitor.NWM_ScreensTestPhone.IMSI1;
import static com.tallalix.sc.network.monitor.NWM_ScreensTestPhone.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tallalix.sc.common.utils.C_SC_Service_Communication;
import com.tallalix.sc.network.monitor.database.NWM_DBTableDAO;
import com.tallalix.sc.network.monitor.utils.NWM_Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NWM_DialogsTest {

    @After
    public void tearDown() throws Exception {
        NWM_EngineTestRig.resetProcessCaches();
    }

    /** Starts the activity that the manifest declares for the action. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // Resolving the action instead of naming a class also checks the manifest entry.
        ResolveInfo info = NWM_ScreensTestPhone.context().getPackageManager().resolveActivity(intent, 0);
        // The name is only a string, so the cast to T is unchecked.
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void assertCommand(int cmd, int sim) {
        // Reads the oldest pending start from the application, so each call consumes one start.
        Intent service = shadowOf((Application) NWM_ScreensTestPhone.context()).getNextStartedService();
        assertEquals(C_SC_Service_Communication.SERVICE_CLASS, service.getComponent().getClassName());
        assertEquals(cmd, service.getIntExtra(C_SC_Service_Communication.EXTRA_CMD, -1));
        // A negative sim skips the SIM check, for commands sent without "simid".
        if (sim >= 0) {
            assertEquals(sim, service.getIntExtra("simid", -1));
        }
    }

    private static long sim1(String key) {
        // Reads one value under key from the first SIM's config.
        return NWM_Utils.getValueByKey(NWM_Utils.getSim1ConfigInfo(NWM_ScreensTestPhone.context()), key);
    }

    @Test
    public void monthlySuiteStoresThePlanInMegabytes() throws Exception {
        NWM_ScreensTestPhone.dualSim(true);
        Intent intent = new Intent(NWM_ShowMonthlySuiteDialog.SHOW_ACTION).putExtra("active_sim_id", 0);
        Activity a = open(intent).get();
        // Both entries are rejected with the limit toast and the dialog stays open.
        for (String zero : new String[] {"0", "."}) {
            // Reset so the toast check reads only this round's toast.
            ShadowToast.reset();
            type(a, R.id.nwm_monthly_suite_edit, zero);
            a.findViewById(R.id.nwm_monthly_suite_pre_button).performClick();
            assertEquals(a.getString(R.string.nwm_suite_limit_msg_text), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }

        type(a, R.id.nwm_monthly_suite_edit, "2048");
        a.findViewById(R.id.nwm_monthly_suite_pre_button).performClick();
        // The entry is in megabytes and stored as 2048 * MB.
        assertEquals(2048 * MB, sim1("suite_month:"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Expects command 6100 with SIM 0.
        assertCommand(6100, 0);

        // an empty entry closes the dialog and keeps the plan
        a = open(intent).get();
        // An empty entry finishes without the limit toast and leaves the stored 2048 * MB
        // unchanged.
        type(a, R.id.nwm_monthly_suite_edit, "");
        a.findViewById(R.id.nwm_monthly_suite_pre_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2048 * MB, sim1("suite_month:"));
    }

    @Test
    public void alertSettingKeepsTheReminderBelowTheLimit() throws Exception {
        NWM_ScreensTestPhone.dualSim(true);
        NWM_ScreensTestPhone.plan(0, 1000);
        ActivityController<Activity> c = open(new Intent(NWM_ShowAlertSettingDialog.SHOW_ACTION).putExtra("sim_id", 0));
        // The window gets focus before the indicator position and view sizes are read below.
        c.windowFocusChanged(true);
        Activity a = c.get();
        View remind = a.findViewById(R.id.nwm_traffic_remind_indicate);
        View sliders = (View) remind.getParent();
        // drag the reminder (at 75 %) far past the limit (at 90 %)
        int x = ((com.tallalix.sc.network.monitor.view.NWM_SweepIndicateView) remind).getIndicateLineX();
        // Touches down on the reminder's line at mid height to grab it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, sliders.getHeight() / 2f, 0);
        assertTrue(sliders.dispatchTouchEvent(down));
        // Drags to the far right edge, past the limit.
        sliders.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, sliders.getWidth(), 10, 0));
        sliders.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, sliders.getWidth(), 10, 0));
        a.findViewById(R.id.nwm_alert_setting_dialog_ok).performClick();

        // The reminder stops one below the limit: 89 under 90.
        assertEquals(89, sim1("sim_remind_percent:"));
        assertEquals(90, sim1("sim_limit_percent:"));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("ischange", false));
        assertCommand(6100, 0);
    }

    @Test
    public void manualAdjustSetsTheMonthOrQueriesTheOperator() throws Exception {
        NWM_ScreensTestPhone.dualSim(true);
        // With 20 MB used this month, the dialog prefills "20", the month's use in megabytes.
        NWM_ScreensTestPhone.use(IMSI1, "mobile", 5 * MB, 20 * MB);
        Intent intent = new Intent(NWM_ShowManualAdjustDialog.SHOW_ACTION).putExtra("active_sim_id", 0);
        Activity a = open(intent).get();
        assertEquals("20", ((EditText) a.findViewById(R.id.nwm_manual_adjust_edit)).getText().toString());

        type(a, R.id.nwm_manual_adjust_edit, "4");   // below today's 5 MB
        a.findViewById(R.id.nwm_manual_adjust_pre_button).performClick();
        assertEquals(a.getString(R.string.nwm_please_reset_monthused_text), ShadowToast.getTextOfLatestToast());
        type(a, R.id.nwm_manual_adjust_edit, "30.5");
        a.findViewById(R.id.nwm_manual_adjust_pre_button).performClick();
        // 30.5 MB is kept to the byte as (long) (30.5 * MB).
        assertEquals((long) (30.5 * MB), NWM_DBTableDAO.getDao(a).getTrafficTypeAndIdntify(IMSI1, "mobile").getUsed());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertCommand(6100, 0);

        // the SMS tab sends the plan query, once number and text are both there
        a = open(intent).get();
        // Switches to the SMS query tab.
        a.findViewById(R.id.nwm_manual_adjust_sms_query_button).performClick();
        type(a, R.id.nwm_manual_adjust_edit_smsnumber, "10086");
        // A number without text only shows the confirm-content toast.
        a.findViewById(R.id.nwm_manual_adjust_sms_button).performClick();
        assertEquals(a.getString(R.string.nwm_please_confirm_content_text), ShadowToast.getTextOfLatestToast());
        type(a, R.id.nwm_manual_adjust_edit_smscontent, "CXLL");
        a.findViewById(R.id.nwm_manual_adjust_sms_button).performClick();
        // The stored auto-adjust record is expected to begin with "0 10086 ".
        assertTrue(NWM_Utils.getAutoAdjustActiveData(a).startsWith("0 10086 "));
        // This command carries no SIM index to check.
        assertCommand(6101, -1);
        assertTrue(a.isFinishing());

        // the call tab dials the number
        a = open(intent).get();
        a.findViewById(R.id.nwm_manual_adjust_call_query_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.nwm_adjust_edit_call_layout).getVisibility());
        type(a, R.id.nwm_manual_adjust_edit_callnumber, "10086");
        a.findViewById(R.id.nwm_manual_adjust_call_button).performClick();
        // ACTION_DIAL only opens the dialer with the number; it does not place the call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void closeAndPromptDialogsActAsTheEngineOpensThem() throws Exception {
        NWM_ScreensTestPhone.dualSim(true);
        NWM_ScreensTestPhone.plan(0, 100);
        NotificationManager nm = (NotificationManager) NWM_ScreensTestPhone.context()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // FLAG_ACTIVITY_NEW_TASK matches how the engine starts these dialogs from outside an
        // activity.
        Intent intent = new Intent(NWM_ShowCloseDialog.SHOW_ACTION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(NWM_ShowCloseDialog.SIM_INDEX, 0);

        // data was closed at the limit: "reconnect" opens the settings
        Activity a = open(new Intent(intent).putExtra(NWM_ShowCloseDialog.TYPE_INDEX,
                NWM_ShowCloseDialog.CLOSE_SWITCHON_INDEX)).get();
        a.findViewById(R.id.nwm_close_dialog_left_button).performClick();
        // The settings start is read from the application, where the test expects it to be
        // recorded.
        Intent settings = shadowOf((Application) NWM_ScreensTestPhone.context()).getNextStartedActivity();
        assertEquals(NWM_SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // the plan is used up: "keep off" posts the data-off notification
        a = open(new Intent(intent).putExtra(NWM_ShowCloseDialog.TYPE_INDEX,
                NWM_ShowCloseDialog.OVER_MONTHSUIT_INDEX)).get();
        // In the used-up case the right button reads as the disconnect text.
        assertEquals(a.getString(R.string.nwm_close_disconect_text),
                ((android.widget.Button) a.findViewById(R.id.nwm_close_dialog_right_button)).getText().toString());
        a.findViewById(R.id.nwm_close_dialog_right_button).performClick();
        // The data-off notification is posted with id 0 and the limit title as its ticker.
        assertEquals(a.getString(R.string.nwm_data_usage_network_limit_title_text),
                shadowOf(nm).getNotification(0).tickerText.toString());
        assertTrue(a.isFinishing());

        a = open(new Intent(NWM_ShowOverTrafficDialog.SHOW_ACTION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).get();
        // The over-traffic prompt's only button closes it.
        a.findViewById(R.id.nwm_prompt_dialog_button).performClick();
        assertTrue(a.isFinishing());
    }
}
