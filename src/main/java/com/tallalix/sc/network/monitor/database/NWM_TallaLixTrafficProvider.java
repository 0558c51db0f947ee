/*
 * Serves two SQLite tables, traffic_table and traffic_app_table, through a content provider whose
 * URIs are resolved by a static UriMatcher. Each operation first gets a writable database from the
 * helper set in onCreate and stores it in the shared database field. It then branches on the match
 * code to the table named by the matching model class. Only whole-table URIs are served by query,
 * insert, delete and update; row-id URIs are recognised only by getType.
 */
package com.tallalix.sc.network.monitor.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;

public class NWM_TallaLixTrafficProvider extends ContentProvider {
    private static final String TAG = "NWM_TallaLixTrafficProvider";
    /**
     * Prefixes for the MIME types that getType returns, with the table name appended, for example
     * vnd.android.cursor.dir/vnd.traffic_table.
     */
    public static final String SELECT_ALL = "vnd.android.cursor.dir/vnd.";
    public static final String SELECT_SINGLE = "vnd.android.cursor.item/vnd.";

    /**
     * Even match codes are whole-table URIs and odd ones are the same table with a trailing
     * numeric row id.
     */
    private static final int TRAFFICTABLE = 1;
    private static final int TRAFFICTABLES = 2;
    private static final int TRAFFICAPPTABLE = 3;
    private static final int TRAFFICAPPTABLES = 4;
    /**
     * URIs that match no registered pattern yield NO_MATCH and fall into each method's last
     * branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Both tables are registered under NWM_TrafficModel's authority, which holds the same
        // string as NWM_TrafficAppModel.AUTHORITY, so both CONTENT_URI constants resolve here.
        MATCHER.addURI(NWM_TrafficModel.AUTHORITY, NWM_TrafficModel.TABLE_NAME, TRAFFICTABLES);
        MATCHER.addURI(NWM_TrafficModel.AUTHORITY, NWM_TrafficModel.TABLE_NAME + "/#", TRAFFICTABLE);
        MATCHER.addURI(NWM_TrafficModel.AUTHORITY, NWM_TrafficAppModel.TABLE_NAME, TRAFFICAPPTABLES);
        MATCHER.addURI(NWM_TrafficModel.AUTHORITY, NWM_TrafficAppModel.TABLE_NAME + "/#", TRAFFICAPPTABLE);
    }

    private Context mContext;
    private NWM_DatabaseHelper helper;
    /**
     * Reassigned at the start of every operation instead of being opened once in onCreate.
     */
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        mContext = getContext();
        helper = NWM_DatabaseHelper.getInstance(mContext);
        // Returning false reports that the provider failed to load, which happens only if the
        // helper factory returns null.
        return helper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        database = helper.getWritableDatabase();

        if (MATCHER.match(uri) == TRAFFICTABLES) {
            cursor = database.query(NWM_TrafficModel.TABLE_NAME, projection, selection, selectionArgs, null, null,
                    sortOrder);
        } else if (MATCHER.match(uri) == TRAFFICAPPTABLES) {
            cursor = database.query(NWM_TrafficAppModel.TABLE_NAME, projection, selection, selectionArgs, null, null,
                    sortOrder);
        } else {
            // Row-id URIs such as .../traffic_table/5 also land here, because query has no branch
            // for them.
            throw new IllegalArgumentException("unknow uri" + uri.toString());
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs are logged and get this empty string rather than null.
        String type = "";
        if (MATCHER.match(uri) == TRAFFICTABLES) {
            type = SELECT_ALL + NWM_TrafficModel.TABLE_NAME;
        } else if (MATCHER.match(uri) == TRAFFICTABLE) {
            type = SELECT_SINGLE + NWM_TrafficModel.TABLE_NAME;
        } else if (MATCHER.match(uri) == TRAFFICAPPTABLES) {
            type = SELECT_ALL + NWM_TrafficAppModel.TABLE_NAME;
        } else if (MATCHER.match(uri) == TRAFFICAPPTABLE) {
            type = SELECT_SINGLE + NWM_TrafficAppModel.TABLE_NAME;
        } else {
            NWM_LogUtil.Loge(TAG, "getType(Uri uri) UNKNOW uri:" + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowid;
        Uri insertUri = null;

        database = helper.getWritableDatabase();
        if (MATCHER.match(uri) == TRAFFICTABLES) {
            rowid = database.insert(NWM_TrafficModel.TABLE_NAME, null, values);
            if (rowid > 0) {
                insertUri = ContentUris.withAppendedId(uri, rowid);
            }
        } else if (MATCHER.match(uri) == TRAFFICAPPTABLES) {
            rowid = database.insert(NWM_TrafficAppModel.TABLE_NAME, null, values);
            if (rowid > 0) {
                insertUri = ContentUris.withAppendedId(uri, rowid);
            }
        } else {
            NWM_LogUtil.Loge(TAG, "insert :" + uri);
        }

        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 for unmatched URIs, which are logged instead of thrown, unlike in query and
        // update.
        int count = 0;

        database = helper.getWritableDatabase();
        if (MATCHER.match(uri) == TRAFFICTABLES) {
            count = database.delete(NWM_TrafficModel.TABLE_NAME, selection, selectionArgs);
        } else if (MATCHER.match(uri) == TRAFFICAPPTABLES) {
            count = database.delete(NWM_TrafficAppModel.TABLE_NAME, selection, selectionArgs);
        } else {
            NWM_LogUtil.Loge(TAG, "insert :" + uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count;
        database = helper.getWritableDatabase();
        if (MATCHER.match(uri) == TRAFFICTABLES) {
            count = database.update(NWM_TrafficModel.TABLE_NAME, values, selection,
                    selectionArgs);
        } else if (MATCHER.match(uri) == TRAFFICAPPTABLES) {
            count = database.update(NWM_TrafficAppModel.TABLE_NAME, values, selection,
                    selectionArgs);
        } else {
            // Unlike insert and delete, an unmatched URI here raises an exception to the caller.
            throw new IllegalArgumentException("unknow uri" + uri.toString());
        }

        return count;
    }
}
