package com.tallalix.sc.common.buried;

/**
 * The process-wide count of pages opened since the launcher started, and that start time.
 */
public class C_CountUi {

	private static int pageCount;
	private static long startTime;

	public static void pageCount() {
		pageCount++;
	}

	public static void pageClean() {
		pageCount = 0;
	}

	public static int getPageCount() {
		return pageCount;
	}

	public static void setStartTime(long time) {
		startTime = time;
	}

	public static long getStartTime() {
		return startTime;
	}
}
