package com.tallalix.sc.intercept.adpater;

/**
 * One row of the blacklist screen: a blocked number and its contact name, if any.
 */
public class HI_BlackNumber {
	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
