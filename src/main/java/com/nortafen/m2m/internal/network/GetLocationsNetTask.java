package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.util.FailedLocLogger;
import com.nortafen.m2m.internal.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationsNetTask extends PostNetworkTask {
    private static final String logTag = "sdk." + GetLocationsNetTask.class.getSimpleName();


    /**
     * Raw list that processData fills with StoreLocation entries. It is never cleared, so repeated
     * responses append.
     */
    public List locations = new ArrayList();

    UserLocation userLocation;

    /**
     * userLocation may be null. putUserLocation then adds no location fields.
     */
    public GetLocationsNetTask(UserLocation userLocation) {
        this.userLocation = userLocation;
    }

    @Override
    public String getPath() {
        return "/location/loc";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        Json.putUserLocation(params, userLocation);
        // Reads the failed-location log through the shared State context. A null or empty result
        // adds no failedLocationLocs key.
        Json.putFailedLocations(params, FailedLocLogger.getInstance(State.getInstance().getContext()).readLocations());
        params.put("location_request_id",
                RequestID.nextLocationRequestId());
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }

    @Override
    public void processData(JSONObject resp) throws JSONException {
        GeofenceConfig geofenceConfig = GeofenceConfig.getInstance(State.getInstance().getContext());
        // defaultRadius is treated as feet. The int cast drops the fraction of the converted
        // value.
        int defaultRadius = (int)LocationUtil.feetToMeters(geofenceConfig.defaultRadius);
        // A response with no locations key leaves the list unchanged.
        if (resp.has("locations")) {
            JSONArray jsArray = resp.getJSONArray("locations");
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject loc = jsArray.getJSONObject(i);
                // Entries without location_id are skipped. Other missing fields fall back to 0 or
                // "".
                if (loc.has("location_id")) {
                    StoreLocation location = new StoreLocation()
                            .setLocationId(loc.optLong("location_id", 0))
                            .setChainName(loc.optString("chain_name", ""))
                            .setLatitude(loc.optDouble("lat", 0))
                            .setLongitude(loc.optDouble("lon", 0));
                    // A radius sent in the response is taken as feet and converted, with the
                    // fraction truncated.
                    int radius = loc.optInt("radius", defaultRadius);
                    location.setRadius((int)LocationUtil.feetToMeters(radius));
                    locations.add(location);
                }
            }

        }
    }

}
