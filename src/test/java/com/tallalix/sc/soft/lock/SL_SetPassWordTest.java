/*
 * Drives the lock-password screen through its digit keys and checks the hint it shows, what it
 * stores in the sl_password preferences, and whether it finishes. A password is stored only after
 * the same digits are entered twice. enter taps each digit and then OK, and prompt also checks
 * that the hint fits in the field. Native graphics mode is used so that measureText and the
 * laid-out width return real values.
 */
package com.tallalix.sc.soft.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.jalvetra.securitycenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SL_SetPassWordTest {

    /**
     * Index i holds the key for digit i, so enter maps a character c to KEYS[c - '0']. Only the
     * characters 0 to 9 are valid.
     */
    private static final int[] KEYS = {R.id.sl_num0, R.id.sl_num1, R.id.sl_num2, R.id.sl_num3, R.id.sl_num4,
            R.id.sl_num5, R.id.sl_num6, R.id.sl_num7, R.id.sl_num8, R.id.sl_num9};

    private static void enter(SL_SetPassWord screen, String digits) {
        for (char c : digits.toCharArray()) {
            screen.findViewById(KEYS[c - '0']).performClick();
        }
        screen.findViewById(R.id.sl_ok_button).performClick();
    }

    /** The field's message, which must read whole on the field at the default 320 px width. */
    private static String prompt(SL_SetPassWord screen) {
        EditText field = (EditText) screen.findViewById(R.id.sl_et_lockview_pwd);
        String hint = field.getHint().toString();
        // The hint's pixel width must not exceed the field width minus its total left and right
        // padding, which is the room left for text. The hint itself serves as the failure message.
        assertTrue(hint, field.getPaint().measureText(hint)
                <= field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight());
        return hint;
    }

    private static String stored(SL_SetPassWord screen) {
        return screen.getSharedPreferences("sl_password", Context.MODE_PRIVATE).getString("password", null);
    }

    @Test
    public void emptyAndMismatchedEntriesShowTheirMessagesAndStoreNothing() {
        SL_SetPassWord screen = Robolectric.setupActivity(SL_SetPassWord.class);
        assertEquals(screen.getString(R.string.sl_enter_psw_16), prompt(screen));
        // Pressing OK with no digits shows the empty message. A first entry then asks for the
        // password again, and a different second entry shows the mismatch message without storing
        // anything or finishing.
        enter(screen, "");
        assertEquals(screen.getString(R.string.sl_enter_psw_16_empty), prompt(screen));
        enter(screen, "1234");
        assertEquals(screen.getString(R.string.sl_enter_psw_16_again), prompt(screen));
        enter(screen, "1235");
        assertEquals(screen.getString(R.string.sl_enter_psw_16_again_error), prompt(screen));
        assertNull(stored(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aMatchingSecondEntryIsStoredAndClosesTheScreen() {
        SL_SetPassWord screen = Robolectric.setupActivity(SL_SetPassWord.class);
        enter(screen, "2580");
        // Tapping 7 and then back leaves the second entry at 2580, so back must remove the 7 for
        // the entries to match.
        screen.findViewById(R.id.sl_num7).performClick();
        screen.findViewById(R.id.sl_num_back).performClick();
        enter(screen, "2580");
        // The matching entry is stored as entered under the password key, and the activity
        // finishes.
        assertEquals("2580", stored(screen));
        assertTrue(screen.isFinishing());
    }
}
