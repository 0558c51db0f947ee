/*
 * Describes one row of traffic_table, the provider's other table. Its constants name the table's
 * columns and provider URI, and the private fields with their accessors hold one row's values.
 * Unlike the app model it has no app name or tx/rx pair; instead it keeps two long counters, used
 * and dayused.
 */
package com.tallalix.sc.network.monitor.database;

import android.net.Uri;

public class NWM_TrafficModel {
    // 数据表名称
    public static final String TABLE_NAME = "traffic_table";
    public static final String AUTHORITY = "com.tallalix.sc.network.monitor.database.hy.sc_nwm_provider";
    /**
     * The provider's matcher uses this class's AUTHORITY for both tables, so this URI and the app
     * model's share the same prefix.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + TABLE_NAME);

    public static final String ID = "id";
    public static final String IDENTIFY = "identify";
    public static final String TYPE = "type";
    public static final String USED = "used";
    public static final String DATE = "date";
    public static final String DAYUSED = "dayused";

    private int id;
    private String identify;
    private String type;
    private long dayused;
    private long used;
    private long date;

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

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDayUsed() {
        return dayused;
    }

    /**
     * The parameter is named used, but it sets dayused, not the used field.
     */
    public void setDayUsed(long used) {
        this.dayused = used;
    }

    @Override
    public String toString() {
        return "NWM_TrafficModel [id=" + id + " , identify =" + identify + ", type=" + type +", dayused="+ dayused
                + ", used=" + used + ", date=" + date + "]";
    }
 }
