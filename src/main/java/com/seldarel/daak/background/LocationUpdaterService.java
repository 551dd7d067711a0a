/*
 * Starts periodic high-accuracy location updates that are delivered as broadcasts to
 * LocationUpdateReceiver. Each intent sets the update interval, and then the service builds and
 * connects a GoogleApiClient. Once connected, onConnected builds the LocationRequest from that
 * interval and registers a PendingIntent with the fused location provider; a connection failure is
 * only logged.
 */
package com.seldarel.daak.background;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.seldarel.daak.common.CommonUtilities;

public class LocationUpdaterService extends IntentService implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

/**
 * interval is in milliseconds, as LocationRequest expects; TriggerEmmergency passes 100, which
 * asks for updates as often as every 100 ms.
 */
private LocationRequest mLocationRequest; private int interval;
private GoogleApiClient mGoogleApiClient = null;
String CLASS_TAG;

public LocationUpdaterService() {
	super("DaakUpdaterService");
	interval = CommonUtilities.DAAK_LOCATION_UPDATE_INTERVAL;
}

	@Override
	protected void onHandleIntent(Intent intent) {
		CLASS_TAG = getClass().getSimpleName() + " ## ";
		Log.d("myLog",CLASS_TAG+"Service Started");
		
		try{
			// Bundle.getInt returns 0 for an absent key, so the default is used only when the
			// intent has no extras at all.
			interval = intent.getExtras().getInt("interval");
		}catch(Exception e){
			interval = CommonUtilities.DAAK_LOCATION_UPDATE_INTERVAL;	//default: 5 minutes
			e.printStackTrace();
		}
		/*
		 * Connecting Google API
		 */
		if(mGoogleApiClient == null)
			connectGoogleAPIClient();
		else
			Log.d("myLog",CLASS_TAG+"LocatoinUpdater is already connected");	
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
		Log.d("myLog", CLASS_TAG+"ON CONNECTION FAILED: locationUpdaterService");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("myLog", CLASS_TAG+"onConnected ");
		
		mLocationRequest = new LocationRequest();
		// Setting the fastest interval equal to the interval keeps updates from arriving more
		// often, even when other apps request faster fixes.
		mLocationRequest.setInterval(interval);
		mLocationRequest.setFastestInterval(interval);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		//Start Receiver
		Intent i = new Intent(LocationUpdaterService.this,LocationUpdateReceiver.class);
		// FLAG_CANCEL_CURRENT with the fixed request code 14872 cancels any earlier matching
		// PendingIntent and replaces it with this one.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 14872, i, PendingIntent.FLAG_CANCEL_CURRENT);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, pi);
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	
	/* ===========================================================
	 * Helper Methods
	 ============================================================*/
	
	/*
	 * Connecting Google API Client
	 */
	protected synchronized void connectGoogleAPIClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(LocationServices.API)
		.build();
		mGoogleApiClient.connect();
	}
}
