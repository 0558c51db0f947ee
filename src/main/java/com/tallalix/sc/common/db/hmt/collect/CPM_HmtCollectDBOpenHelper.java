/*
 * Creates the single collect table, in the database named by CPM_HmtUtils.DB_NAME at schema
 * version 1. Each row holds a phone number, a type, and a times count that defaults to 1. Any
 * upgrade drops the table and recreates it, discarding all stored rows.
 */
package com.tallalix.sc.common.db.hmt.collect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CPM_HmtCollectDBOpenHelper extends SQLiteOpenHelper {
    String createdb = "create table " + CPM_HmtUtils.TABLE + "("
            + CPM_HmtUtils.ID + " integer primary key autoincrement,"
            + CPM_HmtUtils.PHONENUM + " varchar(20) not null,"
            + CPM_HmtUtils.TYPE + " varchar(40) not null,"
            + CPM_HmtUtils.TIMES + " integer not null default 1)";

    public CPM_HmtCollectDBOpenHelper(Context context) {
        super(context, CPM_HmtUtils.DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createdb);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + CPM_HmtUtils.TABLE);
        onCreate(db);
    }

}
