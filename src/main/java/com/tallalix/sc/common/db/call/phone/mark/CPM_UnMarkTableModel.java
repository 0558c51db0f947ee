package com.tallalix.sc.common.db.call.phone.mark;

import android.net.Uri;

/**
 * unMarkCount_table: how many times each number was unmarked (columns id, phoneNum, count).
 */
public class CPM_UnMarkTableModel {
    public static final String TABLE_NAME = "unMarkCount_table";
    /**
     * Matches UNMARKTABLES in the providers, so it supports query, insert, update and delete.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + CPM_IdentifyTableModel.AUTHORITY + "/" + TABLE_NAME);
}
