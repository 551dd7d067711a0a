/*
 * Hosts the request history as a tab host with three fragment tabs, missed, outgoing and received,
 * and slides out when closed.
 */
package com.seldarel.daak.request_history;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.seldarel.daak.R;

/**
 * Request history in three tabs: missed, outgoing and received requests.
 */
public class RequestHistory extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_history);

		FragmentTabHost tabHost = findViewById(android.R.id.tabhost);
		// setup must run before any addTab; it ties the tabs to the support fragment manager and
		// to the realtabcontent container, where the chosen fragment is shown.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("missed").setIndicator("Missed"), MissedRequest.class, null);
		tabHost.addTab(tabHost.newTabSpec("outgoing").setIndicator("Outgoing"), OutgoingRequest.class, null);
		tabHost.addTab(tabHost.newTabSpec("received").setIndicator("Received"), ReceivedRequest.class, null);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
