/*
 * Lets the user edit the profile kept in SharedData. onCreate fills the city spinner from the
 * local database and the fields from SharedData. onClickSaveProfile checks connectivity and input,
 * then sends the form through ApiConnection. Only when the reply's STATUS is 200 does it copy the
 * values into SharedData and close the screen. Whatever the outcome, the server's MESSAGE, or a
 * default, is shown as a toast.
 */
package com.seldarel.daak.user;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.seldarel.daak.R;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.ConnectionDetector;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.FormValidation;
import com.seldarel.daak.common.SharedData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stored profile and saves changes on the server and, when it accepts them, in
 * SharedData.
 */
public class EditProfile extends Activity {

	Context context;
	SharedData sharedData;
	EditText etProfileName, etProfileMobile, etProfilePostCode, etProfileBirthYear;
	Spinner spProfileCity, spProfileGender;
	ArrayList<String> cityList;
	/**
	 * Index 0 is the spinner's default; only a stored gender equal to index 1, ignoring case,
	 * moves it.
	 */
	String[] genders = { "Male", "Female" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		context = getApplicationContext();
		sharedData = new SharedData(context);

		etProfileName = findViewById(R.id.etProfileName);
		etProfileMobile = findViewById(R.id.etProfileMobile);
		etProfilePostCode = findViewById(R.id.etProfilePostCode);
		etProfileBirthYear = findViewById(R.id.etProfileBirthYear);
		spProfileCity = findViewById(R.id.spProfileCity);
		spProfileGender = findViewById(R.id.spProfileGender);

		DaakDB db = new DaakDB();
		cityList = db.getCityList();
		db.dbClose();
		spProfileCity.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, cityList));
		spProfileGender.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, genders));

		// Uri.decode turns an encoded stored name such as "Rina%20Akter" into "Rina Akter".
		etProfileName.setText(Uri.decode(sharedData.getUserName()));
		etProfileMobile.setText(sharedData.getUserPhoneNumber());
		etProfilePostCode.setText(sharedData.getUserPostCode());
		etProfileBirthYear.setText(sharedData.getUserBirthYear());
		// A stored city that is missing from the database list leaves the spinner on its first
		// entry.
		if (cityList.contains(sharedData.getUserCity())) {
			spProfileCity.setSelection(cityList.indexOf(sharedData.getUserCity()));
		}
		if (genders[1].equalsIgnoreCase(sharedData.getUserGender())) {
			spProfileGender.setSelection(1);
		}
	}

	public void onClickSaveProfile(View view) {
		String name = etProfileName.getText().toString();
		String mobile = etProfileMobile.getText().toString();
		String postCode = etProfilePostCode.getText().toString();
		String birthYear = etProfileBirthYear.getText().toString();
		// An empty city list leaves no selected item, so the city is sent as an empty string.
		String city = spProfileCity.getSelectedItem() == null ? "" : spProfileCity.getSelectedItem().toString();
		String gender = spProfileGender.getSelectedItem().toString();

		FormValidation validator = new FormValidation();
		// The checks run in order and only the first failure is shown. An empty mobile is allowed,
		// but a non-empty one must pass isMobile.
		if (!new ConnectionDetector(context).isConnectingToInternet()) {
			Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
		} else if (!validator.isName(name)) {
			Toast.makeText(context, "Name is invalid", Toast.LENGTH_SHORT).show();
		} else if (!mobile.isEmpty() && !validator.isMobile(mobile)) {
			Toast.makeText(context, "Mobile is invalid", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> putParameters = new ArrayList<NameValuePair>();
			putParameters.add(new BasicNameValuePair("api_key", sharedData.getAPIkey()));
			putParameters.add(new BasicNameValuePair("name", name));
			putParameters.add(new BasicNameValuePair("mobile", mobile));
			putParameters.add(new BasicNameValuePair("gender", gender));
			putParameters.add(new BasicNameValuePair("city", city));
			putParameters.add(new BasicNameValuePair("post_code", postCode));
			putParameters.add(new BasicNameValuePair("birthday", birthYear));

			// This default is shown when the reply cannot be parsed or carries no MESSAGE.
			String message = "Update failed";
			try {
				JSONObject data = new JSONObject(new ApiConnection().updateProfile(putParameters))
						.getJSONObject("Data");
				message = data.optString("MESSAGE", message);
				// getInt throws JSONException when STATUS is absent, which skips storing and keeps
				// the message read just before.
				if (data.getInt("STATUS") == 200) {
					// SharedData changes only after the server accepts the update, so a failed
					// save leaves the stored profile as it was.
					sharedData.storeUserName(name);
					sharedData.storeUserPhoneNumber(mobile);
					sharedData.storeUserGender(gender);
					sharedData.storeUserCity(city);
					sharedData.storeUserPostCode(postCode);
					sharedData.storeUserBirthYear(birthYear);
					finish();
					overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The toast is shown after finish as well, so the outcome stays visible on the screen
			// the user returns to.
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
