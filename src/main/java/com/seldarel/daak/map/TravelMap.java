/*
 * Follows the user's own position while travelling. It starts LocationUpdaterService with an
 * interval extra of 100, then every 3 s redraws the own marker from the coordinates stored in
 * SharedData. On destroy it stops the timer and starts the service again without that extra.
 */
package com.seldarel.daak.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.seldarel.daak.R;
import com.seldarel.daak.background.LocationUpdaterService;
import com.seldarel.daak.common.SharedData;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class TravelMap extends Activity {
	
	String CLASS_TAG;
	Context context;

	Timer updateTimer;
	boolean isTimerRunning;

	DaakMap daakMap;
	SharedData sharedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_map);
		CLASS_TAG = this.getClass().getSimpleName() + " ## ";
		context = getApplicationContext();
		sharedData = new SharedData(context);
		Intent serviceIntent = new Intent(context,
				LocationUpdaterService.class);
		serviceIntent.putExtra("interval", 100);
		startService(serviceIntent);
		daakMap = new DaakMap(TravelMap.this, false);
		daakMap.loadMap(R.id.travelMap);
		daakMap.setupLatLng(sharedData.getLatitude(),
				sharedData.getLongitude());

		if (!isTimerRunning) {
			TimerTask track = new LocationUpdater();
			// New Timer
			updateTimer = new Timer();
			// Schedule the Timer for every 3 seconds
			updateTimer.scheduleAtFixedRate(track, 20, 3000);
		}
	}

	class LocationUpdater extends TimerTask {

		@Override
		public void run() {
			// doInBackground does no work. onPostExecute runs on the main thread, which lets each
			// timer tick touch the map.
			new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... params) {

					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					isTimerRunning = true;
					daakMap.setupLatLng(sharedData.getLatitude(), sharedData
							.getLongitude());
					super.onPostExecute(result);
				}

			}.execute(null, null, null);
		}
	}

	@Override
	public void onDestroy() {
		stopUpdates();
		super.onDestroy();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		// This second start sends the service an intent without the interval extra.
		startService(new Intent(context, LocationUpdaterService.class));

	}

	private void stopUpdates() {

		// cancel ends the schedule, purge removes the cancelled task, and clearing the field keeps
		// a repeat call from acting again.
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer.purge();
			updateTimer = null;
			isTimerRunning = false;
			Log.d("myLog", CLASS_TAG + "STOP UPDATES");
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
