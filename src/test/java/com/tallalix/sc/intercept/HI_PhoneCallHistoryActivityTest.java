/*
 * Tests the call-history picker. Five calls and one contact are seeded and
 * HI_PhoneCallHistoryActivity is opened. The test expects calls to the same number on the same day
 * to merge into one row with a count, and older days to show a date instead of a time. It also
 * expects a row without a number to refuse picking and OK to return the picked numbers in row
 * order.
 */
package com.tallalix.sc.intercept;

import static com.tallalix.sc.intercept.HI_TestPhone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HI_PhoneCallHistoryActivityTest {

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void groupsCallsByNumberAndDayAndReturnsThePickedNumbers() throws Exception {
        HI_TestPhone.install();
        HI_TestPhone.contact("Alice", "13800138000");
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // Noon keeps today minus three hours on today at any clock time, while minus 72 and 96
        // hours land on earlier days.
        long today = noon.getTimeInMillis();
        long hour = 3600 * 1000L;
        // This call and the next one, both to Alice today, merge into one row shown as "Alice(2)";
        // the newest is incoming, which gives row 0 the incoming icon.
        HI_TestPhone.call("13800138000", today - hour, CallLog.Calls.INCOMING_TYPE);
        HI_TestPhone.call("13800138000", today - 2 * hour, CallLog.Calls.MISSED_TYPE);
        // No contact matches 95555, so the number sits in the name slot and the count and number
        // views are hidden.
        HI_TestPhone.call("95555", today - 3 * hour, CallLog.Calls.OUTGOING_TYPE);
        // Same number on another day, so a separate row with no count.
        HI_TestPhone.call("13800138000", today - 72 * hour, CallLog.Calls.MISSED_TYPE);
        // An empty number shows the unknown-number label and cannot be picked.
        HI_TestPhone.call("", today - 96 * hour, CallLog.Calls.INCOMING_TYPE);

        HI_PhoneCallHistoryActivity activity = Robolectric.buildActivity(HI_PhoneCallHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.hi_calllogs_list);
        // Five calls collapse into four rows.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Lets delayed UI updates settle before visibilities are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.hi_tv_null).getVisibility());

        View[] rows = new View[4];
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
            shown.append(text(rows[i], R.id.hi_calllog_name)).append(text(rows[i], R.id.hi_calllog_count))
                    .append(' ').append(text(rows[i], R.id.hi_calllog_number)).append(';');
        }
        // Each row reads as name, count, a space, number and ";", newest first.
        assertEquals("Alice(2) 13800138000;95555- -;Alice- 13800138000;"
                + activity.getString(R.string.hi_calllog_unknow_phonenumber) + "- -;", shown.toString());
        // Calls from an earlier day show their date in yyyy/MM/dd format.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(today - 72 * hour)), text(rows[2], R.id.hi_calllog_duration));
        assertEquals(R.drawable.hi_calllog_in,
                shadowOf(rows[0].findViewById(R.id.hi_calllog1_type).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.hi_calllog_out,
                shadowOf(rows[1].findViewById(R.id.hi_calllog1_type).getBackground()).getCreatedFromResId());

        View ok = activity.findViewById(R.id.hi_calllog_button_ok);
        ok.performClick();
        // OK with nothing picked leaves the screen open.
        assertFalse(activity.isFinishing());
        // The unknown-number row answers with a toast instead of being checked.
        list.performItemClick(rows[3], 3, list.getAdapter().getItemId(3));
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.hi_callhistory_unacquire_number_toast_string),
                com.tallalix.sc.common.R.id.ct_cleantask_toast_text));
        list.performItemClick(rows[0], 0, list.getAdapter().getItemId(0));
        list.performItemClick(rows[1], 1, list.getAdapter().getItemId(1));
        assertTrue(((CheckBox) rows[0].findViewById(R.id.hi_select_checkbox)).isChecked());
        ok.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result keeps row order: Alice's row, then 95555.
        assertArrayEquals(new String[] { "13800138000", "95555" },
                shadowOf(activity).getResultIntent().getStringArrayExtra(HI_PhoneCallHistoryActivity.RESULT_SELECT));
    }
}
