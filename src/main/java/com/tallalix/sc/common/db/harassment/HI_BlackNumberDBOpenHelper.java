/*
 * Opens the blacknumber.db SQLite database, which holds two tables: a blacklist of numbers with a
 * mode, and a list of harassment numbers with a time. Upgrading from version 1 to version 2 keeps
 * the blacklist rows but rewrites each number through HI_BlackNumberUtil.getFilterNumber. Any
 * other version change drops both tables and recreates them empty through onCreate.
 */
package com.tallalix.sc.common.db.harassment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallalix.sc.common.logs.HI_Log;

import java.util.ArrayList;
import java.util.List;

public class HI_BlackNumberDBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open. Only the 1 to 2
	 * step keeps existing rows.
	 */
	static final int db_version = 2;

	public HI_BlackNumberDBOpenHelper(Context context) {
		super(context, "blacknumber.db", null, db_version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS blacknumber (_id integer primary key autoincrement, "
				+ "number varchar(20), " + "mode integer)");
		db.execSQL("create table IF NOT EXISTS harassmentnumber (_id integer primary key autoincrement, "
				+ "number varchar(20) not null, "
				+ "time long not null default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (2 == newVersion && 1 == oldVersion) {
			// rewrite the blacknumber table with filtered numbers

			Cursor cursor = db.query("blacknumber", new String[] { "number",
					"mode" }, null, null, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				// Rows are buffered in memory so the cursor can be closed before the same table is
				// emptied and refilled.
				List<TempleData> datas = new ArrayList<TempleData>();

				while (cursor.moveToNext()) {
					TempleData td = new TempleData();
					td.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
					td.setNumber(HI_BlackNumberUtil.getFilterNumber(cursor
							.getString(cursor.getColumnIndex("number"))));
					datas.add(td);
				}

				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}

				try {
					// The delete and every reinsert run in one transaction, and they are committed
					// only once setTransactionSuccessful is reached.
					db.beginTransaction();
					db.execSQL("delete from blacknumber;");

					for (TempleData t : datas) {
						HI_Log.logD(this.getClass().getSimpleName()
								+ " HI_BlackNumberDBOpenHelper onUpgrade number = "
								+ t.getNumber() + "\t mode = " + t.getMode());
						db.execSQL("insert into blacknumber (number,mode) values (?,?);",
								new Object[] { t.getNumber(), t.getMode() });
					}

					db.setTransactionSuccessful();
					db.endTransaction();
				} catch (Exception e) {
					HI_Log.logE(this.getClass().getSimpleName()
							+ " HI_BlackNumberDBOpenHelper onUpgrade"
							+ e.toString());
				}
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}

		} else {
			// Both tables come back empty from onCreate, so stored numbers are lost on this path.
			db.execSQL("DROP TABLE IF EXISTS "
					+ HI_HarassmentNumber.TABLE_HARASSMENT_NUMBER);
			db.execSQL("DROP TABLE IF EXISTS blacknumber");
			onCreate(db);
		}
	}

	/**
	 * Holds one blacklist row's number and mode between reading it and writing it back.
	 */
	class TempleData {
		String number = "";
		int mode = 0;

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

	}
}
