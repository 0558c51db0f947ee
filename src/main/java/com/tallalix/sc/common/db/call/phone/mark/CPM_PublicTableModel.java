package com.tallalix.sc.common.db.call.phone.mark;

import android.net.Uri;

/**
 * statistics, the public mark table of the "<version>.db" file (columns id, phoneNum, count,
 * markedCategory).
 */
public class CPM_PublicTableModel {
    public static final String TABLE_NAME = "statistics";
    /**
     * Matches PUBLICTABLES in the providers, which only query it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + CPM_IdentifyTableModel.AUTHORITY + "/" + TABLE_NAME);
}
