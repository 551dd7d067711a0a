/*
 * Holds constants shared across the app: the log tag, the preference file name, timer intervals in
 * milliseconds, the Play services dialog request code, and the key strings used as request field
 * names and preference keys.
 */
package com.seldarel.daak.common;

/**
 * Constants and strings used in activities.
 */

public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "myLog";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /* Database */
    public static final String DAAK_DB_NAME = "daak.db";
    public static final String DAAK_SHARED_PREFERENCE = "DaakPreference";
	
    /**
     * 5 * 60 * 1000 = 300000 ms; the emergency interval below is 600000 ms, twice this.
     */
    public static final int DAAK_LOCATION_UPDATE_INTERVAL = 5 * 60 * 1000; /* 5 min */
    public static final int DAAK_REQUEST_INTERVAL = 5 * 60 * 1000;
    public static final int DAAK_EMERGENCY_REQUEST_INTERVAL = 10 * 60 * 1000;

    /* GooglePlayServiesUtil */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    public static final String DAAK_USER_ID = "user_id";
    public static final String DAAK_USER_NAME = "name";
    public static final String DAAK_USER_PHONE_NUMBER = "mobile";
    
    public static final String DAAK_IS_EMERGENCY_STATE = "is_energency_state";
    public static final String DAAK_EMERGENCY_REQUEST_TIME = "emergency_request_time";
    
    /* Send With User Request */
    public static final String DAAK_USER_REQUEST_ID = "request_id";
    public static final String DAAK_USER_ADDRESS = "address";
    /**
     * ApiConnection.updateMyLocation sends these two values as the form field names of a location
     * update.
     */
    public static final String DAAK_LATITUDE = "latitude";
    public static final String DAAK_LONGITUDE = "longitude";
    public static final String DAAK_API_KEY = "api_key";
    public static final String DAAK_SESSION_EXPIRED = "Authentication failed ! Please login first";
    /**
     * App.isVersionChanged reads the stored version code under this key in DAAK_SHARED_PREFERENCE
     * and defaults to Integer.MIN_VALUE when none is stored.
     */
    public static final String DAAK_VERSION = "appVersion";
    public static final String DAAK_GCM_ID = "gcm_reg_id";
}
