/*
 * Holds one trusted contact as read from the local database: its row id, name, number and
 * priority, all fixed at construction.
 */
package com.seldarel.daak.common;

/**
 * One trusted contact row.
 */
public class ContactData {

	private int id;
	private String name;
	private String number;
	private int priority;

	public ContactData(int id, String name, String number, int priority) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.priority = priority;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
