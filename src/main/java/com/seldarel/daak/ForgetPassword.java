/*
 * Lets a user ask for a password reset by email and, on success, opens ResetPassword with that
 * email and the API key from the server reply. onClickSubmit checks the connection and the email
 * format, then starts ForgetTask. The task shows the shared spinner and calls the API off the main
 * thread. It parses STATUS, MESSAGE and API_KEY into its own fields, and onPostExecute then shows
 * an error toast or moves on. The email sits in an activity field, so the task uses the value
 * captured when submit was pressed.
 */
package com.seldarel.daak;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.ConnectionDetector;
import com.seldarel.daak.common.FormValidation;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity {
    
	String email;
	Context context;
	ProgressDialog progress;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        
        context = getApplicationContext();
        initalizeProgressBar();
	}
	
	/**
	 * Built once in onCreate and not cancelable, so the user cannot dismiss it while the request
	 * runs; ForgetTask shows it in onPreExecute and dismisses it in onPostExecute.
	 */
	private void initalizeProgressBar() {
		progress = new ProgressDialog(this);
	    progress.setMessage("Loading....");
	    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progress.setIndeterminate(true);
	    progress.setCancelable(false);
	    progress.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	

	public void onClickSubmit(View view){
		
		EditText etEmail = findViewById(R.id.etForgetEmail);
		email = etEmail.getText().toString();
		
		if ( !new ConnectionDetector(context).isConnectingToInternet() )
		{
			Toast.makeText(context, "No internet connection",Toast.LENGTH_LONG).show();
		}
		else if (!new FormValidation().isEmail(this.email))
		{
			Toast.makeText(context, "Email is invalid", Toast.LENGTH_SHORT).show();
		}
		else if (!new ConnectionDetector(context).isConnectingToInternet() )
		{
			Toast.makeText(context, "Internet is not available", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The arguments are not read; the task takes the email from the activity field.
			new ForgetTask().execute(null, null, null);
		}
	}
	

	class ForgetTask extends AsyncTask<String, Integer,String>
	{
		JSONObject json;
		int status = 0;
		String message = null;
		String api_key = null;
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			
			result = new ApiConnection().requestForgetPassword(email); 
			// The three reads run in order, so a reply without API_KEY still leaves status and
			// message set while api_key stays null; a JSONException at any earlier point leaves
			// the remaining fields at their defaults of 0 and null.
			try {
                json = new JSONObject(result);
                status = json.getJSONObject("Data").getInt("STATUS");
                message = json.getJSONObject("Data").getString("MESSAGE");
                api_key = json.getJSONObject("Data").getString("API_KEY");
            } 
			catch (JSONException e){
              e.printStackTrace();
            }
			return null;
		}
		
		@Override
        protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			progress.dismiss();
			
            // Example: a reply with STATUS 200 but an empty MESSAGE still shows "Request Error";
            // only a non-empty message together with status 200 reaches the reset screen.
            if(message==null || message.isEmpty() || status!=200)
             {
            	Toast.makeText(context, "Request Error", Toast.LENGTH_SHORT).show();
             }   
            else 
            {
            	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            	// A null key shows a second toast but does not stop the hand-off, so ResetPassword
            	// then receives a null "api_key" extra.
            	if(api_key==null)
            	{
            		Toast.makeText(context, "System Error", Toast.LENGTH_SHORT).show();	
            	}
            	Intent intent = new Intent(context, ResetPassword.class);
        		intent.putExtra("email",email);
        		intent.putExtra("api_key",api_key);
        		startActivity(intent);
        		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        		finish();	
             }
			
		}
		
		@Override
        protected void onPreExecute() 
		{
            super.onPreExecute();
            progress.show();
		}
		
	}

}
