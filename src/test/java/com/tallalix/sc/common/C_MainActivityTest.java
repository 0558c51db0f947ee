/*
 * Starts C_MainActivity under Robolectric. It checks that the first view in the inflated layout
 * shows the c_app_name string, and that the layout resource keeps its fixed id.
 */
package com.tallalix.sc.common;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class C_MainActivityTest {

    @Test
    public void showsItsLayoutFromTheResourcePackage() {
        C_MainActivity activity = Robolectric.setupActivity(C_MainActivity.class);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The content frame's first child is the inflated root, and that root's own first child
        // must be a TextView or the cast fails.
        TextView title = (TextView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.c_app_name), title.getText().toString());
        assertEquals(0x7f030002, R.layout.c_activity_main);
    }
}
