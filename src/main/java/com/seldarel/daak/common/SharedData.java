/*
 * Persists the app's user profile, settings and emergency bookkeeping as key-value pairs in one
 * private SharedPreferences file, with a store method and a get method for each key. Every store
 * method opens an editor, writes one key (storeGCMid writes two) and commits at once, so the value
 * is on disk before the method returns. Getters fall back to 0, 0L, false or an empty string when
 * a key was never stored, and callers cannot tell that apart from a stored default.
 * clearEmergencyState drops only the three emergency keys, while clearData wipes the whole file.
 */
package com.seldarel.daak.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedData {
	/**
	 * Opened once in the constructor from the named file; every method reads and writes through
	 * this handle.
	 */
	SharedPreferences prefs;
	Context context;

	public SharedData(Context context) {
		this.context = context;
		// MODE_PRIVATE keeps the file readable only by this app, and every SharedData built in the
		// same process gets the same preferences object for this name, so a value written through
		// one instance is seen by the others.
		prefs = context.getSharedPreferences("DaakPreference",
				Context.MODE_PRIVATE);
	}

	public void storeUserId(int userID) {
		Editor editor = prefs.edit();
		editor.putInt("user_id", userID);
		// commit blocks until the write finishes and returns a success flag, which is ignored
		// here.
		editor.commit();
	}

	public int getUserId() {
		// Returns 0 when no id has been stored, including after clearData.
		return prefs.getInt("user_id", 0);
	}

	public void storeAPIkey(String apikey) {
		Editor editor = prefs.edit();
		editor.putString("api_key", apikey);
		editor.commit();
	}

	public String getAPIkey() {
		return prefs.getString("api_key", "");
	}

	public void storeEmergencyState(boolean isEmergencyState) {
		Editor editor = prefs.edit();
		editor.putBoolean("is_energency_state", isEmergencyState);
		editor.commit();
	}

	public boolean getEmergencyState() {
		return prefs.getBoolean("is_energency_state", false);
	}

	public void storeEmergencyRequestId(int id) {
		Editor editor = prefs.edit();
		editor.putInt("request_id", id);
		editor.commit();
	}

	/**
	 * Takes its timestamp from the wall clock at the moment of the call, in milliseconds since the
	 * epoch, rather than from a parameter.
	 */
	public void storeEmergencyRequestTime() {
		Editor editor = prefs.edit();
		editor.putLong("emergency_request_time",
				System.currentTimeMillis());
		editor.commit();
	}

	public int getEmergencyRequestId() {
		return prefs.getInt("request_id", 0);
	}

	public long getEmergencyRequestTime() {
		return prefs.getLong("emergency_request_time", 0);
	}

	public void storeLatestVersion(int version) {
		Editor editor = prefs.edit();
		editor.putInt("app_latest_version", version);
		editor.commit();
	}

	public int getLatestVersion() {
		return prefs.getInt("app_latest_version", 0);
	}

	public void storeGCMid(String GCMid) {
		// The value from App.getAppVersion is saved under appVersion in the same commit as the
		// registration id, so the two keys are written together.
		int appVersion = new App().getAppVersion(context);
		Editor editor = prefs.edit();
		editor.putString("gcm_reg_id", GCMid);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}

	public String getGCMid() {
		return prefs.getString("gcm_reg_id", "");
	}

	public void storeUserVisit(int visit) {
		Editor editor = prefs.edit();
		editor.putInt("app_visits", visit);
		editor.commit();
	}

	public int getUserVisit() {
		return prefs.getInt("app_visits", 0);
	}

	public void storeAddress(String address) {
		Editor editor = prefs.edit();
		editor.putString("address", address);
		editor.commit();
	}

	public String getAddress() {
		return prefs.getString("address", "");
	}

	public void storeUserName(String name) {
		Editor editor = prefs.edit();
		editor.putString("name", name);
		editor.commit();
	}

	public String getUserName() {
		return prefs.getString("name", "");
	}

	public void storeUserEmail(String email) {
		Editor editor = prefs.edit();
		editor.putString("email", email);
		editor.commit();
	}

	public String getUserEmail() {
		return prefs.getString("email", "");
	}

	public void storeUserImage(String img) {
		Editor editor = prefs.edit();
		editor.putString("image", img);
		editor.commit();
	}

	public String getUserImage() {
		return prefs.getString("image", "");
	}

	public void storeUserGender(String gender) {
		Editor editor = prefs.edit();
		editor.putString("gender", gender);
		editor.commit();
	}

	public String getUserGender() {
		return prefs.getString("gender", "");
	}

	public void storeUserBirthYear(String year) {
		Editor editor = prefs.edit();
		editor.putString("birth_year", year);
		editor.commit();
	}

	public String getUserBirthYear() {
		return prefs.getString("birth_year", "");
	}

	public void storeUserPostCode(String code) {
		Editor editor = prefs.edit();
		editor.putString("post_code", code);
		editor.commit();
	}

	public String getUserPostCode() {
		return prefs.getString("post_code", "");
	}

	public void storeUserPhoneNumber(String phone) {
		Editor editor = prefs.edit();
		editor.putString("mobile", phone);
		editor.commit();
	}

	public String getUserPhoneNumber() {
		return prefs.getString("mobile", "");
	}

	public void storeUserCity(String city) {
		Editor editor = prefs.edit();
		editor.putString("city", city);
		editor.commit();
	}

	public String getUserCity() {
		return prefs.getString("city", "");
	}

	public void storeSettingHotkey(boolean hotkey) {
		Editor editor = prefs.edit();
		editor.putBoolean("setting_hotkey", hotkey);
		editor.commit();
	}

	public boolean getSettingHotkey() {
		return prefs.getBoolean("setting_hotkey", false);
	}

	public void storeSettingSnooze(boolean snooze) {
		Editor editor = prefs.edit();
		editor.putBoolean("setting_snooze_notification", snooze);
		editor.commit();
	}

	public boolean getSettingSnooze() {
		return prefs.getBoolean("setting_snooze_notification",
				false);
	}

	public void storeLatitude(double latitude) {
		Editor editor = prefs.edit();
		// Doubles are stored as their string form and parsed back by getLatitude; for example
		// 23.8103 is saved as "23.8103" and read back as the same double.
		editor.putString("latitude", Double.valueOf(latitude)
				.toString());
		editor.commit();
	}

	public double getLatitude() {
		// With nothing stored, the default "0" parses to 0.0, so a missing value reads as latitude
		// zero.
		return Double.parseDouble(prefs.getString("latitude",
				"0"));
	}

	public void storeLongitude(double longitude) {
		Editor editor = prefs.edit();
		editor.putString("longitude", Double.valueOf(longitude)
				.toString());
		editor.commit();
	}

	public double getLongitude() {
		// Same string round trip as getLatitude; a missing value reads as 0.0.
		return Double.parseDouble(prefs.getString("longitude",
				"0"));
	}

	public void storeUpdateCheckTime(long time) {
		Editor editor = prefs.edit();
		editor.putLong("update_check_time", time);
		editor.commit();
	}

	public long getUpdateCheckTime() {
		return prefs.getLong("update_check_time", 0);
	}
	
	
	public void storePowerPressedCounter(int counter) {
		Editor editor = prefs.edit();
		editor.putInt("powerPressedCounter", counter);
		editor.commit();
	}
	
	public int getPowerPressedCounter() {
		return prefs.getInt("powerPressedCounter", 0);
	}
	
	public void storePowerPressedTime(long timeMilliSeconds) {
		Editor editor = prefs.edit();
		editor.putLong("powerPressedTime", timeMilliSeconds);
		editor.commit();
	}
	
	public long getPowerPressedTime() {
		return prefs.getLong("powerPressedTime", 0);
	}
	
	public void storeLockEmergencyTrigger(boolean lockEmergencyTrigger) {
		Editor editor = prefs.edit();
		editor.putBoolean("lock_emergency_Trigger", lockEmergencyTrigger);
		editor.commit();
	}
	
	public boolean getLockEmergencyTrigger() {
		return prefs.getBoolean("lock_emergency_Trigger", false);
	}
	
	
	public void storeSnoozeTime(long snoozeTime) {
		Editor editor = prefs.edit();
		editor.putLong("snooze_time", snoozeTime);
		editor.commit();
	}
	
	public long getSnoozeTime() {
		return prefs.getLong("snooze_time", 0);
	}
	

	public void clearData() {
		// Removes every key in the file, including user id, API key and settings, in a single
		// commit.
		prefs.edit().clear().commit();
	}

	public void clearEmergencyState() {
		// Each key is removed in its own edit and commit, so these are three separate writes;
		// profile and settings keys are left untouched.
		prefs.edit().remove("is_energency_state").commit();
		prefs.edit().remove("request_id").commit();
		prefs.edit().remove("emergency_request_time").commit();

	}

}
