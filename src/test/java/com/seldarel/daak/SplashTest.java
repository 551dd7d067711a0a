/*
 * Runs Splash twice: first with no database file and no stored user, expecting the bundled data to
 * be in place and Login to open; then with a stored user and a trusted contact, expecting Home to
 * open.
 */
package com.seldarel.daak;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.user.Login;

import java.io.File;

import org.junit.Test;

public class SplashTest extends AppTestBase {

	@Test
	public void copiesTheDatabaseOnceAndOpensLoginOrHome() throws Exception {
		// Deleting the file makes Splash provide the database afresh; the helpline count of 2 then
		// shows that its content arrived.
		new File(DaakDB.dbPath).delete();
		Splash splash = open(Splash.class, new Intent(app, Splash.class));
		assertEquals(2, new DaakDB().getHelpLineList("Dhaka").size());
		assertEquals(Login.class.getName(), nextStarted(splash, 8000).getComponent().getClassName());

		// Written before the second Splash run; the emergency-number count taken after that run
		// expects one entry.
		new DaakDB().addTrustedContact("Karim", "01711111111");
		SharedData sharedData = new SharedData(app);
		sharedData.storeUserId(7);
		sharedData.storeUserEmail("rina@example.com");
		sharedData.storeUserName("Rina");
		sharedData.storeAPIkey("key");
		splash = open(Splash.class, new Intent(app, Splash.class));
		assertEquals(Home.class.getName(), nextStarted(splash, 8000).getComponent().getClassName());
		assertEquals(1, new DaakDB().getEmergencyNumbers().size());
	}
}
