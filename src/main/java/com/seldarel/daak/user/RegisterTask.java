/*
 * Posts a registration form to the server off the UI thread and reports the result. The caller
 * supplies the parameter list. doInBackground appends a push registration id, calls addUser and
 * reads Data.STATUS and Data.MESSAGE. Unless silentRegistration is set, onPostExecute dismisses
 * the progress dialog, shows the message and, on STATUS 200, returns to Login.
 */
package com.seldarel.daak.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.seldarel.daak.R;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.custom_widgets.DaakProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<String, Integer, String> {
	Activity activity;
	boolean regSuccess = false;
	DaakProgressDialog progressDialog;
	boolean isVerified = false, silentRegistration = false;
	String serverMessage;
	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

	public RegisterTask(Activity activity,
			ArrayList<NameValuePair> postParameters, boolean isVerified, boolean silentRegistration) {
		this.activity = activity;
		// The caller's list is stored rather than copied, so appending gcm_reg_id later changes
		// the caller's list too, and the empty list from the field initializer is discarded.
		this.postParameters = postParameters;
		this.isVerified = isVerified;
		this.silentRegistration = silentRegistration;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new DaakProgressDialog(activity);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// GCM id generation
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
		ApiConnection apiConnection = new ApiConnection();
		try {
			// An IOException here skips addUser entirely, leaving serverMessage null so the toast
			// reads "Registration failed".
			String gcmId = gcm.register("YOUR_GCM_SENDER_ID");
			postParameters.add(new BasicNameValuePair("gcm_reg_id", gcmId));
			String server_response = apiConnection.addUser(postParameters);
			JSONObject obj = new JSONObject(server_response);
			// MESSAGE is read for every status, so a refusal from the server shows the server's
			// own text.
			if (obj.getJSONObject("Data").getInt("STATUS") == 200) {
				this.regSuccess = true;
			}
			this.serverMessage = obj.getJSONObject("Data")
					.getString("MESSAGE");

		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!silentRegistration) {
			progressDialog.dismiss();
			String message = "Registration failed";
			if (this.serverMessage != null) {
				message = this.serverMessage;
			}

			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

			// Only a 200 status leaves this screen: Login is started, the registering activity is
			// finished, and the slide-back animation plays.
			if (this.regSuccess == true) {
				activity.startActivity(new Intent(activity, Login.class));
				activity.finish();
				activity.overridePendingTransition(R.anim.left_slide_in,
						R.anim.right_slide_out);
			}
		}

	}

}
