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

    /**
     * These column names must match CREATE_PERSON_TABLE in CPM_DatabaseHelper.
     */
    public static final String ID = "id";
    public static final String PHONENUM = "phonenum";
    public static final String TYPEID = "typeId";
    public static final String STATUS = "status";
    public static final String NEWMARKED = "newMarked";
    public static final String FIRSTMARK = "firstMark";
    public static final String MARKTIME = "markTime";
    public static final String DATE = "date";
    public static final String TIME = "time";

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
