/*
 * Fields are package-private with plain accessors; both start at 0, like the Config columns and
 * the seed row.
 */
package com.tallalix.sc.common.db.permission;

/**
 * The single row of the Config table.
 */
public class SP_ConfigModel {
	int frequency;
	int version;

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
