/*
 * Tests the first-run tip. CT_MainActivity starts CT_Dialog until the tip has been closed through
 * its settings button. That button opens CT_Settings, finishes the dialog and sets the first-tip
 * flag, so a later main screen starts nothing. Cancel only finishes the dialog. MemoryShadow
 * supplies process memory so the main screen can scan.
 */
package com.tallalix.sc.clean.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CT_TestDevice.MemoryShadow.class)
public class CT_DialogTest {

    @Before
    public void setUp() {
        CT_TestDevice.reset();
    }

    @Test
    public void theCleanerStartsTheTipUntilItHasBeenClosed() {
        CT_MainActivity cleaner = Robolectric.buildActivity(CT_MainActivity.class).setup().get();
        // Pops the first activity the main screen started, which must be the tip.
        Intent tip = shadowOf(cleaner).getNextStartedActivity();
        assertEquals(CT_Dialog.class.getName(), tip.getComponent().getClassName());

        // The dialog is built from the very intent the main screen started.
        ActivityController<CT_Dialog> controller = Robolectric.buildActivity(CT_Dialog.class, tip).setup();
        CT_Dialog dialog = controller.get();
        assertEquals(dialog.getString(R.string.ct_dialog_setting),
                ((TextView) dialog.findViewById(R.id.c_l_dialog_ok)).getText().toString());
        dialog.findViewById(R.id.c_l_dialog_ok).performClick();
        assertEquals(CT_Settings.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        // The flag is read after destroy, when the dialog's full lifecycle has run.
        controller.destroy();
        assertTrue(CT_ConfigUtils.getInstance(dialog).getFistTipShow());

        cleaner = Robolectric.buildActivity(CT_MainActivity.class).setup().get();
        // A second main screen, with the flag set, starts no tip.
        assertNull(shadowOf(cleaner).getNextStartedActivity());
    }

    @Test
    public void cancelOnlyCloses() {
        // Built with no intent, since cancel needs none.
        CT_Dialog dialog = Robolectric.buildActivity(CT_Dialog.class).setup().get();
        dialog.findViewById(R.id.c_l_dialog_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }
}
