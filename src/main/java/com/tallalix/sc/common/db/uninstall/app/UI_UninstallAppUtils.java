/*
 * Static helpers over the uninstall provider and the file system. They read and write the
 * WhiteList entry, look up a package's root path in the Uninstall table, and delete a path
 * recursively. Provider calls go through the ContentResolver with the URIs of UI_UninstallAppDef.
 * Each reader returns an empty string when no row matches or an exception is caught, and closes
 * its cursor in finally.
 */
package com.tallalix.sc.common.db.uninstall.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.tallalix.sc.common.logs.UI_Log;

import java.io.File;

public class UI_UninstallAppUtils {

    // 获取db中的key
    public static String getDataFromDb (Context mContext) {
        String data = "";

        Cursor cur = null;
        try {
            cur = mContext.getContentResolver().query(
                    UI_UninstallAppDef.CONTENT_WHITELIST_URI, null, null, null, null);
            if ((cur != null) && (cur.getCount() > 0)) {
                // Only the first row's white_packageName is read.
                if (cur.moveToNext()) {
                    data = cur.getString(cur.getColumnIndex(UI_UninstallAppDef
                        .WhiteColumns.WhitePackageName));
                } else {
                    UI_Log.logII("getDateFromDb moveToNext fail.");
                }
            }
        } catch (Exception e) {
            UI_Log.logE("getDateFromDb err : " + e.toString());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        UI_Log.logI("getDateFromDb data : " + data);
        return data;
    }

    // 设置db中的key
    public static void setDataToDb (Context mContext, String data) {
        int rows = -1;
        try {
            ContentValues values = new ContentValues();
            ContentResolver cr = mContext.getContentResolver();
            values.put(UI_UninstallAppDef.WhiteColumns.WhitePackageName, data);
            // Only rows whose white_key is 1 are updated. If none exist, nothing changes and no
            // row is added, and rows stays -1 if the call throws.
            rows = cr.update(UI_UninstallAppDef.CONTENT_WHITELIST_URI, values,
                    UI_UninstallAppDef.WhiteColumns.WhiteKey + " = " + 1, null);
        } catch (Exception e) {
            UI_Log.logE("getDateFromDb err : " + e.toString());
        }
        UI_Log.logI("setDataToDb rowsUpdated = " + rows);
    }

    // 获取data
    public static String getRemovePath (Context mContext, String name) {
        String path = "";

        Cursor cur = null;
        try {
            // The package name is bound through the ? placeholder. If several rows match, the
            // first row's root_path wins.
            cur = mContext.getContentResolver().query(
                    UI_UninstallAppDef.CONTENT_UNINSTALL_URI,
                    null,
                    UI_UninstallAppDef.ConfigColumns.Package + " = ?",
                    new String[] { name }, null);
            if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
                path = cur.getString(cur.getColumnIndex(UI_UninstallAppDef.ConfigColumns.Root_path));
            }
        } catch (Exception e) {
            UI_Log.logE("getRemovePath err : " + e.toString());
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        UI_Log.logD("getRemovePath path = " + path);
        return path;
    }

    // 删除文件
    public static void deleteFolderFile (String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        try {
            File file = new File(filePath);
            // Deletion is depth first. For folder a holding file b and folder c with file d, d is
            // deleted and then c once empty, b goes in listFiles order, and a goes last.
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath());
                }
            }
            if (file.isDirectory()) {
                // A directory is removed only when the recursion has emptied it, so one child that
                // can't be deleted keeps all its ancestors.
                if (file.listFiles().length == 0) {
                    file.delete();
                }
            } else {
                file.delete();
            }
        } catch (Exception e) {
            UI_Log.logD("deleteFolderFile error : "+e.toString());
        }
    }
}
