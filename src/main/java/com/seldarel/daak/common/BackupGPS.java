/*
 * Reads the current fix from GPSTracker and saves it through SharedData, so a last known position
 * stays available. If either coordinate is zero, nothing is stored and the earlier saved pair is
 * kept.
 */
package com.seldarel.daak.common;

import static com.seldarel.daak.common.CommonUtilities.TAG;

import android.content.Context;
import android.util.Log;

public class BackupGPS {

	Context context;

	public BackupGPS( Context context ) {
		this.context = context;
	}
	
	/**
	 * Backup gps.
	 */
	public void store() {

		SharedData sharedData = new SharedData( context );
		/* fetching gps from gps tracker */
		GPSTracker gps = new GPSTracker( context );
		double lat = gps.getLatitude();
		double lng = gps.getLongitude();
		
		/* store only non-zero coordinates */
		if (lat != 0 && lng != 0) {

			sharedData.storeLatitude(lat);
			sharedData.storeLongitude(lng);

		} else {
			Log.d( TAG, "backup GPS is zero" );
		}
	}

}
