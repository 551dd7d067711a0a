/*
 * Collects name, email, mobile and password for a new account, pre-filling the fields from the
 * device owner's data via AccessUserAccount. On submit it checks connectivity and Play Services,
 * then validates the fields in a fixed order and shows only the first failure. It then adds GPS
 * coordinates and a verified flag and hands the parameter list to RegisterTask, which makes the
 * network call and returns to Login on success.
 */
package com.seldarel.daak.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldarel.daak.R;
import com.seldarel.daak.common.App;
import com.seldarel.daak.common.ConnectionDetector;
import com.seldarel.daak.common.FormValidation;
import com.seldarel.daak.common.GPSTracker;
import com.seldarel.daak.custom_widgets.DaakProgressDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Registration extends Activity {
	EditText etRegisterName, etRegisterEmail, etRegisterPass,
			etRegisterConfirmPass, etRegisterMobile;
	/**
	 * userName, userEmail and userNumber hold the device-derived values; userEmail is kept after
	 * pre-filling because submitRegistration compares the typed email with it.
	 */
	String regName, regEmail, regPassword, regNumber, userName, userEmail,
			userNumber, latitude, longitude;
	Context context;
	DaakProgressDialog progressDialog;
	/**
	 * Evaluated at construction, giving "Registration ## " as the log prefix.
	 */
	String CLASS_TAG = this.getClass().getSimpleName() + " ## ";
	boolean isVerified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		context = getApplicationContext();
		// Must run before setUserEditTextField, which writes into the views this looks up.
		initializer();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		AccessUserAccount accessUserAccount = new AccessUserAccount(context,
				telephonyManager);
		
		// Any of these may be null, in which case setUserEditTextField leaves the matching field
		// empty.
		userName = accessUserAccount.getOwnerName();
		userEmail = accessUserAccount.getUserEmail();
		userNumber = accessUserAccount.getUserNumber();
		setUserEditTextField();
		
	}

	/*
	 * Set the fields of edittext by fetch from phone
	 */
	private void setUserEditTextField() {
		if(userName!=null){
			etRegisterName.setText(userName);
		}
		if(userEmail!=null){
			etRegisterEmail.setText(userEmail);
		}
		if(userNumber!=null){
			etRegisterMobile.setText(userNumber);
		}
	}

	/**
	 * Initialize UI element
	 */
	private void initializer() {
		etRegisterName = findViewById(R.id.etRegisterName);
		etRegisterEmail = findViewById(R.id.etRegisterEmail);
		etRegisterMobile = findViewById(R.id.etRegisterMobile);
		etRegisterPass = findViewById(R.id.etRegisterPass);
		etRegisterConfirmPass = findViewById(R.id.etRegisterConfirmPass);
	}

	/*
	 * Click listener of submit button
	 */
	public void submitRegistration(View v) {
		regName = etRegisterName.getText().toString();
		regEmail = etRegisterEmail.getText().toString();
		regNumber = etRegisterMobile.getText().toString();
		regPassword = etRegisterPass.getText().toString();
		String confirmPassword = etRegisterConfirmPass.getText().toString();

		// Check internet connection
		if (!new ConnectionDetector(context).isConnectingToInternet()) {
			Toast.makeText(this, "Check your internet connection",
					Toast.LENGTH_LONG).show();
		} else {
			// When Play Services is unavailable this screen only logs; it shows no toast of its
			// own.
			if (!new App().checkPlayServices(this)) {
				// INFO: Play service is needed
				Log.d("myLog", CLASS_TAG + "Play service is not available");
			} else {
				FormValidation validator = new FormValidation();
				// The first failing check wins. For example, a bad name together with a bad email
				// shows only "Name is invalid".
				if (!validator.isName(regName)) {
					Toast.makeText(context, "Name is invalid",
							Toast.LENGTH_SHORT).show();
				} else if (!validator.isEmail(regEmail)) {
					Toast.makeText(context, "Email is invalid",
							Toast.LENGTH_SHORT).show();
				} else if (!validator.isPassword(regPassword)) {
					Toast.makeText(context, "Password is invalid",
							Toast.LENGTH_SHORT).show();
				} else if (!regPassword.equals(confirmPassword)) {
					Toast.makeText(context, "Password are not same",
							Toast.LENGTH_SHORT).show();
				} else if (!regNumber.isEmpty() && regNumber != null
						&& !validator.isMobile(regNumber)) {
					Toast.makeText(context, "Mobile is invalid",
							Toast.LENGTH_SHORT).show();
				} else {
					// Get location of the user
					GPSTracker gps = new GPSTracker(context);

					latitude = gps.getLatitude() + "";
					longitude = gps.getLongitude() + "";

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("name", regName));
					postParameters.add(new BasicNameValuePair("email", regEmail));
					postParameters.add(new BasicNameValuePair("password",
							regPassword));
					postParameters
							.add(new BasicNameValuePair("mobile", regNumber));
					postParameters.add(new BasicNameValuePair("latitude",
							latitude));
					postParameters.add(new BasicNameValuePair("longitude",
							longitude));
					// Verified only when the typed email equals the device-derived one exactly.
					// For example, a difference in letter case, or a null device email, gives
					// false.
					isVerified = regEmail.equals(userEmail);
					String verified = isVerified + "";
					postParameters.add(new BasicNameValuePair("verified",
							verified));
					// Passing false for silentRegistration makes the task dismiss the dialog, show
					// the server message and navigate to Login on success.
					RegisterTask register = new RegisterTask(this,
							postParameters, isVerified, false);
					register.execute(null, null, null);

				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Play Services is checked again each time the screen resumes, as well as at submit.
		new App().checkPlayServices(this);
	}

}
