/*
 * Fragment that lists outgoing help requests from the local database. The views are found in
 * onCreateView. onResume reloads the list on every resume, toggles the empty-list text and sets a
 * new adapter. Tapping an active row opens EmergecnyTracker, and tapping any other row shows a
 * closed toast.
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
import com.seldarel.daak.map.EmergecnyTracker;

import java.util.ArrayList;

public class OutgoingRequest extends Fragment {
	
	Context context;
	ListView listReceivedRequest;
	TextView tvNoRecord;
	/**
	 * The click listener reads this field when a row is tapped, so it sees the list loaded by the
	 * latest onResume.
	 */
	ArrayList<RequestHistoryData> requestList = new ArrayList<RequestHistoryData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.sended_request, container, false);

		context = view.getContext();
		listReceivedRequest = view.findViewById(R.id.listReceivedRequest);
		tvNoRecord = view.findViewById(R.id.tvOutgoingRecordNotFound);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DaakDB db = new DaakDB();
		//get all outgoing requests from database
		requestList = db.getHelpRequest(0, 0, 3);
		
		// With no rows, the text shows and the empty adapter still clears any old rows.
		if(requestList.size()<1) tvNoRecord.setVisibility(View.VISIBLE);
		else tvNoRecord.setVisibility(View.GONE);
		listReceivedRequest.setAdapter(new RequestHistoryAdapter(context, R.layout.request_history_adapter, requestList));
		//list view onClick listener
		listReceivedRequest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Any value other than 1, including 0, counts as closed. The tracker is started
				// with no extras, so it gets no request data from this list.
				if(requestList.get(position).isRequestActive()!=1) Toast.makeText(context, "Request is closed !", Toast.LENGTH_SHORT).show();
				else{
					Intent intent = new Intent(context, EmergecnyTracker.class);
					startActivity(intent);
				}
			}
		});
	}

}
