/*
 * Posts beacon sightings to the beacon host, using the wild path when wildcard is set and the
 * plain notify path otherwise. The body carries the device location, a fresh location request id
 * and the sightings nested by uuid, then major, then minor, then MAC. Each leaf holds timestamp,
 * signal, tx power, MAC and count. A single beacon field takes precedence over the beacons list;
 * the older consumer's Request fills only the list and location, and setListener reports the
 * outcome back with that Request.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;
import android.location.Location;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IBeaconNotifyNetTask extends PostNetworkTask {

    public boolean wildcard;
    public Location location;
    public IBeacon beacon;
    public List<IBeacon> beacons;

    private Request request;

    public IBeaconNotifyNetTask() {
    }

    /** A notification asked by the older beacon consumer (IBeaconConsumerService). */
    public IBeaconNotifyNetTask(Request request) {
        this.request = request;
        // The collection is copied into a new list, so later changes to the Request's collection
        // do not reach this task.
        beacons = new ArrayList<>(request.beacons);
        location = request.location();
    }

    /** The older consumer's listener hears of the outcome. */
    public void setListener(NetworkTask$Listener listener) {
        setSuccessListener(() -> listener.onSuccess2(null, request, null));
        setErrorListener(error -> listener.onError(null, request));
    }

    /** What the older beacon consumer sets for a notification: the beacons and where they were seen. */
    public static class Request extends NetworkTask$Request {
        public double latitude;
        public double longitude;
        public long locationAge;
        Collection<IBeacon> beacons;

        public Request(Context context, String appId, String appSecret, Collection beacons) {
            super(context);
            this.beacons = beacons;
        }

        /**
         * The Location time is set locationAge seconds in the past, e.g. locationAge 30 gives now
         * minus 30000 ms; the provider name is fused.
         */
        Location location() {
            Location location = new Location("fused");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis() - locationAge * 1000);
            return location;
        }
    }

    @Override
    public String getHost() {
        return "beacon-api.example";
    }

    @Override
    public String getPath() {
        return wildcard ? "/i-beacon/notify-wild" : "/i-beacon/notify";
    }

    @Override
    public JSONObject addRequestParams(JSONObject body) throws JSONException {
        Json.putLocation(body, location);
        body.put("location_request_id", RequestID.nextLocationRequestId());

        // use frozen timestamp if available
        long timeDiff = M2MSvcConfig.getInstance().getServerTimeOffset();

        // When neither beacon nor beacons is set, the body holds only the location and request id.
        if (beacon != null) {
            JSONObject beaconObj = new JSONObject();
            // Timestamp -1 means unset, so the current epoch seconds plus the server time offset
            // are sent instead, written here as a string.
            beaconObj.put("timestamp", Long.toString((beacon.getTimestamp() != -1) ? beacon.getTimestamp() : (timeDiff + System.currentTimeMillis() / 1000)));
            beaconObj.put("signal", beacon.getRssi());
            beaconObj.put("tx", beacon.getTxPower());
            beaconObj.put("mac", beacon.getMacAddress());
            beaconObj.put("count", Long.toString(beacon.getCount()));

            JSONObject macs = new JSONObject();

            macs.put(beacon.getMacAddress(), beaconObj);
            JSONObject minors = new JSONObject();
            minors.put(Integer.toString(beacon.getMinor()), macs);
            JSONObject majors = new JSONObject();
            majors.put(Integer.toString(beacon.getMajor()), minors);
            JSONObject ibeacon = new JSONObject();
            ibeacon.put(beacon.getProximityUuid(), majors);
            body.put("ibeacon", ibeacon);
        }
        else if (beacons != null)
        {// group the beacons by uuid, major, minor and mac:
            // {"uuid": {"major":{"minor":{"mac":{"timestamp":..., "signal":..., "tx":..., "mac":..., "count":...}}}}}
            JSONObject ibeacon = new JSONObject();
            HashMap<IBeacon, Integer> cachedBeacons = new HashMap<IBeacon, Integer>();

            for(IBeacon b : beacons)
            {
                // The majors object for a uuid is attached to the tree as soon as it is created,
                // and existing minors and macs objects are reused, so beacons sharing uuid, major
                // and minor merge under one branch. The puts at the end of the loop attach any
                // newly created inner objects.
                JSONObject majors = ibeacon.optJSONObject(b.getProximityUuid());
                if (majors == null) {
                    majors = new JSONObject();
                    ibeacon.put(b.getProximityUuid(), majors);
                }

                JSONObject minors = majors.optJSONObject(Integer.toString(b.getMajor()));
                if (minors == null) minors = new JSONObject();

                JSONObject macs = minors.optJSONObject(Integer.toString(b.getMinor()));
                if (macs == null) macs = new JSONObject();

                // A later beacon with the same uuid, major, minor and MAC reuses this leaf, and
                // its values overwrite the earlier ones.
                JSONObject params = macs.optJSONObject(b.getMacAddress());
                if (params == null) params = new JSONObject();

                long timeStamp = (b.getTimestamp() != -1) ? b.getTimestamp() : ((System.currentTimeMillis() / 1000) + timeDiff);

                params.put("signal", Integer.toString(b.getRssi()));
                params.put("timestamp", Long.toString(timeStamp));
                params.put("tx", b.getTxPower());
                params.put("mac", b.getMacAddress());
                params.put("count", Long.toString(b.getCount()));

                macs.put(b.getMacAddress(), params);
                minors.put(Integer.toString(b.getMinor()), macs);
                majors.put(Integer.toString(b.getMajor()), minors);
            }

            body.put("ibeacon", ibeacon);
        }

        return body;
    }
}
