/*
 * Runs as an unbound service whose lifetime bounds one HotKeyReceiver, registered for screen on
 * and off broadcasts.
 */
package com.seldarel.daak.hotkey;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps HotKeyReceiver registered for screen on and off while it runs.
 */
public class HotKeyService extends Service {

	private HotKeyReceiver hotKeyReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		hotKeyReceiver = new HotKeyReceiver();
		registerReceiver(hotKeyReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Unregisters the same instance that onCreate registered, so the receiver does not outlive
		// the service.
		unregisterReceiver(hotKeyReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
