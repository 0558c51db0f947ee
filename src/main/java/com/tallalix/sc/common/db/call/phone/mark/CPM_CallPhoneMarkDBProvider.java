/*
 * Publishes the call-marking tables through a content provider registered under the authority in
 * CPM_IdentifyTableModel. Queries, inserts, updates and deletes on person_table, unMarkCount_table
 * and identifyCaller_table go to the database opened by the shared CPM_DatabaseHelper singleton.
 * The statistics URI can only be queried, and it is read from a separate file named after the old
 * database version that CPM_DB_Utils stores. onCreate sets the context, helper and directory path,
 * and every later call depends on them. getType knows all eight URI codes, but the data methods
 * act only on collection URIs.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CPM_CallPhoneMarkDBProvider extends ContentProvider {
    /**
     * Maps each table path to a code. The bare path gives the even collection code, and the path
     * with a trailing "/#" (one numeric segment, such as person_table/4) gives the odd single-row
     * code.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int PERSONTABLE = 1;
    private static final int PERSONTABLES = 2;
    private static final int UNMARKTABLE = 3;
    private static final int UNMARKTABLES = 4;
    private static final int IDENTIFYTABLE = 5;
    private static final int IDENTIFYTABLES = 6;
    private static final int PUBLICTABLE = 7;
    private static final int PUBLICTABLES = 8;


    /**
     * Set again from the helper at the start of every data method, so it always holds the handle
     * that the current call is using.
     */
    private SQLiteDatabase database;
    private CPM_DatabaseHelper helper;

    private Context mContext;
    /**
     * Built in onCreate from the new database version. A stored version of 5 gives "5.db", and a
     * missing value gives "0.db".
     */
    private String PUBLIC_DB = null;
    private String DB_PATH = null;
    private String dbfile = null;
    /**
     * Cached handle to the statistics file. It is kept between queries and reopened only when the
     * file path changes.
     */
    private SQLiteDatabase sqDb_public_query;

    static {

        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, "person_table", PERSONTABLES);

        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, "person_table/#", PERSONTABLE);


        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, "unMarkCount_table", UNMARKTABLES);

        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, "unMarkCount_table/#", UNMARKTABLE);


        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, CPM_IdentifyTableModel.TABLE_NAME, IDENTIFYTABLES);

        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, CPM_IdentifyTableModel.TABLE_NAME + "/#", IDENTIFYTABLE);

        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, "statistics", PUBLICTABLES);

        MATCHER.addURI(CPM_IdentifyTableModel.AUTHORITY, "statistics/#", PUBLICTABLE);
    }

    /**
     * Reads the stored version and builds the path while a context is available. The helper is
     * only obtained here, and the database file is opened later, on first access.
     */
    @Override
    public boolean onCreate() {
        mContext = this.getContext();
        PUBLIC_DB = CPM_DB_Utils.getInstance().getNewDbVersion(mContext) + ".db";
        helper = CPM_DatabaseHelper.getInstance(mContext);
        // getDataDirectory normally returns "/data", so the result is
        // "/data/data/<package>/databases/", ending with a slash.
        DB_PATH = "/data"
                + Environment.getDataDirectory().getAbsolutePath() + File.separator
                + CPM_DB_Utils.getInstance().getPkgName(mContext)
                + "/databases/";
        dbfile = DB_PATH + PUBLIC_DB;
        // getInstance as shown always returns an instance, so this yields true unless construction
        // throws.
        return (helper != null);

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The first call opens db_Number_Tags, or creates it, which runs
        // CPM_DatabaseHelper.onCreate to build the tables.
        database = helper.getWritableDatabase();
        // Only the collection codes are handled. A single-row URI such as person_table/7 matches,
        // but it falls to default and throws.
        switch (MATCHER.match(uri)) {
            case PERSONTABLES:
                cursor = database.query("person_table", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case UNMARKTABLES:
                cursor = database.query("unMarkCount_table", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case IDENTIFYTABLES:
                cursor = database.query("identifyCaller_table", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case PUBLICTABLES:
                // Gives 0 when no old version has been saved, which makes the file name "0.db".
                int old_version = CPM_DB_Utils.getInstance().getOldDbVersion(mContext);
                // DB_PATH already ends in "/", so for old version 3 the path becomes
                // ".../databases//3.db".
                String pubDbfile = DB_PATH+"/"+old_version+".db";
                File fileDB = new File(pubDbfile);
                CPM_DB_Utils.getInstance().i("CPM_MyDBProvider--old_version = "+old_version+"\t pubDbfile = "+pubDbfile+"\t fileDB = "+fileDB);
                    // If the file is absent, cursor stays null and the caller receives null rather
                    // than an exception.
                    if (fileDB.exists()) {

                        // The handle is reused while its path equals the computed one. After the
                        // stored old version changes, the next query opens the new file.
                        if (sqDb_public_query == null || !pubDbfile.equals(sqDb_public_query.getPath())) {
                            sqDb_public_query = SQLiteDatabase.openOrCreateDatabase(pubDbfile, null);
                        }
                        CPM_DB_Utils.getInstance().i("CPM_MyDBProvider--sqDb_public_query--"+sqDb_public_query);
                        // Selection and arguments go to SQLite unchanged, with no GROUP BY or
                        // HAVING.
                        cursor = sqDb_public_query.query("statistics", projection, selection, selectionArgs, null, null,
                                sortOrder);
                    }
                break;
            default:
                throw new IllegalArgumentException("unknow uri" + uri.toString());
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs get a vnd.android.cursor.dir type and single-row URIs get
        // vnd.android.cursor.item, both followed by the table name.
        String mineType = "";
        switch (MATCHER.match(uri)) {
            case PERSONTABLE:
                mineType = "vnd.android.cursor.item/person_table";
                break;
            case PERSONTABLES:
                mineType = "vnd.android.cursor.dir/person_table";
                break;
            case UNMARKTABLE:
                mineType = "vnd.android.cursor.item/unMarkCount_table";
                break;
            case UNMARKTABLES:
                mineType = "vnd.android.cursor.dir/unMarkCount_table";
                break;
            case IDENTIFYTABLE:
                mineType = "vnd.android.cursor.item/identifyCaller_table";
                break;
            case IDENTIFYTABLES:
                mineType = "vnd.android.cursor.dir/identifyCaller_table";
                break;
            case PUBLICTABLE:
                mineType = "vnd.android.cursor.item/statistics";
                break;
            case PUBLICTABLES:
                mineType = "vnd.android.cursor.dir/statistics";
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return mineType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        database = helper.getWritableDatabase();
        long id = 0;
        Uri insertUri = null;
        // Only the three local collection URIs accept rows. Statistics URIs and single-row URIs
        // throw IllegalArgumentException.
        switch (MATCHER.match(uri)) {
            case PERSONTABLES:
                id = database.insert("person_table", null, values);
                if (id > 0) {
                    insertUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case UNMARKTABLES:
                id = database.insert("unMarkCount_table", null, values);
                if (id > 0) {
                    insertUri = ContentUris.withAppendedId(uri, id);
                }

                break;
            case IDENTIFYTABLES:
                id = database.insert("identifyCaller_table", null, values);
                if (id > 0) {
                    insertUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        database = helper.getWritableDatabase();
        // A null selection deletes every row in the table. The returned count is the number of
        // rows removed.
        switch (MATCHER.match(uri)) {
            case PERSONTABLES:
                count = database.delete("person_table", selection, selectionArgs);
                break;

            case UNMARKTABLES:
                count = database.delete("unMarkCount_table", selection, selectionArgs);
                break;

            case IDENTIFYTABLES:
                count = database.delete("identifyCaller_table", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        database = helper.getWritableDatabase();
        // Returns the number of rows changed. Zero means that no row matched the selection.
        switch (MATCHER.match(uri)) {
            case PERSONTABLES:
                count = database.update("person_table", values, selection, selectionArgs);
                break;
            case UNMARKTABLES:
                count = database.update("unMarkCount_table", values, selection, selectionArgs);
                break;
            case IDENTIFYTABLES:
                count = database.update("identifyCaller_table", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("unknow uri" + uri.toString());
        }
        return count;
    }

}
