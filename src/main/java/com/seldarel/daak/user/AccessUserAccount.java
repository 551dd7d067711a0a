package com.seldarel.daak.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Patterns;

/**
 * Reads the device owner's email, name and number to fill in the forms.
 */
public class AccessUserAccount {

	Context context;
	TelephonyManager telephonyManager;

	public AccessUserAccount(Context context, TelephonyManager telephonyManager) {
		this.context = context;
		this.telephonyManager = telephonyManager;
	}

	/**
	 * The first device account named by an email address, or "" when there is none.
	 */
	public String getUserEmail() {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}

	/**
	 * The name on the device owner's profile, or null.
	 */
	public String getOwnerName() {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
				new String[] { ContactsContract.Profile.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The SIM's phone number, or null.
	 */
	public String getUserNumber() {
		return telephonyManager.getLine1Number();
	}
}
