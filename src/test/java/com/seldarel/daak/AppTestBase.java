package com.seldarel.daak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarel.daak.common.dbCopy;
import com.sun.net.httpserver.HttpServer;

import daakapi.DaakApiServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts as a fresh install, the bundled database copied anew and no preferences,
 * against a new API server replacement on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected HttpServer server;

	@Before
	public void freshInstall() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new File("/data/data/com.seldarel.daak/databases/daak.db").delete();
		new dbCopy(app).createDataBase();
		startServer(1);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Starts a new server reporting the given latest version, and points the app at it. */
	protected void startServer(int latestVersion) throws Exception {
		if (server != null) {
			server.stop(0);
		}
		server = DaakApiServer.start(0, latestVersion, null);
		System.setProperty("daak.api.host", "http://127.0.0.1:" + server.getAddress().getPort());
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

	/** Opens the activity an intent names, as Android would. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view showing the label, as a user would. */
	protected void click(Activity activity, String label) {
		View view = find(activity.getWindow().getDecorView(), label);
		if (view == null) {
			throw new AssertionError("No view shows " + label);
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
