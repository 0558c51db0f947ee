/*
 * Robolectric tests for the blacklist screen HI_BlackNumberMain, run against the fake contacts and
 * call log that HI_TestPhone installs, with HI_BlackNumberDao as the record each test checks. Each
 * test seeds the DAO, opens the screen and waits for its list adapter, which is set after the
 * screen has started. It then clicks rows, the remind switch, the add popup or the two pickers.
 * Results are read back from the DAO, the adapter's row count, the latest popup window and custom
 * toasts. The last test closes the screen while its loads are still running and checks that
 * nothing is shown afterwards.
 */
package com.tallalix.sc.intercept;

import static com.tallalix.sc.intercept.HI_TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDataFile;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HI_BlackNumberMainTest {
    private Application app;
    private HI_BlackNumberDao dao;

    /**
     * The test phone is installed before anything else. The two contacts let listed numbers show a
     * name: 13800138000 shows Alice, and 13900139000 is the one the phonebook picker adds later.
     */
    @Before
    public void setUp() throws Exception {
        HI_TestPhone.install();
        app = RuntimeEnvironment.getApplication();
        dao = new HI_BlackNumberDao(app);
        HI_TestPhone.contact("Alice", "13800138000");
        HI_TestPhone.contact("张三", "13900139000");
    }

    /**
     * A true "show" extra makes the screen open its add popup on start, as the second test checks.
     * The list is filled after setup returns, so callers must wait until the adapter is set before
     * counting rows.
     */
    private HI_BlackNumberMain open(boolean show) throws Exception {
        Intent intent = new Intent(app, HI_BlackNumberMain.class).putExtra("show", show);
        HI_BlackNumberMain activity = Robolectric.buildActivity(HI_BlackNumberMain.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.hi_blacknumber_listview);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Matches only a custom toast whose text view has this id and holds exactly this message.
     */
    private static boolean toasted(String message) {
        return ShadowToast.showedCustomToast(message, com.tallalix.sc.common.R.id.ct_cleantask_toast_text);
    }

    @Test
    public void listsNumbersWithNamesStoresTheRemindSwitchAndDeletesARow() throws Exception {
        dao.add("13800138000");
        // 95555 has no contact, so only the first row can show a name.
        dao.add("95555");
        HI_BlackNumberMain activity = open(false);
        ListView list = activity.findViewById(R.id.hi_blacknumber_listview);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", text(first, R.id.hi_blacknumber_name));
        assertEquals("13800138000", text(first, R.id.hi_blacknumber_num));

        // One click turns the stored remind setting off, so a fresh test starts with it on.
        activity.findViewById(R.id.hi_interceptremind_switch).performClick();
        assertFalse(HI_BlackNumberDataFile.getNotificationSwitch(app));

        // Row 1 is 95555, the second number added. It is removed from the DAO and from the adapter
        // at once, and no popup window is opened for it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.hi_delete_button).performClick();
        assertEquals(Arrays.asList("13800138000"), dao.findAll());
        assertEquals(1, list.getAdapter().getCount());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void typedNumberEmptyOrAlreadyListedInAnotherFormIsRefusedANewOneAdded() throws Exception {
        dao.add("13800138000");
        HI_BlackNumberMain activity = open(true);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        EditText edit = popup.getContentView().findViewById(R.id.hi_single_balcknumber_edit);
        View ok = popup.getContentView().findViewById(R.id.hi_add_single_number_ok_id);

        // Tapping OK with the field still empty only shows the "is empty" toast.
        ok.performClick();
        assertTrue(toasted(activity.getString(R.string.hi_blackbumber_isempty_string)));
        // The number is typed with a prefix, spaces and dashes, yet it is refused as the already
        // listed 13800138000, so the DAO keeps one entry.
        edit.setText("+86 138-0013-8000");
        ok.performClick();
        assertTrue(toasted(activity.getString(R.string.hi_blackbumber_isexisted_string)));
        assertEquals(1, dao.findAll().size());

        // A number that is not yet listed is stored and added to the shown list, and the popup is
        // closed.
        edit.setText("10086");
        ok.performClick();
        assertTrue(dao.find("10086"));
        assertEquals(2, ((ListView) activity.findViewById(R.id.hi_blacknumber_listview)).getAdapter().getCount());
        assertFalse(popup.isShowing());
    }

    @Test
    public void addsContactsAndCallLogNumbersThroughThePickersAndNamesTheOnesAlreadyListed() throws Exception {
        dao.add("13800138000");
        // A single incoming call from 95555 gives the call-history picker exactly one row.
        HI_TestPhone.call("95555", System.currentTimeMillis(), CallLog.Calls.INCOMING_TYPE);
        HI_BlackNumberMain activity = open(true);

        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.hi_fromphonebook_id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HI_BlackNumberMain.FROM_PHONEBOOK, started.requestCode);
        // The picker is built from the intent the main screen started, so it runs as if launched
        // from there.
        HI_ContactListActivity contacts = Robolectric.buildActivity(HI_ContactListActivity.class, started.intent).setup().get();
        ListView contactList = contacts.findViewById(R.id.hi_contact_listview_id);
        waitFor(() -> contactList.getAdapter() != null);
        // Picks the first two rows: Alice under A and 张三 under Z, in letter order.
        for (int i = 0; i < 2; i++) {
            contactList.performItemClick(contactList.getAdapter().getView(i, null, contactList), i, i);
        }
        contacts.findViewById(R.id.hi_contact_button_addblacklist_id).performClick();
        // The picker's result code and intent are handed back to the main screen by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertTrue(dao.find("13900139000"));
        // Alice's number is already listed, so it is not added again. A toast names her with the
        // number instead, and it shows only after a lookup finishes, so the test waits for it.
        waitFor(() -> toasted("Alice[13800138000]" + activity.getString(R.string.hi_blackbumber_isexisted_string)));

        activity.findViewById(R.id.hi_addblacknumber_button).performClick();
        // Advances the main looper 300 ms before the latest popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.hi_fromcallhistory_id).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HI_BlackNumberMain.FROM_CALLHISTORY, started.requestCode);
        HI_PhoneCallHistoryActivity calls = Robolectric.buildActivity(HI_PhoneCallHistoryActivity.class, started.intent).setup().get();
        ListView callList = calls.findViewById(R.id.hi_calllogs_list);
        // Waits until the single logged call has loaded into the list.
        waitFor(() -> callList.getAdapter().getCount() == 1);
        callList.performItemClick(callList.getAdapter().getView(0, null, callList), 0, 0);
        calls.findViewById(R.id.hi_calllog_button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calls).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(calls).getResultIntent());

        // The DAO returns numbers in the order they were added: the one listed first, the
        // phonebook pick, then the call-history pick.
        assertEquals(Arrays.asList("13800138000", "13900139000", "95555"), dao.findAll());
        assertEquals(3, ((ListView) activity.findViewById(R.id.hi_blacknumber_listview)).getAdapter().getCount());
    }

    @Test
    public void closingTheScreenBeforeItsListOrItsNameLookupIsDoneLeavesAndOpensNothing() throws Exception {
        dao.add("95555");
        Intent intent = new Intent(app, HI_BlackNumberMain.class).putExtra("show", true);
        // The screen is created, started and resumed but is not waited on, so it is closed while
        // its list is still loading.
        ActivityController<HI_BlackNumberMain> controller = Robolectric.buildActivity(HI_BlackNumberMain.class, intent)
                .create().start().resume();
        ListView list = controller.get().findViewById(R.id.hi_blacknumber_listview);
        // Closing the screen also closes its dialog. The list load still finishes and sets the
        // adapter, but the popup asked for by "show" is never opened.
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> list.getAdapter() != null);
        assertNull(shadowOf(app).getLatestPopupWindow());

        // The second phase has no "show" extra and waits for the list to load before going on.
        controller = Robolectric.buildActivity(HI_BlackNumberMain.class).setup();
        ListView shown = controller.get().findViewById(R.id.hi_blacknumber_listview);
        waitFor(() -> shown.getAdapter() != null);
        // Delivering a call-history result for 95555, which is already listed, starts the lookup
        // that is still running when the screen is closed next.
        controller.get().onActivityResult(HI_BlackNumberMain.FROM_CALLHISTORY, Activity.RESULT_OK,
                new Intent().putExtra(HI_PhoneCallHistoryActivity.RESULT_SELECT, new String[] { "95555" }));
        controller.pause().stop().destroy();
        // the "already listed" lookup queued before this one ends after the screen has gone
        CountDownLatch looked = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time in order, so this latch opens only after the
        // tasks queued ahead of it have run.
        AsyncTask.execute(looked::countDown);
        assertTrue(looked.await(10, TimeUnit.SECONDS));
        // Runs the main-thread callbacks posted when the lookup ended. The test passes if they run
        // against the closed screen without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
