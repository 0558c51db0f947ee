/*
 * A plain holder with setters only: callers fill in each device fact, and Gson reads the private
 * fields directly, so each field name becomes its JSON key and renaming a field changes the
 * output.
 */
package com.tallalix.sc.common.buried.utils;

/**
 * The device profile that starts each statistics file, serialised by Gson.
 */
public class BS_CP {

    /**
     * Fields start null, and under Gson's default settings a field whose setter was never called
     * is left out of the JSON.
     */
    private String AND;
    private String IE;
    private String IS;
    private String mac;
    private String lbs;
    private String LCD;
    private String MD;
    private String MF;
    private String net_t;
    private String PT;
    private String RAM;
    private String ROM;
    private String uuid;

    public void setAND(String AND) {
        this.AND = AND;
    }

    public void setIE(String IE) {
        this.IE = IE;
    }

    public void setIS(String IS) {
        this.IS = IS;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setLbs(String lbs) {
        this.lbs = lbs;
    }

    public void setLCD(String LCD) {
        this.LCD = LCD;
    }

    public void setMD(String MD) {
        this.MD = MD;
    }

    public void setMF(String MF) {
        this.MF = MF;
    }

    public void setNet_t(String net_t) {
        this.net_t = net_t;
    }

    public void setPT(String PT) {
        this.PT = PT;
    }

    public void setRAM(String RAM) {
        this.RAM = RAM;
    }

    public void setROM(String ROM) {
        this.ROM = ROM;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
