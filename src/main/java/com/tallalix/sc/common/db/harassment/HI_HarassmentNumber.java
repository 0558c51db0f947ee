package com.tallalix.sc.common.db.harassment;

/**
 * One intercepted call: a row of the harassmentnumber table, with the contact name looked up for
 * the list.
 */
public class HI_HarassmentNumber {
	public static final String TABLE_HARASSMENT_NUMBER = "harassmentnumber";

	private String number;
	private String display_name;
	private long time;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
