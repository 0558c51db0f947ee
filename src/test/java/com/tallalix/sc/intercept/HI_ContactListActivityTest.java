/*
 * Robolectric tests for the contact picker HI_ContactListActivity, fed by HI_TestPhone's fake
 * contacts. They check that rows are grouped by pinyin initial, that tapping rows toggles picks
 * and enables the add button, and that the picked contacts come back in the result intent. Other
 * tests cover the empty state, reloads on resume while rows are being tapped, and closing the
 * screen during a load.
 */
package com.tallalix.sc.intercept;

import static com.tallalix.sc.intercept.HI_TestPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallalix.sc.intercept.adpater.HI_ContactModel;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HI_ContactListActivityTest {

    @Before
    public void setUp() throws Exception {
        HI_TestPhone.install();
    }

    /**
     * Contacts load after setup returns, so the helper waits for either the empty text or an
     * adapter.
     */
    private HI_ContactListActivity open() throws Exception {
        HI_ContactListActivity activity = Robolectric.buildActivity(HI_ContactListActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.hi_contact_tv_empty_id).getVisibility() == View.VISIBLE
                || ((ListView) activity.findViewById(R.id.hi_contact_listview_id)).getAdapter() != null);
        return activity;
    }

    @Test
    public void sortsContactsByPinyinLetterAndReturnsThePickedOnes() throws Exception {
        HI_TestPhone.contact("张三", "13900139000");
        HI_TestPhone.contact("9号", "95555");
        HI_TestPhone.contact("Bob", "10086");
        HI_TestPhone.contact("李四", "13700137000");
        // A contact without a number gets no row, so six contacts give five rows.
        HI_TestPhone.contact("No number", null);
        HI_TestPhone.contact("1号", "10000");
        HI_ContactListActivity activity = open();
        ListView list = activity.findViewById(R.id.hi_contact_listview_id);
        View button = activity.findViewById(R.id.hi_contact_button_addblacklist_id);
        // Each row adds its letter header and its name; the header is blank on a row that follows
        // one of the same group, so 1号 adds no "#".
        StringBuilder shown = new StringBuilder();
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
            shown.append(((TextView) rows[i].findViewById(R.id.hi_contact_listitem_text_letter_id)).getText())
                    .append(((TextView) rows[i].findViewById(R.id.hi_contact_listitem_text_num_id)).getText()).append(' ');
        }
        // the two "#" contacts keep the phone's order
        assertEquals("BBob L李四 Z张三 #9号 1号 ", shown.toString());

        // Tapping row 1 (李四) checks it and enables the button, and tapping it again unchecks it
        // and disables the button.
        list.performItemClick(rows[1], 1, 1);
        assertTrue(((CheckBox) rows[1].findViewById(R.id.hi_contact_listitem_cbx_id)).isChecked());
        assertTrue(button.isEnabled());
        list.performItemClick(rows[1], 1, 1);
        assertFalse(button.isEnabled());
        // Picks 张三 and 9号, so the result holds their two numbers in row order, and the screen
        // finishes.
        list.performItemClick(rows[2], 2, 2);
        list.performItemClick(rows[3], 3, 3);
        button.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picks come back as a serialized list under the "Contacts" extra.
        List<HI_ContactModel> picked = (List<HI_ContactModel>) shadowOf(activity).getResultIntent().getSerializableExtra("Contacts");
        assertEquals(2, picked.size());
        assertEquals("13900139000", picked.get(0).getPhoneNum());
        assertEquals("95555", picked.get(1).getPhoneNum());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheEmptyTextWithoutContacts() throws Exception {
        HI_ContactListActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hi_contact_tv_empty_id).getVisibility());
        // With no contacts, the list is hidden and only the empty text shows.
        assertEquals(View.GONE, activity.findViewById(R.id.hi_contact_listview_id).getVisibility());
    }

    @Test
    public void reloadsOnResumeBehindTheShownRowsAndClosingWhileLoadingDismissesTheDialog() throws Exception {
        HI_TestPhone.contact("Bob", "10086");
        HI_TestPhone.contact("李四", "13700137000");
        ActivityController<HI_ContactListActivity> controller = Robolectric.buildActivity(HI_ContactListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.hi_contact_listview_id);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter loaded = list.getAdapter();
        View row = loaded.getView(0, null, list);

        // two reloads overlap, and the first row is tapped while they run
        controller.pause().resume().pause().resume();
        // The row from the first load can still be tapped and checked while the reloads run.
        list.performItemClick(row, 0, 0);
        assertTrue(((CheckBox) row.findViewById(R.id.hi_contact_listitem_cbx_id)).isChecked());
        // The adapter is replaced once a reload ends and still has two rows, so the overlapping
        // reloads add no duplicate rows.
        waitFor(() -> list.getAdapter() != loaded);
        assertEquals(2, list.getAdapter().getCount());

        // The screen is destroyed during a reload, and its loading dialog is dismissed.
        controller.pause().resume().pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
