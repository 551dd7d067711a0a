/*
 * Exercises the two background services that logging in starts, against a test server and
 * Robolectric's shadows. Setup logs in and takes the started service intents in the order Login
 * sends them. Each test then builds its service from that intent and polls SharedData or the
 * server until the expected value appears or a timeout passes. One test follows a provider fix
 * into SharedData and onto the server. The other shows that three screen-off/on broadcasts raise a
 * request only while the hot-key setting is on.
 */
package com.seldarel.daak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.seldarel.daak.background.LocationUpdaterService;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.GpsLatLng;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.hotkey.HotKeyService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Location updates and the hot key, as Login starts their services. */
public class BackgroundTest extends AppTestBase {

	Intent hotKeyService, locationService;
	SharedData sharedData;
	int me;

	@Before
	public void loggedIn() throws Exception {
		// The server-side user id is kept so the server can later be asked for this user's
		// position.
		me = serverUser("Rina Akter", "rina@example.com", "secret1").getInt("user_id");
		logIn("rina@example.com", "secret1");
		// Login starts the hot key service before the location service, and these two calls depend
		// on that order; the class-name checks in the tests catch any change.
		hotKeyService = shadowOf(app).getNextStartedService();
		locationService = shadowOf(app).getNextStartedService();
		sharedData = new SharedData(app);
		// Clears dialogs recorded during login so a later null check sees only dialogs the test
		// itself caused.
		ShadowDialog.reset();
	}

	@Test
	public void locationUpdatesAreStoredAndSentToTheServer() throws Exception {
		lastKnownLocation(LocationManager.NETWORK_PROVIDER, 23.8103, 90.4125);

		assertEquals(LocationUpdaterService.class.getName(), locationService.getComponent().getClassName());
		// The service is built from the captured intent, so any extras Login put on it reach the
		// service.
		Robolectric.buildService(LocationUpdaterService.class, locationService).create().startCommand(0, 1);
		// Polls for up to five seconds rather than checking once, since the fix may be stored
		// after startCommand returns.
		assertTrue(idleUntil(() -> sharedData.getLatitude() == 23.8103, 5000));

		// The phone moves, here to within a degree of the equator: the provider's new fix arrives
		// without the service starting again.
		Location moved = new Location(LocationManager.NETWORK_PROVIDER);
		moved.setLatitude(0.3476);
		moved.setLongitude(32.5825);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
		assertTrue(idleUntil(() -> sharedData.getLatitude() == 0.3476, 5000));
		assertEquals(32.5825, sharedData.getLongitude(), 0);

		// Whoever follows a request of another user now finds this position on the server.
		JSONObject other = serverUser("Mita Das", "mita@example.com", "secret1");
		int requestId = serverRequest(other, "23.7", "90.4").getInt("request_id");
		// A one-element array lets the lambda record the value it read while the variable stays
		// effectively final.
		double[] latitude = new double[1];
		assertTrue(idleUntil(() -> {
			// Asks the server for the positions of the listed users on that request; only this
			// user is listed, so an empty answer means the upload hasn't arrived and counts as 0.
			ArrayList<GpsLatLng> found = new ApiConnection().getLocation(new ArrayList<Integer>(Arrays.asList(me)), requestId);
			latitude[0] = found.isEmpty() ? 0 : found.get(0).getLatitude();
			return latitude[0] == 0.3476;
		}, 5000));
	}

	/**
	 * Screen off, on, off is how three power presses reach the app as broadcasts; a condition that
	 * never holds makes each idleUntil a plain 100 ms pause between presses.
	 */
	void pressPowerThreeTimes() throws InterruptedException {
		for (String action : new String[] { Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF }) {
			app.sendBroadcast(new Intent(action));
			idleUntil(() -> false, 100);
		}
	}

	@Test
	public void threePowerPressesRaiseASilentEmergencyWhenTheHotKeyIsOn() throws Exception {
		sharedData.storeLatitude(23.7104);
		sharedData.storeLongitude(90.4074);
		assertEquals(HotKeyService.class.getName(), hotKeyService.getComponent().getClassName());
		Robolectric.buildService(HotKeyService.class, hotKeyService).create().startCommand(0, 1);

		// With the hot key off, the same presses must leave the stored request id at 0; the extra
		// second of idling gives any late request time to appear.
		sharedData.storeSettingHotkey(false);
		pressPowerThreeTimes();
		idleUntil(() -> false, 1000);
		assertEquals(0, sharedData.getEmergencyRequestId());

		sharedData.storeSettingHotkey(true);
		sharedData.storePowerPressedTime(0);
		pressPowerThreeTimes();
		assertTrue(idleUntil(() -> sharedData.getEmergencyRequestId() != 0, 5000));
		assertTrue(sharedData.getEmergencyState());
		// A silent emergency means nobody has accepted yet, no dialog is shown and no screen is
		// started, as this and the next two checks confirm.
		assertEquals(Arrays.asList(), new ApiConnection().getRequestAcceptedIds(sharedData.getEmergencyRequestId()));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
