/*
 * Maintains the SQLite store for two tables: Uninstall, pairing a package with a root path, and
 * WhiteList, holding keyed package names. On first creation both tables are built and then seeded;
 * the white list gets at most one row, with key 1. On a version upgrade the key-1 white-list
 * package is read into a field before both tables are dropped and onCreate runs again, so that
 * seeding can re-insert it. That read must come before the drops, or the entry is lost.
 */
package com.tallalix.sc.common.db.uninstall.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.tallalix.sc.common.db.cleantask.CT_ConfigUtils;
import com.tallalix.sc.common.logs.SP_Log;

public class UI_UninstallAppDataBaseHelper extends SQLiteOpenHelper {
    public static final String CREATE_UNINSTALL_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS Uninstall (_id INTEGER PRIMARY KEY ,"
            		+"package TEXT NOT NULL ,"
            		+"root_path TEXT NOT NULL"
                    + "); END;";
	
	public static final String CREATE_WHITE_TABLE_SQL = 
            "CREATE TABLE IF NOT EXISTS WhiteList (_id INTEGER PRIMARY KEY  AUTOINCREMENT "
            		+" NOT NULL  UNIQUE,white_key INTEGER NOT NULL ,white_packageName TEXT NOT NULL "
                    + "); END;";
    String TAG = "UI_UninstallAppDataBaseHelper";
    /**
     * Carries the white-list package from onUpgrade to initWhiteDatas; it stays empty on a fresh
     * install, so seeding falls back to the config value.
     */
    private String dataPkg = "";

    private String dropTable_Uninstall = "DROP TABLE IF EXISTS Uninstall;";
    private String dropTable_White = "DROP TABLE IF EXISTS WhiteList;";
    Context mContext;

    public UI_UninstallAppDataBaseHelper(Context context) {
        super(context, UI_UninstallAppDef.DBNAME, null, UI_UninstallAppDef.DBVERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only SQLException is caught, so a failed CREATE skips the seeding steps after it.
        try {
            Log.d(TAG, "create db:uninstall_app");
            sqLiteDatabase.execSQL(CREATE_UNINSTALL_TABLE_SQL);
            sqLiteDatabase.execSQL(CREATE_WHITE_TABLE_SQL);
            initDatasAndConfigs(sqLiteDatabase);
            initWhiteDatas(sqLiteDatabase);
        } catch (SQLException err) {
            SP_Log.logE(TAG + "::" + err.toString());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        if (newVersion > oldVersion) {
            /*联系之前版本中的用户白名单*/
            try {
                // If this read fails, getWhiteDatas returns an empty string, and the rebuilt table
                // is seeded from the config value instead.
                dataPkg = getWhiteDatas(sqLiteDatabase);
                sqLiteDatabase.execSQL(dropTable_Uninstall);
                sqLiteDatabase.execSQL(dropTable_White);
                // Rebuilds both tables with the current schema and re-inserts dataPkg through
                // initWhiteDatas.
                onCreate(sqLiteDatabase);
            } catch (Exception e) {
                Log.e(TAG, "onUpgrade err :" + e.toString());
            }
        }
    }

    // Seeds the Uninstall table (a package and the folder it leaves behind); no such data ships
    // with the app, so the table starts empty and rows come only through the provider.
    void initDatasAndConfigs(SQLiteDatabase sqLiteDatabase){
    }

    // Restores the white-list entry kept across an upgrade, or falls back to the old config value
    void initWhiteDatas(SQLiteDatabase sqLiteDatabase){
        try{
            String pkgName;
            // For example, an upgrade that saved a package name uses that name, while a fresh
            // install asks the config; if both are empty, no row is inserted.
            if(!TextUtils.isEmpty(dataPkg)){
                pkgName = dataPkg;
            }else{
                pkgName = CT_ConfigUtils.getInstance(mContext).getWhitePkgNameOld();
            }
            if(!TextUtils.isEmpty(pkgName)){
                // The key is fixed at 1, matching the lookup in getWhiteDatas, and the package
                // name is bound as a parameter.
                sqLiteDatabase.execSQL("INSERT INTO WhiteList" +
                        " (white_key,white_packageName) "+
                        " VALUES("+ 1 + ",?);",
                        new Object[]{pkgName});
            }
        }catch (Exception e){
            Log.e(TAG, "initWhiteDatas err:"+e.toString());
        }
    }

    /**
     * Returns the package for key 1 from the first matching row, or an empty string when there is
     * no such row or the query throws.
     */
    private String getWhiteDatas(SQLiteDatabase sqLiteDatabase){
        String data = "";
        try{
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT white_packageName FROM WhiteList"+
                            " WHERE white_key = 1;",
                    null);
            if(cursor.getCount()>0&&cursor.moveToFirst()){
                data = cursor.getString(cursor.getColumnIndex("white_packageName"));
            }
            cursor.close();
        }catch (Exception e){
            Log.e(TAG, "getWhiteDatas err:"+e.toString());
        }
        return data;
    }
}
