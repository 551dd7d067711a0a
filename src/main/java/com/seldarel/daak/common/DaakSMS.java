/*
 * Sends a help text with the user's current address to a list of contacts. sendBulkSMS reads the
 * saved user id and coordinates, turns them into an address through ApiConnection, and schedules
 * one delayed message per contact; sendSMS then sends each message and listens for the sent and
 * delivered broadcasts, which write their outcome into the shared result field.
 */
package com.seldarel.daak.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class DaakSMS {
    private boolean result = false;
    String phoneNo;
    String message;
    String address;
    Context context;
    String CLASS_TAG;

    public DaakSMS(Context context) {
        this.context = context;
        CLASS_TAG = getClass().getSimpleName() + " ## ";
    }

    /**
     * Nothing is sent when the address comes back null or empty or when the list is empty.
     */
    public void sendBulkSMS(ArrayList<ContactData> arrayList) {
        ApiConnection apiConnection = new ApiConnection();
        SharedData sharedData = new SharedData(context);
        int userId = sharedData.getUserId();
        double latitude = sharedData.getLatitude();
        double longitude = sharedData.getLongitude();


        address = apiConnection.getStringAddress(userId, latitude, longitude);
        Log.d("myLog", CLASS_TAG + "address:" + address);

        if(address != null && !address.isEmpty() && arrayList.size() >= 1) {
            for (ContactData contactData : arrayList) {
                phoneNo = contactData.getNumber();
                message = "I need help ! My location is :" + address;
                // Each delayed send keeps its own recipient and text
                final String number = phoneNo;
                final String text = message;
                // The Handler is bound to the calling thread's Looper, and every message gets the
                // same delay of 2000 * 10 = 20000 ms, so all of them go out together about 20
                // seconds later, not spaced apart.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendSMS(number, text);
                    }
                }, 2000 * 10);
            }
        }
    }

    private boolean sendSMS(String phoneNumber, String message) {
        // Every call uses the same actions and request code 0, so all messages share one sent and
        // one delivered PendingIntent. Each receiver unregisters itself at the first result it
        // gets, so none outlives its message.
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        context.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering through the outer class's context matches the context this
                // receiver was registered on.
                DaakSMS.this.context.unregisterReceiver(this);
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, "SMS sent",
                                Toast.LENGTH_SHORT).show();
                        // result is one field for the whole object, so with several messages it
                        // holds the last outcome any receiver reported.
                        result = true;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        result =false;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        result =false;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        result =false;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        result =false;
                        break;
                }
            }
        }, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        context.registerReceiver(new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                DaakSMS.this.context.unregisterReceiver(this);
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        result = true;
                        break;
                    case Activity.RESULT_CANCELED:
                        result =false;
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));


        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
        // The broadcasts arrive later, on the main thread, so this returns result as it stands
        // when the call is made.
        return result;
    }
}
