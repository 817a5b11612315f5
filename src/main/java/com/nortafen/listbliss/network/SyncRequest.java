/*
 * Builds and applies one two-way sync of lists, items, categories and player data with the
 * "/document/sync" endpoint. The dirty lists are captured at construction, and onPreExecute turns
 * them into the request body. It then moves the settings end time to lastSyncTime and calls
 * stageLocalChanges(false). processResponse stores the server's sync time and revision, then
 * merges player, categories and lists, first stripping server values for anything still changed
 * locally. onPostExecute broadcasts "SyncRequestCompleted", calls stageLocalChanges(true) on an
 * error response, and resets the network manager's sync flags on both paths, so setLastSyncTime
 * must be called before the request runs.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Modifications;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBJSONUtil;
import com.nortafen.listbliss.util.LBUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRequest extends BaseRequest {

    /**
     * Dirty lists taken at construction; buildRequestBody serializes exactly these, while
     * filterAlreadySynced queries the data manager again.
     */
    private List lists;

    /**
     * Maps a list share code to every dirty item fetched for that list in buildRequestBody,
     * including items whose status kept them out of the payload; stageLocalChanges walks this map.
     */
    private HashMap itemsByListUuid = new HashMap();

    /**
     * Maps a list share code to the list object that was sent, so stageLocalChanges can update
     * that object.
     */
    private HashMap listsByUuid = new HashMap();

    /**
     * Cutoff passed to the mod-date lookups in stageLocalChanges and stored as the settings end
     * time in onPreExecute.
     */
    private Date lastSyncTime;

    private DataManager dataManager = ListBliss.getLBApplication().getDataManager();

    public SyncRequest() {
        super();
        setLists(dataManager.getDirtyLists());
        setPath("/document/sync");
        setSecure(LBConstants.ENABLED_FLAG);
    }

    /**
     * Adds "lists", "player" and "categories" to the document only when they have content, and
     * leaves out "document" when all three are empty. Runs before onPreExecute moves the settings
     * end time, so getEndTime here is still the previous cutoff.
     */
    private HashMap buildRequestBody() {
        List dirtyLists = this.lists;
        Player player = dataManager.getPlayer();
        Settings settings = dataManager.getSettings();
        HashMap params = new HashMap();
        params.put("player_uuid", player.getUuid());
        // session_uuid is the value SocialLoginRequest stores in the settings format field;
        // last_sync_dtime and last_sync_rev send back what processResponse saved from the previous
        // response.
        params.put("session_uuid", settings.getFormat());
        params.put("device_hash", settings.getValueString());
        params.put("mod_dtime", LBUtil.getCurrentDateTime());
        params.put("last_sync_dtime", LBUtil.formatDateTime(settings.getStartTime()));
        params.put("last_sync_rev", settings.getUserId());
        params.put("relsno", ListBliss.getLBApplication().getAppStatusInfo().getVersionNumber());

        HashMap document = new HashMap();
        List listsJson = new ArrayList();
        for (LBList list : (List<LBList>) dirtyLists) {
            HashMap listJson = new HashMap();
            boolean shouldSendAllListFields = false;

            List<Modifications> modifiedCategories = dataManager.getListModifications(list.getShareCode());

            listJson.put("list_uuid", list.getShareCode());
            // A stored revision of 0 sends name, type and status and serializes items and
            // categories in full. Otherwise only keys with a modification record go out; for
            // example, a record with key "listtype" adds just "type" from getIconKey.
            if (settings.getUserId().longValue() == 0) {
                listJson.put("name", list.getName());
                listJson.put("type", list.getIconKey());
                listJson.put("status", list.getSortIndex());
                shouldSendAllListFields = true;

            } else {

                for (Modifications listMods : modifiedCategories) {
                    if (listMods != null)
                        LBUtil.logMessage(Log.DEBUG, "modifiedCategories is entity " + listMods.getEntity() + " uuid " + listMods.getUuid() + " key" + listMods.getKey() + "is nextBtach " + listMods.getNextBatch());
                    if(listMods.getKey().equalsIgnoreCase("name")) {
                        listJson.put("name", list.getName());
                    }else if(listMods.getKey().equalsIgnoreCase("listtype")){
                        listJson.put("type", list.getIconKey());
                    }else if(listMods.getKey().equalsIgnoreCase("status")){
                        listJson.put("status", list.getSortIndex());
                    }
                }
            }

            String listID = list.getShareCode();

            // Items are indexed by list even when none of them reach the JSON, so
            // stageLocalChanges still visits them.
            List dirtyItems = dataManager.getDirtyItemsForList(listID);
            listsByUuid.put(listID, list);
            itemsByListUuid.put(listID, dirtyItems);

            List itemsJson = new ArrayList();

            for (ListItem item : (List<ListItem>) dirtyItems) {
                // Items whose status equals ALIAS_FOUR or ALIAS_FIVE stay in itemsByListUuid but
                // are not sent.
                if ((item.getStatus() != LBConstants.ALIAS_FOUR) &&
                            (item.getStatus() != LBConstants.ALIAS_FIVE)
                        )
                    itemsJson.add(LBJSONUtil.listItemToJson(item, shouldSendAllListFields));
            }
            if (itemsJson.size() > 0) {
                JSONArray items = new JSONArray(itemsJson);
                listJson.put("items", items);
            }
            List categoriesJson = new ArrayList();
            list.resetCategories();
            for (Category cat : (List<Category>) list.getCategories()) {
                // Only categories whose mod time is later than the previous cutoff are sent, and a
                // null result from categoryToJson is skipped.
                if (cat.getModDtime().compareTo(settings.getEndTime()) > 0) {
                    JSONObject catJson = LBJSONUtil.categoryToJson(cat, shouldSendAllListFields);
                    if (catJson != null) {
                        categoriesJson.add(catJson);
                    }
                }
            }
            if (categoriesJson.size() > 0) {
                JSONArray categories = new JSONArray(categoriesJson);
                listJson.put("categories", categories);
            }
            listsJson.add(new JSONObject(listJson));
        }
        if (listsJson.size() > 0) {
            JSONArray listsArray = new JSONArray(listsJson);
            document.put("lists", listsArray);
        }
        // The player is sent only when its mod time is later than the same cutoff.
        if (player.getModDtime().compareTo(settings.getEndTime()) > 0) {
            JSONObject playerJson = LBJSONUtil.playerToJson();
            document.put("player", playerJson);
        }
        List categoriesJson = new ArrayList();
        List<Category> dirtyCategories = dataManager.getMasterCategories();
        if (dirtyCategories != null) {
            // Master categories are sent in full, but only those with a uuid and at least one
            // modification record.
            for (Category cat : dirtyCategories) {
                if (cat.getCatUuid() != null) {
                    List<Modifications> modifications = ListBliss.getLBApplication().getDataManager().getCategoryModifications(cat.getCatUuid());
                    if (modifications != null && modifications.size() > 0) {
                        JSONObject catJson = LBJSONUtil.categoryToJson(cat, true);
                        if (catJson != null) {
                            categoriesJson.add(catJson);
                        }
                    }
                }
            }
            if (categoriesJson.size() > 0) {
                JSONArray categories = new JSONArray(categoriesJson);
                document.put("categories", categories);
            }
        }
        if (document.size() > 0) {
            JSONObject documentJson = new JSONObject(document);
            params.put("document", documentJson);
        }
        return params;
    }

    // Drops server values for lists and items that still have unsynced local changes.
    private void filterAlreadySynced(JSONObject json) throws JSONException {
        // A response without "lists" needs no filtering.
        if (!json.has("lists")) {
            return;
        }
        // Both lookups are rebuilt from the data manager when the response arrives, keyed by list
        // share code and by item uuid.
        Map lists = new HashMap();
        Map items = new HashMap();
        List dirtyLists = dataManager.getDirtyLists();
        for (LBList list : (List<LBList>) dirtyLists) {
            lists.put(list.getShareCode(), list);
            for (ListItem item : (List<ListItem>) dataManager.getDirtyItemsForList(list.getShareCode())) {
                items.put(item.getUuid(), item);
            }
        }
        JSONArray jsonArray = json.getJSONArray("lists");
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonList = jsonArray.getJSONObject(i);
            String listUuid = jsonList.getString("list_uuid");
            if (lists.containsKey(listUuid)) {
                Log.i("LISTBLISS", "NOT syncing list: " + listUuid);
                // Removing these keys keeps the local name, type and status of a still-dirty list;
                // its items are filtered separately below.
                jsonList.remove("name");
                jsonList.remove("type");
                jsonList.remove("status");
            }
            if (!jsonList.has("items")) {
                continue;
            }
            JSONArray jsonItems = jsonList.getJSONArray("items");
            JSONArray mergedItems = new JSONArray();
            int itemsLength = jsonItems.length();
            for (int j = 0; j < itemsLength; j++) {
                JSONObject jsonItem = jsonItems.getJSONObject(j);
                String itemUuid = jsonItem.getString("item_uuid");
                if (items.containsKey(itemUuid)) {
                    Log.i("LISTBLISS", "NOT syncing item: " + itemUuid);
                } else {
                    mergedItems.put(jsonItem);
                }
            }
            // put replaces the original array in place, so listFromJson in the caller sees only
            // items without local changes.
            jsonList.put("items", mergedItems);
        }
    }

    // Sets the given flag on sent lists and items that were not modified since the last sync time.
    private void stageLocalChanges(boolean dirtyFlag) {
        Iterator iterator = itemsByListUuid.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String listUuid = (String) entry.getKey();
            // When the lookup by uuid and lastSyncTime returns null, the list object kept in
            // listsByUuid takes the flag through setArchived and is saved; items follow the same
            // rule through setDirtyFlag.
            LBList list = dataManager.findListByUuidAndModDate(listUuid, lastSyncTime);
            if (list == null) {
                list = (LBList)listsByUuid.get(listUuid);
                list.setArchived(dirtyFlag);
                dataManager.getListDao().update(list);
            }
            for (ListItem item : (List<ListItem>) entry.getValue()) {
                ListItem justSyncedItem = dataManager.findItemByUuidAndModDate(item.getUuid(), lastSyncTime);
                if (justSyncedItem == null) {
                    item.setDirtyFlag(dirtyFlag);
                    dataManager.getListItemDao().update(item);
                }
            }
        }
    }

    @Override
    protected JSONObject processResponse(JSONObject responseJson) {
        DataManager dataManager = this.dataManager;
        ListBliss.getLBApplication().notifyQAWithMessage("Sync processing response json");
        try {
            Settings settings = dataManager.getSettings();
            // The server time is parsed with pattern yyyy-MM-dd HH:mm:ss and becomes the start
            // time sent as last_sync_dtime next time; any other format raises ParseException.
            if (responseJson.has("last_sync_dtime")) {
                String lastSyncDateTime = responseJson.getString("last_sync_dtime");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date lastSyncDate = dateFormat.parse(lastSyncDateTime);
                settings.setStartTime(lastSyncDate);
            }
            if (responseJson.has("last_sync_rev")) {
                // Once this revision is non-zero, buildRequestBody sends only modified list
                // fields.
                settings.setUserId(responseJson.getLong("last_sync_rev"));
            }
            if (responseJson.has("player")) {
                JSONObject playerJson = responseJson.getJSONObject("player");
                Player player = LBJSONUtil.playerFromJson(playerJson);
                dataManager.getPlayerDao().update(player);
            }
            if (responseJson.has("categories")) {
                List categories = new ArrayList();
                JSONArray categoriesJson = responseJson.getJSONArray("categories");
                for (int i = 0; i < categoriesJson.length(); ++i) {
                    JSONObject categoryJson = categoriesJson.getJSONObject(i);
                    Category category = LBJSONUtil.categoryFromJson(categoryJson);
                    if (category != null) {
                        categories.add(category);
                    }
                }
                // Entries that categoryFromJson turns into null are dropped before the merge.
                dataManager.mergeCategoriesFromMaster(categories, false);
            }
            if (responseJson.has("lists")) {
                // Filtering must run before listFromJson so lists and items with local changes are
                // not overwritten by server values.
                filterAlreadySynced(responseJson);
                List lists = new ArrayList();
                JSONArray listsJson = responseJson.getJSONArray("lists");
                for (int i = 0; i < listsJson.length(); ++i) {
                    JSONObject listJson = listsJson.getJSONObject(i);
                    LBList list = LBJSONUtil.listFromJson(listJson);
                    if (list != null) {
                        // Each parsed list has its duplicate categories merged before the whole
                        // batch goes to purgeDeletedLists.
                        LBJSONUtil.mergeDuplicateCategories(list);
                        lists.add(list);
                    }
                }
                Log.d("SYNC_RESPONSE", "Has lists.");
                dataManager.purgeDeletedLists(lists, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JSONObject error = errorResponse(e);
            return error;
        } catch (ParseException e) {
            e.printStackTrace();
            JSONObject error = errorResponse(e);
            return error;
        }
        return responseJson;
    }

    @Override
    protected void onError(JSONObject json) {
        Intent intent = new Intent("SyncRequestCompleted");
        try {
            // A missing "exception" object leaves the intent without a result extra, but the
            // intent is still broadcast.
            JSONObject jsonBundle = json.getJSONObject("exception");
            intent.putExtra("result", "failure");
            if (jsonBundle.has("message")) {
                intent.putExtra("message", jsonBundle.getString("message"));
            }
            ListBliss.getLBApplication().notifyQAWithMessage("Sync UnSuccessful");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void onSuccess() {
        ListBliss.getLBApplication().notifyQAWithMessage("Sync Successful");
        Intent intent = new Intent("SyncRequestCompleted");
        intent.putExtra("result", "success");
        // Sent modification records are cleaned up only on success, so after a failure the same
        // keys are still listed for the next body.
        dataManager.cleanUpSentModifications();
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void onCancelled(JSONObject json) {
        super.onCancelled(json);
        ListBliss.getLBApplication().notifyQAWithMessage("Sync cancelled");
        // Cancellation resets the sync flags just as onPostExecute does.
        ListBliss.getLBApplication().getNetworkManager().resetSyncFlags();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (json.has("exception")) {
            // Re-applies the flag as true to the lists and items staged with false in
            // onPreExecute, reverting that step before the failure is broadcast.
            stageLocalChanges(true);
            onError(json);
        } else {
            onSuccess();
        }
        ListBliss.getLBApplication().getNetworkManager().resetSyncFlags();
    }

    public void setLists(List lists) {
        this.lists = lists;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The body must be built before setEndTime below, because it compares categories and the
        // player against the old end time; stageLocalChanges then uses the maps that
        // buildRequestBody filled.
        setParams(buildRequestBody());
        Settings settings = dataManager.getSettings();
        settings.setEndTime(lastSyncTime);
        dataManager.setSettings(settings);
        stageLocalChanges(false);
    }

    /**
     * Must be called before the request executes; the value is stored as the settings end time and
     * used by the mod-date lookups.
     */
    public void setLastSyncTime(Date lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

}
