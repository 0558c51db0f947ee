/*
 * Checks SP_Query_Manager reading the config row and the per-package permission rows through the
 * smart-permission provider. The first test expects a default config of zeros. It then inserts a
 * permissions row for one package, with each flag column set to its position plus one, and reads
 * the row back both as a package-keyed map and as a list. It also checks that a cursor on the
 * permissions Uri hears the insert. The second test shows that once a second config row is
 * inserted, getConfigs returns null.
 */
package com.tallalix.sc.common.db.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SP_Query_ManagerTest {

    /**
     * The column names follow the same order as the getters in flags, so expected[i] lines up with
     * flags(m)[i].
     */
    private static final String[] FLAGS = {"ss", "nf", "mn", "fw", "sm", "cp", "wn", "rps", "rm", "rc", "bm", "cm", "pl", "al", "mr"};

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final SP_Query_Manager manager = SP_Query_Manager.getInstance(RuntimeEnvironment.getApplication());

    private static int[] flags(SP_PackageNameModel m) {
        return new int[]{m.getSs(), m.getNf(), m.getMn(), m.getFw(), m.getSm(), m.getCp(), m.getWn(), m.getRps(),
                m.getRm(), m.getRc(), m.getBm(), m.getCm(), m.getPl(), m.getAl(), m.getMr()};
    }

    @Test
    public void readsTheConfigRowAndThePermissionsThroughTheProvider() {
        // A fresh database already yields a config whose frequency and version are 0.
        SP_ConfigModel config = manager.getConfigs();
        assertEquals(0, config.getFrequency());
        assertEquals(0, config.getVersion());

        ContentValues row = new ContentValues();
        row.put("pn", "org.example.alpha");
        int[] expected = new int[FLAGS.length];
        for (int i = 0; i < FLAGS.length; i++) {
            // Values 1 to 15 keep every column distinct, so a swapped column fails the array
            // comparison.
            expected[i] = i + 1;
            row.put(FLAGS[i], i + 1);
        }
        Cursor empty = resolver.query(SP_SmartPermissionDef.CONTENT_PERMISSIONS_URI, null, null, null, null);
        // A one-element array lets the anonymous observer set the flag.
        final boolean[] changed = {false};
        // With a null Handler the observer is called directly during dispatch, so the flag can be
        // checked right after insert.
        empty.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        resolver.insert(SP_SmartPermissionDef.CONTENT_PERMISSIONS_URI, row);
        // the cursor of the empty table hears of the insert
        assertTrue(changed[0]);
        empty.close();

        Map<String, SP_PackageNameModel> byPackage = manager.getHashMapPermissions();
        assertArrayEquals(expected, flags(byPackage.get("org.example.alpha")));
        List<?> list = manager.queryPermissions();
        assertEquals(1, list.size());
        assertArrayEquals(expected, flags((SP_PackageNameModel) list.get(0)));
    }

    @Test
    public void aSecondConfigRowGivesNoConfig() {
        ContentValues second = new ContentValues();
        second.put("frequency", 1);
        // Inserted next to the existing row, which leaves two config rows.
        resolver.insert(SP_SmartPermissionDef.CONTENT_COFING_URI, second);
        assertNull(manager.getConfigs());
    }
}
