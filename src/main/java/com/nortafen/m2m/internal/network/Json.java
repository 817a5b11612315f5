/*
 * Fills request params. putLocation and putUserLocation copy one fix into flat keys, with times in
 * seconds. putFailedLocations nests a list of UserLocation fixes as an array. toQueryString
 * flattens a nested JSONObject into bracketed key=value pairs joined by "&".
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;
import android.text.TextUtils;

import androidx.core.location.LocationCompat;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    // Flattens a JSON object into "key[sub][0]=value" pairs
    private static List collectPairs(JSONObject object, String prefix, List acc) {
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                Object value = object.get(key);
                appendPairs(key, value, prefix, acc);
            } catch (Exception ignore) {
            }
            acc.toString();

        }
        return acc;
    }

    private static String joinKey(String prefix, String key) {
        // An empty prefix marks the top level, so "a" stays "a"; otherwise prefix "a" and key "b"
        // give "a[b]".
        return TextUtils.isEmpty(prefix) ? key : prefix + "[" + key + "]";
    }

    private static void appendPairs(String key, Object value, String prefix, List acc) throws JSONException {
        if (value instanceof JSONObject) {
            collectPairs((JSONObject) value, joinKey(prefix, key), acc);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // An empty array still yields "key[]=", so the key is not lost. Array elements recurse
            // with their index as the key.
            if (array.length() == 0) {
                acc.add(joinKey(prefix, key) + "[]=");
            } else {
                for (int i = 0; i < array.length(); i++) {
                    appendPairs(Integer.toString(i), array.get(i), joinKey(prefix, key), acc);
                }
            }
        } else {
            // Scalars are joined by string concatenation, so JSONObject.NULL gives "key=null".
            acc.add(joinKey(prefix, key) + "=" + value);
        }
    }

    public static JSONObject putLocation(JSONObject params, Location location) throws JSONException {
        // A null location leaves params untouched. Times are whole seconds by integer division, so
        // a fix 2500 ms old gives location_age 2.
        if (location == null) return params;
        params.put("lat", location.getLatitude());
        params.put("lon", location.getLongitude());
        params.put("location_timestamp", (location.getTime()) / 1000);
        params.put("location_age", (System.currentTimeMillis() - location.getTime()) / 1000);
        params.put("acc", location.getAccuracy());
        params.put("altitude", location.getAltitude());
        params.put("bearing", location.getBearing());
        params.put("speed", location.getSpeed());
        params.put("isMock", LocationCompat.isMock(location));
        return params;
    }

    public static String toQueryString(JSONObject object) {
        return TextUtils.join("&", collectPairs(object, "", new ArrayList()));
    }

    public static JSONObject putUserLocation(JSONObject params, UserLocation location) throws JSONException {
        if (location == null) return params;
        params.put("lat", location.getLatitude());
        params.put("lon", location.getLongitude());
        params.put("location_timestamp", (location.getDate().getTime()) / 1000);
        params.put("location_age", (System.currentTimeMillis() - location.getDate().getTime()) / 1000);
        params.put("acc", location.getAccuracy());
        params.put("altitude", location.getAltitude());
        params.put("bearing", location.getBearing());
        params.put("speed", location.getSpeed());
        params.put("isMock", location.isMock());
        // Unlike putLocation, this also adds the current battery level, as a string read through
        // PublisherInitNetTask.
        params.put("battery_level", String.valueOf(PublisherInitNetTask.getBatteryLevel(State.getInstance().getContext())));
        return params;
    }

    public static JSONObject putFailedLocations(JSONObject params, ArrayList failedLocations) throws JSONException {
        // A null or empty list adds no key. Every element must be a UserLocation or the cast
        // throws. Each entry gets its location_age and battery level at send time.
        if(failedLocations == null || failedLocations.size() < 1){
            return params;
        }

        JSONArray jsonArray = new JSONArray();

        for(UserLocation eachLocation: (ArrayList<UserLocation>) failedLocations){
            jsonArray.put(putUserLocation(new JSONObject(), eachLocation));
        }

        params.put("failedLocationLocs", jsonArray);

        return params;
    }
}
