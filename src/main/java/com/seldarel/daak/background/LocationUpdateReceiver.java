/*
 * Receives fused-location broadcasts registered by LocationUpdaterService and saves the
 * coordinates into SharedData, where the emergency trigger later reads them. It then posts them to
 * the server for the stored user on a background AsyncTask.
 */
package com.seldarel.daak.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.GPSTracker;
import com.seldarel.daak.common.SharedData;

public class LocationUpdateReceiver extends BroadcastReceiver {

	String CLASS_TAG;
	/**
	 * lat, lng and userId are fields so the anonymous AsyncTask can read them after onReceive
	 * returns.
	 */
	double lat,lng;
	int userId;

	@Override
	public void onReceive(final Context context, Intent intent) {
		CLASS_TAG = getClass().getSimpleName() + " ## ";
		SharedData sharedData = new SharedData(context);

		// Gettting Location
		Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");

		//check if recieved null on 0.0 location
		if(location != null){
			lat = location.getLatitude();
			lng = location.getLongitude();
			
			// A fix with a coordinate of exactly 0.0 is not stored or sent.
			if(lat != 0 && lng != 0){
				// Storing location data
				sharedData.storeLatitude(lat);
				sharedData.storeLongitude(lng);	

				// Sending Location to server
				userId = sharedData.getUserId();	

				// The coordinates are already stored above even when sending is skipped here.
				if(userId == 0)  //user not logged in
					Log.d("myLog", CLASS_TAG+" Error on sending location updates as user id is 0");
				else{
					new AsyncTask<String, String, String>() {
						@Override
						protected String doInBackground(String... params) {
							ApiConnection api = new ApiConnection();
							// The network call runs off the main thread, and its result is
							// ignored.
							api.updateMyLocation(userId,String.valueOf(lat),String.valueOf(lng));
							return null;
						}
					}.execute(null,null,null);
				}
			}
			else{
				GPSTracker gps = new GPSTracker(context);
				lat = gps.getLatitude();
				lng = gps.getLongitude();
			}
		}
		else
			Log.d("myLog",CLASS_TAG+"RECIEVED NULL/0.0 LOCATION");
	}
}
