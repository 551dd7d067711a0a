/*
 * Exercises the Home screen's emergency, safe, alert and travel-safe buttons against a test
 * server, with a known GPS fix and two trusted contacts set up before each test. Tests press a
 * button and confirm through DaakDialog where one appears. They then check the screen started, the
 * texts sent through SmsManager, the ongoing notification, the local history in DaakDB and the
 * server's view of the request. sentTexts runs queued main-looper work one task at a time, so
 * delayed texts are caught too, in the order they were sent.
 */
package com.seldarel.daak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.dialog.DaakDialog;
import com.seldarel.daak.map.EmergecnyTracker;
import com.seldarel.daak.map.TravelMap;
import com.seldarel.daak.request_history.RequestHistoryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The red, green and yellow buttons, the emergency tracker and the travel map. */
public class EmergencyTest extends AppTestBase {

	/**
	 * Built from the fix set in setup, 23.7104 and 90.4074, written with five decimals as 23.71040
	 * and 90.40740.
	 */
	static final String HELP = "I need help ! My location is :Lat 23.71040, Lng 90.40740";

	Home home;
	SharedData sharedData;

	@Before
	public void loggedInWithTwoTrustedContacts() throws Exception {
		lastKnownLocation(LocationManager.GPS_PROVIDER, 23.7104, 90.4074);
		serverUser("Rina Akter", "rina@example.com", "secret1");
		home = logIn("rina@example.com", "secret1");
		sharedData = new SharedData(app);
		DaakDB db = new DaakDB();
		db.addTrustedContact("Karim", "01711111111");
		db.addTrustedContact("Mita", "01822222222");
	}

	/** Runs the main looper's tasks one by one, the delayed ones too, collecting the texts sent. */
	List<String> sentTexts() {
		List<String> texts = new ArrayList<String>();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Stops when no task is queued, or after 100 tasks, so a task that keeps rescheduling
		// itself cannot loop forever.
		for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero(); i++) {
			looper.runOneTask();
			// The shadow remembers only the last text sent, so it is read and cleared after every
			// task; two texts sent within one task would still show only the last.
			if (sms.getLastSentTextMessageParams() != null) {
				texts.add(sms.getLastSentTextMessageParams().getDestinationAddress() + " " + sms.getLastSentTextMessageParams().getText());
				sms.clearLastSentTextMessageParams();
			}
		}
		return texts;
	}

	/** Red button and Yes; returns what it starts. */
	Intent raiseEmergency() throws Exception {
		click(home, "Emergency");
		DaakDialog dialog = (DaakDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to trigger emergency?", ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		dialog.btnPositive.performClick();
		// Gives null if nothing starts within five seconds, which the refused-request test relies
		// on.
		return nextStarted(home, 5000);
	}

	GoogleMap map(android.app.Activity activity, int id) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
	}

	@Test
	public void redButtonSendsTheRequestTextsTheContactsAndOpensTheTracker() throws Exception {
		// Empties the queue of services started so far, login's included, so the next one read
		// after the emergency is the one the emergency started.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		assertEquals(EmergecnyTracker.class.getName(), raiseEmergency().getComponent().getClassName());

		assertTrue(sharedData.getEmergencyState());
		// Kind 3 is the kind the history screen lists as outgoing; the row carries the server's
		// request id and is marked active.
		ArrayList<RequestHistoryData> history = new DaakDB().getHelpRequest(0, 0, 3);
		assertEquals(1, history.size());
		assertEquals(sharedData.getEmergencyRequestId(), history.get(0).getRequestId());
		assertEquals(1, history.get(0).isRequestActive());
		assertEquals(Arrays.asList("01711111111 " + HELP, "01822222222 " + HELP), sentTexts());
		Notification notification = notifications().getNotification(0);
		assertEquals("Emergency Mode Activated", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The emergency starts the location service again with an interval of 100, the value read
		// back here.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.seldarel.daak.background.LocationUpdaterService", service.getComponent().getClassName());
		assertEquals(100, service.getIntExtra("interval", 0));

		// With the emergency active the red button opens the tracker without asking.
		ShadowDialog.reset();
		click(home, "Emergency");
		assertEquals(EmergecnyTracker.class.getName(), nextStarted(home, 5000).getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void twoQuickYesTapsRaiseOneRequest() throws Exception {
		// Another task, such as a location upload, still holds AsyncTask's one worker meanwhile.
		CountDownLatch uploading = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				try {
					// Blocks until the latch opens after both taps, so the work of both Yes taps
					// can only wait behind it.
					uploading.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		click(home, "Emergency");
		DaakDialog first = (DaakDialog) ShadowDialog.getLatestDialog();
		// A second dialog is opened before either is confirmed, and the later one is answered
		// first.
		click(home, "Emergency");
		((DaakDialog) ShadowDialog.getLatestDialog()).btnPositive.performClick();
		first.btnPositive.performClick();
		uploading.countDown();
		assertEquals(EmergecnyTracker.class.getName(), nextStarted(home, 5000).getComponent().getClassName());
		// Watches a full second for a second stored request; the assertion passes only if none
		// appears.
		assertFalse(idleUntil(() -> new DaakDB().getHelpRequest(0, 0, 3).size() > 1, 1000));
	}

	@Test
	public void refusedRequestIsReported() throws Exception {
		// A wrong API key makes the server refuse the request, so no tracker starts and nothing is
		// stored or switched on.
		sharedData.storeAPIkey("not-the-key");
		assertNull(raiseEmergency());
		assertEquals("Emergency Request failed!", ShadowToast.getTextOfLatestToast());
		assertFalse(sharedData.getEmergencyState());
		assertTrue(new DaakDB().getHelpRequest(0, 0, 3).isEmpty());
	}

	@Test
	public void trackerDrawsAndCountsTheUsersWhoAccepted() throws Exception {
		Intent intent = raiseEmergency();
		int requestId = sharedData.getEmergencyRequestId();
		ApiConnection api = new ApiConnection();
		// Both users report a position at latitude 23.72 and then accept the request.
		for (String email : new String[] { "karim@example.com", "mita@example.com" }) {
			int id = serverUser("Helper", email, "secret1").getInt("user_id");
			api.updateMyLocation(id, "23.72", "90.41");
			api.addResponse(id, requestId);
		}

		// Left before its first update, a tracker updates no more.
		EmergecnyTracker left = Robolectric.buildActivity(EmergecnyTracker.class, intent).create().destroy().get();
		TextView leftCount = (TextView) left.findViewById(R.id.tv_emergency_acceptedUserCount);
		assertFalse(idleUntil(() -> "2 User accepted your request!".contentEquals(leftCount.getText()), 1000));

		EmergecnyTracker tracker = open(EmergecnyTracker.class, intent);
		TextView count = (TextView) tracker.findViewById(R.id.tv_emergency_acceptedUserCount);
		assertTrue(idleUntil(() -> "2 User accepted your request!".contentEquals(count.getText()), 5000));
		List<Marker> markers = map(tracker, R.id.emergecnyTrackerMap).getMarkers();
		// Three markers in all, the third at 23.72, the latitude both helpers reported.
		assertEquals(3, markers.size());
		assertEquals(23.72, markers.get(2).getPosition().latitude, 1e-9);
	}

	@Test
	public void greenButtonClosesTheRequest() throws Exception {
		raiseEmergency();
		int requestId = sharedData.getEmergencyRequestId();
		// The helper exists but never accepted; asking the server about the request as that user
		// shows whether the request is closed.
		int helper = serverUser("Helper", "karim@example.com", "secret1").getInt("user_id");
		click(home, "Safe");

		assertEquals("Safe mode enabled", ShadowToast.getTextOfLatestToast());
		assertFalse(sharedData.getEmergencyState());
		assertEquals(0, sharedData.getEmergencyRequestId());
		// The local history row, looked up by request id, stays but is marked inactive.
		assertEquals(0, new DaakDB().getHelpRequest(0, requestId, 0).get(0).isRequestActive());
		// The ongoing emergency notification, id 0, has been cancelled.
		assertNull(notifications().getNotification(0));
		ApiConnection api = new ApiConnection();
		// Instead of positions, the server answers with an error status and the closed-request
		// message.
		api.getLocation(new ArrayList<Integer>(Arrays.asList(helper)), requestId);
		assertNotEquals(200, api.getStatus());
		assertEquals("Request is closed", api.getMessage());
	}

	@Test
	public void yellowButtonTextsTheContactsAndTravelSafeFollowsThePosition() throws Exception {
		click(home, "Alert");
		Intent intent = nextStarted(home, 1000);
		assertEquals(TravelMap.class.getName(), intent.getComponent().getClassName());
		// The alert sends the same text as the emergency to both contacts, in the order they were
		// added.
		assertEquals(Arrays.asList("01711111111 " + HELP, "01822222222 " + HELP), sentTexts());
		// The results reach the receivers, and none stays registered for later texts.
		app.sendBroadcast(new Intent("SMS_SENT"));
		app.sendBroadcast(new Intent("SMS_DELIVERED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("SMS_SENT")));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("SMS_DELIVERED")));

		click(home, "Travel safe");
		TravelMap travelMap = open(TravelMap.class, nextStarted(home, 1000));
		GoogleMap map = map(travelMap, R.id.travelMap);
		// The first marker starts at the setup fix and must move within five seconds once
		// SharedData holds a new latitude.
		assertEquals(23.7104, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		sharedData.storeLatitude(23.75);
		assertTrue(idleUntil(() -> map.getMarkers().get(0).getPosition().latitude == 23.75, 5000));
	}
}
