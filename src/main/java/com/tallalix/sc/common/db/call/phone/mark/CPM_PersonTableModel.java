package com.tallalix.sc.common.db.call.phone.mark;

import android.net.Uri;

/**
 * Row model for person_table, the numbers this user has marked. Gson writes its fields in
 * getDataInfo's JSON.
 */
public class CPM_PersonTableModel {
    public static final String TABLE_NAME = "person_table";
    /**
     * Matches PERSONTABLES in the providers, so it supports query, insert, update and delete.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + CPM_IdentifyTableModel.AUTHORITY + "/" + TABLE_NAME);

    private int id;
    private String phonenum;
    private int typeId;
    private int status;
    private int newMarked;
    private int firstMark;
    private long markTime;
    private String date;
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setNewMarked(int newMarked) {
        this.newMarked = newMarked;
    }

    public void setFirstMark(int firstMark) {
        this.firstMark = firstMark;
    }

    public void setMarkTime(long markTime) {
        this.markTime = markTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
