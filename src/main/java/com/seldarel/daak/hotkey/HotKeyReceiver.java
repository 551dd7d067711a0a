/*
 * Counts rapid screen on/off broadcasts as power-button presses and runs TriggerEmmergency after
 * three in a row, if the hotkey setting is on. The last press time and the running count are read
 * and written through SharedData rather than held in fields.
 */
package com.seldarel.daak.hotkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seldarel.daak.background.TriggerEmmergency;
import com.seldarel.daak.common.SharedData;

public class HotKeyReceiver extends BroadcastReceiver {
	private boolean screenOff;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//check the settings first,only proceed further if it's enabled
		if (!new SharedData(context).getSettingHotkey()) {
			Log.d("myLog", "Hotkey: hotkey disabled");
		} else {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOff = true;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOff = false;
			}
			Log.d("myLog", "screen:" + screenOff);

			SharedData sharedData = new SharedData(context);
			int interval = 1200;
			// using milliseconds
			long currentTime = System.currentTimeMillis();
			long lastPressedTime = sharedData.getPowerPressedTime();
			long timeDifference = currentTime - lastPressedTime;
			Log.d("myLog", "Time difference is:" + timeDifference);

			// Each press within 1200 ms of the previous one extends the chain: presses at 0, 800
			// and 1500 ms give counts 1, 2 and 3, and the third fires. A gap over 1200 ms restarts
			// the count at 1.
			if (timeDifference <= interval) {
				int currentCount = sharedData.getPowerPressedCounter();
				int totalCount = currentCount + 1; // current click+former

				sharedData.storePowerPressedCounter(totalCount);
				sharedData.storePowerPressedTime(currentTime);
				if (totalCount >= 3) {
					Log.d("myLog", "Executing TriggerEmmergency.class");
					// Sent the emmergency call
					sharedData.storePowerPressedCounter(0); // reset power pressed counter
					TriggerEmmergency triggerEmmergency = new TriggerEmmergency(
							context, true);
					triggerEmmergency
							.execute(null, null, null);
				}
			} else {
				sharedData.storePowerPressedTime(currentTime);
				sharedData.storePowerPressedCounter(1);
				Log.d("myLog", "First Click ");
			}

		}
	}
}
