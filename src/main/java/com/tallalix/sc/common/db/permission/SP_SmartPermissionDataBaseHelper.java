/*
 * SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so the seed row
 * is written once. onUpgrade is empty, so raising DBVERSION would leave the existing tables as
 * they are.
 */
package com.tallalix.sc.common.db.permission;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the Config table with its one row (SP_Query_Manager.getConfigs needs exactly one) and
 * the Permissions table: a package name and the fifteen flags SP_Query_Manager reads.
 */
public class SP_SmartPermissionDataBaseHelper extends SQLiteOpenHelper {
	/**
	 * IF NOT EXISTS lets the statement run again on an existing database without error.
	 */
	public static final String CREATE_CONFIG_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS Config (_id INTEGER PRIMARY KEY, frequency INTEGER NOT NULL DEFAULT 0,"
					+ " version INTEGER NOT NULL DEFAULT 0);";

	/**
	 * pn is required, and every flag column defaults to 0 when an insert omits it.
	 */
	public static final String CREATE_PERMISSIONS_TABLE_SQL =
			"CREATE TABLE IF NOT EXISTS Permissions (_id INTEGER PRIMARY KEY AUTOINCREMENT, pn TEXT NOT NULL,"
					+ " ss INTEGER DEFAULT 0, nf INTEGER DEFAULT 0, mn INTEGER DEFAULT 0, fw INTEGER DEFAULT 0,"
					+ " sm INTEGER DEFAULT 0, cp INTEGER DEFAULT 0, wn INTEGER DEFAULT 0, rps INTEGER DEFAULT 0,"
					+ " rm INTEGER DEFAULT 0, rc INTEGER DEFAULT 0, bm INTEGER DEFAULT 0, cm INTEGER DEFAULT 0,"
					+ " pl INTEGER DEFAULT 0, al INTEGER DEFAULT 0, mr INTEGER DEFAULT 0);";

	public SP_SmartPermissionDataBaseHelper(Context context) {
		super(context, SP_SmartPermissionDef.DBNAME, null, SP_SmartPermissionDef.DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CONFIG_TABLE_SQL);
		db.execSQL(CREATE_PERMISSIONS_TABLE_SQL);
		ContentValues config = new ContentValues();
		config.put("frequency", 0);
		config.put("version", 0);
		// TABLE_CONFIG must stay equal to the Config name in the create statement, or this insert
		// fails.
		db.insert(SP_SmartPermissionDef.TABLE_CONFIG, null, config);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only schema so far
	}
}
