/*
 * Simulates an incoming call. onCreate builds the views, plays the default ringtone and fills the
 * caller fields from default shared preferences. It also lets the window show over the lock screen
 * and starts the countDown runnable on a main-thread handler. While unanswered, countDown closes
 * the screen after about 32 seconds of ringing. Answering stops the ringtone, swaps the
 * answer/reject row for an end-call button and restarts the clock so countDown shows call time.
 */
package com.seldarel.daak.fakecall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldarel.daak.R;

@SuppressLint("ClickableViewAccessibility")
public class FakeCalling extends Activity implements View.OnTouchListener {

	SharedPreferences sharedPreferences;
	String contactName, contactNumber;
	Ringtone ringtone;

	ImageView btnRecieve, btnReject;
	Button btnEndCall;
	TextView textName, textNumber;
	TextView tvCallTime;
	Thread timer;
	int min = 0, sec = 0;
	/**
	 * Set once the call is answered; switches countDown from the ring timeout to showing the call
	 * timer.
	 */
	boolean receved = false;
	long startTime = 0, timeInMilliseconds = 0, timeSwapBuff = 0, updatedTime = 0;

	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_calling);
		initializer();
		ringTone();
		loadInfo();
		forLockScreen();

		// Starts the self-rescheduling tick, counting from the ring until the call is answered.
		startTime = SystemClock.uptimeMillis();
		handler.postDelayed(countDown, 0);
	}

	/**
	 * Elapsed time is split into minutes and seconds within the minute: for 95,000 ms, secs = 95,
	 * mins = 1, secs = 35, shown as 1:35. timeSwapBuff stays 0 here, so updatedTime is the time
	 * since startTime.
	 */
	Runnable countDown = new Runnable() {
		public void run() {
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			// Re-posts itself every second, so it keeps running until onDestroy removes the
			// handler's callbacks.
			handler.postDelayed(this, 1000);
			Log.d("myLog", "Time " + mins + ":" + secs);
			// unanswered call hangs up by itself
			if (!receved && secs == 32){
				ringtone.stop();
				finish();
			}
			if (receved) {
				tvCallTime.setTextSize(25);
				tvCallTime.setText(mins + ":" + String.format("%02d", secs));

			}

		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The event's action is not checked, so each branch runs on whichever touch event reaches
		// the listener first; returning false leaves the event unconsumed.
		switch (v.getId()) {
		case R.id.btnRecieveCall:
			ringtone.stop();
			findViewById(R.id.rlFakeCallBottom)
					.setVisibility(View.GONE);
			btnEndCall.setVisibility(View.VISIBLE);
			// Resetting startTime makes the displayed call time count from the moment of answering
			// rather than from the first ring.
			startTime = SystemClock.uptimeMillis();
			handler.postDelayed(countDown, 0);
			receved = true;
			break;
		case R.id.btnRejectCall:

			ringtone.stop();
			finish();
			break;
		case R.id.btnEndCall:
			finish();
			break;

		}

		return false;
	}

	public void loadInfo() {

		// load contacts information from preferences
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		contactName = sharedPreferences.getString("contactName", "");
		contactNumber = sharedPreferences.getString("contactNumber", "");
		Log.d("myLog", "contactNumber found: " + contactNumber);
		// Both values show as given; only a number puts the number in the name slot with unknown
		// under it; only a name shows Private number. With neither set, the layout's own text
		// stays.
		if (!contactName.equals("") && !contactNumber.equals("")) {

			textName.setText(contactName);
			textNumber.setText(contactNumber);

		} else if (contactName.equals("") && !contactNumber.equals("")) {
			textName.setText(contactNumber);
			textNumber.setText("unknown");
		} else if (!contactName.equals("") && contactNumber.equals("")) {
			textName.setText("Private number");
		}

	}

	/**
	 * Plays the default ringtone at once. ringtone must be set before any stop() in the handlers.
	 */
	private void ringTone() {

		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
		ringtone.play();
	}

	private void initializer() {
		btnRecieve = findViewById(R.id.btnRecieveCall);
		btnReject = findViewById(R.id.btnRejectCall);
		btnEndCall = findViewById(R.id.btnEndCall);
		textName = findViewById(R.id.textName);
		textNumber = findViewById(R.id.textNumber);
		tvCallTime = findViewById(R.id.tvCallTime);

		btnRecieve.setOnTouchListener(this);
		btnReject.setOnTouchListener(this);
		btnEndCall.setOnTouchListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		ringtone.stop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		
		// Removes every pending post, including the self-reposting countDown, so it no longer runs
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void forLockScreen() {
		
		// Lets the call screen appear over the lock screen, wake the display, dismiss a non-secure
		// keyguard and keep the screen on while shown.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

}
