/*
 * Fragment that lists received help requests from the local database and opens VictimTracker for
 * active ones. onResume reloads the list on every resume, toggles the empty-list text, sets a new
 * adapter, and sends each row tap to onItemClickHandler. The handler packs the chosen row's
 * coordinates and ids into string extras in the form VictimTracker parses.
 */
package com.seldarel.daak.request_history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldarel.daak.R;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.map.VictimTracker;

import java.util.ArrayList;

public class ReceivedRequest extends Fragment{

	Context context;
	ListView listReceivedRequest;
	TextView tvNoRecord;
	ArrayList<RequestHistoryData> requestList = new ArrayList<RequestHistoryData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.received_request, container, false);
		
		context = view.getContext();
		listReceivedRequest = view.findViewById(R.id.listReceivedRequest);
		tvNoRecord = view.findViewById(R.id.tvRecievedRecordNotFound);
		
		
		return view;
	}
	/**
	 * Rows whose active flag is not 1 only show a toast. For an active row, all four extras are
	 * sent as strings because VictimTracker reads each with getString and parses it. Coordinates
	 * are already strings in RequestHistoryData; the int ids are turned into strings by
	 * concatenating them with "", so an id of 42 is sent as "42".
	 */
	public void onItemClickHandler(int position){
		if(requestList.get(position).isRequestActive()!=1) Toast.makeText(context, "Request is closed !", Toast.LENGTH_SHORT).show();
		else{
			Intent trackerIntent = new Intent(context, VictimTracker.class);
			trackerIntent.putExtra("LATITUDE", requestList.get(position).getLatitude() );
			trackerIntent.putExtra("LONGITUDE", requestList.get(position).getLongitude() );
			trackerIntent.putExtra("USER_ID", ""+requestList.get(position).getVictimId() );
			trackerIntent.putExtra("REQUEST_ID", ""+requestList.get(position).getRequestId() );
			startActivity(trackerIntent);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		DaakDB db = new DaakDB();
		//get all received requests from database
		requestList = db.getHelpRequest(0, 0, 2);
		
		if(requestList.size()<1) tvNoRecord.setVisibility(View.VISIBLE);
		else tvNoRecord.setVisibility(View.GONE);
		// An empty list still gets an adapter, which clears rows from an earlier resume.
		listReceivedRequest.setAdapter(new RequestHistoryAdapter(context, R.layout.request_history_adapter, requestList));
		//list view onClick listener
		listReceivedRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				onItemClickHandler(position);
			}
		});
	}
}
