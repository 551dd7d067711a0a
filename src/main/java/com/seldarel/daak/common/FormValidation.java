package com.seldarel.daak.common;

import android.util.Patterns;

/**
 * Plain input rules for the forms.
 */
public class FormValidation {

	public boolean isEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * At least 5 characters.
	 */
	public boolean isPassword(String password) {
		return password != null && password.length() >= 5;
	}

	/**
	 * Letters, spaces, dots, apostrophes and hyphens, at least 2 characters.
	 */
	public boolean isName(String name) {
		return name != null && name.trim().length() >= 2 && name.matches("[\\p{L} .'-]+");
	}

	/**
	 * 10 to 14 digits, optionally after a "+".
	 */
	public boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("\\+?[0-9]{10,14}");
	}
}
