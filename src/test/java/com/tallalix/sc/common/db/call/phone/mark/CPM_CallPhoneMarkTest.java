/*
 * Drives the call-mark provider through the ContentResolver and through CPM_TabDAL, which sits on
 * top of it. After each test, dropSingletons nulls the helper and DAL singletons and deletes
 * whatever writePublicFile created, so the next test opens its own database. The provider tests
 * insert, update, query and delete in the person, unmark and identify tables. The DAL tests cover
 * how +86 numbers are stored and found, the add, update and delete lists that getPerson gathers
 * until resetPerson, removed marks in lists and counts, the unmark threshold, identify records and
 * the getDataInfo JSON. The statistics tests write a public SQLite file named by version and
 * create a provider to read it.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The call-mark tables through the provider the manifest declares, and CPM_TabDAL over it.
 */
@RunWith(RobolectricTestRunner.class)
public class CPM_CallPhoneMarkTest {
    /**
     * Three distinct numbers; tests prefix +86 to A or B to check that both forms reach the same
     * stored number.
     */
    private static final String A = "13800000001";
    private static final String B = "13800000002";
    private static final String C = "13800000003";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * Paths that writePublicFile created: the outermost new directory first, the database file
     * last.
     */
    private final List<File> created = new ArrayList<File>();

    /** The helper and the DAL are process-wide singletons: drop them so the next test starts on its own database. */
    @After
    public void dropSingletons() throws Exception {
        Field helper = CPM_DatabaseHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        CPM_TabDAL.dal = null;
        // Walking the list backwards deletes the file before its directory and inner directories
        // before outer ones, because File.delete only removes empty directories.
        for (int i = created.size() - 1; i >= 0; i--) {
            File file = created.get(i);
            if (file.isDirectory()) {
                file.delete();
            } else {
                // SQLiteDatabase.deleteDatabase also removes the journal and other side files next
                // to the database.
                SQLiteDatabase.deleteDatabase(file);
            }
        }
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesItsThreeTables() {
        Uri[] uris = {CPM_PersonTableModel.CONTENT_URI, CPM_UnMarkTableModel.CONTENT_URI, CPM_IdentifyTableModel.CONTENT_URI};
        // The unmark table spells its number column phoneNum; the other two tables use phonenum.
        String[] numberColumns = {"phonenum", "phoneNum", "phonenum"};
        ContentValues[] rows = new ContentValues[3];
        rows[0] = new ContentValues();
        // Only the person row gets typeId, date and time; the other two rows carry just the
        // number.
        rows[0].put("typeId", 5);
        rows[0].put("date", "2026-01-02");
        rows[0].put("time", "10:20");
        rows[1] = new ContentValues();
        rows[2] = new ContentValues();
        for (int i = 0; i < uris.length; i++) {
            rows[i].put(numberColumns[i], A);
            // A fresh table gives its first row id 1, so the returned Uri is the table Uri plus
            // /1.
            assertEquals(uris[i] + "/1", cr.insert(uris[i], rows[i]).toString());
            ContentValues change = new ContentValues();
            change.put(numberColumns[i], B);
            assertEquals(1, cr.update(uris[i], change, numberColumns[i] + "=?", new String[]{A}));
            Cursor cursor = cr.query(uris[i], new String[]{numberColumns[i]}, null, null, null);
            assertTrue(cursor.moveToFirst());
            assertEquals(B, cursor.getString(0));
            cursor.close();
            // A null selection deletes every row, here the single row left.
            assertEquals(1, cr.delete(uris[i], null, null));
            assertEquals(0, count(uris[i]));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void providerRefusesSingleRowUris() {
        // The provider is expected to refuse a Uri that has a row id appended.
        cr.query(ContentUris.withAppendedId(CPM_PersonTableModel.CONTENT_URI, 1), null, null, null, null);
    }

    @Test
    public void statisticsAnswersFromThePublicFileOfTheStoredVersionAndIsNullWithoutIt() throws Exception {
        // Before a version is stored or the public file exists, the public-table query yields
        // null.
        assertNull(cr.query(CPM_PublicTableModel.CONTENT_URI, null, null, null, null));
        CPM_DB_Utils.getInstance().setOldDbVersion(3, app);
        CPM_DB_Utils.getInstance().setNewDbVersion(3, app);
        writePublicFile(3, C, 2, 40);
        // A new provider instance is created only after the versions are stored and the file
        // exists.
        Robolectric.setupContentProvider(CPM_CallPhoneMarkDBProvider.class, CPM_IdentifyTableModel.AUTHORITY);

        // The answer has the form number/category/count, so C's row with category 2 and count 40
        // reads as 13800000003/2/40.
        assertEquals(C + "/2/40", CPM_TabDAL.getDal(app).queryPublicTable(C));
        // A number missing from the public file gives an empty string, not null.
        assertEquals("", CPM_TabDAL.getDal(app).queryPublicTable(A));
        // A number the public file knows is not a first mark.
        CPM_TabDAL.getDal(app).markPerson(C, 2);
        assertEquals(Integer.valueOf(0), CPM_TabDAL.getDal(app).queryPerson(C).get("firstMark"));
    }

    @Test
    public void statisticsReadsTheOldVersionFileItFoundWhenANewerVersionIsStored() {
        CPM_DB_Utils.getInstance().setOldDbVersion(3, app);
        CPM_DB_Utils.getInstance().setNewDbVersion(4, app);
        // The file is written for old version 3 while the stored new version is 4; each provider
        // class must still read the version-3 file.
        writePublicFile(3, C, 2, 40);
        // Both provider classes are registered in turn under the same authority, and the DAL is
        // queried after each one.
        for (Class<? extends ContentProvider> provider : Arrays.asList(CPM_CallPhoneMarkDBProvider.class, CPM_MyDBProvider.class)) {
            Robolectric.setupContentProvider(provider, CPM_IdentifyTableModel.AUTHORITY);
            assertEquals(provider.getSimpleName(), C + "/2/40", CPM_TabDAL.getDal(app).queryPublicTable(C));
        }
    }

    @Test
    public void newDbVersionIsReadFromItsOwnKey() {
        CPM_DB_Utils.getInstance().setOldDbVersion(3, app);
        CPM_DB_Utils.getInstance().setNewDbVersion(4, app);
        // The distinct values 3 and 4 show that each getter reads its own key rather than a shared
        // one.
        assertEquals(4, CPM_DB_Utils.getInstance().getNewDbVersion(app));
        assertEquals(3, CPM_DB_Utils.getInstance().getOldDbVersion(app));
    }

    @Test
    public void markPersonStoresTheNumberWithoutPlus86AndQueryFindsItEitherWay() {
        CPM_TabDAL dal = CPM_TabDAL.getDal(app);
        // The number is passed with +86, and markPerson reports one row written.
        assertEquals(1, dal.markPerson("+86" + A, 5));

        // Both the bare form and the +86 form must find the same row.
        for (String number : new String[]{A, "+86" + A}) {
            HashMap<String, Integer> found = dal.queryPerson(number);
            assertEquals(Integer.valueOf(5), found.get("typeId"));
            // A first mark of a number absent from the public file has firstMark and newMarked set
            // to 1.
            assertEquals(Integer.valueOf(1), found.get("firstMark"));
            assertEquals(Integer.valueOf(1), found.get("newMarked"));
        }
        // A number that was never marked gives null, not an empty map.
        assertNull(dal.queryPerson(B));
    }

    @Test
    public void getPersonGroupsTheChangesUntilResetPersonCommitsThem() {
        CPM_TabDAL dal = CPM_TabDAL.getDal(app);
        dal.markPerson("+86" + A, 5);
        dal.markPerson(B, 3);
        dal.markPerson(C, 4);
        CPM_Person person = dal.getPerson();
        // All three numbers are in addList in marking order, with A stored without its +86.
        assertEquals("[" + A + ", " + B + ", " + C + "]", numbers(person.addList).toString());
        assertEquals(0, person.updateList.size() + person.deleteList.size());

        // resetPerson commits the pending changes, which empties addList.
        dal.resetPerson();
        assertEquals(0, dal.getPerson().addList.size());
        assertEquals(1, dal.updatePerson(B, 2));
        assertEquals(1, dal.removeMarkPerson(C));
        person = dal.getPerson();
        assertEquals(0, person.addList.size());
        // After the reset, B's change lands in updateList and C's removal lands in deleteList.
        assertEquals("[" + B + "]", numbers(person.updateList).toString());
        assertEquals("[" + C + "]", numbers(person.deleteList).toString());
        // A removed mark is already hidden from queryPerson before the removal is committed.
        assertNull(dal.queryPerson(C));

        dal.resetPerson();
        // The second reset drops C's row from the table, leaving A and B.
        assertEquals(2, count(CPM_PersonTableModel.CONTENT_URI));
        assertEquals(Integer.valueOf(2), dal.queryPerson(B).get("typeId"));
        assertEquals(0, dal.getPerson().updateList.size());
    }

    @Test
    public void listsAndCountsLeaveRemovedMarksOutUntilClearAllPerson() {
        CPM_TabDAL dal = CPM_TabDAL.getDal(app);
        dal.markPerson(A, 5);
        dal.markPerson(B, 3);
        dal.markPerson(C, 4);
        dal.resetPerson();
        dal.updatePerson(A, 1);
        dal.removeMarkPerson(C);

        // Status 0 rows come first, then status 1 rows, with their date and time.
        List<CPM_PersonTableModel> live = dal.getListPerson();
        // A was updated after the reset and B was not, so B comes first under the ordering above.
        assertEquals("[" + B + ", " + A + "]", numbers(live).toString());
        JsonObject first = new Gson().toJsonTree(live.get(0)).getAsJsonObject();
        // date and time must match what CPM_DB_Utils renders from the same markTime.
        assertEquals(CPM_DB_Utils.getInstance().getDate(first.get("markTime").getAsLong()), first.get("date").getAsString());
        assertEquals(CPM_DB_Utils.getInstance().getTime(first.get("markTime").getAsLong()), first.get("time").getAsString());
        // The paged form with offset 0 and the full size must serialise to the same JSON as the
        // plain list.
        assertEquals(new Gson().toJson(live), new Gson().toJson(dal.getListPerson(0, live.size())));
        // Two live marks out of three; C's removed row is left out of the count.
        assertEquals(2, dal.getAllCountPerson());
        // getFirstMarkPerson counts all three first marks, including the removed C.
        assertEquals(3, dal.getFirstMarkPerson());

        // clearAllPerson deletes all three rows, including the removed one, and returns 3.
        assertEquals(3, dal.clearAllPerson());
        assertEquals(0, dal.getAllCountPerson());
        assertEquals(0, dal.getListPerson().size());
    }

    @Test
    public void markingARemovedNumberAgainReplacesItsRow() {
        CPM_TabDAL dal = CPM_TabDAL.getDal(app);
        dal.markPerson("+86" + A, 5);
        dal.resetPerson();
        dal.removeMarkPerson(A);
        // Marking a removed number again returns 1 and replaces the removed row instead of adding
        // a second one.
        assertEquals(1, dal.markPerson(A, 3));

        assertEquals(1, count(CPM_PersonTableModel.CONTENT_URI));
        assertEquals(Integer.valueOf(3), dal.queryPerson(A).get("typeId"));
        // The replaced row counts as live again.
        assertEquals(1, dal.getAllCountPerson());
    }

    @Test
    public void unmarkingANumberThreeTimesMakesItAnUnmarkTwiceNumber() {
        CPM_TabDAL dal = CPM_TabDAL.getDal(app);
        // The +86 form and the bare form count toward the same number, yet two unmarks are still
        // not enough.
        dal.recordUnMark("+86" + B);
        dal.recordUnMark(B);
        assertFalse(dal.isUnMarkTwiceNum(B));
        dal.recordUnMark(B);
        // The third unmark crosses the threshold, checked here through the +86 form.
        assertTrue(dal.isUnMarkTwiceNum("+86" + B));
        dal.recordUnMark(B);
        // A fourth unmark keeps the answer true.
        assertTrue(dal.isUnMarkTwiceNum(B));
        assertFalse(dal.isUnMarkTwiceNum(C));
    }

    @Test
    public void identifyRecordsAreListedUntilReset() {
        CPM_TabDAL dal = CPM_TabDAL.getDal(app);
        assertEquals(1, dal.recordIdentify(A));
        // Each call adds a row, so a repeated number is recorded twice.
        assertEquals(1, dal.recordIdentify(A));
        assertEquals(1, dal.recordIdentify("+86" + B));
        List<CPM_IdentifyTableModel> identified = dal.getIdentify();
        assertEquals(3, identified.size());
        // Identify rows keep the number exactly as given, +86 included, unlike person marks.
        assertEquals("+86" + B, identified.get(2).getPhonenum());
        // Each record carries a positive mtime.
        assertTrue(identified.get(0).getMtime() > 0);

        // resetIdentify returns how many rows it cleared, after which the list is empty.
        assertEquals(3, dal.resetIdentify());
        assertEquals(0, dal.getIdentify().size());
    }

    @Test
    public void getDataInfoWritesTheIdentifyListAndThePendingChangesAsJson() {
        CPM_TabDAL dal = CPM_TabDAL.getDal(app);
        dal.markPerson("+86" + A, 5);
        dal.recordIdentify(B);

        // The JSON has identifyList and person, and person's addList and deleteList mirror what
        // getPerson would return.
        JsonObject data = JsonParser.parseString(dal.getDataInfo()).getAsJsonObject();
        JsonObject identify = data.getAsJsonArray("identifyList").get(0).getAsJsonObject();
        assertEquals(B, identify.get("phonenum").getAsString());
        JsonObject person = data.getAsJsonObject("person");
        JsonObject added = person.getAsJsonArray("addList").get(0).getAsJsonObject();
        assertEquals(A, added.get("phonenum").getAsString());
        assertEquals(5, added.get("typeId").getAsInt());
        // The added entry carries its typeId and its first-mark flag, with +86 already removed
        // from the number.
        assertEquals(1, added.get("firstMark").getAsInt());
        // Nothing was removed, so deleteList is empty.
        assertEquals(0, person.getAsJsonArray("deleteList").size());
    }

    /**
     * Counts rows through the provider with no selection, then closes the cursor.
     */
    private int count(Uri uri) {
        Cursor cursor = cr.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static List<String> numbers(List<CPM_PersonTableModel> models) {
        List<String> numbers = new ArrayList<String>();
        // Reads phonenum from Gson's JSON tree of the models.
        for (JsonElement model : new Gson().toJsonTree(models).getAsJsonArray()) {
            numbers.add(model.getAsJsonObject().get("phonenum").getAsString());
        }
        return numbers;
    }

    /** The provider reads the public file from /data/data/<package>/databases/<version>.db. */
    private void writePublicFile(int version, String number, int category, int count) {
        // Prefixing /data to the data directory path gives the location named in the comment
        // above.
        File dir = new File("/data" + Environment.getDataDirectory().getAbsolutePath() + File.separator
                + app.getPackageName() + "/databases");
        List<File> missing = new ArrayList<File>();
        // Records each missing ancestor, outermost first, so cleanup removes only directories this
        // test made.
        for (File d = dir; d != null && !d.exists(); d = d.getParentFile()) {
            missing.add(0, d);
        }
        created.addAll(missing);
        // The directory must either exist already or be created by mkdirs.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, version + ".db");
        created.add(file);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The columns phoneNum, count and markedCategory are what queryPublicTable reads back as
        // number/category/count.
        db.execSQL("CREATE TABLE statistics(id integer primary key autoincrement,phoneNum text,count integer,markedCategory integer)");
        ContentValues values = new ContentValues();
        values.put("phoneNum", number);
        values.put("count", count);
        values.put("markedCategory", category);
        db.insert("statistics", null, values);
        db.close();
    }
}
