/*
 * Keeps per-identify traffic totals and per-app rx/tx rows through the ContentResolver, using
 * NWM_TrafficModel.CONTENT_URI and NWM_TrafficAppModel.CONTENT_URI. Each read method builds a
 * selection with ? placeholders, turns the cursor rows into model objects and closes the cursor in
 * finally. Most read methods return null when no row matches. The write methods first call a read
 * method to find the existing row, then either insert a new row or update it with a selection that
 * matches the one the read used. The clean methods reset dayused or delete rows whose date falls
 * outside the range derived from a given date, and every method catches all exceptions.
 */
package com.tallalix.sc.network.monitor.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NWM_DBTableDAO {
	private Context mContext;
	private ContentResolver cr;
	/**
	 * Shared instance built lazily by getDao; it is public and can be reassigned from outside.
	 */
	public static NWM_DBTableDAO dao;
	private static final String TAG = "NWM_DBTableDAO";
	/**
	 * Synchronized so two threads cannot both see null and build two instances; the context from
	 * the first call is kept, and the contexts of later callers are ignored.
	 */
	public static synchronized NWM_DBTableDAO getDao(Context context) {
		if (dao != null) {
			return dao;
		}
		dao = new NWM_DBTableDAO(context);
		return dao;
	}

	public NWM_DBTableDAO(Context context) {
		mContext = context;
		cr = mContext.getContentResolver();
	}

	/**
	 * Gives the used and dayused of a matching traffic row whose date lies between
	 * getMinMonthDate(date) and getMaxMonthDate(date). Returns null when no row matches; if the
	 * query throws, the empty model made here is returned instead.
	 */
	public NWM_TrafficModel getTrafficTypeAndIdntify(String identify, String type,
			String date) {
		Cursor cursor = null;
		NWM_TrafficModel traffic = new NWM_TrafficModel();
		try {
			// TextUtils.isEmpty is true for both null and "", and then the identify filter is
			// dropped, so rows of every identify with this type can match.
			if (TextUtils.isEmpty(identify)) {
				cursor = cr.query(NWM_TrafficModel.CONTENT_URI, new String[] {
						"dayused", "used" },
						"type = ? AND date >= ? AND date <= ? ",
						new String[] {type, NWM_DBUtils.getMinMonthDate(date), NWM_DBUtils.getMaxMonthDate(date)},
						null);
			} else {
				cursor = cr.query(NWM_TrafficModel.CONTENT_URI, new String[] {
						"dayused", "used" },
						"identify = ? AND type = ? AND date >= ? AND date <= ? ",
						new String[] { identify, type,NWM_DBUtils.getMinMonthDate(date), NWM_DBUtils.getMaxMonthDate(date)},
						null);
			}

			// Only the first row is read; when several rows match, for example with an empty
			// identify, the rest are ignored rather than summed.
			if (cursor != null && cursor.moveToFirst()) {
				traffic.setUsed(cursor.getLong(cursor
						.getColumnIndex("used")));
				traffic.setDayUsed(cursor.getLong(cursor
						.getColumnIndex("dayused")));
			} else {
				traffic = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return traffic;
	}

	/**
	 * Always looks up by NWM_DBUtils.getCurrentDate(), so updateTraffic and adjustTraffic find
	 * their row by the current date and not by their own date argument.
	 */
	public NWM_TrafficModel getTrafficTypeAndIdntify(String identify, String type) {
		String date = NWM_DBUtils.getCurrentDate();
		return getTrafficTypeAndIdntify(identify, type, date);
	}
	
	/**
	 * Has no date filter, so rows of every date still in the table come back, one model per row.
	 * Returns null when none match; if reading throws midway, the rows added so far are returned.
	 */
	public List<NWM_TrafficModel> getTrafficType(String type) {
		Cursor cursor = null;
		List<NWM_TrafficModel> result = new ArrayList<NWM_TrafficModel>();
		try {
			cursor = cr.query(NWM_TrafficModel.CONTENT_URI, new String[] {
					"identify",
					"dayused", "used" },
					"type = ? ",
					new String[] { type },
					null);
			if (cursor != null && cursor.moveToFirst()) {

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					NWM_TrafficModel traffic = new NWM_TrafficModel();
					traffic.setIdentify(cursor.getString(cursor.getColumnIndex("identify")));
					traffic.setUsed(cursor.getLong(cursor.getColumnIndex("used")));
					traffic.setDayUsed(cursor.getLong(cursor.getColumnIndex("dayused")));
					result.add(traffic);
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns null when nothing matches, and identify is not copied into the result. If the query
	 * throws, the non-null empty model made above is returned.
	 */
	public NWM_TrafficAppModel getTrafficAppDetialDay(String indentify, String type, String name, String date) {
		Cursor cursor = null;
		NWM_TrafficAppModel result = new NWM_TrafficAppModel();
		try {
			// The date must match exactly and is not a range; type, name and identify are bound in
			// the order the placeholders appear.
			cursor = cr.query(NWM_TrafficAppModel.CONTENT_URI, new String[] {
					"identify",
					"appname",
					"tx",
					"rx",
					"date",
					 },
					"identify=? AND appname = ? AND date = ? AND type = ? ",
					new String[] { indentify, name, date, type },
					null);

			if (cursor != null && cursor.moveToFirst()) {
				// the last matching row wins
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					NWM_TrafficAppModel appModel = new NWM_TrafficAppModel();
					result = appModel;
					appModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
					appModel.setTX(cursor.getLong(cursor.getColumnIndex("tx")));
					appModel.setRX(cursor.getLong(cursor.getColumnIndex("rx")));
					appModel.setDate(cursor.getLong(cursor.getColumnIndex("date")));
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Lists one model per identify for an app of the given type on one exact date, or returns null
	 * when none match.
	 */
	public List<NWM_TrafficAppModel> getTrafficAppDetial2Day(String type, String name, String date) {
		Cursor cursor = null;
		List<NWM_TrafficAppModel> result = new ArrayList<NWM_TrafficAppModel>();
		try {
			cursor = cr.query(NWM_TrafficAppModel.CONTENT_URI, new String[] {
					"identify",
					"appname",
					"tx",
					"rx",
					"date",
					 },
					"type=? AND appname = ? AND date = ? ",
					new String[] { type, name, date },
					null);

			if (cursor != null && cursor.moveToFirst()) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					NWM_TrafficAppModel appModel = new NWM_TrafficAppModel();
					appModel.setIdentify(cursor.getString(cursor.getColumnIndex("identify")));
					appModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
					appModel.setTX(cursor.getLong(cursor.getColumnIndex("tx")));
					appModel.setRX(cursor.getLong(cursor.getColumnIndex("rx")));
					appModel.setDate(cursor.getLong(cursor.getColumnIndex("date")));
					result.add(appModel);
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * Selects every app row of the type whose date lies between getMinMonthDate(date) and
	 * getMaxMonthDate(date), not just rows of the one date.
	 */
	public List<NWM_TrafficAppModel> getTrafficAppsDetailDay(String type, String date) {
		Cursor cursor = null;
		List<NWM_TrafficAppModel> result = new ArrayList<NWM_TrafficAppModel>();

		try {
			
				cursor = cr.query(NWM_TrafficAppModel.CONTENT_URI,
						new String[] { "identify",
								"appname",
								"tx",
								"rx",
								"date", },
								"type = ? AND date >= ? AND date <= ?",
							new String[] { type, NWM_DBUtils.getMinMonthDate(date), NWM_DBUtils.getMaxMonthDate(date)},
								null);
			

			if (cursor != null && cursor.moveToFirst()) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					NWM_TrafficAppModel appModel = new NWM_TrafficAppModel();
					appModel.setIdentify(cursor.getString(cursor.getColumnIndex("identify")));
					appModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
					appModel.setTX(cursor.getLong(cursor.getColumnIndex("tx")));
					appModel.setRX(cursor.getLong(cursor.getColumnIndex("rx")));
					appModel.setDate(cursor.getLong(cursor.getColumnIndex("date")));
					result.add(appModel);
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same range query as getTrafficAppsDetailDay, narrowed to one identify unless identify is
	 * null or empty.
	 */
	public List<NWM_TrafficAppModel> getTrafficAppsDetailMonth(String identify, String type, String date) {
		Cursor cursor = null;
		List<NWM_TrafficAppModel> result = new ArrayList<NWM_TrafficAppModel>();

		try {
			if (TextUtils.isEmpty(identify)) {
				cursor = cr.query(NWM_TrafficAppModel.CONTENT_URI,
						new String[] { "identify",
								"appname",
								"tx",
								"rx",
								"date", },
								"type= ? AND date >= ? AND date <= ?",
							new String[] { type, NWM_DBUtils.getMinMonthDate(date), NWM_DBUtils.getMaxMonthDate(date)},
								null);
			} else {
				cursor = cr.query(NWM_TrafficAppModel.CONTENT_URI,
						new String[] { "identify",
								"appname",
								"tx",
								"rx",
								"date", },
								"identify=? AND type=? AND date >= ? AND date <= ?",
							new String[] { identify,type, NWM_DBUtils.getMinMonthDate(date), NWM_DBUtils.getMaxMonthDate(date)},
								null);
			}

			if (cursor != null && cursor.moveToFirst()) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					NWM_TrafficAppModel appModel = new NWM_TrafficAppModel();
					appModel.setIdentify(cursor.getString(cursor.getColumnIndex("identify")));
					appModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
					appModel.setTX(cursor.getLong(cursor.getColumnIndex("tx")));
					appModel.setRX(cursor.getLong(cursor.getColumnIndex("rx")));
					appModel.setDate(cursor.getLong(cursor.getColumnIndex("date")));
					result.add(appModel);
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Filters by app name, but appname is not in the projection, so appName stays unset on each
	 * returned model.
	 */
	public List<NWM_TrafficAppModel> getTrafficAppDetailMonth(String name, String type, String date) {
		Cursor cursor = null;
		List<NWM_TrafficAppModel> result = new ArrayList<NWM_TrafficAppModel>();
		try {
			cursor = cr.query(NWM_TrafficAppModel.CONTENT_URI,
					new String[] { "identify",
							"tx", "rx",
							"date", },
							"appname=? AND type=? AND date >= ? AND date <= ?",
						new String[] { name,type, NWM_DBUtils.getMinMonthDate(date), NWM_DBUtils.getMaxMonthDate(date)},
							null);
			if (cursor != null && cursor.moveToFirst()) {

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					NWM_TrafficAppModel appModel = new NWM_TrafficAppModel();
					appModel.setIdentify(cursor.getString(cursor.getColumnIndex("identify")));
					appModel.setTX(cursor.getLong(cursor.getColumnIndex("tx")));
					appModel.setRX(cursor.getLong(cursor.getColumnIndex("rx")));
					appModel.setDate(cursor.getLong(cursor.getColumnIndex("date")));
					result.add(appModel);
				}
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Exact-date query. Date is not projected, so it stays unset on each model, and unlike the
	 * methods above this one returns an empty list rather than null when nothing matches.
	 */
	public List<NWM_TrafficAppModel> getTrafficAppsDetialDay(String identify, String type, String date) {

		Cursor cursor = null;
		List<NWM_TrafficAppModel> result = new ArrayList<NWM_TrafficAppModel>();

		try {
			if (TextUtils.isEmpty(identify)) {
				cursor = cr.query(
						NWM_TrafficAppModel.CONTENT_URI,
						new String[] { "identify",
								"appname",
								"tx", "rx" },
						"type= ? AND date = ? ",
						new String[] { type, date }, null);
			} else {
				cursor = cr.query(
						NWM_TrafficAppModel.CONTENT_URI,
						new String[] { "identify",
								"appname",
								"tx", "rx" },
						"identify=? AND type=? AND date = ? ",
						new String[] { identify, type, date }, null);
			}

			if (cursor != null && cursor.moveToFirst()) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					NWM_TrafficAppModel appModel = new NWM_TrafficAppModel();
					appModel.setIdentify(cursor.getString(cursor.getColumnIndex("identify")));
					appModel.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
					appModel.setTX(cursor.getLong(cursor.getColumnIndex("tx")));
					appModel.setRX(cursor.getLong(cursor.getColumnIndex("rx")));
					result.add(appModel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Adds value to both the used total and the dayused total. Example: an existing row with
	 * used=500 and dayused=120, given value=30, becomes used=530 and dayused=150. Exceptions from
	 * the write are swallowed without a log.
	 */
	public void updateTraffic(String identify, long value, String type, String date) {
		NWM_TrafficModel traffic = getTrafficTypeAndIdntify(identify, type);
		try {
			ContentValues contentvalues = new ContentValues();
			// When no row is found, a new row starts with both totals equal to value.
			if (traffic == null) {
				contentvalues.put("dayused", value);
				contentvalues.put("used", value);
				contentvalues.put("date", date);
				contentvalues.put("type", type);
				contentvalues.put("identify", identify);
				cr.insert(NWM_TrafficModel.CONTENT_URI, contentvalues);
			} else {
				contentvalues.put("used", traffic.getUsed()
						+ value);
				contentvalues.put("dayused", traffic.getDayUsed()
						+ value);
				// The stored date is replaced by the caller's date on every update.
				contentvalues.put("date", date);
				// The update matches the row the lookup read: identify and type within the current
				// month, so rows of other months keep their totals and dates.
				cr.update(NWM_TrafficModel.CONTENT_URI, contentvalues,
						"identify= ?  And type = ?  AND date >= ? AND date <= ? ",
						new String[] { identify, type, NWM_DBUtils.getMinMonthDate(NWM_DBUtils.getCurrentDate()), NWM_DBUtils.getMaxMonthDate(NWM_DBUtils.getCurrentDate())});
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Sets used to value outright instead of adding to it. On insert, dayused is not put, so it
	 * takes the column default of 0 from the table definition.
	 */
	public void adjustTraffic(String identify, long value, String type, String date) {
		NWM_TrafficModel traffic = getTrafficTypeAndIdntify(identify, type);
		try {
			ContentValues contentvalues = new ContentValues();
			if (traffic == null) {
				contentvalues.put("used", value);
				contentvalues.put("date", date);
				contentvalues.put("type", type);
				contentvalues.put("identify", identify);
				cr.insert(NWM_TrafficModel.CONTENT_URI, contentvalues);
			} else {
				contentvalues.put("used", value);
				// Lowers dayused so it never exceeds the new used total. Example: with dayused=200
				// and value=150, dayused becomes 150; with dayused=100, it is left unchanged.
				if (traffic.getDayUsed() > value) {
					contentvalues.put("dayused", value);
				}
				contentvalues.put("date", date);
				cr.update(NWM_TrafficModel.CONTENT_URI, contentvalues,
						"identify= ?  And type = ?  AND date >= ? AND date <= ? ",
						new String[] { identify, type, NWM_DBUtils.getMinMonthDate(NWM_DBUtils.getCurrentDate()), NWM_DBUtils.getMaxMonthDate(NWM_DBUtils.getCurrentDate())});
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Accumulates rx/tx per identify, appname, date and type.
	 */
	public void updateTrafficApp(String indentify, String name, long rx,
			long tx, String date,String type) {
		// The lookup key is identify, type, app name and exact date; the update below uses the
		// same four columns, so it writes back to the row that was read.
		NWM_TrafficAppModel oldModel = getTrafficAppDetialDay(indentify,type, name, date);
		// When no old row exists, the old values are logged as "null".
		NWM_LogUtil.Logd(TAG,"updateTrafficApp saveMobileUidData name:"+name+",rx:"+rx+",tx:"+tx+"oldrx:"+(oldModel==null? null:oldModel.getRX())+",oldtx:"+(oldModel == null?null:oldModel.getTX())+",type:"+type);
		try {
			ContentValues contentvalues = new ContentValues();
			if (oldModel == null) {
				contentvalues.put("identify", indentify);
				contentvalues.put("appname", name);
				contentvalues.put("tx", tx);
				contentvalues.put("rx", rx);
				contentvalues.put("date", date);
				contentvalues.put("type", type);
				cr.insert(NWM_TrafficAppModel.CONTENT_URI, contentvalues);
			} else {
				// Example: an old row with tx=1000 and rx=4000 plus a new tx=200 and rx=300 stores
				// tx=1200 and rx=4300. If several rows share the key, all of them get this sum,
				// which is taken from the last row read.
				contentvalues.put("tx", oldModel.getTX() + tx);
				contentvalues.put("rx", oldModel.getRX() + rx);
				cr.update(NWM_TrafficAppModel.CONTENT_URI, contentvalues,
						"identify=? AND appname=? AND date=? AND type=? ",
						new String[] { indentify, name, date, type });
			}

		} catch (Exception e) {
		}
	}

	/**
	 * A null selection sets dayused to 0 on every traffic row whatever its date or identify. ret
	 * is never assigned, so the method always returns 0.
	 */
	public long cleanTrafficByDay() {
		long ret = 0;
		try {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("dayused", 0);
			cr.update(NWM_TrafficModel.CONTENT_URI, contentvalues, null, null);
		} catch (Exception e) {
		}
		return ret;
	}

	public void cleanTrafficByMonth(String date) {
		try {
			// Keeps only the rows whose date lies inside the range for date and deletes all
			// others, including rows dated after that range.
			cr.delete(NWM_TrafficModel.CONTENT_URI, "date < ? or date > ? ", 
					new String[] {NWM_DBUtils.getMinMonthDate(date),NWM_DBUtils.getMaxMonthDate(date)});
		} catch (Exception e) {
		}
	}

	public long cleanTrafficAppByMonth(String date) {
		long ret = 0;
		try {
			// ret is the number of rows the delete removed, or 0 if it threw.
			ret = cr.delete(NWM_TrafficAppModel.CONTENT_URI, "date < ? or date > ?", 
					new String[]{NWM_DBUtils.getMinMonthDate(date),NWM_DBUtils.getMaxMonthDate(date)});
		} catch (Exception e) {
		}
		return ret;
	}
}
