/*
 * A serializable holder for one row of the permission table: a long row id, the package name
 * string and fifteen int columns kept under their column names. SP_Query_Manager builds one per
 * cursor row, setting each field from the column of the same name, then keys or lists the results.
 * Getters and setters copy values with no checks, and fields left unset stay at 0 or null.
 */
package com.tallalix.sc.common.db.permission;

import java.io.Serializable;

public class SP_PackageNameModel implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -712211248049409453L;
	/**
	 * Filled from the "_id" column: getHashMapPermissions reads it with getLong, while
	 * queryPermissions reads it with getInt and widens it.
	 */
	long _id;
	// Package name
	String pn;
	/**
	 * Package-private, so code in this package can read or write these fields without the setters.
	 */
	int ss;
	int nf;
	int mn;
	int fw;
	int sm;
	int cp;
	int wn;
	int rps;
	int rm;
	int rc;
	int bm;
	int cm;
	int pl;
	int al;
	int mr;
	
	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public int getSs() {
		return ss;
	}

	public void setSs(int ss) {
		this.ss = ss;
	}

	public int getNf() {
		return nf;
	}

	public void setNf(int nf) {
		this.nf = nf;
	}

	public int getMn() {
		return mn;
	}

	public void setMn(int mn) {
		this.mn = mn;
	}

	public int getFw() {
		return fw;
	}

	public void setFw(int fw) {
		this.fw = fw;
	}

	public int getSm() {
		return sm;
	}

	public void setSm(int sm) {
		this.sm = sm;
	}

	public int getCp() {
		return cp;
	}

	public void setCp(int cp) {
		this.cp = cp;
	}

	public int getWn() {
		return wn;
	}

	public void setWn(int wn) {
		this.wn = wn;
	}

	public int getRps() {
		return rps;
	}

	public void setRps(int rps) {
		this.rps = rps;
	}

	public int getRm() {
		return rm;
	}

	public void setRm(int rm) {
		this.rm = rm;
	}

	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	public int getBm() {
		return bm;
	}

	public void setBm(int bm) {
		this.bm = bm;
	}

	public int getCm() {
		return cm;
	}

	public void setCm(int cm) {
		this.cm = cm;
	}

	public int getPl() {
		return pl;
	}

	public void setPl(int pl) {
		this.pl = pl;
	}

	public int getAl() {
		return al;
	}

	public void setAl(int al) {
		this.al = al;
	}

	public int getMr() {
		return mr;
	}

	public void setMr(int mr) {
		this.mr = mr;
	}

	@Override
	public String toString() {
		// The label reads "PackageNameModel" without the SP_ prefix, so a log search for the class
		// name will not match it.
		return "PackageNameModel [_id=" + _id + ", pn=" + pn + ", ss=" + ss + ", nf=" + nf + ", mn=" + mn + ", fw=" + fw
				+ ", sm=" + sm + ", cp=" + cp + ", wn=" + wn + ", rps=" + rps + ", rm=" + rm + ", rc=" + rc + ", bm="
				+ bm + ", cm=" + cm + ", pl=" + pl + ", al=" + al + ", mr=" + mr + "]";
	}
}
