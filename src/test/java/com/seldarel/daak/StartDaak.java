/*
 * Launches the app under Robolectric through the package's own launch intent. It waits up to 10
 * seconds for that first screen to start another activity, builds that activity as well and prints
 * the visible text in its view tree. open builds whatever activity an intent's component names,
 * and print walks the views depth first.
 */
package com.seldarel.daak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as Android's launcher does: the package's launch
 * intent opens Splash; after its 3 s the screen it lands on opens and is printed.
 * Run: mvn test -Dtest=StartDaak [-Ddaak.api.host=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class StartDaak {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launch);
		System.out.println("Launched: " + splash.getClass().getSimpleName());

		Intent next = null;
		// Polls every 100 ms for at most 10 s; if nothing starts in time, next stays null and the
		// call to open below throws.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			// Idling the main looper runs the tasks posted to it that are due, so work the first
			// screen scheduled can take place.
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the next intent recorded by a startActivity call on this activity, or null
			// while none is waiting.
			next = shadowOf(splash).getNextStartedActivity();
		}
		Activity screen = open(next);
		System.out.println("Landed on: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its view tree
		// exists by the time print reads it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void print(View view, String indent) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		// Children print at the same indent as their parent, so the output is a flat list in
		// depth-first order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
