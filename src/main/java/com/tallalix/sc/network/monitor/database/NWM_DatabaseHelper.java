/*
 * Creates and opens the SQLite database file sc_tafffic.db at version 1 and defines two tables:
 * traffic_table, which holds the dayused and used totals per identify, date and type, and
 * traffic_app_table, which holds tx and rx per identify, app name, date and type. getInstance
 * hands out one shared helper. A version change drops both tables and rebuilds them empty, so all
 * stored traffic is lost.
 */
package com.tallalix.sc.network.monitor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NWM_DatabaseHelper  extends SQLiteOpenHelper {

	public static final String CLOSEFREQ = "closes";
	public static final String WARNFREQ = "warns";
	public static final String REMIND = "remind";
	public static final String SUITMON = "suit";
	public static final String DAYUSED = "day";
	public static final String MONUSED = "month";
	public static final String IDENTIFY = "identify";
	public static final String LIMIT = "limit";
	public static final String ID = "id";

	private static String DATABASE_NAME = "sc_tafffic.db";
	private static NWM_DatabaseHelper  mInstance;
	/**
	 * The defaults of 0 on dayused and used are what an insert gets when it leaves those columns
	 * out, as the insert path in adjustTraffic does for dayused.
	 */
	public String CREATE_TRAFFIC_TABLE = "CREATE TABLE traffic_table(id integer primary key autoincrement,"
											+"identify text not null,"
											+"dayused long not null default 0,"
											+"used long not null default 0,"
											+"date long not null ,"
											+"type text not null "+")";
	
	public String CREATE_TRAFFIC_APP_TABLE = "CREATE TABLE traffic_app_table(id integer primary key autoincrement,"
											 +"identify text not null,"
											 +"appname text not null,"
											 +"tx long not null DEFAULT 0,"
											 +"rx long not null DEFAULT 0,"
											 +"date long not null, "
											 +"type text not null "+")";

	public NWM_DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}
	
	public NWM_DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Lazily created under the class lock; the context from the first call is the one kept.
	 */
	public synchronized static NWM_DatabaseHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new NWM_DatabaseHelper(context);
		}
		return mInstance;
	}

	/**
	 * Runs when the database file does not yet exist, and from onUpgrade after it drops both
	 * tables. Both tables are created together here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TRAFFIC_TABLE);
		db.execSQL(CREATE_TRAFFIC_APP_TABLE);
	}

	/**
	 * Runs on any version change; there is no migration, so both tables are dropped before they
	 * are recreated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop only removes the tables if TABLE_NAME in each model equals the name in the
		// matching CREATE string, otherwise onCreate fails because the table already exists.
		db.execSQL("DROP TABLE IF EXISTS " + NWM_TrafficModel.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + NWM_TrafficAppModel.TABLE_NAME);
		onCreate(db);
	}

}
