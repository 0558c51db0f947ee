package com.tallalix.sc.common.db.hmt.collect;

/**
 * A collected number (number, type label, times) and the schema of the table that holds them.
 */
public class CPM_HmtUtils {
    public static final String DB_NAME = "hmt_collect.db";
    public static final String TABLE = "hmt_collect";
    public static final String ID = "id";
    public static final String PHONENUM = "phoneNum";
    public static final String TYPE = "type";
    public static final String TIMES = "times";

    private String phoneNum;
    private String type;
    private int times;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
