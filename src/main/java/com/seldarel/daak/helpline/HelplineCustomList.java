package com.seldarel.daak.helpline;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldarel.daak.R;

import java.util.ArrayList;

/**
 * Row adapter for helpline entries. Each row has a name, a number and a call icon.
 */
public class HelplineCustomList extends ArrayAdapter<HelpLineData> {

	ArrayList<HelpLineData> helpLineList;
	Context context;
	TextView tvNames, tvNumbers;
	ImageView callImage;

	public HelplineCustomList(Context context, int textViewResourceId,
							  ArrayList<HelpLineData> helpLineList) {
		super(context, textViewResourceId, helpLineList);
		this.context = context;
		this.helpLineList = helpLineList;
	}

	/**
	 * Inflates a new row on every call and does not reuse the recycled view v. The view fields end
	 * up pointing at the last row built.
	 */
	@Override
	@SuppressLint("ViewHolder")
	public View getView(final int position, View v, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.d("myLog", "custom called");
		View view = inflater
				.inflate(R.layout.helpline_custom_list, parent, false);
		tvNames = view.findViewById(R.id.tvNames);
		tvNumbers = view.findViewById(R.id.tvNumbers);
		callImage = view.findViewById(R.id.callImage);
		tvNames.setText(helpLineList.get(position).getName());
		tvNumbers.setText(helpLineList.get(position).getNumber());
		callImage.setOnTouchListener(new View.OnTouchListener() {

			// Calls on the release of a touch only. Taking every event lets the release arrive;
			// a touch that becomes a scroll gets a cancel instead.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					makeCall(position);
				return true;
			}
		});
		return view;
	}

	/**
	 * ACTION_CALL places the call directly and needs the CALL_PHONE permission. If no activity
	 * handles it, the user is told so.
	 */
	protected void makeCall(int position) {
		Intent phoneIntent = new Intent(Intent.ACTION_CALL);
		phoneIntent.setData(Uri.parse("tel:"
				+ helpLineList.get(position).getNumber()));
		try {
			context.startActivity(phoneIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "No app can place calls", Toast.LENGTH_SHORT).show();

		}

	}

}
