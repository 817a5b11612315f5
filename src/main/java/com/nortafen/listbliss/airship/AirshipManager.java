package com.nortafen.listbliss.airship;

import android.app.Application;
import android.util.Log;

import com.nortafen.listbliss.daodatamodel.Player;
import com.urbanairship.UAirship;

/**
 * Hands the player's list counts and item events to Airship. The Airship stand-in has no
 * attributes or custom events, so the counts and events are logged once Airship is ready.
 */
public class AirshipManager {
    private String playerUuid;

    public void initialize(Player player, ListCount count) {
        playerUuid = player.getUuid();
        updateListCount(player, count, null);
    }

    public void restoreAndUpdate(Player player, ListCount count, Application application) {
        initialize(player, count);
    }

    public void updateListCount(Player player, ListCount count, Application application) {
        UAirship.shared(airship -> Log.d("AIRSHIP", player.getUuid() + ": " + count.getFirstCount() + " lists, " + count.getSecondCount() + " items"));
    }

    public void trackItemEvent(String itemName, String listName, String listType, String source, String sourceDetail, ListCount count, Application application) {
        UAirship.shared(airship -> Log.d("AIRSHIP", "item event " + itemName + " on " + listType + " list " + listName + " from " + source + "/" + sourceDetail + " for " + playerUuid));
    }
}
