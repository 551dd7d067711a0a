/*
 * Reports whether location can be found on the device, which counts as on when either the network
 * or the GPS provider is enabled.
 */
package com.seldarel.daak.common;

import android.content.Context;
import android.location.LocationManager;

public class LocationServiceSettings {

    public boolean isEnabled(Context context){
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only both providers being off gives false.
        if(network_enabled  || gps_enabled){
            return true;
        }else{
            return false;
        }
    }



}
