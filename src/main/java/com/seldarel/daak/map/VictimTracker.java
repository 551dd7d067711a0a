/*
 * Shows a map that follows another user's position for one help request, while this device's own
 * position is shown too. onCreate starts LocationUpdaterService with an interval extra. It reads
 * the victim's coordinates and ids from the launching intent's string extras and takes the
 * device's own position from the saved bundle or from SharedData. It then places both on the map
 * and schedules VictimLocationUpdater. Each timer tick fetches the victim's location off the UI
 * thread and redraws the markers; a non-200 status ends the screen instead. onDestroy cancels the
 * timer and starts the service again without the interval extra.
 */
package com.seldarel.daak.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.seldarel.daak.R;
import com.seldarel.daak.background.LocationUpdaterService;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.GpsLatLng;
import com.seldarel.daak.common.SharedData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VictimTracker extends Activity{
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate when the activity is
	 * recreated.
	 */
	static final String savedLat = "savedLat";
	static final String savedLng = "savedLng";
	static final String savedVictimLat = "savedVictimLat";
	static final String savedVictimLng = "savedVictimLng";

	Context context;
	SharedData sharedData;
	DaakMap daakMap;
	
	private double latitude, longitude;
	double victimLat, victimLng;
	int victimId;
	int requestId;
	String CLASS_TAG;
	/**
	 * Set true by the background fetch and false by stopUpdates.
	 */
	boolean isTimerRunning;
	Timer updateTimer;
	Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.victim_tracker);
		context = getApplicationContext();
		CLASS_TAG =  this.getClass().getSimpleName() + " ## ";
		sharedData = new SharedData(context);

		//START LOCATION UPDATER SERVICE
		Intent startServiceIntent = new Intent(context, LocationUpdaterService.class);
		// The service is started here with an interval extra, and in onDestroy with none.
		startServiceIntent.putExtra("interval", 100);
		startService(startServiceIntent);
		
		extras = getIntent().getExtras();
		// All four extras are read as strings and parsed, so a missing or non-numeric extra throws
		// here; ReceivedRequest sends them all as strings.
		victimLat = Double.parseDouble(extras.getString("LATITUDE"));
		victimLng = Double.parseDouble(extras.getString("LONGITUDE"));
		victimId = Integer.parseInt(extras.getString("USER_ID"));
		requestId = Integer.parseInt(extras.getString("REQUEST_ID"));
		
		
		// A restored bundle overrides the intent's victim coordinates, so the last polled victim
		// position, not the one from the intent, survives recreation.
		if(savedInstanceState!=null){
			latitude = savedInstanceState.getDouble(savedLat);
			longitude = savedInstanceState.getDouble(savedLng);
			victimLat = savedInstanceState.getDouble(savedVictimLat);
			victimLng = savedInstanceState.getDouble(savedVictimLng);
		}
		else{
			latitude = sharedData.getLatitude();
			longitude = sharedData.getLongitude();
		}
		
		// A coordinate of exactly 0.0 counts as no fix. In that case no map is loaded and no timer
		// is started.
		if((latitude==0) || (longitude==0)){
			Toast.makeText(context, "LOCATION ERROR! ", Toast.LENGTH_LONG).show();
		}
		else{
			daakMap = new DaakMap(this, true);
			daakMap.loadMap(R.id.victimTrackerMap);
			daakMap.setupLatLng(latitude, longitude);
			//VICTIM MARKER
			daakMap.addVictimMarker(victimLat, victimLng);
			
			if(!isTimerRunning)
			{
				TimerTask victimLocation = new VictimLocationUpdater(victimId, requestId);
				updateTimer = new Timer();
				// First poll after 2000 ms, then one every 5000 ms at a fixed rate.
				updateTimer.scheduleAtFixedRate(victimLocation, 2000, 5000);
			}
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) { 
		Log.d("myLog", "onSaveInstanceState called");
		savedInstanceState.putDouble(savedLat, latitude);
		savedInstanceState.putDouble(savedLng, longitude);
		savedInstanceState.putDouble(savedVictimLat, victimLat);
		savedInstanceState.putDouble(savedVictimLng, victimLng);
	super.onSaveInstanceState(savedInstanceState); }
	
	
	@Override
	public void onDestroy(){
		// The timer is stopped before teardown so that no further ticks start fetches for a
		// destroyed activity.
		stopUpdates();
		super.onDestroy();
		Intent intent = new Intent(context, LocationUpdaterService.class);
		startService(intent);
	}
	
	//CANCEL THE AUTOMATIC VICTIM LOCATION UPDATES
	private void stopUpdates()
	{
		// The timer is cancelled once, whether or not a poll has started yet.
		if(updateTimer != null)
		{
			isTimerRunning = false;
			try
			{
				// cancel stops future ticks, purge drops the cancelled tasks from the queue, and
				// nulling the field makes a second call do nothing.
				updateTimer.cancel();
				updateTimer.purge();
				updateTimer = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			Log.d("myLog", CLASS_TAG+"STOP UPDATES");
		}
	}
	
	
	
	//TIME TASK: FOR UPDATING VICTIM LOCATION AUTOMATICALLY
	class VictimLocationUpdater extends TimerTask{

		/**
		 * Copies of the ids given at construction; latLng is written by doInBackground and read by
		 * onPostExecute.
		 */
		int victimId;
		int requestId;
		ApiConnection api;
		String CLASS_TAG;
		ArrayList<GpsLatLng> latLng;

	
		public VictimLocationUpdater(int victimId, int requestId) {
			this.victimId = victimId;
			this.requestId = requestId;
			CLASS_TAG =  this.getClass().getSimpleName() + " ## ";
			api  = new ApiConnection();
		}
		
		@Override
		public void run() {
			
			// run executes on the Timer thread, so the network call goes into an AsyncTask whose
			// onPostExecute can touch the map and views.
			new AsyncTask<String, String, String>(){
				@Override
				protected String doInBackground(String... params) {
					isTimerRunning = true;
					//TIMER LOOP
					ArrayList<Integer> victimIds = new ArrayList<Integer>();
					victimIds.add(victimId);
					
					latLng =  api.getLocation(victimIds, requestId);
					
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					// On any non-200 status the server message is shown, tracking stops and the
					// activity closes; only a message containing "Request is closed" also marks
					// the request solved in the local database.
					if(api.getStatus()!=200){
						Toast.makeText(context, api.getMessage(), Toast.LENGTH_SHORT).show();
						if(api.getMessage().contains("Request is closed")){
							DaakDB db = new DaakDB();
							db.updateRequestToSolved(requestId);
						}
						stopUpdates();
						finish();
					}
					else{
						// The device's own position is redrawn from SharedData on every successful
						// tick.
						daakMap.setupLatLng(sharedData.getLatitude(),sharedData.getLongitude() );
						// An empty result keeps the previous victim marker and coordinates.
						if(latLng.size()>0){
							// Storing the new coordinates lets onSaveInstanceState keep the latest
							// victim position.
							victimLat = latLng.get(0).latitude;
							victimLng = latLng.get(0).longitude;
							daakMap.addVictimMarker(latLng.get(0).latitude, latLng.get(0).longitude);
						}
						else{
							Log.d("myLog", CLASS_TAG+"victim LAT LNG not found");
						}
					super.onPostExecute(result);
					}
				}
			}.execute(null, null, null);		
		}
	}	
}
