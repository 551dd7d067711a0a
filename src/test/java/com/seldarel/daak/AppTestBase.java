package com.seldarel.daak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.dbCopy;
import com.seldarel.daak.user.Login;
import com.sun.net.httpserver.HttpServer;

import daakapi.DaakApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Each test starts as a fresh install, the bundled database copied anew and no preferences,
 * against a new API server replacement on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected HttpServer server;
	private List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	@Before
	public void freshInstall() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new File(DaakDB.dbPath).delete();
		new dbCopy(app).createDataBase();
		// The host plays any sound, as a phone plays its ringtone and the app's own sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		startServer(1, null);
	}

	@After
	public void closeAll() {
		for (ActivityController<?> controller : launched) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
			}
		}
		server.stop(0);
	}

	/** Starts a new server with the given settings, and points the app at it. */
	protected void startServer(int latestVersion, File imageDir) throws Exception {
		if (server != null) {
			server.stop(0);
		}
		server = DaakApiServer.start(0, latestVersion, imageDir);
		System.setProperty("daak.api.host", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Registers a user at the server as the registration form does; returns its login answer. */
	protected JSONObject serverUser(String name, String email, String password) throws Exception {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("name", name));
		form.add(new BasicNameValuePair("email", email));
		form.add(new BasicNameValuePair("password", password));
		form.add(new BasicNameValuePair("latitude", "23.7"));
		form.add(new BasicNameValuePair("longitude", "90.4"));
		ApiConnection api = new ApiConnection();
		api.addUser(form);
		return new JSONObject(api.login(email, password, "")).getJSONObject("Data");
	}

	/** Raises an emergency request for a user of the server; returns the answer's data. */
	protected JSONObject serverRequest(JSONObject user, String latitude, String longitude) throws Exception {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("latitude", latitude));
		form.add(new BasicNameValuePair("longitude", longitude));
		form.add(new BasicNameValuePair("api_key", user.getString("api_key")));
		return new JSONObject(new ApiConnection().addRequest(user.getInt("user_id"), form)).getJSONObject("Data");
	}

	/** Logs in through the Login screen and opens Home; the activities started so far are taken. */
	protected Home logIn(String email, String password) throws Exception {
		Login login = open(Login.class, new Intent(app, Login.class));
		type(login, R.id.etLoginEmail, email);
		type(login, R.id.etLoginPassword, password);
		click(login, "Login");
		Home home = open(Home.class, nextStarted(login, 5000));
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return home;
	}

	/** Turns the provider on with the given last known position. */
	protected void lastKnownLocation(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(provider, true);
		shadowOf(locationManager).setLastKnownLocation(provider, location);
	}

	protected ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Runs the main looper until the condition holds or the time is up. */
	protected boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		shadowOf(Looper.getMainLooper()).idle();
		boolean met;
		while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return met;
	}

	/** Waits for the next activity the given one starts. */
	protected Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** Opens the activity an intent names, as Android would; the system ends it after the test. */
	protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		launched.add(controller);
		return controller.setup();
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return launch(type, intent).get();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view showing the label, or the clickable view holding it, as a user would. */
	protected void click(Activity activity, String label) {
		View view = find(activity.getWindow().getDecorView(), label);
		if (view == null) {
			throw new AssertionError("No view shows " + label);
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private View find(View view, String label) {
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
