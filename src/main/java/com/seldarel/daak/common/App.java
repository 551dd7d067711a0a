package com.seldarel.daak.common;

import static com.seldarel.daak.common.CommonUtilities.TAG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.seldarel.daak.user.Login;

public class App {
	
	
	/**
	 * Checks that user id, email, name and API key are stored
	 * */
	public boolean isUserLoggedIn( Context context ) {

		SharedData sharedData = new SharedData( context );
		
		if( sharedData.getUserId() == 0 || sharedData.getUserEmail().isEmpty() || sharedData.getUserEmail() == "" ||
				sharedData.getUserName().isEmpty() || sharedData.getUserName() == "" ||
				sharedData.getAPIkey().isEmpty() || sharedData.getAPIkey() == "" ) {
			
			return false;
		}else {
			return true;
		}
	}
	

	
	/**
	 * Set Hotkey is true when user visit for first time
	 * */
	public void settingVisits( Context context ) {

		SharedData sharedData = new SharedData( context );
		int visit = sharedData.getUserVisit();

		if( visit == 0 ) {
			sharedData.storeSettingHotkey( true );
			sharedData.storeSettingSnooze( false );
		}
		
		sharedData.storeUserVisit( visit + 1 );	
	}
	
	/**
	 * Gets the current application version
	 */
	public int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);

        	return packageInfo.versionCode;
        	
	    } catch (PackageManager.NameNotFoundException e) {
	        // should never happen
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}	

	/**
	 * Check if the version is changed.
	 * */
	public boolean isVersionChanged( Context context ) {
		
		boolean versionChanged = false;
		final SharedPreferences prefs = context.getSharedPreferences( CommonUtilities.DAAK_SHARED_PREFERENCE, Context.MODE_PRIVATE);

		int registeredVersion = prefs.getInt(CommonUtilities.DAAK_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion( context );
		if ( registeredVersion != currentVersion ) {
			Log.i( TAG, "App version changed." );
			versionChanged = true;
		}
		return versionChanged;
	}	
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 * 
	 * @param context
	 */
	public boolean checkPlayServices( Context context ) {
		boolean canDo = true;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				/* Capture if user will cancel the resolution */
				try {

					GooglePlayServicesUtil.getErrorDialog( resultCode, (Activity) context, 
							CommonUtilities.PLAY_SERVICES_RESOLUTION_REQUEST ).show();
				
				}catch( Exception e) {
					e.printStackTrace();
				}

			} else {
				/* This device is not supported. */
				Log.i( TAG, "This device is not supported." );
			}
			canDo = false;
		}
		return canDo;
	}	
	
	/**
	 * 	Check's is user login or not. If not login, then redirect to Login screen.
	 * */
	public void authorize( Activity activity ) {
		
		SharedData sharedData = new SharedData( activity );
		
		if ( sharedData.getUserId() == 0 ) {
		
			Intent intent = new Intent( activity, Login.class );
			activity.startActivity(intent);
			activity.finish();
		}

	}
}
