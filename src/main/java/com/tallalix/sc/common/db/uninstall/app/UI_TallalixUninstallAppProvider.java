/*
 * Serves the Uninstall and WhiteList tables of the uninstall database to other components. A
 * static UriMatcher turns each URI into a code, tableFromMatch turns the code into a table name,
 * and insert, delete, update and query run the matching SQLite call on the helper's writable
 * database. The framework calls onCreate first, which builds the helper these calls need. Writes
 * notify the URI they touched, and query cursors watch the URI they came from.
 */
package com.tallalix.sc.common.db.uninstall.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.tallalix.sc.common.logs.UI_Log;

public class UI_TallalixUninstallAppProvider extends ContentProvider {
    String TAG = "UI_UninstallAppProvider";

    // data
    public static final String SELECT_ALL = "vnd.android.cursor.dir/vnd.";
    public static final String SELECT_SINGLE = "vnd.android.cursor.item/vnd.";
    public static final int UNINSTALLS_CODE = 62;
    public static final int UNINSTALL_CODE = 63;
    public static final int WHITELISTS_CODE = 64;
    public static final int WHITELIST_CODE = 65;

    /**
     * A bare table name gives the collection code. A table name plus a numeric segment, such as
     * WhiteList/7, gives the single-row code. Any other path gives NO_MATCH.
     */
    private static UriMatcher sUriMatcher;
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(UI_UninstallAppDef.AUTHORITY, "Uninstall", UNINSTALLS_CODE);
        sUriMatcher.addURI(UI_UninstallAppDef.AUTHORITY, "Uninstall/#", UNINSTALL_CODE);
        sUriMatcher.addURI(UI_UninstallAppDef.AUTHORITY, "WhiteList", WHITELISTS_CODE);
        sUriMatcher.addURI(UI_UninstallAppDef.AUTHORITY, "WhiteList/#",WHITELIST_CODE);
    }

    private SQLiteOpenHelper mOpenHelper = null;
    /**
     * This is reassigned by every insert, delete, update and query call, so it holds only the
     * latest call's database.
     */
    private SQLiteDatabase db = null;

    public UI_TallalixUninstallAppProvider() {

    }

    @Override
    public String getType(Uri uri) {
        String retVal = "";
        // An unmatched URI is logged and gets an empty string instead of a MIME type.
        switch (sUriMatcher.match(uri)) {
            case UNINSTALL_CODE:
                retVal = SELECT_SINGLE + UI_UninstallAppDef.TABLE_UNINSTALL;
                break;
            case UNINSTALLS_CODE:
                retVal = SELECT_ALL + UI_UninstallAppDef.TABLE_UNINSTALL;
                break;
            case WHITELIST_CODE:
                retVal = SELECT_SINGLE + UI_UninstallAppDef.TABLE_WHITELIST;
                break;
            case WHITELISTS_CODE:
                retVal = SELECT_ALL + UI_UninstallAppDef.TABLE_WHITELIST;
                break;
            default:
                UI_Log.logE(TAG + " getType(Uri uri) UNKNOW uri:" + uri);
                break;
        }
        return retVal;
    }

    /**
     * Single-row and collection codes map to the same table, so the id in a '/#' URI does not
     * limit the operation, and callers choose rows through selection. An unknown code is logged
     * and gives null.
     */
    private String tableFromMatch(int uriMatch){
        String ret = null;
        switch (uriMatch) {
            case UNINSTALL_CODE:
            case UNINSTALLS_CODE:
                ret = UI_UninstallAppDef.TABLE_UNINSTALL;
                break;
            case WHITELIST_CODE:
            case WHITELISTS_CODE:
                ret = UI_UninstallAppDef.TABLE_WHITELIST;
                break;
            default:
                UI_Log.logE(TAG + " tableFromMatch() UNKNOW code:" + uriMatch);
                break;
        }
        return ret;
    }

    private SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        UI_Log.logD(TAG + " onCreate");
        // This is built here and not in the constructor because getContext() returns the
        // provider's context only once onCreate runs.
        mOpenHelper = new UI_UninstallAppDataBaseHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri retVal = null;
        db = getWritableDatabase();
        int match = sUriMatcher.match(uri);
        String tbName = tableFromMatch(match);
        long _id = db.insert(tbName, null, values);
        // SQLiteDatabase.insert returns -1 on failure. On success the new id is appended to the
        // URI, so id 5 on .../Uninstall gives .../Uninstall/5, and that URI is notified.
        if(_id > 0) {
            retVal = ContentUris.withAppendedId(uri, _id);
            getContext().getContentResolver().notifyChange(retVal, null);
        } else {
            UI_Log.logE(TAG + " Failed to insert row into " + uri);
        }
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int retVal = 0;
        db = getWritableDatabase();
        int match = sUriMatcher.match(uri);
        String tbName = tableFromMatch(match);
        retVal = db.delete(tbName, selection, selectionArgs);
        // The request URI is notified even when no rows were deleted; update below does the same.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int retVal = 0;
        db = getWritableDatabase();
        int match = sUriMatcher.match(uri);
        String tbName = tableFromMatch(match);
        retVal = db.update(tbName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor retVal = null;
        // Reads also use the writable database, and the helper opens or creates it on first use.
        db = getWritableDatabase();
        int match = sUriMatcher.match(uri);
        String tbName = tableFromMatch(match);
        UI_Log.logE(TAG + " query() +++++++ " +  tbName);

        retVal = db.query(tbName, projection, selection, selectionArgs, null, null, sortOrder);
        if (retVal != null) {
            UI_Log.logE(TAG + " query() +++++++ cursor.getCount()=" + retVal.getCount());
            // This ties the cursor to the queried URI, so that notifyChange from insert, update
            // and delete can reach its observers.
            retVal.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return retVal;
    }
}
