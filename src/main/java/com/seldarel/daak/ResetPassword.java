/*
 * Lets a user set a new password using the api_key passed in by the previous screen and a
 * validation PIN they type. onCreate copies the extras into fields. onClickSaveAndContinue
 * validates the form, sends the change through ApiConnection, shows the server's message and moves
 * on to Login. onBackPressed leaves with the reverse slide animation.
 */
package com.seldarel.daak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.ConnectionDetector;
import com.seldarel.daak.common.FormValidation;
import com.seldarel.daak.user.Login;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends Activity {

	Context context;
	String email,api_key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		
		// Both extras are read without a null check, so the launching Intent must carry a bundle;
		// api_key is later sent with the update.
		email = getIntent().getExtras().getString("email");
		api_key = getIntent().getExtras().getString("api_key");
		
		context = getApplicationContext();
	}
	
	/**
	 * Checks run in this order: connectivity, password format, then a match with the confirmation.
	 * The first failure shows a toast and nothing is sent; the PIN is passed on exactly as typed.
	 */
	public void onClickSaveAndContinue(View v){
		EditText etResetPassword = findViewById(R.id.etResetPassword);
		EditText etResetConfirmPass = findViewById(R.id.etResetConfirmPass);
		EditText etResetPin = findViewById(R.id.etResetPin);
		
		String password = etResetPassword.getText().toString();
		String confirmPass = etResetConfirmPass.getText().toString();
		String pin = etResetPin.getText().toString();
		
		if(! new ConnectionDetector(context).isConnectingToInternet()){
			Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
		}
		else if(! new FormValidation().isPassword(password)){
			Toast.makeText(context, "Password is invalid", Toast.LENGTH_SHORT).show();
		}
		else{
			if(! password.equals(confirmPass))
				Toast.makeText(context, "Passwords are not same", Toast.LENGTH_SHORT).show();
			else if(! new ConnectionDetector(context).isConnectingToInternet())
				Toast.makeText(context, "Internet is not available", Toast.LENGTH_SHORT).show();
			else{
				ArrayList<NameValuePair> putParameters = new ArrayList<NameValuePair>();
				putParameters.add(new BasicNameValuePair("password",password));
				putParameters.add(new BasicNameValuePair("api_key",api_key));
				putParameters.add(new BasicNameValuePair("validation_pin",pin));
				
				String response = new ApiConnection().updatePassword(putParameters);
				String message = null;
				
				// If the response is not JSON or has no Data.MESSAGE, message stays null and no
				// toast is shown.
				try {
					message =  new JSONObject(response).getJSONObject("Data").getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(message != null && !message.equals(""))
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				
				// Login opens whatever the server answered, including when the response could not
				// be parsed.
				Intent intent = new Intent(ResetPassword.this,Login.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				finish();
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.left_slide_in,
				R.anim.right_slide_out);
	}
}
