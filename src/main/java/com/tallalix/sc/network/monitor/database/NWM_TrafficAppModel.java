/*
 * Describes one row of traffic_app_table. The string constants give its column names and provider
 * URI, and the private fields with their accessors hold one row's values in memory. The setters do
 * no validation, so the long fields stay 0 and the string fields stay null until they are set.
 */
package com.tallalix.sc.network.monitor.database;

import android.net.Uri;

public class NWM_TrafficAppModel {
    // 数据表名称
    public final static String TABLE_NAME = "traffic_app_table";
    public static final String AUTHORITY = "com.tallalix.sc.network.monitor.database.hy.sc_nwm_provider";
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Column names of traffic_app_table, each matching one private field below.
     */
    public static final String ID = "id";
    public static final String IDENTIFY = "identify";
    public static final String APPNAME = "appname";
    public static final String TX = "tx";
    public static final String RX = "rx";
    public static final String DATE = "date";
    public static final String TYPE = "type";

    private int id;
    private String identify;
    private String appname;
    private long tx;
    private long rx;
    private long date;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String ide) {
        identify = ide;
    }

    public String getAppName() {
        return appname;
    }

    public void setAppName(String app) {
        appname = app;
    }

    public  long getTX() {
        return tx;
    }

    public void setTX(long tx) {
        this.tx = tx;
    }

    public long getRX() {
        return rx;
    }

    public void setRX(long rx) {
        this.rx = rx;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Lists every field for logging, and null strings print as the text null.
     */
    @Override
    public String toString() {
        return "NWM_TrafficAppModel [id=" + id + " , identify =" + identify + ", appname=" + appname + ", tx=" + tx
                + ", rx=" + rx + ", date=" + date + ", type=" + type + "]";
    }
 }
