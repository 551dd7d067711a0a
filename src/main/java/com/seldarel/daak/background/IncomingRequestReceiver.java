/*
 * Handles a pushed broadcast about a new help request. It ignores the broadcast when no one is
 * logged in, when TYPE does not contain "NEW REQUEST", or when the request came from the current
 * user. Otherwise it opens IncomingHelpRequest at once or, while snoozed, posts a notification
 * carrying the same extras.
 */
package com.seldarel.daak.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.seldarel.daak.IncomingHelpRequest;
import com.seldarel.daak.common.App;
import com.seldarel.daak.common.DaakNotificaton;
import com.seldarel.daak.common.SharedData;

public class IncomingRequestReceiver extends BroadcastReceiver {
	String CLASS_TAG;

	@Override
	public void onReceive(Context context, Intent intent) {
		CLASS_TAG = getClass().getSimpleName() + " ## ";
		SharedData sharedData = new SharedData(context);
		Bundle extras = intent.getExtras();
		int userId = sharedData.getUserId();
		App app = new App();
			
		if (!app.isUserLoggedIn(context))
			Log.d("myLog", CLASS_TAG + "User Logged Out");
		else{	
			//extracting message type
			try{
				// A missing bundle or TYPE extra throws here and is caught below, which ends
				// handling.
				String message = extras.getString("TYPE");
				if(! message.contains("NEW REQUEST")){
					Log.d("myLog",CLASS_TAG+"Message Extract Failed");
					return;
				}
			}catch(Exception e){
				Log.d("myLog",CLASS_TAG+"Exception:Message Extract Failed");
				e.printStackTrace();
				return;
			}
			
			Log.d("myLog", CLASS_TAG + "new request found");

			// USER_ID must be a numeric string; requests sent by the current user are dropped.
			if(Integer.parseInt(extras.getString("USER_ID")) == userId){
				Log.d("myLog", CLASS_TAG + "Request Skipped");
			}
			else{
				long snooze_time = sharedData.getSnoozeTime();
				long current_time = System.currentTimeMillis();
				
				long timeDiff =  current_time - snooze_time;
				boolean isSnoozed = sharedData.getSettingSnooze();
				
				
				// A snooze_time of 0 means no snooze timestamp. Example: snoozed at T and a
				// request at T plus 20 minutes gives a timeDiff of 1,200,000 ms, which is under
				// 3,600,000, so only a notification is shown. The snooze setting forces this path
				// whatever the time.
				if((timeDiff < (1000 * 60 * 60) && snooze_time > 0) || isSnoozed){	//if snoozed under 1 hour
					Log.d("myLog",CLASS_TAG+"User snoozed for 1 hour; remaining in minute:"+(int) (timeDiff/1000));
					
					DaakNotificaton notify = new DaakNotificaton(context);
					String title = "New request !"; 
					String message = "Tap to view the request";
					int typeID = DaakNotificaton.HELP_REQUEST;
					extras.putBoolean("snoozed_request", true);
					notify.show(title, message, false, IncomingHelpRequest.class, typeID,extras);
				}
				else{
					Intent requestIntent = new Intent(context,IncomingHelpRequest.class);
					requestIntent.putExtras(extras);
					// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
					// Activity.
					requestIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(requestIntent);
				}
			}
		}
	}
}
