/*
 * Singleton that asks an external content provider whether an incoming number is marked. It
 * queries person_table for a row with that phonenum, a status other than 2 and typeId 5. It
 * returns true if such a row exists, and false otherwise or when the query throws.
 */
package com.tallalix.sc.common.db.hmt.collect;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class CPM_Mark_Query {

	private CPM_Mark_Query() {
	}

	private static class Mark_QueryHolder {
		private static CPM_Mark_Query instance = new CPM_Mark_Query();
	}

	public static CPM_Mark_Query getInstance() {
		return Mark_QueryHolder.instance;
	}

	String TAG = "Mark_Query";
	String uriStr = "content://com.zhuoyi.security.phone.db.MyProvider/person_table";

	public boolean queryPerson(String incomingNum, Context ctx) {
		boolean isHaramentNum = false;
		// Only the +86 prefix is stripped, so "+8613800000000" is queried as "13800000000". Other
		// forms are passed on unchanged, and a null number skips this step.
		if (incomingNum != null && incomingNum.startsWith("+86")) {
			incomingNum = incomingNum.substring(3, incomingNum.length());
		}
		Cursor cursor = null;
		Uri uri = Uri.parse(uriStr);
		try {
			cursor = ctx.getContentResolver().query(uri,
					new String[] { "phonenum" }, " phonenum =? "
							+ "and "
							+ " status !=2 "
							+ " and " + " typeId = 5 ",
					new String[] { incomingNum }, null);
			if (cursor != null) {
				// A single matching row is enough to mark the number.
				if (cursor.moveToNext()) {
					isHaramentNum = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getStackTrace());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		Log.e(TAG, "isHaramentNum = " + isHaramentNum);
		return isHaramentNum;
	}

}
