/*
 * Sends an emergency help request as an AsyncTask and, on success, switches the app into emergency
 * mode. onPreExecute refuses to start while another trigger holds the lock or an emergency is
 * already active. doInBackground posts the last stored location and the api key, then records the
 * request. onPostExecute releases the lock, texts the emergency contacts, posts a notification,
 * starts fast location updates and, unless silentMode is set, opens the tracking map. SharedData
 * holds the lock, the emergency state and the request id that other screens share.
 */
package com.seldarel.daak.background;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.seldarel.daak.Home;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.ContactData;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.DaakNotificaton;
import com.seldarel.daak.common.DaakSMS;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.custom_widgets.DaakProgressDialog;
import com.seldarel.daak.map.EmergecnyTracker;
import com.seldarel.daak.request_history.RequestHistoryData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerEmmergency extends AsyncTask<String, String, String> {

	private DaakProgressDialog progressDialog;
	private boolean newRequestFlag = false;
	private Context context;
	private SharedData sharedData;
	private ApiConnection api;
	/**
	 * silentMode suppresses the progress dialog and the map screen; the failure toast still shows.
	 */
	private boolean silentMode;
	private String CLASS_TAG;
	
	public TriggerEmmergency(Context context,boolean silentMode) {
		this.context = context;
		sharedData = new SharedData(context);
		api = new ApiConnection();
		this.silentMode = silentMode;
		CLASS_TAG = getClass().getSimpleName()+" ## ";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The lock is set here, on the UI thread, and cleared in onPostExecute, so a trigger made
		// while one is in flight is cancelled.
		if(sharedData.getLockEmergencyTrigger()){
			Log.d("myLog",CLASS_TAG+ "Emergency Locked:"+sharedData.getLockEmergencyTrigger());
			Log.d("myLog",CLASS_TAG+"another process is running");
			// Cancelling in onPreExecute stops doInBackground and onPostExecute from running,
			// which is why these branches leave the lock unchanged.
			cancel(true);
		}
		else if(sharedData.getEmergencyState()){
			// When an emergency is already active, a non-silent trigger only reopens the tracking
			// map and sends no second request.
			if(! silentMode)
				startMapMonitoring();
			cancel(true);
		}
		
		else{
			sharedData.storeLockEmergencyTrigger(true);
			if(! silentMode){
				progressDialog = new DaakProgressDialog(context);
				progressDialog.show("Sending Request...");
			}
		}	
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The lock is cleared before anything else, so later failures here cannot leave triggering
		// blocked.
		sharedData.storeLockEmergencyTrigger(false);
		if(progressDialog != null)
			progressDialog.dismiss();

		if (newRequestFlag) {
			Log.d("myLog",CLASS_TAG+"new REquest added");
			// sending sms
			DaakSMS sms = new DaakSMS(context);
			DaakDB db = new DaakDB();

			// SMS or database errors are swallowed, so the notification and the service below
			// still start.
			try {
				ArrayList<ContactData> contactList = db.getEmergencyNumbers();
				sms.sendBulkSMS(contactList);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// creating notification
			String message = "Tap on safe to disable tracking";
			String title = "Emergency Mode Activated";
			
			DaakNotificaton notification = new DaakNotificaton(context);
			notification.show(title, message, true, Home.class,DaakNotificaton.EMERGENCY_STATE,null);

			// triggering service
			Log.d("myLog",CLASS_TAG+"triggering service");
			Intent serviceIntent = new Intent(context,LocationUpdaterService.class);
			// LocationUpdaterService reads 100 as milliseconds, which requests much faster updates
			// than its default during an emergency.
			serviceIntent.putExtra("interval", 100);
			context.startService(serviceIntent);
			
			// starting map monitoring page
			if(! silentMode)
				startMapMonitoring();
		}
		else
			Toast.makeText(context, "Emergency Request failed!", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			
			// adding location Lat Lng
			String lat = sharedData.getLatitude()+"";
			String lng = sharedData.getLongitude()+"";
			
			postParameters.add(new BasicNameValuePair("latitude",lat));
			postParameters.add(new BasicNameValuePair("longitude",lng));
			
			// adding api key
			postParameters.add(new BasicNameValuePair("api_key",sharedData.getAPIkey()));
			
			JSONObject json = new JSONObject(api.addRequest(sharedData.getUserId(), postParameters));

			// Only a STATUS of 200 sets newRequestFlag. Any other status, or a JSONException,
			// leaves it false, and onPostExecute then reports the request as failed.
			if (json.getJSONObject("Data").getInt("STATUS") == 200) {
				sharedData.storeEmergencyState(true);
				newRequestFlag = true;
				int requestId = json.getJSONObject("Data").getInt("request_id");
				sharedData.storeEmergencyRequestId(requestId);
				
				Log.d("myLog",CLASS_TAG+json.getJSONObject("Data").toString());
				long time = json.getJSONObject("Data").getLong("TIME");
				String address = json.getJSONObject("Data").getString("ADDRESS");
				
				// The request is also saved to the local history with the server's time and
				// address and the coordinates that were sent.
				RequestHistoryData requestHistoryData = new RequestHistoryData(0,sharedData.getUserId(),requestId,3,1,"",sharedData.getUserName(),time,address,lat,lng);
				DaakDB db = new DaakDB();
				db.addToRequestHistory(requestHistoryData);
				
			} else {
				Log.d("myLog",CLASS_TAG+"request failed ! User ID: "+sharedData.getUserId());
				Log.d("myLog",CLASS_TAG+"response: "+json.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startMapMonitoring() {
		Intent intent = new Intent(context,EmergecnyTracker.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	
}
