/*
 * Runs on an AsyncTask worker thread and POSTs the parameter map as a JSON body to the app index
 * endpoint. It reads the whole reply into one string and parses it as a JSON array. A parsed reply
 * is written to appInfo.json in the cache directory, its write time is stored under appInfoModTime
 * in APPSWITCHER_PREFS, and EVENT_APPSWITCHER_REQUEST_COMPLETE is broadcast locally so listeners
 * reload from the cache. Network failures are printed and returned from doInBackground as a small
 * JSON error object, and success returns null.
 */
package com.nortafen.appswitcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.appswitcher.sidemenu.utils.AppSwitcherConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSwitcherRequest extends AsyncTask {
	boolean enabled = true;
	private Context context;
	private HashMap params;

	public AppSwitcherRequest(Context c, HashMap params) {
		this.context = c;
		this.params = params;
	}

	private String getBaseUrl() {
		// AppSwitcherConstants.ENABLED picks the host. True selects the host without the qa-
		// prefix, false the qa- host.
		// The system property appswitcher.host points the requests at another host (the stand-in in stubs/).
		return "https://" + System.getProperty("appswitcher.host", AppSwitcherConstants.ENABLED ? "api.appswitcher.example" : "qa-api.appswitcher.example") + "/index/apps/";
	}

	/**
	 * Parsing comes first, so a reply that is not a JSON array is neither cached nor announced.
	 * The timestamp and broadcast also wait for the cache write to succeed. Returns the parsed
	 * array, or null on a parse error.
	 */
	public JSONArray parseAndCacheAppInfo(String response) {
		JSONArray responseObj = null;
		try {
			responseObj = new JSONArray(response);
			if (CacheManager.writeCache(context, response, "appInfo.json")) 
			{
				SharedPreferences.Editor editor = context.getSharedPreferences("APPSWITCHER_PREFS", Context.MODE_PRIVATE).edit();
				// Formatted with the default-locale date-time format, which the activity parses
				// back with the same format to judge cache age. Both sides must change together.
				editor.putString("appInfoModTime", DateFormat.getDateTimeInstance().format(new Date()));
				editor.commit();
				broadcastRequestComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			errorToJson(e);
		}
		return responseObj;

	}
	
	/**
	 * Builds {"exception": {"type": class name, "message": localized message}}. For example, an
	 * IOException gives type java.io.IOException.
	 */
	public JSONObject errorToJson(Exception e)
	{
		HashMap responseError = new HashMap();

		HashMap errDetails = new HashMap();
		errDetails.put("type", e.getClass().getName());
		errDetails.put("message", e.getLocalizedMessage());
		responseError.put("exception", new JSONObject(errDetails));
		return new JSONObject(responseError);
	}

	protected JSONObject sendRequest(String... query){
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		String url = getBaseUrl();
		HttpPost request = new HttpPost(url);
		
		JSONObject holder = new JSONObject(this.params);

			try {
				StringEntity finalParams = new StringEntity(holder.toString());
				request.setEntity(finalParams);
				InputStream inputStream = client.execute(request).getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
	            String line = null;
	            // readLine drops line breaks, so a multi-line reply is joined into one line, which
	            // JSON parsing tolerates.
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	            parseAndCacheAppInfo(sb.toString());
				// Null signals success; callers learn the outcome through the broadcast, not this
				// value.
				return null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return errorToJson(e);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return errorToJson(e);
				
			} catch (IOException e) {
				e.printStackTrace();
				return errorToJson(e);
				
			} finally {
				client.close();
			}
			
	}
		
	protected void broadcastRequestComplete() {
		Intent intent = new Intent("EVENT_APPSWITCHER_REQUEST_COMPLETE");
		intent.putExtra("RESULT", "SUCCESS");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	@Override
	protected Object doInBackground(Object[] p) {
		// The activity calls execute with a String[], so the array received here is that String[]
		// and the cast holds.
		return sendRequest((String[]) p);
	}
}
