/*
 * Renders each RequestHistoryData record as one list row for the three history fragments. getView
 * inflates a new row on every call without reusing convertView, and decodes the victim name with
 * Uri.decode. It turns the stored time from seconds into milliseconds for formatting and greys out
 * closed rows. The image comes from SharedData for type 3 records and from the record itself
 * otherwise, and is decoded from Base64 by ImageParser. Type 1 records are labelled "Missed"
 * whatever their active flag.
 */
package com.seldarel.daak.request_history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldarel.daak.R;
import com.seldarel.daak.common.ImageParser;
import com.seldarel.daak.common.SharedData;

import java.util.ArrayList;

public class RequestHistoryAdapter extends ArrayAdapter<RequestHistoryData>{

	Context context;
	/**
	 * Overwritten for each row inside getView and used only there.
	 */
	int isActive;
	ArrayList<RequestHistoryData> requestList = new ArrayList<RequestHistoryData>();
	
	public RequestHistoryAdapter(Context context, int textViewResourceId,
			ArrayList<RequestHistoryData> history) {
		super(context, textViewResourceId, history);
		// Keeps the same list object the superclass was given, so positions in getView match the
		// adapter's items.
		requestList = history;
		this.context = context;
	}
	
	
	/**
	 * Because a new row is inflated on every call, styles set for a closed row never carry over to
	 * an active one.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.d("myLog", "get view called");
		View view = inflater.inflate(R.layout.request_history_adapter, parent, false);
		LinearLayout linHistoryItem = view.findViewById(R.id.linHistoryItem);
		TextView tvVictimName = view.findViewById(R.id.tvVictimName);
		TextView tvAddress = view.findViewById(R.id.tvAddress);
		TextView tvIsActive = view.findViewById(R.id.tvIsActive);
		TextView tvRequestTime = view.findViewById(R.id.tvRequestTime);
		ImageView imgHistoryUser = view.findViewById(R.id.imgHistoryUser);
		tvVictimName.setText(Uri.decode(requestList.get(position).getVictimName()));
		tvAddress.setText(requestList.get(position).getAddress());

		// The record stores seconds and DateFormat expects milliseconds: a time of 60 becomes
		// 60000 ms, one minute after the epoch.
		long timeStamp = requestList.get(position).getTime()*1000;
		//MONTH-DATE, AM-PM format
		String time = DateFormat.format("MMM dd, h:mmaa", timeStamp).toString();
		
		isActive = requestList.get(position).isRequestActive();
		// Only a value of exactly 1 counts as active; every other value gets the closed text and
		// grey styling.
		if(isActive==1) tvIsActive.setText(Html.fromHtml("<big>\u2022</big> Active"));
		else{
			tvIsActive.setText("Closed");
			linHistoryItem.setBackgroundColor(context.getResources().getColor(R.color.light_white));
			tvIsActive.setTextColor(context.getResources().getColor(R.color.gray));
			tvVictimName.setTextColor(context.getResources().getColor(R.color.gray));
			tvAddress.setTextColor(context.getResources().getColor(R.color.gray));
			tvRequestTime.setTextColor(context.getResources().getColor(R.color.gray));
		}
		
		String imgString;
		// Type 3 rows show this device's own stored user image, not an image from the record.
		if(requestList.get(position).getRequestType()==3){
			SharedData sharedData = new SharedData(context);
			imgString = sharedData.getUserImage();
		}
		else imgString = requestList.get(position).getImage();
		
		// A null or empty string leaves the layout's default image in place.
		if(imgString!=null && !imgString.isEmpty() ){
			ImageParser parser = new ImageParser();
			imgHistoryUser.setImageBitmap(parser.decodeBase64(imgString));
		}

		// Runs after the active/closed text is set, so "Missed" replaces it while any grey styling
		// from a closed flag stays.
		if(requestList.get(position).getRequestType()==1) tvIsActive.setText("Missed");
		tvRequestTime.setText(time);
		
		return view;
	}
}
