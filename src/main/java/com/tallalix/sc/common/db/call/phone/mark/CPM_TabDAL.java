/*
 * Reads and writes call-mark records through a ContentResolver across four content URIs: a person
 * table of marked numbers, an unmark-count table, an identify log, and a public table that this
 * class only queries. Records are keyed by phone number. A leading +86 is stripped in queryPerson,
 * markPerson, isUnMarkTwiceNum and recordUnMark, but not in updatePerson, removeMarkPerson or
 * recordIdentify. Person rows carry a status plus newMarked and firstMark flags: markPerson,
 * updatePerson, removeMarkPerson and clearAllPerson set them, getPerson groups rows into delete,
 * update and add lists by them, and resetPerson clears them afterwards. Database calls sit in
 * try/catch blocks that log through CPM_DB_Utils and fall back to null, zero, false or an empty
 * list.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless apart from the resolver, so every method goes straight to the content provider and
 * nothing is cached between calls.
 */
public class CPM_TabDAL {
    private Context mContext;
    private ContentResolver cr;
    /**
     * Holds the instance handed out by getDal; being public and non-final, any code can replace or
     * null it, and the next getDal call then builds a fresh one.
     */
    public static CPM_TabDAL dal = null;

    /**
     * Builds the shared instance on the first call and returns it afterwards. The method is
     * synchronized so two threads cannot each create one. The Context from the first call is kept
     * for the life of the instance; contexts passed later are ignored.
     */
    public static synchronized CPM_TabDAL getDal(Context context) {
        if (dal != null) {
            return dal;
        } else {
            dal = new CPM_TabDAL(context);
            return dal;
        }
    }

    /**
     * Public, so callers can also create instances outside the getDal cache; each one resolves its
     * own ContentResolver from the given context.
     */
    public CPM_TabDAL(Context context) {
        this.mContext = context;
        cr = mContext.getContentResolver();
    }

    /**
     * Returns typeId, firstMark and newMarked from the first matching person row, or null when no
     * row matches or the query throws. Rows with status 2, the value removeMarkPerson and
     * clearAllPerson write, are treated as absent.
     */
    public HashMap<String, Integer> queryPerson(String incomingNum) {
        HashMap<String, Integer> map = null;
        Cursor cursor = null;
        CPM_DB_Utils.getInstance().i("queryPerson--incomingNum-" + incomingNum);
        // The prefix check runs outside the try, so a null number throws to the caller instead of
        // being logged. Example: "+86123" becomes "123" before the lookup.
        if (incomingNum.startsWith("+86")) {
            incomingNum = incomingNum.substring(3, incomingNum.length());
        }
        try {
            cursor = cr.query(
                    CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime"}
                    , "phonenum=? and status!=2",
                    new String[]{incomingNum}, null);
            // Only the first row is read; if several rows share a number, the rest are ignored.
            if (null != cursor && cursor.getCount() > 0) {
                map = new HashMap<String, Integer>();
                cursor.moveToFirst();
                map.put("typeId",
                        cursor.getInt(cursor
                                .getColumnIndex("typeId")));
                map.put("firstMark", cursor.getInt(cursor
                        .getColumnIndex("firstMark")));
                map.put("newMarked", cursor.getInt(cursor
                        .getColumnIndex("newMarked")));
            }
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "queryPerson->err:" + e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }
        return map;
    }

    /**
     * Sets typeId and status 1 on every row whose phonenum equals the argument exactly; no +86
     * stripping is done here. Returns the number of rows changed, or 0 when none match or the
     * update throws.
     */
    public long updatePerson(String phoneNum, int markedCategory) {
        long num = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("typeId", markedCategory);
            values.put("status", 1);
            CPM_DB_Utils.getInstance().i(
                    "--cursor--updatePerson--values" + values);
            num = cr.update(CPM_PersonTableModel.CONTENT_URI, values,
                    "phonenum=?",
                    new String[]{phoneNum});

        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "updatePerson->ErrorInfo:" + e.toString());
        }

        return num;
    }

    /**
     * Inserts a new person row stamped with the current time (raw millis plus date and time
     * strings) and newMarked 1. Returns 1 when the provider hands back a Uri and 0 otherwise, so
     * the inserted row's id is not exposed.
     */
    @SuppressLint("NewApi")
    public long markPerson(String incomingNum, int markedCategory) {

        Uri uri = null;
        Cursor cursor = null;
        CPM_DB_Utils.getInstance().i(
                "-markPerson--incomingNum-" + incomingNum);
        if (incomingNum.startsWith("+86")) {
            incomingNum = incomingNum.substring(3, incomingNum.length());

        }
        // A single timestamp feeds markTime, date and time, so the three columns always describe
        // the same instant.
        long time = CPM_DB_Utils.getInstance().getSystemTime();
        try {

            ContentValues values = new ContentValues();
            values.put("phonenum", incomingNum);
            values.put("typeId", markedCategory);
            values.put("markTime", time);
            values.put("date",
                    CPM_DB_Utils.getInstance().getDate(time));

            values.put("time",
                    CPM_DB_Utils.getInstance().getTime(time));
            values.put("newMarked", 1);
            // An empty string means the public table had no row for this number, or the lookup
            // failed. Either way the mark is treated as a first mark.
            String data = queryPublicTable(incomingNum);
            if (data.isEmpty()) {
                // Looks only for rows already at status 2 for this number, so a previously removed
                // mark can be replaced instead of sitting beside the new row.
                cursor = cr.query(CPM_PersonTableModel.CONTENT_URI,
                        new String[]{"phonenum",
                                "status"},
                        "phonenum=? and status=2",
                        new String[]{incomingNum}, null);
                CPM_DB_Utils.getInstance().i(
                        "markPerson--cursor =" + cursor);
                if (cursor != null && cursor.getCount() > 0) {
                    // Deletes every row for the number, not only the status-2 ones it found. Any
                    // existing non-removed row for the same number is dropped too before the fresh
                    // insert.
                    cr.delete(CPM_PersonTableModel.CONTENT_URI,
                            "phonenum=?",
                            new String[]{incomingNum});
                }
                // firstMark 1 is set only on this branch. When the public table already knows the
                // number, the row is inserted without it, and getPerson files it through the
                // newMarked=1, firstMark=0 query instead.
                values.put("firstMark", 1);

                uri = cr.insert(CPM_PersonTableModel.CONTENT_URI, values);
            } else {
                CPM_DB_Utils.getInstance().i(
                        "markPerson--data.length():" + data.length());
                // On this branch, existing rows for the number are not checked or deleted, so the
                // insert can leave more than one row with the same phonenum.
                uri = cr.insert(CPM_PersonTableModel.CONTENT_URI, values);
            }

        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "markPerson->ErrorInfo" + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return uri != null ? 1 : 0;
    }

    /**
     * Marks every row with exactly this number as status 2 instead of deleting it, so getPerson
     * can still report it in deleteList until resetPerson purges it. The row count is collapsed to
     * 1 when any row changed, else 0.
     */
    public long removeMarkPerson(String incomingNum) {

        long result = 0;

        try {
            ContentValues values = new ContentValues();
            values.put("status", 2);
            result = cr.update(CPM_PersonTableModel.CONTENT_URI, values,
                    "phonenum=?",
                    new String[]{incomingNum});
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "removeMarkPerson->ErrorInfo" + e.toString());
        }

        return result > 0 ? 1 : 0;
    }

    /**
     * Builds the change set for the current cycle from four queries. deleteList gets rows with
     * status 2 and newMarked 0. updateList gets status 1 and newMarked 0. addList gets newMarked 1
     * with firstMark 1, followed by newMarked 1 with firstMark 0. A row with newMarked 1 therefore
     * lands in addList whatever its status, e.g. a row marked and then removed before any reset.
     */
    public CPM_Person getPerson() {
        Cursor cursor0 = null;
        Cursor cursor1 = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        CPM_Person person = new CPM_Person();
        try {
            cursor3 = cr.query(
                    CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime"},
                    "status=? and newMarked=?",
                    new String[]{"2", "0"}, null);
            CPM_DB_Utils.getInstance().i(
                    "--getPerson()---person.deleteList---cursor3-" + cursor3);
            // getListFromCursorPerson closes the cursor it receives; the isClosed checks in the
            // finally block below keep these cursors from being closed twice.
            person.deleteList = getListFromCursorPerson(cursor3);

            cursor2 = cr.query(
                    CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime"},
                    "status=? and newMarked=?",
                    new String[]{"1", "0"}, null);
            person.updateList = getListFromCursorPerson(cursor2);
            CPM_DB_Utils.getInstance().i(
                    "--getPerson()---person.updateList----"
                            + person.updateList);
            cursor0 = cr.query(
                    CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime"},
                    "firstMark=? and newMarked=?",
                    new String[]{"1", "1"}, null);
            person.addList = getListFromCursorPerson(cursor0);
            CPM_DB_Utils.getInstance().i(
                    "--getPerson()---person.addList----"
                            + person.addList);

            cursor1 = cr.query(
                    CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime"},
                    "newMarked=? and firstMark=?",
                    new String[]{"1", "0"}, null);
            // Appending instead of assigning keeps the firstMark=1 rows first, so addList is
            // ordered first-marks then re-marks, each in provider order.
            person.addList.addAll(getListFromCursorPerson(cursor1));
            CPM_DB_Utils.getInstance().i(
                    "--getPerson()---person.addList----"
                            + person);
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "--getPerson--" + e.toString());
        } finally {
            if (cursor0 != null && !cursor0.isClosed())
                cursor0.close();
            if (cursor1 != null && !cursor1.isClosed())
                cursor1.close();
            if (cursor2 != null && !cursor2.isClosed())
                cursor2.close();
            if (cursor3 != null && !cursor3.isClosed())
                cursor3.close();
        }
        CPM_DB_Utils.getInstance().i("getPerson()---person=" + person);
        return person;
    }

    /**
     * Turns every row of the cursor into a model with the seven columns the person queries
     * request, then closes the cursor. A null cursor makes moveToFirst throw, which is caught, so
     * the result is an empty list; an exception mid-way keeps the rows read so far.
     */
    private List<CPM_PersonTableModel> getListFromCursorPerson(Cursor cursor) {
        List<CPM_PersonTableModel> dataList = new ArrayList<CPM_PersonTableModel>();
        try {
            // Starting at the first row and stepping until isAfterLast also handles an empty
            // cursor, where moveToFirst fails and isAfterLast is already true, so the loop body
            // never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                CPM_DB_Utils.getInstance().i(
                        "getListFromCursor:==" + cursor);
                CPM_PersonTableModel model = new CPM_PersonTableModel();
                model.setId(cursor.getInt(cursor
                        .getColumnIndex("id")));
                model.setPhonenum(cursor.getString(cursor
                        .getColumnIndex("phonenum")));
                model.setTypeId(cursor.getInt(cursor
                        .getColumnIndex("typeId")));
                model.setNewMarked(cursor.getInt(cursor
                        .getColumnIndex("newMarked")));
                model.setFirstMark(cursor.getInt(cursor
                        .getColumnIndex("firstMark")));
                model.setMarkTime(cursor.getLong(cursor
                        .getColumnIndex("markTime")));
                model.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                CPM_DB_Utils.getInstance().i(
                        "date:==---modle==" + model);
                dataList.add(model);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "getListFromCursorPerson->ErrorInfo:" + e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }

        return dataList;
    }

    /**
     * Same walk as getListFromCursorPerson, but it also copies the date and time columns. The
     * cursor must therefore come from a projection that includes them, as the nine-column queries
     * in getListPerson do. The cursor is closed here as well.
     */
    private List<CPM_PersonTableModel> getListFromCursorList(Cursor cursor) {
        List<CPM_PersonTableModel> dataList = new ArrayList<CPM_PersonTableModel>();
        try {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                CPM_DB_Utils.getInstance().i(
                        "getListFromCursor:==" + cursor);
                CPM_PersonTableModel model = new CPM_PersonTableModel();
                model.setId(cursor.getInt(cursor
                        .getColumnIndex("id")));
                model.setPhonenum(cursor.getString(cursor
                        .getColumnIndex("phonenum")));
                model.setTypeId(cursor.getInt(cursor
                        .getColumnIndex("typeId")));
                model.setNewMarked(cursor.getInt(cursor
                        .getColumnIndex("newMarked")));
                model.setFirstMark(cursor.getInt(cursor
                        .getColumnIndex("firstMark")));
                model.setMarkTime(cursor.getLong(cursor
                        .getColumnIndex("markTime")));
                model.setStatus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                model.setDate(cursor.getString(cursor
                        .getColumnIndex("date")));
                CPM_DB_Utils.getInstance().i(
                        "date:==---modle==" + model);
                model.setTime(cursor.getString(cursor
                        .getColumnIndex("time")));
                dataList.add(model);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "getListFromCursorList->ErrorInfo:" + e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }

        return dataList;
    }

    /**
     * Ends a cycle. It first deletes status-2 rows, then sets status 0 and newMarked 0 on any row
     * that still has status 1 or newMarked 1. The delete must come first; otherwise a removed row
     * with newMarked 1 would be reset to status 0 and reappear as a live mark.
     */
    public void resetPerson() {

        try {
            cr.delete(CPM_PersonTableModel.CONTENT_URI,
                    "status=?", new String[]{"2"});
            ContentValues values = new ContentValues();
            values.put("status", 0);
            values.put("newMarked", 0);
            CPM_DB_Utils.getInstance().i(
                    "--resetPerson--values==" + values);
            cr.update(CPM_PersonTableModel.CONTENT_URI, values,
                    "status=? or newMarked=?",
                    new String[]{"1", "1"});
            // Logging getDataInfo re-runs every identify and person query just to record the
            // post-reset state, so this line costs as much as a full getDataInfo call.
            CPM_DB_Utils.getInstance().i(
                    "resetPerson--values==" + getDataInfo());

        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "resetPerson---exception:" + e.toString());
        }

    }

    /**
     * Counts rows with firstMark 1 regardless of status, so first marks that have since been
     * removed are counted until resetPerson deletes them.
     */
    public int getFirstMarkPerson() {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = cr.query(CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "firstMark"},
                    "firstMark=?",
                    new String[]{"1"}, null);

            if (cursor != null) {
                result = cursor.getCount();

            }
        } catch (Exception e) {

            CPM_DB_Utils.getInstance().e(
                    "getFirstMarkPerson->ErrorInfo:" + e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Returns status 0 rows newest first, followed by status 1 rows newest first. The two blocks
     * are concatenated, not merged, so a status 1 row marked at time 200 still comes after a
     * status 0 row marked at time 100. Status 2 rows are never included.
     */
    public List<CPM_PersonTableModel> getListPerson() {
        List<CPM_PersonTableModel> dataList_update = new ArrayList<CPM_PersonTableModel>();
        List<CPM_PersonTableModel> dataList_add = new ArrayList<CPM_PersonTableModel>();
        List<CPM_PersonTableModel> dataList = new ArrayList<CPM_PersonTableModel>();
        Cursor cursor_0 = null;
        Cursor cursor_1 = null;
        try {
            cursor_0 = cr.query(
                    CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime",
                            "date",
                            "time"},
                    "status=?",
                    new String[]{"0"}, "markTime DESC");

            // getListFromCursorList closes cursor_0 itself; the finally block only closes whatever
            // is still open after an exception.
            dataList_add = getListFromCursorList(cursor_0);

            cursor_1 = cr.query(CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime",
                            "date",
                            "time"},
                    "status=? ",
                    new String[]{"1"}, "markTime DESC");

            dataList_update = getListFromCursorList(cursor_1);

            dataList.addAll(dataList_add);
            dataList.addAll(dataList_update);

        } catch (Exception e) {
            // Unlike the other methods, this failure is logged at info level rather than through
            // the error logger.
            CPM_DB_Utils.getInstance().i(
                    "getListPerson->ErrorInfo:" + e.toString());
        } finally {
            if (null != cursor_0 && !cursor_0.isClosed())
                cursor_0.close();
            if (null != cursor_1 && !cursor_1.isClosed()) {
                cursor_1.close();
            }
        }

        return dataList;
    }

    /**
     * Runs the same two queries and concatenation as the no-argument getListPerson; start and
     * offset do not take part in the result, so callers get the full list.
     */
    public List<CPM_PersonTableModel> getListPerson(int start, int offset) {
        List<CPM_PersonTableModel> dataList_update = new ArrayList<CPM_PersonTableModel>();
        List<CPM_PersonTableModel> dataList_add = new ArrayList<CPM_PersonTableModel>();
        List<CPM_PersonTableModel> dataList = new ArrayList<CPM_PersonTableModel>();
        Cursor cursor_0 = null;
        Cursor cursor_1 = null;
        try {
            cursor_0 = cr.query(
                    CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime",
                            "date",
                            "time"},
                    "status=?",
                    new String[]{"0"}, "markTime DESC");

            dataList_add = getListFromCursorList(cursor_0);

            cursor_1 = cr.query(CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum",
                            "typeId",
                            "status",
                            "firstMark",
                            "newMarked",
                            "id",
                            "markTime",
                            "date",
                            "time"},
                    "status=? ",
                    new String[]{"1"}, "markTime DESC");

            dataList_update = getListFromCursorList(cursor_1);

            dataList.addAll(dataList_add);
            dataList.addAll(dataList_update);

        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "getListPerson->ErrorInfo:" + e.toString());
        } finally {
            if (null != cursor_0 && !cursor_0.isClosed())
                cursor_0.close();
            if (null != cursor_1 && !cursor_1.isClosed()) {
                cursor_1.close();
            }
        }

        return dataList;
    }

    /**
     * Counts rows with status 0 or 1, which is the same set getListPerson returns; status 2 rows
     * are left out. The int total is widened to long on return.
     */
    public long getAllCountPerson() {
        Cursor cursor = null;
        Cursor cursor2 = null;
        int result = 0;
        try {
            cursor = cr.query(CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum"},
                    "status=?",
                    new String[]{"0"}, null);
            cursor2 = cr.query(CPM_PersonTableModel.CONTENT_URI,
                    new String[]{"phonenum"},
                    "status=?",
                    new String[]{"1"}, null);
            if (cursor != null) {
                result += cursor.getCount();
            }
            if (cursor2 != null) {
                result += cursor2.getCount();
            }
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "getAllCountPerson->ErrorInfo:" + e.toString());

        } finally {
            if (null != cursor && !cursor.isClosed())
                cursor.close();
            if (null != cursor2 && !cursor2.isClosed())
                cursor2.close();
        }
        return result;
    }

    /**
     * Sets status 2 on every person row and returns how many rows changed. The rows stay in the
     * table, appear in getPerson's deleteList when newMarked is 0, and are deleted by the next
     * resetPerson.
     */
    public long clearAllPerson() {
        long result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("status", 2);
            result = cr.update(CPM_PersonTableModel.CONTENT_URI,
                    values, null, null);
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "-clearAllPerson:" + e.toString());

        }

        return result;
    }

    /**
     * Returns true only when the unmark table holds a row for the number whose count is exactly 3,
     * the ceiling recordUnMark stops at. A number with no row, a lower count, or a failed query
     * yields false.
     */
    public boolean isUnMarkTwiceNum(String incomingNum) {
        Cursor cursor_isUnMark = null;
        try {
            if (incomingNum.startsWith("+86")) {
                incomingNum = incomingNum.substring(3,
                        incomingNum.length());
            }
            // The unmark table spells its key column phoneNum, unlike the person table's phonenum;
            // the selection must use the matching spelling for each URI.
            cursor_isUnMark = cr.query(CPM_UnMarkTableModel.CONTENT_URI,
                    new String[]{"id",
                            "phoneNum",
                            "count"},
                    "phoneNum=?",
                    new String[]{incomingNum}, null);
            // moveToFirst returning false covers the no-row case. Only the first row's count is
            // consulted.
            if (cursor_isUnMark != null && cursor_isUnMark.moveToFirst()) {
                int times = cursor_isUnMark.getInt(cursor_isUnMark
                        .getColumnIndex("count"));
                if (times != 3) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "isUnMarkTwiceNum->error:" + e.toString());
        } finally {
            if (cursor_isUnMark != null && !cursor_isUnMark.isClosed())
                cursor_isUnMark.close();
        }
        return false;
    }

    /**
     * Keeps a per-number counter of unmark calls. The first call inserts count 1 and each later
     * call adds 1 until the count reaches 3, where it stays. Example: four calls for "+86123"
     * leave the row "123" at 1, 2, 3, 3, so isUnMarkTwiceNum turns true after the third.
     */
    public void recordUnMark(String incomingNum) {
        if (incomingNum.startsWith("+86")) {
            incomingNum = incomingNum.substring(3,
                    incomingNum.length());
        }
        CPM_DB_Utils.getInstance().i(
                "recordUnMark-number=" + incomingNum);
        Cursor cursor_unm = null;
        try {

            ContentValues values = new ContentValues();
            cursor_unm = cr.query(CPM_UnMarkTableModel.CONTENT_URI,
                    new String[]{"id",
                            "phoneNum",
                            "count"},
                    "phoneNum=?",
                    new String[]{incomingNum}, null);
            if (cursor_unm != null && cursor_unm.moveToFirst()) {
                int times = cursor_unm.getInt(cursor_unm
                        .getColumnIndex("count"));
                CPM_DB_Utils.getInstance().i(
                        "recordUnMark---number-times=" + times);

                // Once the count reaches 3, no update is issued, so the value never passes the 3
                // that isUnMarkTwiceNum tests for.
                if (times < 3) {
                    values.put("count", times + 1);
                    cr.update(CPM_UnMarkTableModel.CONTENT_URI,
                            values, "phoneNum=?",
                            new String[]{incomingNum});
                }
            } else {
                values.put("phoneNum",
                        incomingNum);
                values.put("count", 1);
                cr.insert(CPM_UnMarkTableModel.CONTENT_URI,
                        values);
            }
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "Exception-" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor_unm != null && !cursor_unm.isClosed())
                cursor_unm.close();
        }
    }

    /**
     * Appends one identify log row with the number as given (no +86 stripping) and the current
     * time. Returns 1 when the insert yields a Uri, else 0. Repeated calls for the same number add
     * separate rows.
     */
    public long recordIdentify(String incomingNum) {
        long re = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("phonenum", incomingNum);
            values.put("mtime", CPM_DB_Utils
                    .getInstance().getSystemTime());
            Uri uri = cr.insert(CPM_IdentifyTableModel.CONTENT_URI,
                    values);
            if (uri != null) {
                re = 1;
            }

        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "--recordIdentify-" + e.toString());
            e.printStackTrace();
        }

        return re;
    }

    /**
     * Reads every identify row in provider order into models. An empty table or a failed query
     * gives an empty list, never null.
     */
    public List<CPM_IdentifyTableModel> getIdentify() {
        List<CPM_IdentifyTableModel> dataList = new ArrayList<CPM_IdentifyTableModel>();
        Cursor cursor = null;
        try {
            cursor = cr.query(CPM_IdentifyTableModel.CONTENT_URI,
                    new String[]{"id",
                            "phonenum",
                            "mtime"}, null, null, null);
            // The moveToFirst in the condition already positions the cursor, so the repeated call
            // on the next line just lands on the same first row.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    CPM_IdentifyTableModel model = new CPM_IdentifyTableModel();
                    model.setId(cursor.getInt(cursor
                            .getColumnIndex("id")));
                    model.setPhonenum(cursor.getString(cursor
                            .getColumnIndex("phonenum")));
                    model.setMtime(cursor.getLong(cursor
                            .getColumnIndex("mtime")));
                    dataList.add(model);
                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "getIdentify->err:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return dataList;
    }

    /**
     * Deletes every identify row and returns the count as a long; zero covers both an empty table
     * and a failed delete.
     */
    public long resetIdentify() {
        int num = 0;
        try {
            num = cr.delete(CPM_IdentifyTableModel.CONTENT_URI,
                    null, null);
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "resetIdentify->err:" + e.toString());
        }
        return num;
    }

    /**
     * Looks up the first public-table row for the number exactly as passed and joins phoneNum,
     * markedCategory and count with slashes. Example: a row for 5551234 with category 3 and count
     * 7 gives "5551234/3/7". No row or an exception leaves the builder untouched, so the caller
     * sees an empty string.
     */
    public String queryPublicTable(String incomingNum) {
        StringBuilder info = new StringBuilder();
        Cursor cursor = null;
        try {
            cursor = cr.query(
                    CPM_PublicTableModel.CONTENT_URI,
                    new String[]{"id",
                            "phoneNum",
                            "count",
                            "markedCategory"},
                    "phoneNum=?",
                    new String[]{incomingNum}, null);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                info.append(cursor.getString(cursor
                        .getColumnIndex("phoneNum")));
                info.append("/");
                info.append(cursor.getInt(cursor
                        .getColumnIndex("markedCategory")));
                info.append("/");
                info.append(cursor.getInt(cursor
                        .getColumnIndex("count")));
            }
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "queryPublicTable->ErrorInfo:" + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return info.toString();
    }

    /**
     * Serialises the identify list and the current person change set to JSON with Gson. It returns
     * null only when building or serialising throws, since the getters themselves swallow their
     * own errors. resetPerson calls it for logging, so calling getDataInfo before resetPerson
     * captures the cycle's changes and calling it after shows them cleared.
     */
    public String getDataInfo() {
        String dataInfo = null;

        try {

            CPM_JsonStr jsonStr = new CPM_JsonStr();
            jsonStr.setIdentifyList(getIdentify());
            jsonStr.setPerson(getPerson());
            Gson gson = new Gson();
            dataInfo = gson.toJson(jsonStr);
        } catch (Exception e) {
            CPM_DB_Utils.getInstance().e(
                    "getDataInfo-exception:" + e.toString());
        }

        CPM_DB_Utils.getInstance().i(
                "getDataInfo==" + dataInfo);
        return dataInfo;
    }
}
