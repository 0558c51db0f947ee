/*
 * Gives singleton access to the collect table: it records numbers with a type and count, lists all
 * rows, and clears the table. getInstance must be called with a Context before the other methods,
 * because it lazily creates the open helper from the application context. Numbers are normalised
 * by this class's own getFilterNumber before lookups and inserts. insertNum skips numbers that are
 * already present. Each method opens the database, does its work and closes the database in
 * finally, and it turns any exception into a log entry and a default result.
 */
package com.tallalix.sc.common.db.hmt.collect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CPM_HmtDataDao {
    private String TAG = "CallPhoneMark";
    private CPM_HmtCollectDBOpenHelper helper;
    private Context mCtx;

    private final String Filter_START = "+86";
    private final String Filter_START_PLUS = "+";
    private final String Filter_START_IP_CALL = "17951";

    private CPM_HmtDataDao() {

    }

    /**
     * Static holder: the JVM creates the single instance the first time the holder is touched,
     * which is the first getInstance call.
     */
    public static class CPM_HmtDataDaoHolder {
        private static CPM_HmtDataDao dao = new CPM_HmtDataDao();
    }

    public static CPM_HmtDataDao getInstance(Context context) {
        // Only the first caller's context is kept, and later contexts are ignored. Storing the
        // application context avoids holding on to an Activity.
        if (CPM_HmtDataDaoHolder.dao.mCtx == null) {
            CPM_HmtDataDaoHolder.dao.mCtx = context.getApplicationContext();
        }

        if (CPM_HmtDataDaoHolder.dao.helper == null) {
            CPM_HmtDataDaoHolder.dao.helper = new CPM_HmtCollectDBOpenHelper(
                    context.getApplicationContext());
        }

        return CPM_HmtDataDaoHolder.dao;
    }

    /**
     * Returns true when at least one row stores the normalised form of num. It returns false when
     * no row matches or when anything throws.
     */
    private boolean queryNum(String num) {
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String filterNumber = getFilterNumber(num);
            db = helper.getReadableDatabase();
            if (db.isOpen()) {
                cursor = db.query(CPM_HmtUtils.TABLE,
                        new String[]{CPM_HmtUtils.PHONENUM},
                        CPM_HmtUtils.PHONENUM + "=?",
                        new String[]{
                                filterNumber},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryNum-->err :" + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }
        return result;
    }

    /**
     * Returns true only when a new row was inserted. If the number is already stored, it returns
     * false and leaves that row's type and times untouched.
     */
    public boolean insertNum(String num, String type, int times) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            String filterNumber = getFilterNumber(num);
            boolean isExist = queryNum(filterNumber);
            db = helper.getWritableDatabase();
            Logi("insertNum->isExist = " + isExist + "\t num=" + filterNumber + "\t type="
                    + type + "\t times=" + times);
            if (db.isOpen() && !isExist) {
                ContentValues values = new ContentValues();
                values.put(CPM_HmtUtils.PHONENUM, filterNumber);
                values.put(CPM_HmtUtils.TYPE, type);
                // A count below 1, such as 0 or -3, is stored as 1, which matches the column
                // default.
                if (times < 1) {
                    times = 1;
                }
                values.put(CPM_HmtUtils.TIMES, times);
                Logi("insertNum->values=" + values);
                // insert returns the new row id, or -1 on failure, so re > 0 marks success.
                long re = db.insert(CPM_HmtUtils.TABLE, null, values);
                if (re > 0) {
                    result = true;
                }

                Logi("insertNum->values=" + values + "\t re=" + re);
            }
        } catch (Exception e) {
            Log.e(TAG, "insertNum-->err:" + e.toString());
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return result;

    }

    /**
     * Returns every row as a CPM_HmtUtils object with its number, type and times. It returns null,
     * not an empty list, when the table is empty or the query throws.
     */
    public List<CPM_HmtUtils> getListJson() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<CPM_HmtUtils> dataList = null;
        try {
            db = helper.getReadableDatabase();
            if (db.isOpen()) {
                cursor = db.query(
                        CPM_HmtUtils.TABLE,
                        new String[]{CPM_HmtUtils.PHONENUM, CPM_HmtUtils.TYPE,
                                CPM_HmtUtils.TIMES}, null, null, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    CPM_HmtUtils cpm_hmt;
                    dataList = new ArrayList<CPM_HmtUtils>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        cpm_hmt = new CPM_HmtUtils();
                        cpm_hmt.setPhoneNum(cursor
                                .getString(cursor
                                        .getColumnIndex(CPM_HmtUtils.PHONENUM)));
                        cpm_hmt.setType(cursor.getString(cursor
                                .getColumnIndex(CPM_HmtUtils.TYPE)));
                        cpm_hmt.setTimes(cursor.getInt(cursor
                                .getColumnIndex(CPM_HmtUtils.TIMES)));
                        dataList.add(cpm_hmt);
                        cursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getListJson-->err:" + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                db.close();
        }

        Logi("insertNum->dataList=" + dataList);
        return dataList;
    }

    /**
     * Deletes all rows and returns how many were removed. It returns 0 when the table was already
     * empty or an error occurred.
     */
    public int deleteData() {
        SQLiteDatabase db = null;
        int res = 0;
        try {
            db = helper.getWritableDatabase();
            if (db.isOpen()) {
                res = db.delete(CPM_HmtUtils.TABLE, null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteData-->err:" + e.toString());
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
        return res;
    }

    /**
     * Unlike HI_BlackNumberUtil.getFilterNumber, this does no formatting and throws on null input.
     * It also removes spaces only when no prefix matched. So "+86 138" becomes " 138" and keeps
     * its space, while "138 0000" becomes "1380000".
     */
    public String getFilterNumber(String number) {
        if (number.startsWith(Filter_START)) {
            number = number.substring(Filter_START.length());
        } else if (number.startsWith(Filter_START_PLUS)) {
            number = number.substring(Filter_START_PLUS.length());
        } else if (number.startsWith(Filter_START_IP_CALL)) {
            if (number.length() > Filter_START_IP_CALL.length())
                number = number.substring(Filter_START_IP_CALL.length());
        } else if (number.contains(" ")) {
            number = number.replace(" ", "");
        }
        return number;
    }

    // logging is disabled
    private void Logi(String mes) {
    }
}
