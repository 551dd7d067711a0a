/*
 * Covers a help request raised by another user along its whole path. A GCM-style broadcast
 * announces it, and IncomingHelpRequest rings and offers Accept, Decline and Hold. VictimTracker
 * then follows the victim. Setup starts the server with an image folder, creates the victim and
 * the logged-in helper, raises the victim's request and builds the push intent from the server's
 * answer. Screens are launched from copies of that intent, and each controller is paused, stopped
 * and destroyed before the next screen of the same kind opens.
 */
package com.seldarel.daak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.map.VictimTracker;
import com.seldarel.daak.request_history.RequestHistoryData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The incoming push, the incoming request screen and the victim tracker. */
public class PushTest extends AppTestBase {

	int me, victim, requestId;
	Intent push;
	SharedData sharedData;

	@Before
	public void anotherUserRaisesAnEmergency() throws Exception {
		// The server gets a temporary folder of profile images; the victim's picture is saved
		// there as IMG_ plus the user id, a small red JPEG, so the incoming screen has an image to
		// load.
		File images = Files.createTempDirectory("images").toFile();
		startServer(1, images);
		JSONObject victimData = serverUser("Mita Das", "mita@example.com", "secret1");
		victim = victimData.getInt("user_id");
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xffcc0000);
		try (FileOutputStream out = new FileOutputStream(new File(images, "IMG_" + victim + ".jpg"))) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		me = serverUser("Rina Akter", "rina@example.com", "secret1").getInt("user_id");
		logIn("rina@example.com", "secret1");
		sharedData = new SharedData(app);
		// Gives the helper a known position of its own, apart from the victim's.
		sharedData.storeLatitude(23.75);
		sharedData.storeLongitude(90.38);

		JSONObject request = serverRequest(victimData, "23.7104", "90.4074");
		requestId = request.getInt("request_id");

		// The push message the server would send through GCM
		push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.seldarel.daak");
		push.putExtra("TYPE", "NEW REQUEST");
		push.putExtra("USER_ID", "" + victim);
		// The name travels URL-encoded, with %20 for the space.
		push.putExtra("USER_NAME", "Mita%20Das");
		push.putExtra("REQUEST_ID", "" + requestId);
		push.putExtra("ADDRESS", request.getString("ADDRESS"));
		push.putExtra("LATITUDE", "23.7104");
		push.putExtra("LONGITUDE", "90.4074");
		push.putExtra("TIME", "" + request.getLong("TIME"));
	}

	/**
	 * Gives the activity the broadcast started within half a second, or null if none started.
	 */
	Intent received(Intent broadcast) throws InterruptedException {
		app.sendBroadcast(broadcast);
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 500);
		return started[0];
	}

	@Test
	public void pushOpensTheRequestOnlyForALoggedInUserAndAnotherUsersRequest() throws Exception {
		Intent opened = received(push);
		assertEquals(IncomingHelpRequest.class.getName(), opened.getComponent().getClassName());
		assertEquals("" + requestId, opened.getStringExtra("REQUEST_ID"));

		// With snooze on, the push only posts a notification, id 1, whose intent reopens the
		// request flagged as snoozed.
		sharedData.storeSettingSnooze(true);
		assertNull(received(push));
		Notification notification = notifications().getNotification(1);
		assertEquals("New request !", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(IncomingHelpRequest.class.getName(), reopen.getComponent().getClassName());
		assertTrue(reopen.getBooleanExtra("snoozed_request", false));
		sharedData.storeSettingSnooze(false);

		// A push about the user's own request is ignored, and so is any push once the stored data
		// is cleared.
		assertNull(received(new Intent(push).putExtra("USER_ID", "" + me)));
		sharedData.clearData();
		assertNull(received(push));
	}

	ActivityController<IncomingHelpRequest> incoming() {
		return launch(IncomingHelpRequest.class, new Intent(push).setClass(app, IncomingHelpRequest.class));
	}

	@Test
	public void acceptDeclineAndHoldEachStoreTheirHistoryRow() throws Exception {
		ActivityController<IncomingHelpRequest> accept = incoming();
		// The screen starts ringing through its media player as soon as it opens, and the victim's
		// picture is loaded.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(accept.get().mediaPlayer).getState());
		assertNotNull(((ImageView) accept.get().findViewById(R.id.incomingProfileImage)).getDrawable());
		click(accept.get(), "Accept");
		assertEquals("You accepted the request", ShadowToast.getTextOfLatestToast());
		Intent tracker = shadowOf(app).getNextStartedActivity();
		assertEquals(VictimTracker.class.getName(), tracker.getComponent().getClassName());
		assertEquals("" + victim, tracker.getStringExtra("USER_ID"));
		assertTrue(accept.get().isFinishing());
		accept.pause().stop().destroy();
		// The server records this user as the only one who accepted.
		assertEquals(Arrays.asList(me), new ApiConnection().getRequestAcceptedIds(requestId));

		ActivityController<IncomingHelpRequest> decline = incoming();
		click(decline.get(), "Decline");
		assertTrue(decline.get().isFinishing());
		decline.pause().stop().destroy();

		ActivityController<IncomingHelpRequest> hold = incoming();
		click(hold.get(), "Hold");
		// Hold stores the current time as the snooze time, checked here to within five seconds.
		assertTrue(System.currentTimeMillis() - sharedData.getSnoozeTime() < 5000);
		hold.pause().stop().destroy();

		DaakDB db = new DaakDB();
		// Accept stores one kind 2 row with the victim and a non-empty image; Decline and Hold
		// each store a kind 1 row, two in all.
		ArrayList<RequestHistoryData> accepted = db.getHelpRequest(0, 0, 2);
		assertEquals(1, accepted.size());
		assertEquals(victim, accepted.get(0).getVictimId());
		assertFalse(accepted.get(0).getImage().isEmpty());
		assertEquals(2, db.getHelpRequest(0, 0, 1).size());
	}

	ActivityController<VictimTracker> victimTracker() {
		return launch(VictimTracker.class, new Intent(push).setClass(app, VictimTracker.class));
	}

	@Test
	public void victimTrackerFollowsTheVictimUntilTheRequestCloses() throws Exception {
		// The helper accepts on the server, and the victim reports a position at latitude 23.72.
		new ApiConnection().addResponse(me, requestId);
		new ApiConnection().updateMyLocation(victim, "23.7200", "90.4100");
		ActivityController<VictimTracker> following = victimTracker();
		VictimTracker tracker = following.get();
		java.util.List<Marker>[] markers = new java.util.List[1];
		assertTrue(idleUntil(() -> {
			markers[0] = ((MapFragment) tracker.getFragmentManager().findFragmentById(R.id.victimTrackerMap)).getMap().getMarkers();
			// The victim's marker is the last one on the map; polling stops once it reaches 23.72.
			return markers[0].get(markers[0].size() - 1).getPosition().latitude == 23.72;
		}, 5000));
		following.pause().stop().destroy();

		ActivityController<IncomingHelpRequest> accept = incoming();
		// Accepting again stores the local history row that the closed tracker then marks
		// inactive.
		accept.get().acceptRequest();
		accept.pause().stop().destroy();
		// The victim marks the request safe, so a tracker opened now finds it closed, shows a
		// toast and finishes.
		new ApiConnection().updateRequestTosafe(victim, requestId);
		VictimTracker closed = victimTracker().get();
		assertTrue(idleUntil(closed::isFinishing, 5000));
		assertEquals("Request is closed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DaakDB().getHelpRequest(0, requestId, 0).get(0).isRequestActive());

		// Within a degree of the equator the own position counts; a tracker left before its first
		// poll polls no more.
		sharedData.storeLatitude(0.35);
		ShadowToast.reset();
		victimTracker().pause().stop().destroy();
		assertFalse(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000));

		// A latitude of exactly 0 counts as no position, and the tracker reports a location error
		// at once.
		sharedData.storeLatitude(0);
		victimTracker();
		assertEquals("LOCATION ERROR! ", ShadowToast.getTextOfLatestToast());
	}
}
