/*
 * A ContentProvider over the SQLite database opened by SP_SmartPermissionDataBaseHelper, exposing
 * the Config and Permissions tables. The static UriMatcher turns each URI into one of four codes,
 * and tableFromMatch reduces the code to a table name, so "Permissions" and "Permissions/7" reach
 * the same table. The trailing id is never added to the selection; only the caller's selection
 * filters rows. Insert, delete and update notify observers of the URI after writing, and query
 * registers its cursor for those notifications.
 */
package com.tallalix.sc.common.db.permission;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.tallalix.sc.common.logs.SP_Log;

public class SP_SmartPermissionProvider extends ContentProvider {
	/**
	 * getType appends the table name to these prefixes, e.g.
	 * "vnd.android.cursor.dir/vnd.Permissions" for the Permissions URI.
	 */
	public static final String SELECT_ALL = "vnd.android.cursor.dir/vnd.";
	public static final String SELECT_SINGLE = "vnd.android.cursor.item/vnd.";
	/**
	 * Must equal the authority declared for this provider in the manifest, or the resolver will
	 * not route URIs here.
	 */
	public static final String AUTHORITY = "com.tallalix.sc.common.db.permission.SP_SmartPermissionDataBaseHelper";  //匹配ContentProvider
	String TAG = "SmartPermissionProvider";
	/**
	 * Paired codes: the even one is the whole table, the following odd one the same table with a
	 * numeric id.
	 */
	public static final int CONFIGS_CODE = 60;
	public static final int CONFIG_CODE = 61;
	public static final int PERMISSIONS_CODE = 62;
	public static final int PERMISSION_CODE = 63;
	/**
	 * URIs matching no pattern return NO_MATCH (-1), which the switches below handle in their
	 * default branches.
	 */
	private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper mOpenHelper = null;
	private SQLiteDatabase db = null;

	static {
		//匹配ContentProvider中的资源URI
		sUriMatcher.addURI(AUTHORITY, "Config", CONFIGS_CODE);
		// "#" matches only a numeric path segment, so "Config/abc" gets no code.
		sUriMatcher.addURI(AUTHORITY, "Config/#", CONFIG_CODE);
		sUriMatcher.addURI(AUTHORITY, "Permissions", PERMISSIONS_CODE);
		sUriMatcher.addURI(AUTHORITY, "Permissions/#", PERMISSION_CODE);
	}

	@Override
	public String getType(Uri uri) {
		//根据URI返回MIME类型(Multipurpose Internet Mail Extensions  多功能Internet邮件扩充服务)
		String result = "";
		// An unmatched URI is logged and yields an empty string, not null.
		switch (sUriMatcher.match(uri)) {
			case CONFIGS_CODE:
				result = SELECT_ALL + "Config";
				break;
			case CONFIG_CODE:
				result = SELECT_SINGLE + "Config";
				break;
			case PERMISSIONS_CODE:
				result = SELECT_ALL + "Permissions";
				break;
			case PERMISSION_CODE:
				result = SELECT_SINGLE + "Permissions";
				break;
			default:
				Log.e(TAG, "getType(Uri uri) UNKNOW uri:" + uri);
				break;
		}
		return result;
	}

	/**
	 * Returns null for unmatched codes, and insert, delete, update and query pass that null
	 * straight to the database.
	 */
	private String tableFromMatch(int match) {
		String result = null;
		switch (match) {
			case CONFIGS_CODE:
				result = "Config";
				break;
			case CONFIG_CODE:
				result = "Config";
				break;
			case PERMISSIONS_CODE:
				result = "Permissions";
				break;
			case PERMISSION_CODE:
				result = "Permissions";
				break;
			default:
				SP_Log.logD("tableFromMatch() UNKNOW code:" + match);
				break;
		}
		return result;
	}

	/**
	 * SQLiteOpenHelper opens or creates the database on first call and returns the same instance
	 * after that.
	 */
	private SQLiteDatabase getWritableDatabase() {
		//返回SQLiteOpenHelper提供的可写数据库
		return mOpenHelper.getWritableDatabase();
	}

	@Override
	public boolean onCreate() {
		//实例化一个SQLiteOpenHelper对象
		mOpenHelper = new SP_SmartPermissionDataBaseHelper(this.getContext());
		// True reports the provider as loaded; the database itself is not opened until the first
		// request.
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		//向数据库插入一条新数据
		Uri insertRowUri;
		// The db field is reassigned on every call and shared by all operations.
		db = getWritableDatabase();
		int match = sUriMatcher.match(uri);
		String tableName = tableFromMatch(match);
		//insert操作返回新插入数据的id
		long insertId = db.insert(tableName, null, values);
		// SQLiteDatabase.insert returns -1 on failure; on success, id 5 on ".../Permissions"
		// yields ".../Permissions/5".
		if (insertId > 0) {
			insertRowUri = ContentUris.withAppendedId(uri, insertId);
			//通知监听器数据已经改变
			getContext().getContentResolver().notifyChange(insertRowUri, null);
			return insertRowUri;
		} else {
			SP_Log.logD("Failed to insert row into " + uri);
			return null;
		}
	}

	@Override
	//根据uri和selection条件删除数据
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		db = getWritableDatabase();
		int match = sUriMatcher.match(uri);
		String tableName = tableFromMatch(match);
		int count = 0;
		// A null selection deletes every row in the table.
		count = db.delete(tableName, selection, selectionArgs);
		//通知监听器数据已经被删除
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	//根据uri和selection条件更新数据
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		db = getWritableDatabase();
		int match = sUriMatcher.match(uri);
		String tableName = tableFromMatch(match);
		// Returns the number of rows changed; with a null selection every row is updated.
		count = db.update(tableName, values, selection, selectionArgs);
		//通知监听器数据已经被改变
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	//根据uri和selection条件查询数据库中的数据
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Reads go through the writable database too, so a query can create or upgrade the
		// database.
		db = getWritableDatabase();
		int match = sUriMatcher.match(uri);
		String tableName = tableFromMatch(match);
		SP_Log.logD("query() +++++++ " + tableName);
		// No GROUP BY or HAVING is ever applied; projection, selection and sortOrder come from the
		// caller as given.
		Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		// Every cursor gets a notification URI, so an empty result is also told of later changes.
		if (cursor != null) {
			SP_Log.logD("query() +++++++ cursor.getCount()=" + cursor.getCount());
			//为cursor设置notification uri
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}
}
