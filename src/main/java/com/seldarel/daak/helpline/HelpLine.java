/*
 * Lists help-line entries for the Dhaka district, loaded through DaakDB and rendered by
 * HelplineCustomList with one row per entry. Back finishes the activity with a slide animation.
 */
package com.seldarel.daak.helpline;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seldarel.daak.R;
import com.seldarel.daak.common.DaakDB;

import java.util.ArrayList;

public class HelpLine extends Activity {

	ListView callingListView;
	ListAdapter adapter;
	String getHelpType;
	String selectedDistric = null;
	String[] distric = { "Dhaka", "Chittagong", "Comilla" };
	ArrayList<String> areas = new ArrayList<String>();
	ArrayList<String> phoneNumbers = new ArrayList<String>();
	String getNames = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_line);

		initializer();
		DaakDB daakDB = new DaakDB();
		ArrayList<HelpLineData> helpLineList = daakDB.getHelpLineList("Dhaka");
		Log.d("myLog", "area: " + areas.size() + " phone:"+ phoneNumbers.size());
		callingListView.setAdapter(new HelplineCustomList(HelpLine.this,
				R.layout.helpline_custom_list, helpLineList));

	}

	private void initializer() {

		callingListView = findViewById(R.id.callingListView);
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition is called right after finish so the slide animations apply to
		// this exit.
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

}
