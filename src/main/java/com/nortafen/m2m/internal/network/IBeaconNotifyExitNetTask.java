/*
 * Posts a beacon exit to the notify-exit path of the beacon host, carrying the device location, a
 * fresh location request id and the time the beacon was left. The task is filled either by setting
 * location and beacon directly or from a Request from the older consumer, whose first beacon and
 * derived location are used. setListener forwards success and error back to that consumer with the
 * same Request.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;
import android.location.Location;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class IBeaconNotifyExitNetTask extends PostNetworkTask {

    public Location location;
    public IBeacon beacon;

    private Request request;

    public IBeaconNotifyExitNetTask() {
    }

    /** An exit asked by the older beacon consumer (IBeaconConsumerService). */
    public IBeaconNotifyExitNetTask(Request request) {
        this.request = request;
        // Only the first beacon of the collection is sent; the Request constructor wraps exactly
        // one.
        beacon = request.beacons.iterator().next();
        location = request.location();
    }

    /** The older consumer's listener hears of the outcome. */
    public void setListener(NetworkTask$Listener listener) {
        setSuccessListener(() -> listener.onSuccess2(null, request, null));
        setErrorListener(error -> listener.onError(null, request));
    }

    /** What the older beacon consumer sets for an exit: the region's beacon and where it was left. */
    public static class Request extends IBeaconNotifyNetTask.Request {
        public Request(Context context, String appId, String appSecret, IBeacon beacon) {
            super(context, appId, appSecret, Collections.singletonList(beacon));
        }
    }

    @Override
    public String getHost() {
        return "beacon-api.example";
    }

    @Override
    public String getPath() {
        return "/i-beacon/notify-exit";
    }

    @Override
    public JSONObject addRequestParams(JSONObject body) throws JSONException {
        Json.putLocation(body, location);
        body.put("location_request_id", RequestID.nextLocationRequestId());
        StringBuilder beaconKey = new StringBuilder();

        // use frozen timestamp if available
        long timeDiff = M2MSvcConfig.getInstance().getServerTimeOffset();
        // A timestamp of -1 means none was set, so the current epoch seconds shifted by the server
        // offset are sent instead.
        long timeStamp = (beacon.getTimestamp() != -1) ? beacon.getTimestamp() : (timeDiff + System.currentTimeMillis()/1000);

        JSONObject params = new JSONObject();
        params.put("timestamp", timeStamp);

        // Nest the timestamp under uuid, major and minor:
        //    {"uuid_number": {"major_number": {"minor_number": {"timestamp": 1435181185 }}}}
        JSONObject uuids;
        // When both are -1 the beacon is known only by uuid, so the timestamp sits directly under
        // the uuid; otherwise major 5, minor 7 yields {"UUID":{"5":{"7":{"timestamp":t}}}}.
        if (beacon.getMajor() == -1 && beacon.getMinor() == -1) {
            uuids = new JSONObject();
        } else {
            JSONObject minors = new JSONObject();
            minors.put(Integer.toString(beacon.getMinor()), params);

            JSONObject majors = new JSONObject();
            majors.put(Integer.toString(beacon.getMajor()), minors);
            params = majors;
            uuids = new JSONObject();
        }
        uuids.put(beacon.getProximityUuid(), params);
        body.put("uuids", uuids);
        return body;
    }
}
