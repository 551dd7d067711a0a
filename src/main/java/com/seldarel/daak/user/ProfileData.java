/*
 * Holds one profile_data row: the user's picture string, name, email, mobile, city, post code,
 * birth year, gender, server user id and local row id. All of them are fixed at construction and
 * read through getters.
 */
package com.seldarel.daak.user;

/**
 * One profile_data row.
 */
public class ProfileData {

	private String image;
	private String fullName;
	private String eamil;
	private String mobileNumber;
	private String currentCity;
	/**
	 * Post code and birth year are ints, so a leading zero is lost; for example, a post code
	 * entered as "01200" is held as 1200.
	 */
	private int postCode;
	private int yearOfBirth;
	private String gerder;
	private int userId;
	private int dbId;

	public ProfileData(String image, String fullName, String eamil, String mobileNumber,
			String currentCity, int postCode, int yearOfBirth, String gerder, int userId, int dbId) {
		this.image = image;
		this.fullName = fullName;
		this.eamil = eamil;
		this.mobileNumber = mobileNumber;
		this.currentCity = currentCity;
		this.postCode = postCode;
		this.yearOfBirth = yearOfBirth;
		this.gerder = gerder;
		this.userId = userId;
		this.dbId = dbId;
	}

	public String getImage() {
		return image;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEamil() {
		return eamil;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public int getPostCode() {
		return postCode;
	}

	public int getYearOfBirth() {
		return yearOfBirth;
	}

	public String getGerder() {
		return gerder;
	}

	public int getUserId() {
		return userId;
	}

	public int getDbId() {
		return dbId;
	}
}
