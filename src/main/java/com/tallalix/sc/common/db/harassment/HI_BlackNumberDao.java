/*
 * Every method asks the helper for a database on each call and closes its cursor before returning,
 * so no state is held beyond the helper. find, add and delete pass the number through
 * getFilterNumber before touching blacknumber, while addharassment stores the number exactly as
 * given. findAll and getAllHarassment copy the rows into new lists.
 */
package com.tallalix.sc.common.db.harassment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The blacklist (table blacknumber) and the intercepted calls (table harassmentnumber) of
 * HI_BlackNumberDBOpenHelper. Blacklist numbers are stored and compared in the
 * HI_BlackNumberUtil.getFilterNumber form, the form the database upgrade gives them, so
 * "+86 138-0013-8000" and "13800138000" are one number.
 */
public class HI_BlackNumberDao {
	private static final String TABLE_BLACK_NUMBER = "blacknumber";

	private HI_BlackNumberDBOpenHelper helper;

	public HI_BlackNumberDao(Context context) {
		helper = new HI_BlackNumberDBOpenHelper(context);
	}

	public boolean find(String number) {
		String filterNumber = HI_BlackNumberUtil.getFilterNumber(number);
		// A number that filters to null is reported as absent without running a query.
		if (filterNumber == null) {
			return false;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_BLACK_NUMBER, new String[] { "_id" }, "number=?",
				new String[] { filterNumber }, null, null, null);
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	public boolean add(String number) {
		ContentValues values = new ContentValues();
		// There is no check for an existing row, so whether adding a number twice gives two rows
		// rests on the table's constraints. The method returns false only when insert reports -1.
		values.put("number", HI_BlackNumberUtil.getFilterNumber(number));
		return helper.getWritableDatabase().insert(TABLE_BLACK_NUMBER, null, values) != -1;
	}

	public List<String> findAll() {
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE_BLACK_NUMBER, new String[] { "number" },
				null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	public boolean delete(String number) {
		String filterNumber = HI_BlackNumberUtil.getFilterNumber(number);
		// Returns true only if at least one row was removed; every row holding the filtered number
		// is deleted.
		return filterNumber != null && helper.getWritableDatabase().delete(TABLE_BLACK_NUMBER, "number=?",
				new String[] { filterNumber }) > 0;
	}

	public boolean addharassment(String number, long time) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("time", time);
		return helper.getWritableDatabase().insert(HI_HarassmentNumber.TABLE_HARASSMENT_NUMBER, null, values) != -1;
	}

	/**
	 * Newest first.
	 */
	public List<HI_HarassmentNumber> getAllHarassment() {
		List<HI_HarassmentNumber> list = new ArrayList<HI_HarassmentNumber>();
		Cursor cursor = helper.getReadableDatabase().query(HI_HarassmentNumber.TABLE_HARASSMENT_NUMBER,
				new String[] { "number", "time" }, null, null, null, null, "time desc, _id desc");
		while (cursor.moveToNext()) {
			// display_name is not set here and stays null.
			HI_HarassmentNumber harassmentNumber = new HI_HarassmentNumber();
			harassmentNumber.setNumber(cursor.getString(0));
			harassmentNumber.setTime(cursor.getLong(1));
			list.add(harassmentNumber);
		}
		cursor.close();
		return list;
	}

	public int removeAllHarassment() {
		return helper.getWritableDatabase().delete(HI_HarassmentNumber.TABLE_HARASSMENT_NUMBER, null, null);
	}
}
