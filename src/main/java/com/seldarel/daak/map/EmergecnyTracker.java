/*
 * Tracks an emergency request. onCreate reads the stored request id and own coordinates from
 * SharedData, draws the own position in red and schedules MapUpdater every 5 s. Each run fetches
 * the ids of users who accepted the request and their locations off the main thread. It then
 * redraws the own position, adds a green pin per responder and shows their count. onDestroy
 * cancels the timer.
 */
package com.seldarel.daak.map;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.seldarel.daak.R;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.GpsLatLng;
import com.seldarel.daak.common.SharedData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EmergecnyTracker extends Activity {

	int requestId;
	SharedData sharedData;
	DaakMap daakMap;
	Context context;
	Timer updateTimer;
	String CLASS_TAG;
	boolean isTimerRunning;
	ApiConnection api;
	static final String savedLat = "savedLat";
	static final String savedLng = "savedLng";
	ArrayList<Integer> requestAcceptedIds;
	TextView tvAcceptedUser;

	private double latitude;
	private double longitude;

	int numberOfAcceptedIds = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergecny_tracker);
		context = getApplicationContext();
		CLASS_TAG = this.getClass().getSimpleName() + " ## ";
		sharedData = new SharedData(context);
		api = new ApiConnection();
		// getting stored lat,lng value from last request
		requestId = sharedData.getEmergencyRequestId();
		latitude = sharedData.getLatitude();
		longitude = sharedData.getLongitude();
		daakMap = new DaakMap(EmergecnyTracker.this, false);
		daakMap.loadMap(R.id.emergecnyTrackerMap);
		daakMap.setupLatLng(latitude, longitude);
		tvAcceptedUser = findViewById(R.id.tv_emergency_acceptedUserCount);

		if (!isTimerRunning) {
			TimerTask track = new MapUpdater(requestId);
			// New Timer
			updateTimer = new Timer();
			// Schedule the Timer for every 5 seconds
			updateTimer.scheduleAtFixedRate(track, 200, 5000);
		}

	}

	class MapUpdater extends TimerTask {

		/**
		 * Kept between runs and replaced only when some ids came back, so a run with none redraws
		 * the previous responders.
		 */
		ArrayList<GpsLatLng> latLng;

		String CLASS_TAG;
		int requestId;

		public MapUpdater(int requestId) {
			this.requestId = requestId;
			CLASS_TAG = this.getClass().getSimpleName() + " ## ";
		}

		@Override
		public void run() {

			new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {

					// doInBackground runs on a worker thread, so the api calls stay off the main
					// thread; results reach onPostExecute through the fields.
					requestAcceptedIds = api
							.getRequestAcceptedIds(requestId);

					if (requestAcceptedIds.size() > 0) {
						latLng = api.getLocation(requestAcceptedIds,
								requestId);

					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					double myLat = sharedData.getLatitude();
					double myLng = sharedData.getLongitude();
					isTimerRunning = true;
					// setupLatLng clears the map first, so each tick rebuilds every pin from
					// scratch instead of stacking duplicates.
					daakMap.setupLatLng(myLat, myLng);
					if (latLng != null && !latLng.isEmpty()) {
						int totalAcceptedUser = latLng.size();
						for (int i = 0; i < totalAcceptedUser; i++) {
							double markerLat = latLng.get(i).getLatitude();
							double markerLng = latLng.get(i).getLongitude();
							daakMap.addMarker(new LatLng(markerLat, markerLng),
									daakMap.greenMarker);
							// The distance is in metres and is only logged.
							Log.d("myLog", CLASS_TAG + " distance:"
									+ daakMap.distanceBetweenLocations(myLat,
											myLng, markerLat, markerLng));
						}

						if (totalAcceptedUser > 0) {
							tvAcceptedUser.setVisibility(View.VISIBLE);
							tvAcceptedUser.setText(totalAcceptedUser
									+ " User accepted your request!");
						}
						super.onPostExecute(result);
					}

				}

			}.execute(null, null, null);
		}
	}

	@Override
	public void onDestroy() {
		stopUpdates();
		super.onDestroy();
	}

	private void stopUpdates() {

		// cancel stops future runs, purge drops the cancelled task, and the null check makes a
		// second call do nothing.
		if (updateTimer != null) {
			isTimerRunning = false;
			try {
				updateTimer.cancel();
				updateTimer.purge();
				updateTimer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("myLog", CLASS_TAG + "STOP UPDATES");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

}
