package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.m2m.internal.data.UserLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationNotifyNetTask extends PostNetworkTask {

    public UserLocation location;
    public String locationId;
    public boolean isGeofenceLoc;

    private Request request;

    public LocationNotifyNetTask() {
    }

    /** A notification asked by the older geofencing engine's receiver (m2m.geofence). */
    public LocationNotifyNetTask(Request request) {
        this.request = request;
        location = new UserLocation(request.latitude, request.longitude, request.accuracy, 0L);
        locationId = request.locationId;
    }

    /** The older engine's listener hears of a success with the response's status. */
    public void addListener(NetworkTask$Listener listener) {
        setSuccessListener(() -> {
            Result result = new Result();
            result.response = status;
            listener.onSuccess2(null, request, result);
        });
    }

    /** What the older engine's receiver sets for a notification. */
    public static class Request extends NetworkTask$Request {
        public Double latitude;
        public Double longitude;
        public Double accuracy;
        String locationId;

        public Request(Context context, String cpid, String cptoken, String locationId) {
            super(context);
            this.locationId = locationId;
        }
    }

    /** What the older engine's listener reads of a notification. */
    public static class Result {
        public Status response;
    }

    @Override
    public String getPath() {
        return "/location/notify";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        Json.putUserLocation(params, location);
        params.put("location_id", locationId);
        // The request id is taken at build time from RequestID, alongside location_id.
        params.put("location_request_id", RequestID.nextLocationRequestId());
        // The flag is sent only when true. When false the key is left out rather than sent as
        // false.
        if(isGeofenceLoc){
            params.put("isGeofenceLocLatLong", true);
        }
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }
}
