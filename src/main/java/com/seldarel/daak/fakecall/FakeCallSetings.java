/*
 * Lets the user set the caller name, number and delay for a fake call, then schedules it. At
 * start, saved values are loaded from the default SharedPreferences into the fields. The contact
 * picker fills the name and number, and the timer dialog sets selectedMinute and selectedSecond.
 * Saving writes all four values back, converts the delay to milliseconds, sets a one-shot alarm
 * that broadcasts to FakeCallReceiver, and closes the screen.
 */
package com.seldarel.daak.fakecall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Toast;

import com.seldarel.daak.R;

public class FakeCallSetings extends Activity implements
		OnValueChangeListener {

	private static final String TAG = FakeCallSetings.class.getSimpleName();
	private Uri uriContact;
	private static final int REQUEST_CODE_PICK_CONTACTS = 1;
	private String contactID; // contacts unique ID
	SharedPreferences sharedPreferences;
	static Dialog dialog;

	String contactName = null;
	String contactNumber = null;

	/**
	 * Hold the chosen delay as text; loadInfo seeds them from saved preferences, the timer dialog
	 * replaces them, and they are parsed on save.
	 */
	String selectedMinute;
	String selectedSecond;
	int callMinute = 0;
	int callSecond = 0;
	int callTime = 0;

	Button btnSetTime, btnCancle;
	
	EditText edtName, edtNumber, edtTimeDelay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_call_settings);

		// initializer must run first, since loadInfo writes into the edit fields it looks up.
		initializer();
		loadInfo();

	}

	private void initializer() {
		edtName = findViewById(R.id.edtName);
		edtNumber = findViewById(R.id.edtNumber);
		edtTimeDelay = findViewById(R.id.edtTimeDelay);

	}

	public void onClickGetContactName(View view) {
		Intent intentPickContact = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intentPickContact, REQUEST_CODE_PICK_CONTACTS);
	}
	
	/**
	 * Opens the same contact picker as onClickGetContactName, and either result fills both the
	 * name and number fields.
	 */
	public void onClickGetContactNumber(View view) {
		Intent intentPickContact = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intentPickContact, REQUEST_CODE_PICK_CONTACTS);
	}

	public void onClickSaveAndContinue(View view) {
		contactName = edtName.getText().toString();
		contactNumber = edtNumber.getText().toString();
		String min = selectedMinute;
		String sec = selectedSecond;

		Log.d("myLog", "minute selected" + min);

		// The delay field is only checked for emptiness; the numbers come from selectedMinute and
		// selectedSecond, not from the field's text. Since loadInfo always writes "m : s" into the
		// field, it is empty only if the user cleared it, and that means no delay.
		if (edtTimeDelay.getText().toString().length() < 1) {
			callMinute = 0;
			callSecond = 0;
		} else {
			callMinute = Integer.parseInt(min);
			callSecond = Integer.parseInt(sec);
		}

		// Name and number are saved as typed, so edits made after picking a contact are kept.
		saveInfo(contactName, contactNumber, callMinute, callSecond);

		Toast.makeText(this, "Delay saved mm : ss - " + callMinute + " : " + callSecond, Toast.LENGTH_SHORT).show();

		alarmManager(callMinute, callSecond);

		finish();

	}
	
	public void onClickSetTimer(View view) {
		timerPopup();
	}

	public void saveInfo(String contactName, String contactNumber,
			int callMinute, int callSecond) {

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = sharedPreferences.edit();
		editor.putString("contactName", contactName);
		editor.putString("contactNumber", contactNumber);
		editor.putInt("callMinute", callMinute);
		editor.putInt("callSecond", callSecond);
		editor.commit();
	}

	public void loadInfo() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A missing key gives null, which setText shows as an empty field, and the delay defaults
		// to 0 : 0.
		edtName.setText(sharedPreferences.getString("contactName", null));
		edtNumber.setText(sharedPreferences.getString("contactNumber", null));
		selectedMinute = String.valueOf(sharedPreferences.getInt("callMinute", 0));
		selectedSecond = String.valueOf(sharedPreferences.getInt("callSecond", 0));
		edtTimeDelay.setText(selectedMinute + " : " + selectedSecond);
	}

	// timer dialog
	public void timerPopup() {
		// Each call builds a fresh dialog, and the pickers start at their minimum of 0 rather than
		// at the current delay.
		final Dialog dialog = new Dialog(FakeCallSetings.this);
		dialog.setTitle("Set time");
		dialog.setContentView(R.layout.dialog);

		btnSetTime = dialog.findViewById(R.id.btnSetTime);
		btnCancle = dialog.findViewById(R.id.btnCancle);
		final NumberPicker minute = dialog
				.findViewById(R.id.npMinute);
		final NumberPicker second = dialog
				.findViewById(R.id.npSecond);

		minute.setMaxValue(59);
		minute.setMinValue(0);
		minute.setWrapSelectorWheel(false);
		minute.setOnValueChangedListener(FakeCallSetings.this);

		second.setMaxValue(60);
		second.setMinValue(0);
		second.setWrapSelectorWheel(false);
		second.setOnValueChangedListener(FakeCallSetings.this);

		btnSetTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the Set button copies the picker values; Cancel and onValueChange leave the
				// delay unchanged.
				selectedMinute = String.valueOf(minute.getValue());
				selectedSecond = String.valueOf(second.getValue());
				edtTimeDelay.setText(selectedMinute + " : " + selectedSecond);
				dialog.dismiss();
			}
		});

		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Log.i("value is", "" + newVal);
	}

	private void alarmManager(int min, int sec) {

		// Converts the delay to milliseconds; for example 2 minutes 30 seconds gives 120000 +
		// 30000 = 150000 ms.
		callTime = (min * 60 * 1000) + (sec * 1000);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(FakeCallSetings.this, FakeCallReceiver.class);
		// Request code 0 and an identical intent give the same PendingIntent each time, so a new
		// save replaces any pending fake-call alarm instead of adding another.
		PendingIntent pending = PendingIntent.getBroadcast(
				FakeCallSetings.this, 0, intent, 0);
		// RTC measures the trigger against wall-clock time and does not wake a sleeping device;
		// the broadcast arrives when the device next wakes.
		alarmManager.set(AlarmManager.RTC,
				System.currentTimeMillis() + callTime, pending);

		Log.d("myLog", "callTime found: " + callTime);
	}

	// to retrieve contact phone number
	private void retrieveContactInfo() {

		Cursor cursorID = getContentResolver().query(uriContact,
				new String[] { ContactsContract.Contacts._ID }, null, null,
				null);

		// Only the first row is read; if the URI matches nothing, contactID keeps its value from a
		// previous pick, or null.
		if (cursorID.moveToFirst()) {

			contactID = cursorID.getString(cursorID
					.getColumnIndex(ContactsContract.Contacts._ID));
		}

		cursorID.close();

		Log.d(TAG, "Contact ID: " + contactID);

		// Using the contact ID now we will get contact phone number
		Cursor cursorPhone = getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },

				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
						+ ContactsContract.CommonDataKinds.Phone.TYPE + " = "
						+ ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,

				new String[] { contactID },
				null);

		// If the contact has no mobile number, the number is left empty.
		contactNumber = null;
		// The query asks only for mobile-type numbers of that contact id, and only the first one
		// is taken when there are several.
		if (cursorPhone.moveToFirst()) {
			contactNumber = cursorPhone
					.getString(cursorPhone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

		}

		// Queries the picked contact again with all columns to read its display name.
		Cursor cursor = getContentResolver().query(uriContact, null, null, null, null);
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		}

		// The fields are only filled here; nothing is saved until Save and Continue.
		edtName.setText(contactName);
		edtNumber.setText(contactNumber);
		cursorPhone.close();
		cursor.close();
		Log.d("myLog", "Contact Number: " + contactNumber);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_PICK_CONTACTS:
			// A cancelled pick returns another result code and leaves the fields unchanged.
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "Response: " + data.toString());
				uriContact = data.getData();

				retrieveContactInfo();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the slide animation applies to closing this screen.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

}
