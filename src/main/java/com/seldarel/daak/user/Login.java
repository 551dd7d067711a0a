/*
 * Signs a user in, either with an email and password typed into the form or through a social
 * provider reached via SocialAuthAdapter. A form login is validated and checked for connectivity,
 * then handed to LogginTask. LogginTask registers for push messages and calls the login API. When
 * STATUS is 200 it stores the returned account fields through SharedData, starts the hotkey and
 * location services and opens Home. A social login goes from ResponseListener to
 * ProfileDataListener, which runs a LogginTask whose background step first calls socialRegister
 * and then logs in with the email and pass fields that socialRegister has just written.
 */
package com.seldarel.daak.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.seldarel.daak.ForgetPassword;
import com.seldarel.daak.Home;
import com.seldarel.daak.R;
import com.seldarel.daak.background.LocationUpdaterService;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.App;
import com.seldarel.daak.common.ConnectionDetector;
import com.seldarel.daak.common.FormValidation;
import com.seldarel.daak.common.GPSTracker;
import com.seldarel.daak.common.ImageParser;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.custom_widgets.DaakProgressDialog;
import com.seldarel.daak.hotkey.HotKeyService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
	EditText etLoginEmail, etLoginPassword;
	/**
	 * LogginTask reads email and pass on a background thread, so they must be filled before
	 * execute: onClickLogin does this for the form path, and socialRegister does it inside the
	 * task for the social path. LogginTask calls the login API only while gcmId is non-null.
	 */
	String email, pass, gcmId;
	Context context;
	/**
	 * Created in onCreate with a ResponseListener. Every social button authorizes through it, and
	 * ProfileDataListener reads the signed-in profile back from it.
	 */
	SocialAuthAdapter adapter;
	CheckBox cbRememberMe;
	DaakProgressDialog progressDialog;
	Button btnLogin;
	String CLASS_TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Built at runtime from the class name, giving the prefix "Login ## " for log lines.
		CLASS_TAG = this.getClass().getSimpleName() + " ## ";
		context = getApplicationContext();

		progressDialog = new DaakProgressDialog(this);
		// Must come after setContentView, because initializer looks up views in the inflated
		// layout.
		initializer();

		// The ResponseListener receives the outcome of each authorize call made from the social
		// buttons.
		adapter = new SocialAuthAdapter(new ResponseListener());

	}

	/*
	 * Initialize UI element
	 */
	private void initializer() {

		String fontPath = "fonts/customfont.ttf";
		// The font is loaded from app assets and applied only to the remember-me checkbox.
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		cbRememberMe = findViewById(R.id.cbRememberMe);
		cbRememberMe.setTypeface(tf);
		etLoginEmail = findViewById(R.id.etLoginEmail);
		etLoginPassword = findViewById(R.id.etLoginPassword);
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Pre-fills the email field with the address AccessUserAccount reads from the device, so a
		// returning user only types the password.
		AccessUserAccount accessUserAccount = new AccessUserAccount(context,
				telephonyManager);
		etLoginEmail.setText(accessUserAccount.getUserEmail());

	}

	/**
	 * Set values for login
	 */
	public void onClickLogin(View view) {

		// Both fields are read fresh on each click, replacing whatever an earlier attempt or
		// socialRegister left in email and pass.
		email = etLoginEmail.getText().toString();
		pass = etLoginPassword.getText().toString();

		FormValidation validator = new FormValidation();
		// Either failed check shows the same generic toast, and no connectivity check or request
		// follows.
		if (!validator.isEmail(email) || !validator.isPassword(pass)) {
			Toast.makeText(context, "Invalid Input", Toast.LENGTH_SHORT).show();
		} else {
			// Check internet connection
			if (!new ConnectionDetector(context).isConnectingToInternet()) {
				Toast.makeText(context, "No internet connection",
						Toast.LENGTH_LONG).show();
			} else {
				// The three nulls are ignored; doInBackground takes its input from the email and
				// pass fields instead.
				new LogginTask().execute(null, null, null);
			}
		}

	}

	public void onClickForgetPass(View view) {
		Log.d("myLog", "onClickForgetPass clicked");
		Intent intent = new Intent(context, ForgetPassword.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	public void onClickFacebook(View view) {
		Log.d("myLog", CLASS_TAG + "onClickFacebook clicked");
		adapter.authorize(this, Provider.FACEBOOK);
		Log.d("myLog", CLASS_TAG + "SocialAuthAdapter.Provider.FACEBOOK");
	}

	public void onClickTwitter(View view) {
		Log.d("myLog", CLASS_TAG + "onClickTwitter clicked");
		// Twitter and Google+ register a callback URL with the adapter before authorizing;
		// Facebook and LinkedIn authorize directly.
		adapter.addCallBack(Provider.TWITTER,
				"http://callback.example/app");
		adapter.authorize(this, Provider.TWITTER);
	}

	public void onClickLinkedin(View view) {
		Log.d("myLog", CLASS_TAG + "onClickLinkedin clicked");
		adapter.authorize(this, Provider.LINKEDIN);
	}

	public void onClickGooglePlus(View view) {
		Log.d("myLog", CLASS_TAG + "onClickGooglePlus clicked");
		adapter.addCallBack(Provider.GOOGLEPLUS,
				"http://callback.example");
		adapter.authorize(this, Provider.GOOGLEPLUS);
	}

	public void onClickNewUser(View view) {
		Intent intent = new Intent(context, Registration.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onBackPressed() {
		// Closes the screen with the mirror image of the slide animations used when opening Forget
		// Password and Registration.
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Get Google play availability
		new App().checkPlayServices(this);
	}

	/**
	 * The isLogedIn and serverMessage fields carry the outcome from doInBackground to
	 * onPostExecute, which AsyncTask runs on the UI thread after the background work ends.
	 * ProfileDataListener subclasses this task to run a social registration first.
	 */
	class LogginTask extends AsyncTask<String, Integer, String> {

		boolean isLogedIn = false;
		String serverMessage = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On success the two background services are started before Home opens, and finish
			// removes Login from the back stack.
			if (isLogedIn == true) {
				startService(new Intent(context, HotKeyService.class));
				startService(new Intent(context, LocationUpdaterService.class));
				startActivity(new Intent(context, Home.class));
				finish();
			} else {
				// An empty message means neither the push step nor the server supplied one. For
				// example, when push registration succeeds but the response fails to parse as
				// JSON, the user sees "Request timeout".
				if(serverMessage.isEmpty()){
					serverMessage = "Request timeout";
				}
				Toast.makeText(context, serverMessage,
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected String doInBackground(String... params) {

			ApiConnection api = new ApiConnection();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			try {
				// On IOException gcmId keeps its earlier value, which is null on a first attempt,
				// and the toast will read "Push registration failed".
				gcmId = gcm.register("YOUR_GCM_SENDER_ID");
			} catch (IOException e1) {
				e1.printStackTrace();
				serverMessage = "Push registration failed";
			}
			if (gcmId != null) {
				try {
					String response = api.login(email, pass, gcmId);
					Log.d("myLog", "Login response:" + response);
					JSONObject obj = new JSONObject(response);

					// The response wraps its fields in a Data object. For example,
					// {"Data":{"STATUS":401,"MESSAGE":"..."}} leaves isLogedIn false and shows
					// that MESSAGE text.
					if (obj.getJSONObject("Data").getInt("STATUS") != 200) {
						
						serverMessage = obj.getJSONObject("Data").getString("MESSAGE");
					} else {

						SharedData sharedData = new SharedData(context);
						// Set before the remaining keys are read, so a JSONException on any later
						// key still lets onPostExecute treat the login as successful.
						isLogedIn = true;
						int loggedUserId = obj.getJSONObject("Data").getInt(
								"user_id");
						// A second API call fetches the picture, which is stored as a Base64
						// string only when the server returns one.
						Bitmap profilePic = api.getProfileImage(loggedUserId);
						if (profilePic != null) {
							String stringImage = new ImageParser()
									.encodeBase64(profilePic);
							sharedData.storeUserImage(stringImage);
						}
						sharedData.storeUserId(loggedUserId);
						sharedData.storeGCMid(gcmId);
						sharedData.storeAPIkey(obj.getJSONObject("Data")
								.getString("api_key"));
						sharedData.storeUserName(obj.getJSONObject("Data")
								.getString("name"));
						sharedData.storeUserPhoneNumber(obj
								.getJSONObject("Data").getString("mobile"));
						sharedData.storeUserEmail(obj.getJSONObject("Data")
								.getString("email"));

						sharedData.storeUserGender(obj.getJSONObject("Data")
								.getString("gender"));

						sharedData.storeUserCity(obj.getJSONObject("Data")
								.getString("city"));

						sharedData.storeUserPostCode(obj.getJSONObject("Data")
								.getString("post_code"));

						sharedData.storeUserBirthYear(obj
								.getJSONObject("Data").getString("birthday"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The return value is unused; onPostExecute decides from the fields instead.
			return null;
		}
	}

	private final class ProfileDataListener implements
			SocialAuthListener<Profile> {
		@Override
		public void onExecute(String provider, Profile profileMap) {
			// Logs each profile field as received from the provider.
			Log.d("myLog", "Validate ID: " + profileMap.getValidatedId());
			Log.d("myLog", "First Name:" + profileMap.getFirstName());
			Log.d("myLog", "Last Name:" + profileMap.getLastName());
			Log.d("myLog", "Email:" + profileMap.getEmail());
			Log.d("myLog", "Gender:" + profileMap.getGender());
			Log.d("myLog", "Profile Image:" + profileMap.getProfileImageURL());

			// Registration and login go over the network, so both run off the UI thread.
			final Profile profile = adapter.getUserProfile();
			// The dialog is shown here with a message, and LogginTask.onPreExecute shows it again
			// when the task starts.
			progressDialog.show("Connecting to Daak..");
			new LogginTask() {
				@Override
				protected String doInBackground(String... params) {
					// Runs first and writes email and pass, which super.doInBackground then logs
					// in with. The addUser result is not checked, so the login that follows
					// decides what the user sees.
					socialRegister(profile, "social");
					return super.doInBackground(params);
				}
			}.execute(null, null, null);
		}

		@Override
		public void onError(SocialAuthError error) {

		}

	}

	/**
	 * Builds a registration form from the social profile and the device location and posts it with
	 * addUser. It runs on the background thread of the LogginTask subclass, and as a side effect
	 * it sets the shared email and pass fields for the login step.
	 */
	private void socialRegister(Profile profile, String account_type) {

		// Get location of the user
		GPSTracker gps = new GPSTracker(context);
		email = profile.getEmail();
		// The provider's own id for the account, so no two social accounts share a password
		pass = profile.getValidatedId();
		// Encode fullname
		String full_name = Uri.encode(profile.getFullName(), "utf-8");
		// Concatenating with an empty string turns each GPS coordinate into text for the form.
		String latitude = gps.getLatitude() + "";
		String longitude = gps.getLongitude() + "";
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("name", full_name));
		postParameters.add(new BasicNameValuePair("email", email));
		postParameters.add(new BasicNameValuePair("password", pass));
		postParameters.add(new BasicNameValuePair("gender", profile.getGender()));
		postParameters.add(new BasicNameValuePair("city",
				profile.getLocation()));
		postParameters.add(new BasicNameValuePair("latitude", latitude));
		postParameters.add(new BasicNameValuePair("longitude", longitude));
		postParameters.add(new BasicNameValuePair("account_type", account_type));
		// Social sign-ups are always posted as verified, unlike Registration, which derives the
		// flag.
		String verified = "true";
		postParameters.add(new BasicNameValuePair("verified", verified));
		// GCM id generation
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// A local variable that shadows the field. The login step that follows calls register
		// again and stores its own id in the field.
		String gcmId = null;
		try {
			gcmId = gcm.register("YOUR_GCM_SENDER_ID");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If registration threw, the parameter is posted with a null value.
		postParameters.add(new BasicNameValuePair("gcm_reg_id", gcmId));

		ApiConnection apiConnection = new ApiConnection();
		apiConnection.addUser(postParameters);
	}

	/**
	 * A completed authorization only triggers an asynchronous profile fetch, and the flow
	 * continues in ProfileDataListener.onExecute.
	 */
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			adapter.getUserProfileAsync(new ProfileDataListener());
			adapter.getUserProfile();
		}

		@Override
		public void onBack() {
			
		}

		@Override
		public void onError(SocialAuthError error) {
			
		}

		@Override
		public void onCancel() {
			
		}

	}
}
