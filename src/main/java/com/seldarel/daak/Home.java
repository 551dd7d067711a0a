/*
 * Drives the main screen of the app. It shows the stored profile, starts HotKeyService, checks for
 * a newer app version, and sends the panic buttons and menu items to other screens and background
 * tasks. Most state comes from SharedData, and userId is read once in onCreate and gates the red,
 * yellow and green actions. Red and yellow first pass checkoutDependecies (login, location,
 * connectivity). Red then confirms through a dialog unless an emergency is already active, yellow
 * texts the emergency contacts and opens the travel map, and green marks the current request safe
 * and clears the local emergency state.
 */
package com.seldarel.daak;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldarel.daak.background.LocationUpdaterService;
import com.seldarel.daak.background.TriggerEmmergency;
import com.seldarel.daak.common.ApiConnection;
import com.seldarel.daak.common.App;
import com.seldarel.daak.common.BackupGPS;
import com.seldarel.daak.common.ConnectionDetector;
import com.seldarel.daak.common.ContactData;
import com.seldarel.daak.common.DaakDB;
import com.seldarel.daak.common.DaakNotificaton;
import com.seldarel.daak.common.DaakSMS;
import com.seldarel.daak.common.ImageParser;
import com.seldarel.daak.common.LocationServiceSettings;
import com.seldarel.daak.common.SharedData;
import com.seldarel.daak.dialog.DaakDialog;
import com.seldarel.daak.fakecall.FakeCallSetings;
import com.seldarel.daak.helpline.HelpLine;
import com.seldarel.daak.hotkey.HotKeyService;
import com.seldarel.daak.map.TravelMap;
import com.seldarel.daak.request_history.RequestHistory;
import com.seldarel.daak.settings.DaakSettings;
import com.seldarel.daak.trustedContact.TrustedContacts;
import com.seldarel.daak.user.EditProfile;
import com.seldarel.daak.user.Login;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity {
	
	/**
	 * One instance serves both the button handlers on the main thread and UpdateCheckerTask in the
	 * background.
	 */
	private ApiConnection api;
	private Context context;
	Vibrator vibrator;
	private App app;
	private SharedData sharedData;
	private Intent intent;
	private int userId;
	private String imgString;
	
	/**
	 * Prefix for debug log lines: the simple class name followed by " ## ".
	 */
	private String CLASS_TAG;
	
	// UI Components
	
	private DaakDialog dialog;
	private TextView tvHomeName, tvHomeContact;
	private String message = null;
	private ImageView imgProfilePic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		CLASS_TAG = this.getClass().getSimpleName() + " ## ";
		
		context = getApplicationContext();
		
		app =  new App();
		sharedData = new SharedData(context);
		userId = sharedData.getUserId();
		api = new ApiConnection();
		
		app.authorize(this);
		app.settingVisits(context);
		
		// Started on every creation of this screen; calling startService on a service that is
		// already running delivers a new start request and does not create a second instance.
		Intent service = new Intent(context,HotKeyService.class);
		startService(service);
		
		initializer();
		
		checkForUpdate();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_overflow_menue, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
		boolean returnValue = true;
        // Settings and logout consume the event and return true; any other item is passed to the
        // framework.
        switch (item.getItemId())
        { 
	        case R.id.settings:
	        	startActivity(new Intent(context, DaakSettings.class));
	    		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	            break;
	        case R.id.logout:
	        	logout();
	        	break;
        default:
        	returnValue = super.onOptionsItemSelected(item);
        }
        
        return returnValue;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Profile fields are reloaded on every resume, so changes made in EditProfile show on
		// return; the name goes through Uri.decode, so a stored "a%20b" shows as "a b".
		tvHomeName.setText(Uri.decode(sharedData.getUserName()));
		tvHomeContact.setText(sharedData.getUserPhoneNumber());
		
		imgString = sharedData.getUserImage();
		if(imgString!=null && !imgString.isEmpty())
			imgProfilePic.setImageBitmap(new ImageParser().decodeBase64(imgString));
		
		// Missing Play Services only produces a log entry here; onClickTravelSafe handles the
		// fallback.
		if(!app.checkPlayServices(this))
		{
			Log.d("myLog", CLASS_TAG + "Play service is not available");
		}
		
	}
	
	private void checkForUpdate(){
		
		// Compares against the version stored by an earlier UpdateCheckerTask run; the task
		// started below runs asynchronously, so a version it fetches now takes effect from the
		// next creation of this screen.
		if(app.getAppVersion(context) < sharedData.getLatestVersion()){
			final DaakDialog updateDialog = new DaakDialog(Home.this, "Update Required !",
					"New version of Daak is available. Please update !");
            updateDialog.show();
            
            updateDialog.btnNegative.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {			
                	updateDialog.dismiss();
                }
            });
        
            updateDialog.btnPositive.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                	updateDialog.dismiss();
                	
                	final String appPackageName = getPackageName(); 
                	try 
            		{
            		   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
            		                	+ appPackageName)));
            		} 
            		catch (ActivityNotFoundException anfe) 
            		{
            					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        							+ appPackageName)));
            		}
                }
            });
		}
		
		long lastUpdatecheck = sharedData.getUpdateCheckTime();
		long now = System.currentTimeMillis();
		// Whole days since the last saved check, truncated by integer division: 47 hours gives 1
		// and 48 hours gives 2.
		int elapsedTime = (int) ((now - lastUpdatecheck)/(1000*60*60*24));
		Log.d("myLog",CLASS_TAG + "last update checked " + elapsedTime +" days ago");
		
		// Needs at least two whole days, so with the numbers above 47 hours skips the check and 48
		// hours runs it.
		if( elapsedTime > 1 ){
			new UpdateCheckerTask().execute(null, null, null);
		}
	}
	
	
	class UpdateCheckerTask extends AsyncTask<String, String, String> {
		
		 public UpdateCheckerTask() {
	    }
		 int latestVersion;
	    
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 // Cancelling before the work starts skips doInBackground's network call, so no check
			 // time is saved.
			 if( ! new ConnectionDetector(context).isConnectingToInternet() ){
				 this.cancel(true);
			 }
		 }
		 
		 @Override
		 protected String doInBackground(String... args) {
			 String result = api.getLatestVersion();
			 try {
				 JSONObject json = new JSONObject(result);
				 int status = json.getJSONObject("Data").getInt("STATUS");
				 // A non-200 status or a malformed answer returns before the check time is saved,
				 // so the next launch tries again.
				 if(status!=200) return null;
				 latestVersion = json.getJSONObject("Data").getInt("latest_version");// Parse updated version
	         } 
			 catch (JSONException e) {
				 e.printStackTrace();
				 return null;
			 }
			 Log.d("myLog",CLASS_TAG + "Latest Version is: " + latestVersion);
			 // Both values are written from the background thread; checkForUpdate reads the
			 // version back on a later onCreate.
			 sharedData.storeLatestVersion(latestVersion);
			 sharedData.storeUpdateCheckTime(System.currentTimeMillis());
			 return null;
		}
	}
	
	
	/**
	 * Returns true only when a user is logged in, location is enabled and the device is online.
	 * Otherwise it shows a message and may open the login screen or the location settings.
	 */
	private boolean checkoutDependecies(){
		
		// Each press of red or yellow vibrates once before any check, even when a check then
		// fails.
		vibrator.vibrate(100);
		// userId is read only in onCreate, so a login made after this activity was created is not
		// seen until the activity is created again.
		if(userId == 0)
		{
          Toast.makeText(context, "Authentication failed ! Please login first", Toast.LENGTH_LONG).show();
          startActivity(new Intent(context, Login.class));
          overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
          finish();
          return false;
		}
		
		if( ! new LocationServiceSettings().isEnabled(context) )
		{
			Toast.makeText(context, "Location not found", Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
		
		else
		{
			// The fallback position is stored before the connectivity check, so it is saved even
			// when the method then returns false because the device is offline.
			new BackupGPS(context).store();
			if ( ! new ConnectionDetector(context).isConnectingToInternet() ){
			  	Toast.makeText(context, "No internet connection",Toast.LENGTH_LONG).show();
				}
				else{
					return true;
				}
		}
			
		return false;
	}
	
	/**
	 * The confirmation is rebuilt on each call and assigned to the dialog field that both button
	 * listeners dismiss.
	 */
	private void customDialog(){
		
		message = "Do you want to trigger emergency?";
		
		dialog = new DaakDialog(this,"Warning!",message); 
		dialog.show();

		dialog.btnNegative.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{			
				dialog.dismiss();
			}
		});
	
		dialog.btnPositive.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				// Only the positive button starts the emergency; the negative one just closes the
				// dialog.
				new TriggerEmmergency(Home.this, false).execute(null, null, null);
			}
		});		
	}
	
	private void initializer() {
		
		tvHomeName = findViewById(R.id.tvHomeName);
		tvHomeContact = findViewById(R.id.tvHomeContact);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		imgProfilePic = findViewById(R.id.imgProfilePic);
	}

	/**
	 * Cancels all of the app's notifications, tells the server that an open request is safe, wipes
	 * the local database and preferences, and then returns to Login.
	 */
	public void logout(){
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		
		// mark the ongoing request as safe
		int requestId = sharedData.getEmergencyRequestId();
    	// The request id is read before sharedData.clearData runs below.
    	if(requestId!=0){
    		api.updateRequestTosafe(userId, requestId);
    	}
    	
    	new DaakDB().clearDB();
				
		sharedData.clearData();
		Toast.makeText(context, "Logout Successful", Toast.LENGTH_LONG).show();
		startActivity(new Intent(context, Login.class));
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	
	public void onClickAddTrustedContacts(View view)
	{
		startActivity(new Intent(context,TrustedContacts.class));
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	
	public void onClickEditProfile(View view){
		startActivity(new Intent(context, EditProfile.class));
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	
	public void onClickFakeCall(View view){
		intent = new Intent(context,FakeCallSetings.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	
	public void onClickGreen(View view) {
		
		// mark the ongoing request as safe
		vibrator.vibrate(100);
		
		int requestId = sharedData.getEmergencyRequestId();
    	// Needs both an open request and a logged-in user; otherwise the press only vibrates. The
    	// server is told first, then the local history row is marked solved, and then the stored
    	// state, trigger lock and notification are cleared.
    	if(requestId!=0 && userId!=0){
    		
    		api.updateRequestTosafe(userId, requestId);
    		new DaakDB().updateRequestToSolved(requestId);

    		sharedData.clearEmergencyState(); // clears all stored emergency data
    		
    		// service to update location
    		Intent updateLocationService = new Intent(context, LocationUpdaterService.class);
    		startService(updateLocationService);

    		sharedData.storeLockEmergencyTrigger(false); // releasing the trigger lock
    		
    		new DaakNotificaton(context).remove(DaakNotificaton.EMERGENCY_STATE);
    		Toast.makeText(context, "Safe mode enabled", Toast.LENGTH_LONG).show();
    	}
	}
	
	public void onClickHelpline(View view){
		
		intent = new Intent(context,HelpLine.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	
	public void onClickRed(View view){
		
		Log.d("myLog", CLASS_TAG + "Emergency Called");
		if(checkoutDependecies()){
			// An emergency already in progress is triggered again at once with no dialog; a new
			// one needs confirmation through customDialog.
			if(sharedData.getEmergencyState())
    	    	new TriggerEmmergency(Home.this, false).execute(null, null, null);
			else
				customDialog();
		}
	}
	
	public void onClickRequestHistory(View view) {
		
		intent = new Intent(context, RequestHistory.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	
	public void onClickTravelSafe(View view){
		
		// Without Play Services a fallback position is stored before the map opens; with them the
		// map opens directly.
		if(!app.checkPlayServices(context)){
			new BackupGPS(context).store();
		}
		
		intent = new Intent(context,TravelMap.class);
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}
	
	public void onClickYellow(View view) {
		
		if (checkoutDependecies()) {
			
			DaakDB db = new DaakDB();
			DaakSMS sms = new DaakSMS(context);
		    
			ArrayList<ContactData> tcList = db.getEmergencyNumbers();
			// An empty contact list logs size 0 and still reaches sendBulkSMS, and the map still
			// opens afterwards.
			Log.d("myLog", CLASS_TAG + "YELLO: contact list size:" + tcList.size());
			
			sms.sendBulkSMS(tcList);
			
			startActivity(new Intent(context, TravelMap.class));
	 		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out); 
	 	}
	}
	
}
