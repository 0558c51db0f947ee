package com.tallalix.sc.common.db.uninstall.app;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 软件卸载模块数据库管理
 */
public final class UI_UninstallAppDef {
    public final static String DBNAME = "uninstall_app"; // db name
    public final static int DBVERSION = 4; // 当前版本
    public final static String TABLE_UNINSTALL = "Uninstall";
    public final static String TABLE_WHITELIST = "WhiteList";

    public final static String AUTHORITY = "com.tallalix.sc.common.db.hy.uninstall.app.data";

    public static final Uri CONTENT_UNINSTALL_URI = Uri
            .parse("content://" + AUTHORITY + "/" + TABLE_UNINSTALL);
    public static final Uri CONTENT_WHITELIST_URI = Uri
            .parse("content://" + AUTHORITY + "/" + TABLE_WHITELIST);

    /**
     * A static interface called ConfigColumns, when someone wants the column
     * name, they should get it from here.
     *
     */
    public interface ConfigColumns {
        public static final String Id = "_id";
        public static final String Package = "package";
        public static final String Root_path = "root_path"; // root path
    }

    /**
     * A static interface called WhiteColumns, when someone wants the column name,
     * they should get it from here.
     *
     */
    public interface WhiteColumns extends BaseColumns {
        public static final String WhiteKey = "white_key"; // white type
        public static final String WhitePackageName = "white_packageName"; // white pkg
    }
}
