/*
 * Each method defers its Airship work into UAirship.shared callbacks, which run once Airship has
 * taken off. initialize identifies the contact by the player's uuid and then pushes the counts,
 * and restoreAndUpdate does exactly what initialize does.
 */
package com.nortafen.listbliss.airship;

import android.app.Application;

import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.util.LBUtil;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

/**
 * Hands the player to Airship as its named user, the player's list and item counts as attributes,
 * and each item added as a custom event, once Airship is ready.
 */
public class AirshipManager {
    public void initialize(Player player, ListCount count) {
        String playerUuid = player.getUuid();
        UAirship.shared(airship -> airship.getContact().identify(playerUuid));
        updateListCount(player, count, null);
    }

    public void restoreAndUpdate(Player player, ListCount count, Application application) {
        initialize(player, count);
    }

    public void updateListCount(Player player, ListCount count, Application application) {
        // Only the count is used: list_count comes from its first count and item_count from its
        // second.
        UAirship.shared(airship -> airship.getContact().editAttributes()
                .setAttribute("list_count", count.getFirstCount())
                .setAttribute("item_count", count.getSecondCount())
                .apply());
    }

    public void trackItemEvent(String itemName, String listName, String listType, String source, String sourceDetail, ListCount count, Application application) {
        // The event, with the date formatted from the count's date, is built at once on the
        // caller's thread; only adding it to Airship analytics waits for the callback.
        CustomEvent event = CustomEvent.newBuilder("item_added")
                .addProperty("item_name", itemName)
                .addProperty("list_name", listName)
                .addProperty("list_type", listType)
                .addProperty("source", source)
                .addProperty("source_detail", sourceDetail)
                .addProperty("date", LBUtil.formatDateTime(count.getDate()))
                .build();
        UAirship.shared(airship -> airship.getAnalytics().addEvent(event));
    }
}
