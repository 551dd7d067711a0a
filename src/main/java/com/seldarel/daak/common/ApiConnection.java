/*
 * Wraps a REST API reached through Apache HttpClient, so callers get response strings or parsed
 * lists instead of handling HTTP themselves. Each endpoint method builds a URL from RootUrl and
 * calls one of makeGetRequest, makePostRequest, makePutRequest or makeDeleteRequest. Each of these
 * sends its request through executeRequest, which passes the result to responseParser and then to
 * getStringFromInputStream. A missing response or a non-200 status becomes the fallback JSON from
 * getDefaultJSON. getLocation also stores STATUS and MESSAGE in fields that getStatus and
 * getMessage later return. Profile images bypass the shared client and use a plain
 * HttpURLConnection.
 */
package com.seldarel.daak.common;

import static com.seldarel.daak.common.CommonUtilities.DAAK_LATITUDE;
import static com.seldarel.daak.common.CommonUtilities.DAAK_LONGITUDE;
import static com.seldarel.daak.common.CommonUtilities.TAG;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides API functions.
 */
public class ApiConnection {
	
	/* The system property daak.api.host points both addresses at another server */
	public String RootUrl = System.getProperty("daak.api.host", "http://api-host.example") + "/app/daak_v1/DaakAPI";
	/**
	 * getProfileImage appends "IMG_<id>.jpg" directly to this value, so the trailing slash is
	 * required; both URLs read the system property once per instance.
	 */
	public String ProfileStorage = System.getProperty("daak.api.host", "http://api-host.example") + "/app/daak_v1/daak_uploads/";

	/**
	 * Built once in the constructor and reused by executeRequest for every verb, so the timeouts
	 * set there apply to all API calls but not to getProfileImage.
	 */
	DefaultHttpClient	httpClient;
	
	/* CLASS_TAG is for log */
	String 				CLASS_TAG;

	/**
	 * Only getLocation writes status and message; until it runs they stay 0 and "", and a parse
	 * failure part way leaves whatever the earlier steps set.
	 */
	private int status = 0;
	private String message = "";	
	
	public ApiConnection(){
		
		/* Requests are made on the calling thread */
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// setThreadPolicy affects only the thread running this constructor, so blocking calls are
		// allowed there but not on other threads.
		StrictMode.setThreadPolicy(policy);
		
		/* Log Variable */
		CLASS_TAG 			= this.getClass().getSimpleName() + " ## ";
		
		HttpParams httpParameters = new BasicHttpParams();
		// Connection timeout is 3000 ms and read timeout is 5000 ms; either surfaces as an
		// IOException in executeRequest and ends as the default JSON.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);			
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);						
		httpClient 			= new DefaultHttpClient(httpParameters);		

	}
	
	/**
	 * Performs User Login
	 */
	public String login( String email, String pass, String gcmId ){

		// Each value is URL-encoded before concatenation, e.g. "a b@x" becomes "a+b%40x"; a null
		// value comes back null and is concatenated as the text "null".
		String getParams = "?email=" + encode(email) + "&password=" + encode(pass) +
							"&gcm_reg_id=" + encode(gcmId);
		
		String requestURL = RootUrl + "/user/" + getParams;
		String response = makeGetRequest(requestURL);
		
		return response;
	}
	
	/**
	 * URL-encodes a query parameter value; null stays null.
	 */
	private String encode( String value ) {
		// Null passes through unchanged so callers decide how to render it.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java platforms are required to support UTF-8, so this branch is not expected to run;
			// it returns the value unencoded.
			return value;
		}
	}
	
	/**
	 * Returns latest Version info
	 */
	public String getLatestVersion() {
		
		String requestURL = RootUrl + "/app/latest";
		String stringResponse = makeGetRequest(requestURL);
		return stringResponse;
	}
	
	/**
	 * Returns User's Profile Image
	 */
	public Bitmap getProfileImage( int userid ) {
		
		/* Fetching the bitmap image from url */
        Bitmap bitmap = null;
        
        String img = ProfileStorage;
        // For userid 42 the address ends in "daak_uploads/IMG_42.jpg".
        img += "IMG_" + userid + ".jpg";
    	Log.d( TAG, CLASS_TAG + "img:" + img );
        		
        try {
  
            URL url = new URL( img );
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // For a 4xx status, getInputStream throws an IOException, so error responses end in
            // the empty catch below.
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so null here has
            // the same meaning as a failed download.
            bitmap = BitmapFactory.decodeStream( input );
            // Close and disconnect are skipped when an exception is thrown above.
            input.close();
            connection.disconnect();
            
  
        } catch ( IOException e ) {
        }

		// Null on any failure, non-null only for a decoded image.
		return bitmap;
	}
		

	/**
	 * Posting new user's data
	 */
	public String addUser( ArrayList<NameValuePair> postParameters ){

		// Same path as updateProfile; only the verb (POST here, PUT there) tells the server to
		// create rather than update.
		String requestURL = RootUrl + "/user/";
		String response = makePostRequest(requestURL, postParameters);

		return response;
	}

	/**
	 * Update Profile
	 */
	public String updateProfile(ArrayList<NameValuePair> postParameters) {

		String requestURL = RootUrl + "/user/";
		String response = makePutRequest(requestURL, postParameters);
    	Log.d( TAG, CLASS_TAG + "update profile:" + response );
    
		return response;
	}

	/**
	 * Requests a password reset for the given email
	 */
	public String requestForgetPassword( String email ){

		String requestURL = RootUrl + "/user/resetpassword";
		
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The email is not encoded here because UrlEncodedFormEntity encodes the form body itself.
        postParameters.add( new BasicNameValuePair( "email", email ) );
        
		String response = makePostRequest(requestURL, postParameters);

		return response;
	}
	
	/**
	 * Update Password
	 */
	public String updatePassword(ArrayList<NameValuePair> postParameters) {

		String requestURL = RootUrl + "/user/resetpassword";
		// Same path as requestForgetPassword, but PUT instead of POST.
		String response = makePutRequest(requestURL, postParameters);
		
		return response;
	}

	/**
	 * Get locations of the given users
	 */
	public ArrayList<GpsLatLng> getLocation(ArrayList<Integer> user_ids,
			int referred_request_id) {
		
		
		/* Create a blank list */
		ArrayList<GpsLatLng> locations = new ArrayList<GpsLatLng>();
		
		try {
		
			/* Make parameters */
			String ids = "";
			// Joins the ids with commas, e.g. [3, 7, 9] gives "3,7,9"; an empty list gives an
			// empty user_id value.
			for( int i = 0; i< user_ids.size(); i++ ) {
				ids += user_ids.get(i);
				if( i != user_ids.size() - 1 )
					ids += ",";
			}
			
			/* Prepare Get Params */
			String getParams = "?user_id=" + ids + "&request_id=" + referred_request_id;
			
			/* Initiate Request */
			String requestURL = RootUrl + "/user/location" + getParams;
			String stringResponse = makeGetRequest(requestURL);
			// On a failed request this is the default JSON, so STATUS becomes 0, the MESSAGE
			// lookup throws, message keeps its previous value and an empty list is returned.
			JSONObject jsonResponse = new JSONObject(stringResponse);
			
			/* Mentioned Return values */
			status = jsonResponse.getJSONObject("Data").getInt("STATUS");
			message = jsonResponse.getJSONObject("Data").getString("MESSAGE");			
			
			/* Data Parsing */
			JSONArray jsonLocationArray = jsonResponse.getJSONObject("Data").getJSONArray("LOCATIONS");
			
			Log.d( TAG, CLASS_TAG + "Loc length:" + jsonLocationArray.length() );
			
			// Each element needs both LATITUDE and LONGITUDE; a missing key throws and stops the
			// loop, returning the points added before it.
			for( int i = 0; i < jsonLocationArray.length(); i++ ) {
			
				double lat = jsonLocationArray.getJSONObject(i).getDouble("LATITUDE");
				double lng = jsonLocationArray.getJSONObject(i).getDouble("LONGITUDE");
				
				locations.add( new GpsLatLng( lat, lng ) );
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Never null; an empty list means failure, no data or malformed JSON.
		return locations;
	}
	
	/**
	 * String address
	 */
	public String getStringAddress( int user_id, double lat, double lng ){

		/* Prepare Get Params */
		String getParams = "?latitude=" + lat + "&longitude=" + lng;
		
		/* Initiate Request */
		String requestURL = RootUrl + "/user/" + user_id + "/stringAddress/" + getParams;
		String stringResponse = makeGetRequest(requestURL);

		// Stays null when the request fails, because the default JSON has no ADDRESS key.
		String stringAddress = null;
	
		try {
			JSONObject jsonResponse = new JSONObject(stringResponse);
			JSONObject data = jsonResponse.getJSONObject("Data");
			stringAddress = data.getString( "ADDRESS" );
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    
		return stringAddress;
	}

	public String updateMyLocation(int user_id, String lat, String lng) {
		
		String requestURL = RootUrl + "/user/" + user_id + "/location/" ;
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The keys are the shared constants "latitude" and "longitude", sent as form fields in the
        // PUT body.
        postParameters.add( new BasicNameValuePair( DAAK_LATITUDE, lat ) );
        postParameters.add( new BasicNameValuePair( DAAK_LONGITUDE, lng ) );

		String response = makePutRequest(requestURL, postParameters);
		
		return response;
	}

	/**
	 * Add new request for help
	 */
	public String addRequest( int user_id, ArrayList<NameValuePair> postParameters ){

		String requestURL = RootUrl + "/user/" + user_id + "/request/";
		String stringResponse = makePostRequest(requestURL, postParameters);

		return stringResponse;
	}
	
	/**
	 * 	fetching accepted volunteer's ids
	 * */
	public ArrayList<Integer> getRequestAcceptedIds(int request_id) {

		ArrayList<Integer> list  = new ArrayList<Integer>();

		/* Initiate Request */
		String requestURL = RootUrl + "/user/request/" + request_id;
		String stringResponse = makeGetRequest(requestURL);
		
		try {

			JSONObject jsonResponse = new JSONObject(stringResponse);
			
			// The default JSON has no ACCEPTED_IDS key, so a failed request yields an empty list.
			JSONArray jsonLocationArray = jsonResponse.getJSONObject("Data").getJSONArray("ACCEPTED_IDS");
			
			for( int i = 0; i < jsonLocationArray.length(); i++ ) {
				// optInt gives 0 for elements that are not numbers, so bad entries appear as id 0
				// instead of stopping the loop.
				list.add( jsonLocationArray.optInt(i) );
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Add volunteer's response
	 */
	public String addResponse( int user_id, int request_id) {

		String requestURL = RootUrl + "/user/" + user_id + "/response/";
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The int is turned into a string for the form field, e.g. 12 becomes "12".
        postParameters.add( new BasicNameValuePair( "request_id", "" + request_id ) );
		String stringResponse = makePostRequest(requestURL, postParameters);

		return stringResponse;
	}
	
	/**
	 * Clear session
	 */
	public String clearSession(int user_id) {
		
		String requestURL = RootUrl + "/user/" + user_id + "/session/";
		String stringResponse = makeDeleteRequest(requestURL);

		return stringResponse;
	}
	
	/**
	 * Make a GET request
	 */
	public String makeGetRequest( String url ) {

		HttpGet getRequest = new HttpGet(url);
		// The accept header asks for JSON; the reply's actual type is never checked.
		getRequest.addHeader("accept", "application/json");
		
		return executeRequest( getRequest );
	}
	
	/**
	 * Make a POST request
	 */
	public String makePostRequest( String url, ArrayList<NameValuePair> postParameters ) {

		HttpPost postRequest = new HttpPost(url);
		postRequest.addHeader("accept", "application/json");
		
		try {
			// If building the entity throws, the exception is only printed and the request is sent
			// without a body.
			postRequest.setEntity( new UrlEncodedFormEntity( postParameters ) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return executeRequest(postRequest);
	}
	
	/**
	 * Make a PUT request
	 */
	
	public String makePutRequest(String url, ArrayList<NameValuePair> postParameters) {
		
		HttpPut putRequest = new HttpPut(url);
		putRequest.addHeader("accept", "application/json");
		
		try {
			// As with POST, a failed entity build still sends the PUT with no body.
			putRequest.setEntity( new UrlEncodedFormEntity( postParameters ) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return executeRequest(putRequest);
	}
	
	/**
	 * Make a DELETE request
	 */
	
	public String makeDeleteRequest( String url ){
		
		HttpDelete deleteRequest = new HttpDelete(url);
		deleteRequest.addHeader("accept", "application/json");
		
		return executeRequest(deleteRequest);
	}
	
	/**
	 * 	API method calls using http request.
	 * */
	public String executeRequest( HttpUriRequest request ) {
		
		/* Log for the API call, without query parameters */
		Log.d( TAG, CLASS_TAG + request.getURI().getPath() );

		HttpResponse response = null;
		try {
			// Only IOException, which includes timeouts, is caught; it leaves response null, and
			// responseParser turns that into the default JSON.
			response = httpClient.execute(request);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseParser(response);
	}
	
	/**
	 * 	parsing http response and return result as string.
	 * */	
	public String responseParser( HttpResponse response) {
		
		if ( response == null ) {
			return getDefaultJSON();
		}else if (response.getStatusLine().getStatusCode() != 200) {
			Log.d("myTag", "response code:" + response.getStatusLine().getStatusCode() );
			return getDefaultJSON();
		}

		String result = null;

		try {
			// Reading the content consumes the entity; if getContent throws, null is returned
			// instead of the default JSON.
			result = getStringFromInputStream(response.getEntity().getContent());
		} catch (IllegalStateException | IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 	Fetching result from input stream
	 * */	
	public String getStringFromInputStream( InputStream inputStream) {

		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		String line;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));

			// readLine drops line terminators, so a multi-line body is joined into one line
			// without separators.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// Closing the reader also closes the entity stream it wraps.
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After a read error this returns whatever was read before it, possibly "".
		return sb.toString();
	}
	
	/**
	 * 	If http request fails, returns this default JSON
	 * */	
	public String getDefaultJSON() {
		// Shaped like a real reply with STATUS 0, so callers parse it without special cases; any
		// other key they look up throws JSONException.
		return "{\"Data\":{\"STATUS\":0}}";
	}
	
	/**
	 * Sends an empty update for the given request of the user
	 */
	public void updateRequestTosafe(int user_id, int request_id) {

		// For user 5 and request 12 the path ends "/user/5/request/12/"; the body is an empty form
		// and the response is discarded.
		String requestURL = RootUrl + "/user/" + user_id + "/request/" + request_id + "/";
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		makePutRequest(requestURL, postParameters);
	}	
	
	public int getStatus() {
		// Reflects the last getLocation call only.
		return this.status;
	}
	
	public String getMessage() {
		return this.message;
	}			
}
