package com.jalvetra.securitycenter.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The second launcher's phone score: 100 right after an optimisation, falling with the hours
 * since the last one, which setScoreLastTime stores.
 */
public class SC_MemoryUtils {

    private static final String PREFS_NAME = "sc_memory";
    private static final String SCORE_LAST_TIME = "score_last_time";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:00:00";
    /** Points lost per hour, and the lowest score. */
    private static final int POINTS_PER_HOUR = 2;
    private static final int MIN_SCORE = 40;

    /**
     * The whole hours since the last optimisation; never optimised counts as long ago.
     */
    public static int getScoreTime(Context context) {
        String last = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SCORE_LAST_TIME, null);
        if (last == null) {
            return Integer.MAX_VALUE;
        }
        try {
            long since = System.currentTimeMillis() - new SimpleDateFormat(TIME_FORMAT).parse(last).getTime();
            return (int) Math.max(0, since / DateUtils.HOUR_IN_MILLIS);
        } catch (ParseException e) {
            return Integer.MAX_VALUE;
        }
    }

    public static String getScore(Context context, int scoreTime) {
        long score = 100L - (long) POINTS_PER_HOUR * scoreTime;
        return String.valueOf(Math.max(MIN_SCORE, score));
    }

    public static void setScoreLastTime(Context context, String time) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SCORE_LAST_TIME, time).commit();
    }
}
