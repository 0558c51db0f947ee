/*
 * Robolectric tests for the harassment-call list screen. Each test seeds contacts through
 * HI_TestPhone and call records through the dao, then starts HI_MainActivity. The first test
 * checks the rows, the reload that a reject broadcast triggers and the delete-all button, and the
 * second checks the two ways into the blacklist screen. The third checks that times late in the
 * previous local day read as yesterday. setUp must install the fake provider before any activity
 * is built, because the rows show contact names found through it.
 */
package com.tallalix.sc.intercept;

import static com.tallalix.sc.intercept.HI_TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.common.db.harassment.HI_BlackNumberDao;
import com.tallalix.sc.common.db.harassment.HI_BlackNumberDataFile;
import com.tallalix.sc.common.db.harassment.HI_HarassmentNumber;
import com.tallalix.sc.intercept.adpater.HI_HarassmentAdapter;
import com.tallalix.sc.intercept.utils.HI_Utils_Local;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HI_MainActivityTest {
    private Application app;
    /**
     * Built on each test's application, so records written through it are the ones the activity
     * reads back.
     */
    private HI_BlackNumberDao dao;

    @Before
    public void setUp() throws Exception {
        // Clears the fake contacts and calls and replaces the cached HI_HarassmentUtil, so nothing
        // from an earlier test leaks into this one.
        HI_TestPhone.install();
        app = RuntimeEnvironment.getApplication();
        dao = new HI_BlackNumberDao(app);
    }

    /**
     * Hidden views (INVISIBLE or GONE) read as "-", so an assert can tell a hidden name from an
     * empty one.
     */
    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void listsRecordsReloadsOnRejectBroadcastAndDeletesAll() throws Exception {
        HI_TestPhone.contact("Alice", "13800138000");
        long now = System.currentTimeMillis();
        // One second older than Alice's record, so with the newest first Alice is row 0 and 95555
        // is row 1.
        dao.addharassment("95555", now - 1000);
        dao.addharassment("13800138000", now);
        // A non-zero count, so the check after start shows that opening the screen resets it to 0.
        HI_BlackNumberDataFile.setHINotificationCount(app, 5);

        HI_MainActivity activity = Robolectric.buildActivity(HI_MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.hi_listview_list);
        // The adapter is set only after the records load, so the looper is pumped until it
        // appears.
        waitFor(() -> list.getAdapter() != null);
        // The -1 default tells a missing key apart from a count reset to 0.
        assertEquals(0, app.getSharedPreferences(HI_BlackNumberDataFile.BLACKNUMBER_SETTING, Context.MODE_PRIVATE)
                .getInt(HI_BlackNumberDataFile.KEY_HI_NOTIFICATION_COUNT, -1));
        ListAdapter adapter = list.getAdapter();
        View first = adapter.getView(0, null, list);
        assertEquals("Alice", text(first, R.id.hi_listview_item_text_phonename_id));
        assertEquals("13800138000", text(first, R.id.hi_listview_item_text_phonenum_id));
        // A record from today shows only hour and minute.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(first, R.id.hi_listview_item_text_time_id));
        // 95555 has no contact, so its name view is hidden.
        assertEquals("-", text(adapter.getView(1, null, list), R.id.hi_listview_item_text_phonename_id));
        // The empty-state panel stays hidden while there are records; it shows once all are
        // deleted.
        assertEquals(View.GONE, activity.findViewById(R.id.hi_rl_sub).getVisibility());

        dao.addharassment("10086", now + 1000);
        // A new record alone changes nothing on screen; this broadcast makes the activity reload,
        // taking the count from 2 to 3.
        app.sendBroadcast(new Intent("com.zhuoyi.security.REJECT_CALL_ACTION"));
        waitFor(() -> adapter.getCount() == 3);
        // a refresh with the list the adapter already holds keeps its rows
        List<HI_HarassmentNumber> records = dao.getAllHarassment();
        HI_HarassmentAdapter again = new HI_HarassmentAdapter(app, records);
        // The same List instance the adapter was built with is passed back, which must not clear
        // it.
        again.restDataSource(records);
        assertEquals(3, again.getCount());

        // The empty button deletes every record from the dao and the adapter.
        activity.findViewById(R.id.hi_listview_text_empty).performClick();
        assertTrue(dao.getAllHarassment().isEmpty());
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hi_rl_sub).getVisibility());
        // With nothing left to delete, the button is disabled.
        assertFalse(activity.findViewById(R.id.hi_listview_text_empty).isEnabled());
    }

    @Test
    public void addButtonOpensTheBlacklistWithItsPopupAndTheTitleIconWithout() throws Exception {
        HI_MainActivity activity = Robolectric.buildActivity(HI_MainActivity.class).setup().get();
        // With no records, the empty-state panel appears once loading is done.
        waitFor(() -> activity.findViewById(R.id.hi_rl_sub).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.hi_listview_button_addblacklist_id).performClick();
        // Runs any delayed posts from the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HI_BlackNumberMain.class.getName(), started.getComponent().getClassName());
        // The add button asks the blacklist screen to open its popup; the title icon further down
        // passes "show" as false.
        assertTrue(started.getBooleanExtra("show", false));

        activity.findViewById(com.tallalix.sc.common.R.id.c_title_bar_ll_right).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HI_BlackNumberMain.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("show", false));
    }

    @Test
    public void aRecordFromYesterdayReadsYesterdayInTheLocalZone() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone makes the midnight computed here match the local day the formatter uses.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Calendar midnight = Calendar.getInstance();
            midnight.setTimeInMillis(System.currentTimeMillis());
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            long minute = 60 * 1000L;
            String yesterday = app.getString(R.string.hi_yesterday);
            // 23:59 of the previous day.
            assertEquals(yesterday, HI_Utils_Local.toFormatDateTime(midnight.getTimeInMillis() - minute, app));
            // 00:01 of the previous day, near the other end of yesterday: 24 hours before midnight
            // plus one minute.
            assertEquals(yesterday, HI_Utils_Local.toFormatDateTime(midnight.getTimeInMillis() - 24 * 60 * minute + minute, app));
        } finally {
            // Restores the default zone so later tests are unaffected.
            TimeZone.setDefault(zone);
        }
    }
}
