package com.seldarel.daak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.DaakNotificaton;
import com.seldarel.daak.common.ImageParser;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.map.VictimTracker;
import com.seldarel.daak.request_history.RequestHistoryData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an incoming help request from another user over the lock screen and lets the responder
 * accept, decline or snooze it. onCreate reads the victim's details from string extras and fetches
 * the victim's profile picture. Unless the request was reopened from a snoozed notification, it
 * also plays an alert sound and vibrates. Whichever way the screen closes, onDestroy stops the
 * sound and writes the request into the local history. isReceived, which only acceptRequest sets,
 * decides the recorded type.
 */
public class IncomingHelpRequest extends Activity implements View.OnClickListener {

	String CLASS_TAG;
	
	Context context;
	MediaPlayer mediaPlayer;
	LinearLayout acceptIncomingRequest,declineIncomingRequest, holdIncomingRequest;
	ImageView incomingProfilePic;

	Bundle extras;
	String victimName, victimAddress, stringImage = "";
	long requestTime;
	double victimLat, victimLng;
	int requestId, victimId, userId;
	boolean isReceived = false;

	SharedData sharedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CLASS_TAG = this.getClass().getSimpleName() + " ## ";

		// These flags wake the screen, keep it on and show the activity above the keyguard, so the
		// request is visible on a locked device.
		getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD  
				| LayoutParams.FLAG_SHOW_WHEN_LOCKED  
				| LayoutParams.FLAG_TURN_SCREEN_ON
				| LayoutParams.FLAG_KEEP_SCREEN_ON);  

		setContentView(R.layout.incoming_help_request);

		// local data
		context = getApplicationContext();
		extras = getIntent().getExtras();

		// stored data
		sharedData = new SharedData(context);
		userId = sharedData.getUserId();

		// fetch data from bundle
		victimName = extras.getString("USER_NAME");
		// Numeric extras arrive as strings and are parsed here; a missing or non-numeric value
		// makes the parse throw from onCreate.
		victimId = Integer.parseInt(extras.getString("USER_ID"));
		requestId = Integer.parseInt(extras.getString("REQUEST_ID"));
		victimAddress = extras.getString("ADDRESS");
		victimLat = Double.parseDouble(extras.getString("LATITUDE"));
		victimLng = Double.parseDouble(extras.getString("LONGITUDE"));
		requestTime = Long.parseLong(extras.getString("TIME"));

		initializeView();

		boolean snoozedNotification = false;
		try {
			// Bundle.getBoolean returns false for a missing key, so a normal request takes the
			// sound branch.
			snoozedNotification = extras.getBoolean("snoozed_request");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A snoozed request is reopened silently, and its pending help-request notification is
		// removed.
		if(snoozedNotification)
			new DaakNotificaton(context).remove(DaakNotificaton.HELP_REQUEST);
		else {

			mediaPlayer = MediaPlayer.create(this, R.raw.emergency_bip);
			mediaPlayer.start();

			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			if(mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			
			// History is written here, so accept, decline, hold and back all record the request;
			// an IllegalStateException from stop or release skips this write because all three
			// calls share one try.
			storeRequestData();
			
		} catch(IllegalStateException e){
			e.printStackTrace();
		}	
	}

	private void initializeView() {

		TextView tvName = findViewById(R.id.incoming_victim_name);
		TextView tvAddress = findViewById(R.id.incoming_address);

		acceptIncomingRequest = findViewById(R.id.acceptIncomingRequest);
		declineIncomingRequest = findViewById(R.id.declineIncomingRequest);
		holdIncomingRequest = findViewById(R.id.holdIncomingRequest);

		incomingProfilePic = findViewById(R.id.incomingProfileImage);

		acceptIncomingRequest.setOnClickListener(this);
		declineIncomingRequest.setOnClickListener(this);
		holdIncomingRequest.setOnClickListener(this);

		tvName.setText(Uri.decode(victimName));
		tvAddress.setText(victimAddress);

		ApiConnection api = new ApiConnection();

		Bitmap profilePic = api.getProfileImage(victimId);
		// When no picture comes back, stringImage keeps its initial empty string, and the history
		// row stores that.
		if(profilePic!=null){
			incomingProfilePic.setImageBitmap(profilePic);

			//store profile picture
			stringImage = new ImageParser().encodeBase64(profilePic);
		}
	}

	private void storeRequestData(){

		Log.d("myLog", CLASS_TAG+"History Stored");

		// Type 1 is written unless acceptRequest set isReceived, which gives type 2; every stored
		// row is flagged active.
		int requestType = 1;
		int is_active = 1; // right now request is active
		
		if(isReceived) requestType=2;

		// Coordinates are stored as text through string concatenation, so 23.78 becomes "23.78".
		RequestHistoryData requestData = new RequestHistoryData(0,
				victimId, requestId, requestType, is_active,
				stringImage, victimName, requestTime, victimAddress,
				victimLat+"", victimLng+"");

		DaakDB db = new DaakDB();
		db.addToRequestHistory(requestData);
	}

	public void acceptRequest(){

		Log.d("myLog", CLASS_TAG+"User Accepted Request");
		// Set before the network call, so the history written in onDestroy records the acceptance.
		isReceived = true;

		ApiConnection api = new ApiConnection();
		String result = api.addResponse(userId, requestId);

		try {
			JSONObject json = new JSONObject(result);
			String message = json.getJSONObject("Data").getString("MESSAGE");
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			
			Log.d("myLog", CLASS_TAG+"Its time to show map");
			Intent intent = new Intent(context, VictimTracker.class);
			// The original extras go to VictimTracker unchanged, so it receives the same victim
			// fields; if the reply is not valid JSON, the toast and navigation are skipped and
			// this screen stays open.
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		} 
		catch (JSONException e)    {
			e.printStackTrace();
		}
	}

	public void declineRequest(){

		finish();
	}

	@Override
	public void onBackPressed(){

		finish();
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.acceptIncomingRequest:

			acceptRequest();
			break;

		case R.id.declineIncomingRequest:

			declineRequest();
			break;

		case R.id.holdIncomingRequest:
			
			// store this time
			sharedData.storeSnoozeTime(System.currentTimeMillis());

			declineRequest();
			break;
		}
	}
}
