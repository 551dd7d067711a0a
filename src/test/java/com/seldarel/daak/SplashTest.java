package com.seldarel.daak;

import static org.junit.Assert.assertEquals;

import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.user.Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

	@Test
	public void opensLoginWhenLoggedOutAndHomeForAStoredUser() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(Login.class.getName(), nextStarted(splash, 8000).getComponent().getClassName());

		SharedData sharedData = new SharedData(app);
		sharedData.storeUserId(7);
		sharedData.storeUserEmail("rina@example.com");
		sharedData.storeUserName("Rina");
		sharedData.storeAPIkey("key");
		splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(Home.class.getName(), nextStarted(splash, 8000).getComponent().getClassName());
	}
}
