/*
 * Keeps up to 30 IMLocation reactions in internal storage, keyed by this class's canonical name,
 * and posts them to the location-debug endpoint as one form-encoded JSON array. logReaction stores
 * a reaction only when its type is listed in the config's device log types. createRequest records
 * how many entries it read in pendingCount. handleResponse later drops that many entries from the
 * head of the buffer, so reactions logged while the request was in flight remain for the next
 * send. The storage methods are static synchronized on the class, so their reads and writes of the
 * buffer do not interleave.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.geofencing.Util;
import com.nortafen.geofencing.locations.IMLocation;
import com.nortafen.m2m.geofence.utils.InternalStorageUtility;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.CP_Location;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buffers geofence reactions in local storage and posts them as one batch. The sent entries are
 * removed from the buffer only after a response parses.
 */
public class GeofencingReactionsLoggingNetTask
        extends NetworkTask
{

    private static final String storageKey = GeofencingReactionsLoggingNetTask.class.getCanonicalName();
    private static final String logTag = "vendor." + GeofencingReactionsLoggingNetTask.class.getSimpleName();
    /**
     * Set by createRequest and read by handleResponse on the same instance, so the request must be
     * built before its response is parsed.
     */
    private int pendingCount = 0;

    public GeofencingReactionsLoggingNetTask(GeofencingReactionsLoggingNetTask$Request request)
    {
        super(request);
    }

    /**
     * Overwrites the buffer with an empty list rather than deleting the storage entry.
     */
    private static synchronized void clearStoredLocations(Context context)
    {
        context.getApplicationContext();
        ArrayList<IMLocation> arr = new ArrayList<IMLocation>();
        InternalStorageUtility.writeToLocalStorage(context, arr, storageKey);
    }

    private static synchronized void removeSentLocations(Context context, int count)
    {
        ArrayList<IMLocation> storedLocations = loadStoredLocations(context);
        // Math.min keeps subList in range when the buffer has shrunk. For example, with
        // pendingCount 5 and 3 entries now stored, all 3 are removed.
        storedLocations.subList(0, Math.min(count, storedLocations.size())).clear();
        InternalStorageUtility.writeToLocalStorage(context, storedLocations, storageKey);
    }

    /**
     * Returns false without touching storage when the config has no device log types or does not
     * list this reaction's toString() value.
     */
    public static synchronized boolean logReaction(IMLocation location, Context context)
    {
        boolean ret = false;

        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        List<?> reactions = config.getDeviceLogTypes();
        if( reactions != null && reactions.contains(location.reaction.toString()) ){
        ArrayList<IMLocation> storedLocations = loadStoredLocations(context);

        if (storedLocations == null)
        {
            storedLocations = new ArrayList<IMLocation>();
        }
        storedLocations.add(location);

        // Drops the oldest entries from index 0. With 30 entries already stored, adding one
        // removes the first, which keeps the size at 30.
        while (storedLocations.size() > 30)
        {
            storedLocations.remove(0);
        }

        InternalStorageUtility.writeToLocalStorage(context, storedLocations, storageKey);
        ret = true;
        }

        return ret;
    }

    /**
     * Returns the stored list, or a new empty list when nothing is stored, so callers never
     * receive null.
     */
    private static synchronized ArrayList<IMLocation> loadStoredLocations(Context context)
    {
        Object obj = InternalStorageUtility.readFromLocalStorage(context.getApplicationContext(), storageKey);

        ArrayList<IMLocation> ret = null;

        if (obj != null)
        {
            ret = (ArrayList<IMLocation>) obj;
        }

        if (ret == null)
        {
            ret = new ArrayList<IMLocation>();
        }

        return ret;
    }

    protected GeofencingReactionsLoggingNetTask$Result handleResponse(HttpResponse response)
            throws NetworkTask$Exception
    {
        // parseJson runs before the try, so a failure there also leaves the buffer untouched.
        final JSONObject json = parseJson(response);
        GeofencingReactionsLoggingNetTask$Result result;

        try
        {
            result = new GeofencingReactionsLoggingNetTask$Result(((GeofencingReactionsLoggingNetTask$Request) request).context, json);
            // The sent entries are removed only after the result is built. A failure throws
            // NetworkTask$Exception and keeps the buffer for the next send.
            removeSentLocations(((GeofencingReactionsLoggingNetTask$Request) request).context, pendingCount);
        } catch (Exception e)
        {
            throw new NetworkTask$Exception(e);
        }

        return result;
    }

    @Override
    protected HttpRequest createRequest()
    {
        final String url = "https://m2m-api.vendor.example/location/debug";
        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();

        JSONArray jsonArray = new JSONArray();

        ArrayList<IMLocation> storedLocations = loadStoredLocations(((GeofencingReactionsLoggingNetTask$Request) request).context);

        new Date();

        // Counts exactly the entries serialized below, so handleResponse removes only those
        // entries.
        pendingCount = storedLocations.size();

        for (IMLocation storedLocation : storedLocations)
        {
            JSONObject json = new JSONObject();
            // The object is added to the array before it is filled, so a JSONException leaves a
            // partly filled entry in the batch.
            jsonArray.put(json);

            Date d = new Date(storedLocation.getDate().getTime());

            try
            {
                // The config is loaded again for each entry, and its instance id and signature are
                // repeated in every object.
                M2MSvcConfig config = M2MSvcConfig.loadInstance(((GeofencingReactionsLoggingNetTask$Request) request).context);
                json.put("inst_id", config.getInstanceId());
                json.put("inst_sign", config.getInstanceIdSignature());
                json.put("device_uuid", State.getInstance().getDeviceId(((GeofencingReactionsLoggingNetTask$Request) request).context));

                // Milliseconds are converted to whole seconds with long division. For example,
                // 1,500 ms is sent as 1.
                json.put("timestamp", d.getTime()/ 1000);

                json.put("reaction", storedLocation.reaction.toString() );

                json.put("userLat", storedLocation.userLatitude);
                json.put("userLon", storedLocation.userLongitude);
                // Locale.US keeps '.' as the decimal separator on every device, and %f prints six
                // decimals, for example "12.500000,-3.250000".
                json.put("userLatLon", String.format(Locale.US, "%f,%f", storedLocation.userLatitude, storedLocation.userLongitude));

                json.put("storeLat", storedLocation.latitude);
                json.put("storeLon", storedLocation.longitude);
                json.put("storeLatLon", String.format(Locale.US, "%f,%f", storedLocation.latitude, storedLocation.longitude));

                // must send feet
                json.put("acc", Util.metersToFeet((null == storedLocation.accuracy ? 0 : storedLocation.accuracy)));
                // As with acc above, a null distance is converted as 0.
                json.put("dist", Util.metersToFeet((null == storedLocation.distance ? 0 : storedLocation.distance)));

                if ( storedLocation.getData() != null) {
                    // location_id is sent only when the reaction carries data. That data is
                    // deserialized as a CP_Location.
                    CP_Location cp = (CP_Location) InternalStorageUtility.deserializeObject( storedLocation.getData() );
                    json.put("location_id", cp.id);
                }
            } catch (JSONException e)
            {
                Log.errorWithThrowable(logTag, "Exception in logging call", e);
            }
        }
        // The whole batch is sent as one form field holding the JSON array as text.
        nameValuePairs.add(new BasicNameValuePair("geofencing_reactions", jsonArray.toString()));
        nameValuePairs.add(new BasicNameValuePair("m2m_rels", "235"));

        try
        {
            // If UnsupportedEncodingException is thrown, it is logged and the post is returned
            // without a body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e)
        {
            Log.errorWithThrowable(logTag,  "Exception:", e);
        }

        return httpPost;
    }

    @Override
    protected NetworkTask$Result parseResult(HttpResponse response)
            throws NetworkTask$Exception
    {
        return handleResponse(response);
    }
}
