package com.seldarel.daak.helpline;

/**
 * One help line: an area's name and its number.
 */
public class HelpLineData {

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
