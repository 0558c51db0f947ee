/*
 * Opens the single local SQLite file "db_Number_Tags" and defines its four tables: marked numbers,
 * unmarked-number counts, identified callers and download records. Callers share one instance
 * through the synchronized getInstance. SQLiteOpenHelper calls onCreate the first time the file is
 * opened and calls onUpgrade when DATABASE_VERSION is raised.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CPM_DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds the context from the first getInstance call. Later calls return the same helper
     * whatever context they pass.
     */
    private static CPM_DatabaseHelper mInstance = null;
    /**
     * Raising this makes onUpgrade run on the next open.
     */
    private static int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "db_Number_Tags";
    public static final String PUBLICDB = "";
    /**
     * The constructor replaces this with the old version file name, for example "3.db".
     */
    public String PUBLIC_TABLE = "Public_table";
    public String PERSON_TABLE = "person_table";
    public String UNMARKCOUNT_TABLE = "unMarkCount_table";
    public String IDENTIFYCALLER_TABLE = "identifyCaller_table";
    public String DOWNLOAD_TABLE = "filedownlog";


    /**
     * Each marked number stores its type id, flags that default to 0, a mark time, and text date
     * and time fields.
     */
    public String CREATE_PERSON_TABLE = "CREATE TABLE "
            + PERSON_TABLE
            + "(id integer primary key autoincrement,phonenum text not null,typeId integer not null,status integer not null DEFAULT 0,newMarked integer not null DEFAULT 0,firstMark integer not null default 0,markTime long not null default 0 ,date text not null,time text not null)";
    public String CREATE_UNMARKCOUNT_TABLE = "CREATE TABLE "
            + UNMARKCOUNT_TABLE
            + "(id integer primary key autoincrement,phoneNum text not null,count integer not null DEFAULT 1)";
    public String CREATE_IDENTIFYCALLER_TABLE = "CREATE TABLE "
            + IDENTIFYCALLER_TABLE
            + "(id integer primary key autoincrement,phonenum text not null,mtime long not null DEFAULT 0)";
    /**
     * This is the only statement with IF NOT EXISTS, so running it again on an existing table does
     * nothing.
     */
    public String CREATE_DOWNLOAD_TABLE = "CREATE TABLE IF NOT EXISTS "
            + DOWNLOAD_TABLE
            + " (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)";




    public static synchronized CPM_DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CPM_DatabaseHelper(context);
        }

        return mInstance;
    }

    public CPM_DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        PUBLIC_TABLE = CPM_DB_Utils.getInstance().getOldDbVersion(context)+".db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PERSON_TABLE);
        db.execSQL(CREATE_UNMARKCOUNT_TABLE);
        db.execSQL(CREATE_IDENTIFYCALLER_TABLE);
        db.execSQL(CREATE_DOWNLOAD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + UNMARKCOUNT_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + IDENTIFYCALLER_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_TABLE);
        onCreate(db);
    }

}
