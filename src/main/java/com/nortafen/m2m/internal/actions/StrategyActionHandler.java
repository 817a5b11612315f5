/*
 * Applies a strategy action's JSON to the shared M2MSvcConfig singleton and then saves it. It sets
 * the strategy type first. Then, for each of the keys "exit_geofence", "beacons" and "uuids" that
 * is present, it clears the matching config list and refills it from the JSON. Exit geofences are
 * also sent as one broadcast to this app's own package, as serialized IMLocation objects. A
 * successfully read "uuids" array marks the global State config as changed. save() runs after all
 * three sections, including when a section's JSONException was caught.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Intent;

import com.nortafen.geofencing.Util;
import com.nortafen.geofencing.locations.IMLocation;
import com.nortafen.m2m.geofence.utils.InternalStorageUtility;
import com.nortafen.m2m.internal.IBeaconConsumerService;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.CP_Location;
import com.nortafen.m2m.internal.data.CP_Location$Field;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.IBeacon$Field;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrategyActionHandler extends ActionHandler
{
    public StrategyActionHandler(JSONObject json)
    {
        super(json);
    }

    @Override
    protected void handle(ActionHandlerContext ctx)
    {
        M2MSvcConfig config = M2MSvcConfig.getInstance(ctx.getContext());
        boolean locationsChanged = false;

        // A missing key gives "original". "in-store" and "world" match in any letter case and are
        // stored in lower case. Any other value, such as "Original", is stored exactly as given.
        String strategyType = json.optString("strategy_type", "original");
        if(strategyType.equalsIgnoreCase("in-store")){
            config.setStrategyType("in-store");
        }else if(strategyType.equalsIgnoreCase("world")){
            config.setStrategyType("world");
        }
        else{
            config.setStrategyType(strategyType);
        }


        Log.d(IBeaconConsumerService.TAG, "Update StrategyType " + config.getStrategyType());
        if (json.has("exit_geofence"))
        {
            try
            {
                Object thisD = json.get("exit_geofence");
                // The config's own list is cleared and refilled in place, so the old geofences are
                // gone from memory at once and the new ones are persisted by save() below.
                List<CP_Location> locations = config.getExitGeofences();
                locations.clear();
                JSONObject jo;
                // The key may hold one object or an array of objects. Any other JSON type leaves
                // the list cleared and empty.
                if (thisD instanceof JSONArray)
                {
                    JSONArray exitsA = json.getJSONArray("exit_geofence");
                    for (int i = 0, sz = exitsA.length(); i < sz; i++)
                    {
                        jo = exitsA.getJSONObject(i);
                        // Entries without location_id are skipped. Once an entry is kept, lat and
                        // lon are required, and a missing one throws a JSONException that ends the
                        // whole section.
                        if (jo.has(CP_Location$Field.location_id.name()))
                        {
                            CP_Location exit = new CP_Location();
                            // Each value is read as a string and parsed into the CP_Location field
                            // by CP_Location$Field.applyValue.
                            CP_Location$Field.location_id.applyValue(jo.getString(CP_Location$Field.location_id.name()), exit);
                            if (jo.has(CP_Location$Field.chain_name.name()))
                            {
                                CP_Location$Field.chain_name.applyValue(jo.getString(CP_Location$Field.chain_name.name()), exit);
                            }
                            CP_Location$Field.lat.applyValue(jo.getString(CP_Location$Field.lat.name()), exit);
                            CP_Location$Field.lon.applyValue(jo.getString(CP_Location$Field.lon.name()), exit);
                            locations.add(exit);
                        }
                    }
                }
                else if (thisD instanceof JSONObject)
                {
                    JSONObject exitO = json.getJSONObject("exit_geofence");
                    if (exitO.has(CP_Location$Field.location_id.name()))
                    {
                        CP_Location exit = new CP_Location();
                        CP_Location$Field.location_id.applyValue(exitO.getString(CP_Location$Field.location_id.name()), exit);
                        if (exitO.has(CP_Location$Field.chain_name.name()))
                        {
                            CP_Location$Field.chain_name.applyValue(exitO.getString(CP_Location$Field.chain_name.name()), exit);
                        }
                        CP_Location$Field.lat.applyValue(exitO.getString(CP_Location$Field.lat.name()), exit);
                        CP_Location$Field.lon.applyValue(exitO.getString(CP_Location$Field.lon.name()), exit);
                        locations.add(exit);
                    }
                }
                // An empty result broadcasts nothing; the beacons, uuids and config save below
                // still run.
                if (locations == null || locations.size() == 0)
                {
                }
                else
                {
                    // Broadcast Location now
                    ArrayList<IMLocation> arrayList = new ArrayList<IMLocation>();

                    for (CP_Location loc : locations)
                    {
                        // radius is not read from the JSON, so a location parsed here passes the
                        // int default 0. The CP_Location itself is serialized into the fourth
                        // argument next to its coordinates.
                        IMLocation imLoc = new IMLocation(loc.latitude, loc.longitude, loc.radius, InternalStorageUtility.serializeObject(loc));

                        arrayList.add(  imLoc );
                    }

                    Intent intent = new Intent("LOCATIONS_REQUEST_ACTION_NEW");
                    // setPackage limits delivery to receivers in this app's own package. The
                    // intent is signed with Util.signIntent before it is sent.
                    intent.setPackage(ctx.getContext().getPackageName());
                    // The whole list is serialized into a single extra rather than one extra per
                    // location.
                    intent.putExtra("locations", InternalStorageUtility.serializeObject(arrayList));
                    Util.signIntent(ctx.getContext().getApplicationContext(), intent);

                    Log.b("BROADCASTS", String.format("StrategyActionHandler::handle() - sending action %s", "LOCATIONS_REQUEST_ACTION_NEW"));
                    ctx.getContext().getApplicationContext().sendBroadcast(intent);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace(); /* TODO improve debug info */
            }
        }

        if (json.has("beacons"))
        {
            try
            {
                // The list is cleared before getJSONArray runs, so a "beacons" value that is not
                // an array leaves the list empty. An entry is kept only if it has proximity_uuid,
                // and then major and minor are required.
                List<IBeacon> beacons = config.getBeacons();
                beacons.clear();
                JSONArray locsA = json.getJSONArray("beacons");
                JSONObject jo;
                for (int i = 0, sz = locsA.length(); i < sz; i++)
                {
                    jo = locsA.getJSONObject(i);
                    if (jo.has(IBeacon$Field.proximity_uuid.name()))
                    {
                        IBeacon beacon = new IBeacon();
                        IBeacon$Field.proximity_uuid.applyValue(jo.getString(IBeacon$Field.proximity_uuid.name()), beacon);
                        IBeacon$Field.major.applyValue(jo.getString(IBeacon$Field.major.name()), beacon);
                        IBeacon$Field.minor.applyValue(jo.getString(IBeacon$Field.minor.name()), beacon);
                        beacons.add(beacon);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace(); /* TODO improve debug info */
            }
        }

        if (json.has("uuids"))
        {
            try
            {
                // getJSONArray runs before the flag is set and before the clear, so a "uuids"
                // value that is not an array leaves both the list and the flag unchanged.
                JSONArray uuidsA = json.getJSONArray("uuids");
                // Only this section sets the flag. Geofence and beacon updates do not mark the
                // State config as changed.
                locationsChanged = true;
                List<String> uuids = config.getUuids();
                uuids.clear();
                for (int i = 0, sz = uuidsA.length(); i < sz; i++)
                {
                    uuids.add(uuidsA.getString(i));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if ( locationsChanged ) {
            State.getInstance().setConfigChanged(true);
        }

        // Persists every list changed above, including lists that were only partly filled before a
        // caught exception.
        config.save( ctx.getContext() );
        Log.d(IBeaconConsumerService.TAG, "MConfig Commit ");
    }
}
