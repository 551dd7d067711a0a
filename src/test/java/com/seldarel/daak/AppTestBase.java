package com.seldarel.daak;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.seldarel.daak.common.dbCopy;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a fresh install: the bundled database copied anew, no preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void freshInstall() throws Exception {
		app = org.robolectric.RuntimeEnvironment.getApplication();
		new File("/data/data/com.seldarel.daak/databases/daak.db").delete();
		new dbCopy(app).createDataBase();
	}

	/** Waits for the next activity the given one starts, running the main looper meanwhile. */
	protected Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}
}
