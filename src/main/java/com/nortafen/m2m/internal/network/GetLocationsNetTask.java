/*
 * Fetches nearby stores from /location/loc by posting the user location and any failed locations
 * that FailedLocLogger has logged. processData turns each returned entry that has a location_id
 * into a StoreLocation whose radius is in meters. For the older geofencing engine, the Request
 * constructor and addListener convert those stores into CP_Location results for its listener. That
 * listener reads the locations list, so it sees only entries that processData has already added.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.CP_Location;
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
     * Only processData adds to this list, and it adds StoreLocation objects; addListener casts
     * each element back to StoreLocation on that basis.
     */
    public List locations = new ArrayList();

    UserLocation userLocation;

    public GetLocationsNetTask(UserLocation userLocation) {
        this.userLocation = userLocation;
    }

    /**
     * Stays null when the task is built from a UserLocation alone, and the success listener then
     * hands that null on.
     */
    private Request request;

    /**
     * A fetch asked by the older geofencing engine's receiver (m2m.geofence). The task signs with
     * the config's instance id and signature, which are the credentials the receiver passes.
     */
    public GetLocationsNetTask(Request request) {
        this(new UserLocation(request.latitude, request.longitude, request.accuracy, request.timestamp));
        this.request = request;
    }

    /**
     * The older engine's listener hears of a success with the stores found, as its CP_Location.
     */
    public void addListener(NetworkTask$Listener listener) {
        setSuccessListener(() -> {
            Result result = new Result();
            for (Object found : locations) {
                StoreLocation store = (StoreLocation) found;
                CP_Location location = new CP_Location();
                location.id = store.getLocationId();
                location.name = store.getChainName();
                location.latitude = store.getLatitude();
                location.longitude = store.getLongitude();
                location.radius = store.getRadius();
                result.locations.add(location);
            }
            // The first argument is null here; the older listener gets its own request and the
            // converted stores.
            listener.onSuccess2(null, request, result);
        });
    }

    /** What the older engine's receiver sets for a fetch. */
    public static class Request extends NetworkTask$Request {
        public Double latitude;
        public Double longitude;
        public Double accuracy;
        public long timestamp;

        public Request(Context context, String cpid, String cptoken) {
            super(context);
        }
    }

    /** What the older engine's listener reads of a fetch. */
    public static class Result {
        public final List<CP_Location> locations = new ArrayList<>();
    }

    @Override
    public String getPath() {
        return "/location/loc";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        Json.putUserLocation(params, userLocation);
        // Earlier failed fixes are sent under "failedLocationLocs". When none are logged, the key
        // is left out.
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
        // The configured default radius is read as feet, converted, then cut to whole meters by
        // the int cast; 99.9 becomes 99.
        int defaultRadius = (int)LocationUtil.feetToMeters(geofenceConfig.defaultRadius);
        // With no "locations" key the list is left as it was and no error is raised. processData
        // only appends, so a second response adds to the first.
        if (resp.has("locations")) {
            JSONArray jsArray = resp.getJSONArray("locations");
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject loc = jsArray.getJSONObject(i);
                // Entries without location_id are skipped. Missing fields default to id 0, an
                // empty chain name and 0 coordinates.
                if (loc.has("location_id")) {
                    StoreLocation location = new StoreLocation()
                            .setLocationId(loc.optLong("location_id", 0))
                            .setChainName(loc.optString("chain_name", ""))
                            .setLatitude(loc.optDouble("lat", 0))
                            .setLongitude(loc.optDouble("lon", 0));
                    int radius = loc.optInt("radius", defaultRadius);
                    // A radius the server gives is converted from feet. A missing one uses
                    // defaultRadius, which is already in meters, so it is not converted twice.
                    location.setRadius(loc.has("radius") ? (int)LocationUtil.feetToMeters(radius) : defaultRadius);
                    locations.add(location);
                }
            }

        }
    }

}
