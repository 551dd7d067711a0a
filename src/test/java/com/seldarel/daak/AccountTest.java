/*
 * Drives the account screens end to end under Robolectric, against the loopback API server from
 * AppTestBase. Each test opens real activities, fills fields with type and presses buttons by
 * their visible label with click. It then checks toasts, the next started activity, SharedData and
 * the server's own answers. register and toastAfter are the shared steps: register walks from
 * Login through Registration and back, and toastAfter waits for the toast an action causes.
 */
package com.seldarel.daak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.dialog.DaakDialog;
import com.seldarel.daak.user.EditProfile;
import com.seldarel.daak.user.Login;
import com.seldarel.daak.user.Registration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Register, log in, social sign-in, forgotten password, Home's update prompt and edit profile,
 * from Login against the API server replacement.
 */
public class AccountTest extends AppTestBase {

	/**
	 * Opens a fresh Login on each call; earlier instances stay launched until closeAll.
	 */
	private Login login() {
		return open(Login.class, new Intent(app, Login.class));
	}

	private String toastAfter(Runnable action) throws InterruptedException {
		// Clearing the toasts first means the wait below ends on this action's toast and not on
		// one left from an earlier step; the wait lasts at most 5 seconds.
		ShadowToast.reset();
		action.run();
		idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Registers through the UI with a fixed mobile number and returns the intent Registration
	 * starts after success. It asserts the success toast itself, so a failed registration stops
	 * the test at this point.
	 */
	private Intent register(String name, String email, String password) throws Exception {
		Login login = login();
		click(login, "New user? Register");
		Registration registration = open(Registration.class, nextStarted(login, 1000));
		type(registration, R.id.etRegisterName, name);
		type(registration, R.id.etRegisterEmail, email);
		type(registration, R.id.etRegisterMobile, "01711000000");
		type(registration, R.id.etRegisterPass, password);
		type(registration, R.id.etRegisterConfirmPass, password);
		assertEquals("Registration successful", toastAfter(() -> click(registration, "Register")));
		return nextStarted(registration, 1000);
	}

	@Test
	public void registerSendsTheFormAndRefusesBadInput() throws Exception {
		// The first registration must lead back to Login.
		assertEquals(Login.class.getName(), register("Rina Akter", "rina@example.com", "secret1").getComponent().getClassName());

		Registration registration = open(Registration.class, new Intent(app, Registration.class));
		type(registration, R.id.etRegisterName, "Rina Akter");
		type(registration, R.id.etRegisterEmail, "rina@example.com");
		type(registration, R.id.etRegisterPass, "secret1");
		type(registration, R.id.etRegisterConfirmPass, "secret2");
		assertEquals("Password are not same", toastAfter(() -> click(registration, "Register")));
		// R2D2 is typed while the passwords still differ, yet the toast names the name, so the
		// name check runs before the password match. The server's duplicate check is reached only
		// once both pass.
		type(registration, R.id.etRegisterName, "R2D2");
		assertEquals("Name is invalid", toastAfter(() -> click(registration, "Register")));
		type(registration, R.id.etRegisterName, "Rina Akter");
		type(registration, R.id.etRegisterConfirmPass, "secret1");
		assertEquals("Email is already registered", toastAfter(() -> click(registration, "Register")));
		// A null intent confirms that none of the refused attempts started an activity.
		assertNull(nextStarted(registration, 200));
	}

	@Test
	public void loginStoresTheProfileStartsTheServicesAndOpensHome() throws Exception {
		// A Google account is added so Login can prefill the email field, which is checked just
		// below.
		shadowOf(AccountManager.get(app)).addAccount(new Account("rina@example.com", "com.google"));
		register("Rina Akter", "rina@example.com", "secret1");

		Login login = login();
		assertEquals("rina@example.com", ((EditText) login.findViewById(R.id.etLoginEmail)).getText().toString());
		type(login, R.id.etLoginPassword, "1234");
		// The four-character password draws a different message from the wrong one, so the two
		// kinds of refusal are told apart.
		assertEquals("Invalid Input", toastAfter(() -> click(login, "Login")));
		type(login, R.id.etLoginPassword, "wrong-password");
		assertEquals("Wrong email or password", toastAfter(() -> click(login, "Login")));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.etLoginPassword, "secret1");
		click(login, "Login");
		assertEquals(Home.class.getName(), nextStarted(login, 5000).getComponent().getClassName());
		SharedData sharedData = new SharedData(app);
		assertEquals("Rina Akter", sharedData.getUserName());
		assertEquals("01711000000", sharedData.getUserPhoneNumber());
		assertTrue(new com.seldarel.daak.common.App().isUserLoggedIn(app));
		// The two services are expected in this order, hot key first, since getNextStartedService
		// returns them in the order they were started.
		assertEquals("com.seldarel.daak.hotkey.HotKeyService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("com.seldarel.daak.background.LocationUpdaterService", shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void socialSignInRegistersAndLogsIn() throws Exception {
		Login login = login();
		// With no signed-in profile, pressing Facebook must open no screen.
		SocialAuthAdapter.setSignedInProfile(null);
		click(login, "Facebook");
		assertNull(nextStarted(login, 200));

		Profile profile = new Profile();
		profile.setValidatedId("100200300");
		profile.setEmail("karim@example.com");
		profile.setFullName("Karim Uddin");
		profile.setGender("male");
		profile.setLocation("Dhaka");
		SocialAuthAdapter.setSignedInProfile(profile);
		click(login, "Facebook");
		assertEquals(Home.class.getName(), nextStarted(login, 5000).getComponent().getClassName());
		assertEquals("karim@example.com", new SharedData(app).getUserEmail());
		assertEquals("Dhaka", new SharedData(app).getUserCity());
		// The account's password is its own, not one that every social account shares.
		assertNotEquals(200, new JSONObject(new ApiConnection().login("karim@example.com", "12345", "")).getJSONObject("Data").getInt("STATUS"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedPin() throws Exception {
		register("Rina Akter", "rina@example.com", "secret1");
		// System.out is captured because the mailed PIN is read from the printed text. It is
		// restored in finally even if a step fails.
		PrintStream out = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		System.setOut(new PrintStream(mail, true));
		Intent reset;
		try {
			Login login = login();
			click(login, "Forgot password?");
			ForgetPassword forget = open(ForgetPassword.class, nextStarted(login, 1000));
			type(forget, R.id.etForgetEmail, "rina@example.com");
			click(forget, "Submit");
			reset = nextStarted(forget, 5000);
		} finally {
			System.setOut(out);
		}
		// The PIN is taken from the captured text; for example, "PIN is 4821" gives "4821".
		Matcher pin = Pattern.compile("PIN is (\\d+)").matcher(mail.toString());
		assertTrue(pin.find());

		ResetPassword wrong = open(ResetPassword.class, reset);
		type(wrong, R.id.etResetPassword, "new");
		assertEquals("Password is invalid", toastAfter(() -> click(wrong, "Save and continue")));
		type(wrong, R.id.etResetPassword, "newsecret");
		type(wrong, R.id.etResetConfirmPass, "newsecret");
		// Picks a PIN that surely differs from the mailed one: "000000", unless that is the real
		// PIN, in which case "111111".
		type(wrong, R.id.etResetPin, "000000".equals(pin.group(1)) ? "111111" : "000000");
		assertEquals("Wrong validation PIN", toastAfter(() -> click(wrong, "Save and continue")));

		// A fresh ResetPassword is opened from the same intent for the attempt with the right PIN.
		ResetPassword right = open(ResetPassword.class, reset);
		type(right, R.id.etResetPassword, "newsecret");
		type(right, R.id.etResetConfirmPass, "newsecret");
		type(right, R.id.etResetPin, pin.group(1));
		assertEquals("Password changed", toastAfter(() -> click(right, "Save and continue")));
		assertEquals(Login.class.getName(), nextStarted(right, 1000).getComponent().getClassName());

		// Logging in with the new password and reading Home's name proves the reset reached the
		// server.
		assertEquals("Rina Akter", ((TextView) logIn("rina@example.com", "newsecret").findViewById(R.id.tvHomeName)).getText().toString());
	}

	@Test
	public void homeAsksForTheUpdateTheServerReports() throws Exception {
		// Restarts the server so that it reports latest version 2 instead of the default 1.
		startServer(2, null);
		SharedData sharedData = new SharedData(app);
		// The stored values set up a logged-in user without going through Login. The name is
		// stored encoded, and Home is checked to show it decoded.
		sharedData.storeUserId(7);
		sharedData.storeUserEmail("rina@example.com");
		sharedData.storeUserName("Rina%20Akter");
		sharedData.storeAPIkey("key");
		Home home = open(Home.class, new Intent(app, Home.class));
		assertEquals("Rina Akter", ((TextView) home.findViewById(R.id.tvHomeName)).getText().toString());
		// The first Home only fetches and stores the latest version; no dialog appears until a
		// Home is opened after that value is stored.
		assertTrue(idleUntil(() -> sharedData.getLatestVersion() == 2, 5000));
		assertNull(ShadowDialog.getLatestDialog());

		home = open(Home.class, new Intent(app, Home.class));
		DaakDialog dialog = (DaakDialog) ShadowDialog.getLatestDialog();
		assertEquals("Update Required !", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
		dialog.btnPositive.performClick();
		Intent market = shadowOf(home).getNextStartedActivity();
		// The positive button opens the store page for the app's package.
		assertEquals("market://details?id=com.seldarel.daak", market.getDataString());
	}

	@Test
	public void editedProfileIsSavedAndShownOnHome() throws Exception {
		register("Rina Akter", "rina@example.com", "secret1");
		logIn("rina@example.com", "secret1");
		// Home is launched with its controller kept, so that pause and resume can later be driven
		// on it.
		ActivityController<Home> controller = launch(Home.class, new Intent(app, Home.class));
		Home home = controller.get();
		click(home, "Edit profile");
		EditProfile edit = open(EditProfile.class, nextStarted(home, 1000));
		assertEquals("Rina Akter", ((EditText) edit.findViewById(R.id.etProfileName)).getText().toString());
		type(edit, R.id.etProfileName, "Rina Begum");
		type(edit, R.id.etProfileMobile, "01811000000");
		assertEquals("Profile updated", toastAfter(() -> click(edit, "Save")));
		// isFinishing confirms that a successful save closes the edit screen.
		assertTrue(edit.isFinishing());

		// After pausing and resuming, Home is expected to show the new name and number.
		controller.pause().resume();
		assertEquals("Rina Begum", ((TextView) home.findViewById(R.id.tvHomeName)).getText().toString());
		assertEquals("01811000000", ((TextView) home.findViewById(R.id.tvHomeContact)).getText().toString());
		// The login message proves the password still works after the profile update.
		assertEquals("Login successful", new org.json.JSONObject(new com.seldarel.daak.common.ApiConnection()
				.login("rina@example.com", "secret1", "")).getJSONObject("Data").getString("MESSAGE"));
	}
}
