/*
 * Row bean for identifyCaller_table, plus the shared provider authority, content URI and column
 * names that callers use to address that table.
 */
package com.tallalix.sc.common.db.call.phone.mark;

import android.net.Uri;

public class CPM_IdentifyTableModel {
    /**
     * Both providers register all their URI patterns under this authority.
     */
    public static final String AUTHORITY = "com.zhuoyi.security.phone.db.CallPhoneMarkProvider";
    public static final String TABLE_NAME = "identifyCaller_table";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String ID = "id";
    /**
     * These column names match the columns created for identifyCaller_table.
     */
    public static final String PHONENUM = "phonenum";
    public static final String TIME = "mtime";

    private int id;
    private String phonenum;
    private long mtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

}
