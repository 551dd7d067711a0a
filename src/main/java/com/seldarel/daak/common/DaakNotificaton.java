/*
 * Shows and removes status-bar notifications that open a chosen activity when tapped. The object
 * keeps a Context and the system NotificationManager from its constructor, show builds and posts a
 * notification under a caller-chosen id, and remove cancels by that same id, so reusing an id
 * replaces or clears the earlier notification.
 */
package com.seldarel.daak.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.seldarel.daak.R;

public class DaakNotificaton extends Activity {

    boolean ongoing;
    NotificationManager mNotificationManager;
    Context context;
    String title;
    String message;
    Class gotoClass;

    public static final int EMERGENCY_STATE = 0;
    public static final int HELP_REQUEST = 1;

    public DaakNotificaton(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressLint("NewApi")
    public void show(String title, String message, boolean ongoing, Class gotoClass, int typeID, Bundle extras) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        // An ongoing notification stays until it is cancelled in code, so a caller that sets
        // ongoing needs remove with the same typeID to clear it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).
                setLargeIcon(bm).setContentTitle(title).setContentText(message).setOngoing(ongoing);
        Intent resultIntent = new Intent(context,gotoClass);
        if(extras!=null){
            resultIntent.putExtras(extras);
        }
        // TaskStackBuilder builds the back stack for the target activity, so back navigation from
        // it follows that stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each call replace the extras of the
        // matching pending intent, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(typeID, mBuilder.build());
    }

    public void remove(int typeID) {
        mNotificationManager.cancel(typeID);
    }

}
