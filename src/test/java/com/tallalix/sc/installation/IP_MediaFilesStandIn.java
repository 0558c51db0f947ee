/*
 * Test stand-in for the system's media provider (authority "media"): the MediaStore "external"
 * files table held in an in-memory SQLite database, with the columns the APK list reads and writes.
 */
package com.tallalix.sc.installation;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class IP_MediaFilesStandIn extends ContentProvider {

    /**
     * Opened in onCreate and held only in memory, so the files table starts empty with each
     * provider instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes SQLiteDatabase.create open an in-memory database.
        db = SQLiteDatabase.create(null);
        // media_type defaults to 0, so rows added by scan, which set no type, get 0.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, title TEXT, media_type INTEGER DEFAULT 0)");
        return true;
    }

    /** Lists a file as the media scanner would. */
    public void scan(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        // Only a trailing lowercase .apk is stripped: app.apk gives app, and other names are kept
        // whole.
        values.put("title", file.getName().replaceFirst("\\.apk$", ""));
        db.insert("files", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored; each query reads the single files table and passes the caller's
        // projection, selection and sort straight through.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The result is the caller's uri with the new row id appended, so row 5 gives that uri
        // followed by /5.
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the count of rows changed, as ContentResolver callers expect.
        return db.update("files", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
