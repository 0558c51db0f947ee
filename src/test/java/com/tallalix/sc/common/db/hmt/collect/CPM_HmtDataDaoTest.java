/*
 * Tests number collection in CPM_HmtDataDao and the CPM_Mark_Query lookup. dropSingleton nulls
 * mCtx and helper on the holder's instance, so the next getInstance call binds to the new test
 * application and opens a new database. insertNum normalises each number and refuses one that is
 * already collected. getListJson returns the rows until deleteData clears them. An upgrade run
 * through the open helper must leave the table empty but still usable.
 */
package com.tallalix.sc.common.db.hmt.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CPM_HmtDataDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The DAO is a process-wide singleton: drop its context and helper so the next test gets its own database. */
    @After
    public void dropSingleton() throws Exception {
        Field dao = CPM_HmtDataDao.CPM_HmtDataDaoHolder.class.getDeclaredField("dao");
        dao.setAccessible(true);
        for (String name : new String[]{"mCtx", "helper"}) {
            Field field = CPM_HmtDataDao.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(dao.get(null), null);
        }
    }

    @Test
    public void insertNumCollectsEachFilteredNumberOnceUntilDeleteData() {
        CPM_HmtDataDao dao = CPM_HmtDataDao.getInstance(app);
        // Stored as 13800000001 with +86 removed, and times kept at 2.
        assertTrue(dao.insertNum("+8613800000001", "fraud", 2));
        // This is the same number once +86 is dropped, so it is refused and the first row keeps
        // fraud and 2.
        assertFalse(dao.insertNum("13800000001", "ad", 5));
        // The leading 17951 is removed, and times 0 is stored as 1.
        assertTrue(dao.insertNum("1795113800000002", "ad", 0));
        // Spaces are removed before storing.
        assertTrue(dao.insertNum("138 0000 0003", "fraud", 1));

        assertEquals("[{\"phoneNum\":\"13800000001\",\"type\":\"fraud\",\"times\":2},"
                        + "{\"phoneNum\":\"13800000002\",\"type\":\"ad\",\"times\":1},"
                        + "{\"phoneNum\":\"13800000003\",\"type\":\"fraud\",\"times\":1}]",
                new Gson().toJson(dao.getListJson()));

        assertEquals(3, dao.deleteData());
        // With no rows, getListJson returns null, not an empty list.
        assertNull(dao.getListJson());
    }

    @Test
    public void anUpgradeRecreatesTheTableEmpty() {
        CPM_HmtDataDao dao = CPM_HmtDataDao.getInstance(app);
        assertTrue(dao.insertNum("13800000001", "fraud", 2));
        CPM_HmtCollectDBOpenHelper helper = new CPM_HmtCollectDBOpenHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calls onUpgrade directly, from version 1 to 2, on the open database.
        helper.onUpgrade(db, 1, 2);
        db.close();
        assertNull(dao.getListJson());
        // The same number can be collected again after the table is recreated.
        assertTrue(dao.insertNum("13800000001", "fraud", 2));
    }

    @Test
    public void markQueryAnswersFalseWhenTheMarkingAppIsAbsent() {
        assertFalse(CPM_Mark_Query.getInstance().queryPerson("+8613800000001", app));
    }
}
