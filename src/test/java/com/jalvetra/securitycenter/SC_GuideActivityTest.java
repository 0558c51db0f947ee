/*
 * Robolectric tests of the guide's two ways out: the start button finishes it with RESULT_OK and
 * stores version 1 under show_version in guide_p, while back finishes it with RESULT_CANCELED and
 * stores nothing.
 */
package com.jalvetra.securitycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SC_GuideActivityTest {

    @Test
    public void startButtonStoresTheGuideVersionAndReturnsOk() {
        SC_GuideActivity guide = Robolectric.setupActivity(SC_GuideActivity.class);
        guide.findViewById(R.id.sc_ll_startBtn).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        // The read defaults to 0, so a 1 here can only come from the start button.
        assertEquals(1, guide.getSharedPreferences("guide_p", Context.MODE_PRIVATE).getInt("show_version", 0));
    }

    @Test
    public void leavingByBackReturnsNoOkAndStoresNothing() {
        SC_GuideActivity guide = Robolectric.setupActivity(SC_GuideActivity.class);
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).getResultCode());
        // Still the default 0, which shows that leaving by back wrote no version.
        assertEquals(0, guide.getSharedPreferences("guide_p", Context.MODE_PRIVATE).getInt("show_version", 0));
    }
}
