/*
 * Opens each Home tool, by its button or menu item, with a user logged in on a test server, and
 * checks what the tool stores and starts. openFromHome and opened click, take the next started
 * intent, check its target class and launch that activity, so each test works on a live screen. A
 * ContentProvider registered under the contacts authority supplies two phone contacts for the
 * fake-call picker. DaakDB and SharedData are read directly to check what the screens saved. The
 * request history is filled straight into DaakDB and its tabs are read through their fragments.
 */
package com.seldarel.daak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.seldarel.daak.background.TriggerEmmergency;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.ContactData;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.fakecall.FakeCallSetings;
import com.seldarel.daak.fakecall.FakeCalling;
import com.seldarel.daak.helpline.HelpLine;
import com.seldarel.daak.hotkey.HotKeyReceiver;
import com.seldarel.daak.map.EmergecnyTracker;
import com.seldarel.daak.map.VictimTracker;
import com.seldarel.daak.request_history.RequestHistory;
import com.seldarel.daak.request_history.RequestHistoryData;
import com.seldarel.daak.settings.DaakSettings;
import com.seldarel.daak.trustedContact.TrustedContacts;
import com.seldarel.daak.user.Login;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logout, trusted contacts, fake call, help line, request history and settings, each from Home. */
public class HomeToolsTest extends AppTestBase {

	Home home;
	int me;

	@Before
	public void loggedIn() throws Exception {
		me = serverUser("Rina Akter", "rina@example.com", "secret1").getInt("user_id");
		home = logIn("rina@example.com", "secret1");
	}

	<T extends android.app.Activity> T openFromHome(String button, Class<T> type) throws Exception {
		click(home, button);
		return opened(type);
	}

	<T extends android.app.Activity> T opened(Class<T> type) throws Exception {
		Intent intent = nextStarted(home, 1000);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is created from the same intent it was started with, so its extras reach it.
		return open(type, intent);
	}

	static void touch(View view) {
		// Sends a press with no release; that is enough for the fake-call buttons, and on the help
		// line it is not enough to place a call.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The phone's contacts: 1 is Mom with a mobile number, 2 is Office with none. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Number lookups carry the contact id as the first selection argument; only id 1 gets
			// a row, so Office has no number.
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if (args[0].equals("1")) {
					phones.addRow(new Object[] { "01711111111" });
				}
				return phones;
			}
			// Any other query is taken as a contact lookup, whose id is the last segment of the
			// picked URI.
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			contact.addRow(new Object[] { uri.getLastPathSegment(), uri.getLastPathSegment().equals("1") ? "Mom" : "Office" });
			return contact;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	void pickContact(FakeCallSetings settings, String id) {
		click(settings, "Pick name");
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		// Answers the pick request as a contacts app would: OK, plus the contact URI ending in the
		// given id, which PhoneContacts turns into Mom or Office.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
	}

	List<String> storedContacts() {
		List<String> contacts = new ArrayList<String>();
		// Each stored contact becomes "name number" so the list compares directly with the
		// expected strings.
		for (ContactData contact : new DaakDB().getEmergencyNumbers()) {
			contacts.add(contact.getName() + " " + contact.getNumber());
		}
		return contacts;
	}

	@Test
	public void trustedContactsAreAddedChangedAndDeleted() throws Exception {
		TrustedContacts contacts = openFromHome("Trusted contacts", TrustedContacts.class);
		// The third entry repeats Karim's number under another name; it must be refused, leaving
		// two contacts and the first name.
		String[][] entries = { { "Karim", "01711111111" }, { "Mita", "01822222222" }, { "Karim again", "01711111111" } };
		for (String[] entry : entries) {
			type(contacts, R.id.etContactName, entry[0]);
			type(contacts, R.id.etContactNumber, entry[1]);
			click(contacts, "Save");
		}
		ListView list = (ListView) contacts.findViewById(R.id.listTrustedContacts);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList("Karim 01711111111", "Mita 01822222222"), storedContacts());
		type(contacts, R.id.etContactName, "Nobody");
		// A two-digit number is rejected with the invalid-mobile toast.
		type(contacts, R.id.etContactNumber, "12");
		click(contacts, "Save");
		assertEquals("Mobile is invalid", ShadowToast.getTextOfLatestToast());

		// Clicking a row loads that contact into the form, so the next Save changes Mita instead
		// of adding a contact.
		list.performItemClick(null, 1, 1);
		assertEquals("Mita", text(contacts.getWindow().getDecorView(), R.id.etContactName));
		type(contacts, R.id.etContactName, "Mita Das");
		click(contacts, "Save");
		// Selecting row 0, Karim, and pressing Delete leaves only the renamed Mita.
		list.performItemClick(null, 0, 0);
		click(contacts, "Delete");
		assertEquals(Arrays.asList("Mita Das 01822222222"), storedContacts());
		// List items show the name and the number on two lines.
		assertEquals("Mita Das\n01822222222", list.getAdapter().getItem(0));
	}

	@Test
	public void fakeCallRingsAfterTheDelayAndIsAnsweredRejectedOrEnded() throws Exception {
		// Registers PhoneContacts under the contacts authority so the picker's result can be
		// looked up.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		FakeCallSetings settings = openFromHome("Fake call", FakeCallSetings.class);
		pickContact(settings, "1");
		assertEquals("01711111111", text(settings.getWindow().getDecorView(), R.id.edtNumber));
		// Picking a contact with no phone fills the name and empties the number left from the
		// previous pick.
		pickContact(settings, "2");
		assertEquals("Office", text(settings.getWindow().getDecorView(), R.id.edtName));
		assertEquals("", text(settings.getWindow().getDecorView(), R.id.edtNumber));
		type(settings, R.id.edtName, "Mom");
		type(settings, R.id.edtNumber, "01711111111");
		click(settings, "Set delay");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.npSecond)).setValue(5);
		dialog.findViewById(R.id.btnSetTime).performClick();
		assertEquals("0 : 5", text(settings.getWindow().getDecorView(), R.id.edtTimeDelay));
		click(settings, "Save");
		assertEquals("Delay saved mm : ss - 0 : 5", ShadowToast.getTextOfLatestToast());
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Some milliseconds pass between scheduling and this line, so the alarm lies a little
		// under five seconds ahead, between 4000 and 5000 ms.
		long delay = alarm.triggerAtTime - System.currentTimeMillis();
		assertTrue(delay > 4000 && delay <= 5000);

		// Fires the alarm's PendingIntent as AlarmManager would, which brings up the ringing
		// screen.
		alarm.operation.send();
		Intent[] ringing = new Intent[1];
		assertTrue(idleUntil(() -> (ringing[0] = shadowOf(app).getNextStartedActivity()) != null, 1000));
		FakeCalling call = open(FakeCalling.class, ringing[0]);
		View screen = call.getWindow().getDecorView();
		assertEquals("Mom", text(screen, R.id.textName));
		assertEquals("01711111111", text(screen, R.id.textNumber));
		touch(call.findViewById(R.id.btnRecieveCall));
		// After answering, 2.5 seconds of looper time show as 0:02, whole seconds only.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("0:02", text(screen, R.id.tvCallTime));
		touch(call.findViewById(R.id.btnEndCall));
		assertTrue(call.isFinishing());

		// The same ringing intent opens a fresh call screen for each case.
		FakeCalling rejected = open(FakeCalling.class, ringing[0]);
		touch(rejected.findViewById(R.id.btnRejectCall));
		assertTrue(rejected.isFinishing());

		FakeCalling unanswered = open(FakeCalling.class, ringing[0]);
		// An unanswered call still rings at 31 seconds and has ended by 32.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertFalse(unanswered.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(unanswered.isFinishing());
	}

	@Test
	public void helpLineListsDhakaAndCallsTheNumber() throws Exception {
		HelpLine helpLine = openFromHome("Help line", HelpLine.class);
		ListView list = (ListView) helpLine.findViewById(R.id.callingListView);
		// Two numbers are listed; the first is the national emergency line, 999.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("National Emergency Service", text(row, R.id.tvNames));
		assertEquals("999", text(row, R.id.tvNumbers));
		// A touch that may yet become a scroll places no call; its release does.
		touch(row.findViewById(R.id.callImage));
		assertNull(shadowOf(app).getNextStartedActivity());
		row.findViewById(R.id.callImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:999", call.getDataString());
	}

	ListView tab(RequestHistory history, String tag, int index) {
		((android.widget.TabHost) history.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) history.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listReceivedRequest);
	}

	@Test
	public void requestHistoryListsEachTypeNewestFirstAndOpensActiveRequests() throws Exception {
		RequestHistory empty = openFromHome("Request history", RequestHistory.class);
		// The not-found label is looked up from the window's root view.
		View missedTab = tab(empty, "missed", 0).getRootView();
		assertEquals(View.VISIBLE, missedTab.findViewById(R.id.tvMissedRecordNotFound).getVisibility());

		DaakDB db = new DaakDB();
		// The fourth value decides the tab, as the checks below show: 1 missed, 2 received, 3
		// outgoing. The fifth marks the request active, and Mita%20Das is shown decoded as Mita
		// Das.
		db.addToRequestHistory(new RequestHistoryData(0, 5, 11, 1, 1, "", "Mita%20Das", 1700000000, "Mirpur", "23.71", "90.40"));
		db.addToRequestHistory(new RequestHistoryData(0, me, 20, 3, 0, "", "Rina", 1700000000, "Gulshan", "23.79", "90.41"));
		db.addToRequestHistory(new RequestHistoryData(0, me, 21, 3, 1, "", "Rina", 1700000100, "Banani", "23.79", "90.40"));
		db.addToRequestHistory(new RequestHistoryData(0, 5, 12, 2, 1, "", "Mita", 1700000200, "Mirpur", "23.72", "90.41"));
		// Opened afresh so the rows just added are read.
		RequestHistory history = open(RequestHistory.class, new Intent(app, RequestHistory.class));

		ListView missed = tab(history, "missed", 0);
		View row = missed.getAdapter().getView(0, null, missed);
		assertEquals("Mita Das", text(row, R.id.tvVictimName));
		assertEquals("Missed", text(row, R.id.tvIsActive));
		missed.performItemClick(row, 0, 0);
		assertEquals("Details not available for missed request", ShadowToast.getTextOfLatestToast());

		ListView outgoing = tab(history, "outgoing", 1);
		assertEquals(2, outgoing.getAdapter().getCount());
		// Newest first: Banani, at time 1700000100, comes before Gulshan, at 1700000000, and
		// Gulshan's zero flag shows as Closed.
		assertEquals("Banani", text(outgoing.getAdapter().getView(0, null, outgoing), R.id.tvAddress));
		assertEquals("Closed", text(outgoing.getAdapter().getView(1, null, outgoing), R.id.tvIsActive));
		// A closed outgoing request only shows a toast, while the active one opens the emergency
		// tracker.
		outgoing.performItemClick(null, 1, 1);
		assertEquals("Request is closed !", ShadowToast.getTextOfLatestToast());
		outgoing.performItemClick(null, 0, 0);
		assertEquals(EmergecnyTracker.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ListView received = tab(history, "received", 2);
		// A received request opens the victim tracker with the row's request id and position as
		// string extras, here 12 and 23.72.
		received.performItemClick(null, 0, 0);
		Intent tracker = shadowOf(app).getNextStartedActivity();
		assertEquals(VictimTracker.class.getName(), tracker.getComponent().getClassName());
		assertEquals("12", tracker.getStringExtra("REQUEST_ID"));
		assertEquals("23.72", tracker.getStringExtra("LATITUDE"));
	}

	@Test
	public void settingsSwitchesChangeWhatTheReceiversDo() throws Exception {
		assertTrue(shadowOf(home).clickMenuItem(R.id.settings));
		DaakSettings settings = opened(DaakSettings.class);
		CompoundButton hotkey = (CompoundButton) settings.findViewById(R.id.swHotkey);
		CompoundButton snooze = (CompoundButton) settings.findViewById(R.id.swSnooze);
		// The hot key starts on and snooze off; one click on each flips both stored settings.
		assertTrue(hotkey.isChecked());
		assertFalse(snooze.isChecked());
		hotkey.performClick();
		snooze.performClick();

		SharedData sharedData = new SharedData(app);
		assertFalse(sharedData.getSettingHotkey());
		assertTrue(sharedData.getSettingSnooze());
		// Calls the receiver directly: with the hot key off, a screen-off is not counted as a
		// press.
		new HotKeyReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(0, sharedData.getPowerPressedCounter());
		// While snoozed, a new-request push starts no screen and posts one notification instead.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.seldarel.daak")
				.putExtra("TYPE", "NEW REQUEST").putExtra("USER_ID", "99"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, notifications().size());
	}

	@Test
	public void logoutClosesTheRequestAndClearsEverything() throws Exception {
		SharedData sharedData = new SharedData(app);
		sharedData.storeLatitude(23.7104);
		sharedData.storeLongitude(90.4074);
		// Raises a request directly, after storing a position as the hot key test also does, so
		// logout has an open request to close.
		new TriggerEmmergency(home, true).execute();
		assertTrue(idleUntil(() -> sharedData.getEmergencyRequestId() != 0, 5000));
		int requestId = sharedData.getEmergencyRequestId();
		new DaakDB().addTrustedContact("Karim", "01711111111");

		// Logout must close the request on the server and clear the user id, the local history and
		// the trusted contacts.
		assertTrue(shadowOf(home).clickMenuItem(R.id.logout));
		assertEquals("Logout Successful", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, sharedData.getUserId());
		assertTrue(new DaakDB().getHelpRequest(0, 0, 0).isEmpty());
		assertTrue(storedContacts().isEmpty());
		ApiConnection api = new ApiConnection();
		api.getLocation(new ArrayList<Integer>(Arrays.asList(me)), requestId);
		assertEquals("Request is closed", api.getMessage());

		// With nobody logged in, the splash screen goes on to Login within eight seconds.
		Splash splash = open(Splash.class, new Intent(app, Splash.class));
		assertEquals(Login.class.getName(), nextStarted(splash, 8000).getComponent().getClassName());
	}
}
