/*
 * Opens the FakeCalling screen for each broadcast it receives, such as the alarm that
 * FakeCallSetings schedules.
 */
package com.seldarel.daak.fakecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FakeCallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d("myLog", "onReceive called");
		
		Intent myIntent = new Intent(context , FakeCalling.class);
		// Needed to start an activity from a receiver's context, which is not an activity.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
		
	}

}
