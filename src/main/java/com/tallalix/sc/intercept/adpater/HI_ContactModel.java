/*
 * Serializable holder for one contact's phone number, display name and sort letters, filled
 * through setters and read by the contact list adapter. It overrides neither equals nor hashCode,
 * so two models count as equal only when they are the same object.
 */
package com.tallalix.sc.intercept.adpater;

import java.io.Serializable;

public class HI_ContactModel implements Serializable{
	private static final long serialVersionUID = 7494744320932212323L;
	private String phoneNum;
	private String display_name;
	private String sortLetters;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public String toString() {
		return "HI_ContactModle [phoneNum=" + phoneNum + ", display_name=" + display_name + ", sortLetters="
				+ sortLetters + "]";
	}

}
