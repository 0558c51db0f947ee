package com.tallalix.sc.network.monitor.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the traffic tables: "yyyyMMdd" strings such as "20150315", stored in the long "date"
 * columns and compared as numbers.
 */
public class NWM_DBUtils {

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** The first day of date's month: "20150315" gives "20150301". */
	public static String getMinMonthDate(String date) {
		return date.substring(0, 6) + "01";
	}

	/** The last possible day of date's month: "20150315" gives "20150331". */
	public static String getMaxMonthDate(String date) {
		return date.substring(0, 6) + "31";
	}
}
