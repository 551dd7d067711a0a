// Stand-in for Google Play services' GoogleCloudMessaging: registration works offline and gives
// an id made from the app's package name and the sender ids, the same for the same input.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IOException("No sender id given");
		}
		return context.getPackageName() + ":" + String.join(",", senderIds);
	}
}
