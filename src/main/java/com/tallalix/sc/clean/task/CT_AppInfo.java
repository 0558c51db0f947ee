/*
 * Holds the data for one app row in the clean-task screens: icon, name, hint, package, two integer
 * states, a long size and an int memory size, plus a `type` tag. The five-argument constructor
 * fills the icon, name, package and both states. The three-argument constructor sets only the
 * name, state and type, so the icon and package stay null. Both sizes start at zero and are filled
 * later through their setters. Each size has a raw getter and a text getter that formats it for
 * display.
 */
package com.tallalix.sc.clean.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import java.text.DecimalFormat;

public class CT_AppInfo {
    private Drawable mIcon;
    private String mAppName;
    private String mAppHint;
    private String mPkgName;
    private int mState;
    private int mProState;
    private long mSpace;
    private int mMemSpace;
    private DecimalFormat fnum;
    private float memSize;
    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    public int type = 0;

    public CT_AppInfo(Drawable icon, String appName, String pkg, int state,int proState) {
        // A two-decimal pattern shared by both constructors, so getmMemSpace(Context) always
        // prints at least one integer digit and exactly two decimals.
        fnum = new DecimalFormat("##0.00");
        this.mIcon = icon;
        this.mAppName = appName;
        this.mPkgName = pkg;
        this.mState = state;
        this.mProState = proState;
    }

    public CT_AppInfo(String appName, int state, int type) {
        fnum = new DecimalFormat("##0.00");
        this.mAppName = appName;
        this.mState = state;
        this.type = type;
    }

    public Drawable getmIcon() {
        return mIcon;
    }

    public String getmAppName() {
        return mAppName;
    }

    public int getmState() {
        return mState;
    }

    public String getmSpace(Context con) {
        // Formats the long byte count with Android's locale-aware size units; the raw value stays
        // in mSpace.
        return Formatter.formatFileSize(con, mSpace);
    }

    public String getmAppHint() {
        return mAppHint;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    public String getmPkgName() {
        return mPkgName;
    }

    public void setmSpace(long cacheSize) {
        this.mSpace = cacheSize;
    }

    public void setmAppHint(String mAppHint) {
        this.mAppHint = mAppHint;
    }

    public String getmMemSpace(Context con) {
        // Divides by 1024f rather than 1024 so the fraction survives; for example, 1536 gives 1.5,
        // which prints as "1.50MB". The Context argument is not used.
        memSize = mMemSpace / 1024f;
        return fnum.format(memSize) + "MB";
    }

    public int getmMemSpace() {
        return mMemSpace;
    }

    public int getmSpace() {
        // Narrowing cast: a size above Integer.MAX_VALUE wraps to a different int.
        return (int) mSpace;
    }

    public void setmMemSpace(int mMemSpace) {
        this.mMemSpace = mMemSpace;
    }

    public int getmProState() {
        return mProState;
    }

    public void setmProState(int mProState) {
        this.mProState = mProState;
    }
}
