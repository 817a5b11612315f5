/*
 * Converts between the app's JSON wire format and its stored Category, LBList, ListItem and Player
 * entities, and merges duplicate categories within a list. The inbound methods look up an existing
 * row by uuid through the DataManager DAOs, or create one, and then overlay only the keys present
 * in the JSON, so absent keys keep their stored values. The outbound methods build a HashMap and
 * wrap it in a JSONObject. In full mode they send every non-null field; otherwise they send only
 * the fields named by pending Modifications rows for that uuid. listFromJson feeds each item
 * through listItemFromJson and hands the collected categories and items to DataManager to merge
 * and save.
 */
package com.nortafen.listbliss.util;

import android.util.Log;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.CategoryDao;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.LBListDao;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.ListItemDao;
import com.nortafen.listbliss.daodatamodel.Modifications;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.AutoCompleteItem;
import com.nortafen.listbliss.datamodel.DataManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only, with no state of their own; methods that touch storage fetch the
 * DataManager from the application object on each call.
 */
public class LBJSONUtil {

    /**
     * Returns null when the JSON has no cat_uuid. Otherwise it reuses the first stored category
     * with that uuid, or builds an unsaved one typed "master", and overlays each key that is
     * present. A wrong JSON type raises JSONException, and a non-numeric placement raises
     * NumberFormatException to the caller.
     */
    public static Category categoryFromJson(JSONObject json) throws JSONException {
        DataManager dataManager = ListBliss.getLBApplication().getDataManager();
        if (json.has("cat_uuid")) {
            String catUuid = json.getString("cat_uuid");
            List<Category> categoryList = dataManager.getCategoryDao().queryBuilder().where(CategoryDao.Properties.Cat_uuid.eq(catUuid))
                    .list();
            Category category;
            // No match means a fresh category. If several rows share the uuid, only the first one
            // returned is updated.
            if (categoryList.size() == 0) {
                // not persisted here, the caller decides what to do with it
                category = new Category(null);
                category.setCatUuid(catUuid);
                category.setCatType("master");
            } else {
                category = categoryList.get(0);
            }

            if (json.has("parent_cat_uuid")) {
                category.setParentCatUuid(json.getString("parent_cat_uuid"));
            }
            if (json.has("name")) {
                category.setName(json.getString("name"));
            }
            if (json.has("placement")) {
                // Placement is read as text and parsed with Float.valueOf, so "2.5" becomes 2.5f.
                category.setPlacement(Float.valueOf(json.getString("placement")));
            }
            if (json.has("player_uuid")) {
                category.setPlayerUuid(json.getString("player_uuid"));
            }
            if (json.has("create_dtime")) {
                category.setCreateDtime(LBUtil.parseDateTime(json.getString("create_dtime")));
            }
            if (json.has("mod_dtime")) {
                // The server's mod_dtime is applied only when none is set locally, so an existing
                // local modification time is kept; a newly built category always takes the
                // server's value.
                if (category.getModDtime() == null) {
                    category.setModDtime(LBUtil.parseDateTime(json.getString("mod_dtime")));
                }
            }
            if (json.has("status")) {
                category.setStatus(json.getInt("status"));
            }
            return category;
        }
        return null;
    }

    /**
     * Returns null when the category has no cat_uuid. With isFull, every non-null field is sent;
     * otherwise only the fields whose Modifications keys are pending for this uuid are sent. The
     * dates are added in both modes. For example, pending keys "catName" and "catStatus" with a
     * null status give cat_uuid, name and status set to ALIAS_ENABLED, plus any dates.
     */
    public static JSONObject categoryToJson(Category category, boolean isFull) {
        HashMap<String, Object> params = new HashMap<>();
        if (category.getCatUuid() != null) {
            params.put("cat_uuid", category.getCatUuid());

            if (isFull) {
                if (category.getName() != null) params.put("name", category.getName());
                if (category.getPlayerUuid() != null) params.put("player_uuid", category.getPlayerUuid());

                if (category.getPlacement() != null) {
                    params.put("placement", category.getPlacement());
                }
                // A null status is replaced by ALIAS_ENABLED, so full output always carries a
                // status.
                if (category.getStatus() == null) {
                    params.put("status", LBConstants.ALIAS_ENABLED);
                } else {
                    params.put("status", category.getStatus());
                }

            } else {
                // Category modification keys carry a "cat" prefix ("catName", "catPlayer",
                // "catPlacement", "catStatus") and are matched ignoring case. Any other key adds
                // nothing to the output.
                List<Modifications> modifiedCategories = ListBliss.getLBApplication().getDataManager().getCategoryModifications(category.getCatUuid());
                for (Modifications modification : modifiedCategories) {
                    if (modification != null) {
                        LBUtil.logMessage(Log.DEBUG,
                                "modifiedCategories is entity " + modification.getEntity() + " uuid " + modification.getUuid() + " key" + modification.getKey() + "is nextBtach " + modification.getNextBatch());
                    }
                    if (modification.getKey().equalsIgnoreCase("catName")) {

                        if (category.getName() != null) params.put("name", category.getName());
                    } else if (modification.getKey().equalsIgnoreCase("catPlayer")) {
                        if (category.getPlayerUuid() != null)
                            params.put("player_uuid", category.getPlayerUuid());
                    } else if (modification.getKey().equalsIgnoreCase("catPlacement")) {
                        if (category.getPlacement() != null) {
                            params.put("placement", category.getPlacement());
                        }
                    } else if (modification.getKey().equalsIgnoreCase("catStatus")) {
                        if (category.getStatus() == null) {
                            params.put("status", LBConstants.ALIAS_ENABLED);
                        } else {
                            params.put("status", category.getStatus());
                        }
                    }

                }

            }

            // Sent in both full and partial mode, whenever set.
            if (category.getModDtime() != null) params.put("mod_dtime", category.getModDtime());
            if (category.getCreateDtime() != null) {
                params.put("create_dtime", category.getCreateDtime());
            }

            // If building the JSONObject throws, the stack trace is printed and control falls
            // through to return null.
            try {
                return new JSONObject(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null without a list_uuid. A list not yet stored is inserted at once, before its
     * categories and items are linked to it through list.getId(). The scalar keys are then
     * overlaid, and the nested "categories" and "items" arrays are handed to DataManager.
     */
    public static LBList listFromJson(JSONObject json) throws JSONException {
        DataManager dataManager = ListBliss.getLBApplication().getDataManager();
        if (json.has("list_uuid")) {
            String listUuid = json.getString("list_uuid");
            List<LBList> lbLists = dataManager.getListDao().queryBuilder().where(LBListDao.Properties.Uuid.eq(listUuid))
                    .list();
            LBList list;
            if (lbLists.size() == 0) {
                list = new LBList(null);
                list.setUuid(listUuid);
                dataManager.getListDao().insertOrReplace(list);
            } else {
                list = lbLists.get(0);
            }
            // On every call the description is overwritten with the current player's uuid,
            // whatever the JSON holds.
            list.setDescription(dataManager.getPlayer().getUuid());
            if (json.has("name")) {
                list.setName(json.getString("name"));
            }
            // The wire keys map to differently named fields: "type" to iconKey, "status" to
            // sortIndex and "tier" to colorIndex.
            if (json.has("type")) {
                list.setIconKey(json.getString("type"));
            }
            if (json.has("status")) {
                list.setSortIndex(json.getInt("status"));
            }
            if (json.has("tier")) {
                list.setColorIndex(json.getInt("tier"));
            }

            if (json.has("create_dtime")) {
                list.setCreateDtime(LBUtil.parseDateTime(json.getString("create_dtime")));
            }
            if (json.has("mod_dtime")) {
                // Same rule as for categories: a local modification time is kept, and only an
                // empty one takes the server's value.
                if (list.getModDtime() == null) {
                    list.setModDtime(LBUtil.parseDateTime(json.getString("mod_dtime")));
                }
            }
            // Array elements without cat_uuid are skipped. Each other element is matched to a
            // stored category by uuid, or created as type "list" and inserted, and is then
            // attached to this list. The collected categories go to mergeCategoriesFromMaster in
            // one call, which is made even when the array is empty.
            if (json.has("categories")) {
                List<Category> categories = new ArrayList<>();
                JSONArray categoryObjs = json.getJSONArray("categories");
                for (int i = 0; i < categoryObjs.length(); i++) {
                    JSONObject catObj = categoryObjs.getJSONObject(i);
                    if (catObj.has("cat_uuid")) { // ignore objects without a cat uuid
                        String catUuid = catObj.getString("cat_uuid");
                        List<Category> categoryList = dataManager.getCategoryDao().queryBuilder().where(CategoryDao.Properties.Cat_uuid.eq(catUuid))
                                .list();
                        Category category;
                        if (categoryList.size() == 0) {
                            category = new Category(null);
                            category.setCatUuid(catUuid);
                            category.setCatType("list");
                            category.setList(list);
                            // An existing category is also re-pointed at this list, so a category
                            // uuid that was attached to another list moves here.
                            category.setListId(list.getId());

                            dataManager.getCategoryDao().insertOrReplace(category);
                        } else {
                            category = categoryList.get(0);
                            category.setList(list);
                            category.setListId(list.getId());
                        }

                        if (catObj.has("parent_cat_uuid")) {
                            category.setParentCatUuid(catObj.getString("parent_cat_uuid"));
                        }
                        if (catObj.has("name")) {
                            // Only the first category whose trimmed name equals "Other" in any
                            // case becomes the default, and only while the list has none. For
                            // example, " other " matches, but a later "OTHER" does not replace it.
                            if (list.getDefaultCat() == null && catObj.getString("name").trim().equalsIgnoreCase("Other")) {
                                list.setDefaultCat(category);
                            }
                            category.setName(catObj.getString("name"));
                        }
                        if (catObj.has("placement")) {
                            // Same text-to-float parse as categoryFromJson; a bad value aborts the
                            // whole list with NumberFormatException.
                            category.setPlacement(Float.valueOf(catObj.getString("placement")));
                        }
                        if (catObj.has("player_uuid")) {
                            category.setPlayerUuid(catObj.getString("player_uuid"));
                        }
                        if (catObj.has("create_dtime")) {
                            category.setCreateDtime(LBUtil.parseDateTime(catObj.getString("create_dtime")));
                        }
                        if (catObj.has("mod_dtime")) {
                            if (category.getModDtime() == null) {
                                category.setModDtime(LBUtil.parseDateTime(catObj.getString("mod_dtime")));
                            }
                        }
                        if (catObj.has("status")) {
                            category.setStatus(catObj.getInt("status"));
                        }
                        categories.add(category);

                    }

                }
                dataManager.mergeCategoriesFromMaster(categories, false);
            }

            if (json.has("items")) {
                List<ListItem> items = new ArrayList<>();
                JSONArray itemObjs = json.getJSONArray("items");
                for (int i = 0; i < itemObjs.length(); i++) {
                    JSONObject itemObj = itemObjs.getJSONObject(i);
                    // Each item goes through listItemFromJson, which may insert a new row, and is
                    // then attached to this list before the batch save.
                    ListItem item = listItemFromJson(itemObj);
                    if (item != null) {
                        items.add(item);
                        item.setList(list);
                    }
                }
                // All parsed items are saved in one call with false as the second argument, after
                // every element has been processed.
                dataManager.saveItemsAndPurgeDeleted(items, false);
            }

            return list;
        }
        return null;
    }

    /**
     * Keys are tested with isNull, so a key that is missing and a key holding JSON null are
     * treated alike. A known item_uuid reuses the stored item, and an unknown one inserts an empty
     * row first. A missing item_uuid yields a new item with a generated uuid that is not inserted
     * here.
     */
    public static ListItem listItemFromJson(JSONObject spyObj) throws JSONException {
        DataManager dataManager = ListBliss.getLBApplication().getDataManager();
        LBUtil.logMessage(Log.DEBUG, "jsonString Passed " + spyObj.toString());
        // isNull is true both for a missing key and for JSON null, so either case takes the
        // generated-uuid branch below.
        String itemUuid = (String) (spyObj.isNull("item_uuid") ? null : spyObj.getString("item_uuid"));
        ListItem item;

        if (itemUuid != null) {
            List<ListItem> items = dataManager.getListItemDao().queryBuilder().where(ListItemDao.Properties.Uuid.eq(itemUuid))
                    .list();
            if (items.size() == 0) {
                item = new ListItem(null);
                item.setUuid(itemUuid);
                dataManager.getListItemDao().insertOrReplace(item);
            } else {
                item = items.get(0);
            }
        } else {
            item = new ListItem(null);
            item.setUuid(DataManager.generateUuid());
        }


        if (!spyObj.isNull("list_uuid")) {
            item.setListUuid(spyObj.getString("list_uuid"));
        }
        if (!spyObj.isNull("name")) {
            item.setName(spyObj.getString("name"));
        }

        // Status is always written. When the key is absent, an existing item's stored status is
        // reset to ALIAS_ENABLED, not left unchanged.
        if (!spyObj.isNull("status")) {
            item.setStatus(spyObj.getInt("status"));
        } else {
            item.setStatus(LBConstants.ALIAS_ENABLED);
        }


        if (!spyObj.isNull("create_dtime")) {
            item.setCreateDtime(LBUtil.parseDateTime(spyObj.getString("create_dtime")));
        } else {
            item.setCreateDtime(new Date());
        }
        if (!spyObj.isNull("cost")) {
            item.setCost(Float.valueOf(spyObj.getString("cost")));
        }
        if (!spyObj.isNull("placement")) {
            item.setPlacement(Float.valueOf(spyObj.getString("placement")));
        }
        if (!spyObj.isNull("notes")) {
            item.setNotes(spyObj.getString("notes"));
        }
        if (!spyObj.isNull("description")) {
            item.setDesc(spyObj.getString("description"));
        }
        // "description" and "descr" both feed the same field. "descr" is applied second, so it
        // wins when both are present.
        if (!spyObj.isNull("descr")) {
            item.setDesc(spyObj.getString("descr"));
        }
        if (!spyObj.isNull("popular_uuid")) {
            item.setPopularUuid(spyObj.getString("popular_uuid"));
        }
        if (!spyObj.isNull("quantity")) {
            item.setQuantity(Float.valueOf(spyObj.getString("quantity")));
        }
        if (!spyObj.isNull("remaining")) {
            item.setRemaining(Float.valueOf(spyObj.getString("remaining")));
        }
        if (!spyObj.isNull("unit")) {
            item.setUnit(spyObj.getString("unit"));
        }


        if (!spyObj.isNull("upc")) {
            item.setUpc(spyObj.getString("upc"));
        }
        // The category is linked only when a local category with that uuid exists. An unknown
        // cat_uuid leaves the item's current category as it was.
        if (!spyObj.isNull("cat_uuid")) {
            String catUuid = spyObj.getString("cat_uuid");
            List<Category> categories = dataManager.getCategoryDao().queryBuilder().where(CategoryDao.Properties.Cat_uuid.eq(catUuid))
                    .list();
            if (categories.size() > 0) {
                item.setCategory(categories.get(0));
                item.setCategoryId(categories.get(0).getId());
            }
        }
        if (!spyObj.isNull("image")) {
            item.setImage(spyObj.getString("image"));
        }
        if (!spyObj.isNull("rating")) {
            item.setRating(Float.valueOf(spyObj.getString("rating")));
        }
        if (!spyObj.isNull("avg_rating")) {
            item.setAvgRating(Float.valueOf(spyObj.getString("avg_rating")));
        }
        if (!spyObj.isNull("num_ratings")) {
            // Parsed from text with Integer.valueOf, so "4" works but "4.0" throws
            // NumberFormatException.
            item.setNumRatings(Integer.valueOf(spyObj.getString("num_ratings")));
        }
        if (!spyObj.isNull("mod_dtime")) {
            // As with lists and categories, a local mod_dtime already set is kept over the
            // server's.
            if (item.getModDtime() == null) {
                item.setModDtime(LBUtil.parseDateTime(spyObj.getString("mod_dtime")));
            }
        }


        return item;
    }

    /**
     * Reads "category_id", a key separate from the cat_uuid the other methods use. It returns null
     * when the key is missing or JSON null, and on a JSONException, which is printed instead of
     * being thrown.
     */
    public static String getCategoryId(JSONObject json){

        if(!json.isNull("category_id")){
            try {
                return json.getString("category_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;


    }

    /**
     * Builds a suggestion item that is never persisted here. It gets a fresh uuid,
     * ITEM_STATE_DEFAULT status, quantity 1, placement 0, the dirty flag set and both dates set to
     * now. It is returned paired with the category name, which stays null when "category_name" is
     * missing or JSON null.
     */
    public static AutoCompleteItem autoCompleteItemFromJson(JSONObject spyObj) throws JSONException {

        ListItem item = new ListItem(null);
        item.setUuid(DataManager.generateUuid());
        item.setStatus(LBConstants.ITEM_STATE_DEFAULT);
        item.setCreateDtime(new Date());
        item.setModDtime(new Date());
        item.setDirtyFlag(true);
        item.setQuantity(1.0f);
        item.setPlacement(0.0f);
        String catName = null;

        if (spyObj.has("name")) {
            item.setName(spyObj.getString("name"));
        }
        if (spyObj.has("upc")) {
            item.setUpc(spyObj.getString("upc"));
        }
        if (spyObj.has("avg_rating")) {
            item.setAvgRating(Float.valueOf(spyObj.getString("avg_rating")));
        }
        if (spyObj.has("num_ratings")) {
            item.setNumRatings(Integer.valueOf(spyObj.getString("num_ratings")));
        }
        if (!spyObj.isNull("category_name")) {
            catName = spyObj.getString("category_name");
        }
        return new AutoCompleteItem(item, catName);
    }


    /**
     * Wraps listItemToMap and returns null if the JSONObject constructor throws.
     */
    public static JSONObject listItemToJson(ListItem item, boolean isFull) {
        JSONObject json = null;
        HashMap<String, Object> params = listItemToMap(item, isFull);
        try {
            json = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Pending modifications are queried before the mode is checked, so the lookup runs in full
     * mode too, even though only partial mode uses it. item_uuid is included whenever it is
     * non-null, in both modes. Here the modification keys have no prefix, unlike the category
     * ones.
     */
    public static HashMap listItemToMap(ListItem item, boolean isFull) {
        HashMap<String, Object> params = new HashMap<>();
        List<Modifications> modifiedListItems = ListBliss.getLBApplication().getDataManager().getListItemModifications(item.getUuid());

        if (item.getUuid() != null) params.put("item_uuid", item.getUuid());

        if (isFull) {
            if (item.getName() != null) params.put("name", item.getName());
            if (item.getDesc() != null) params.put("description", item.getDesc());

            if (item.getCost() != null) params.put("cost", item.getCost());
            if (item.getPlacement() != null) params.put("placement", item.getPlacement());
            if (item.getNotes() != null) params.put("notes", item.getNotes());
            if (item.getQuantity() != null) params.put("quantity", item.getQuantity());
            if (item.getRemaining() != null) params.put("remaining", item.getRemaining());
            if (item.getStatus() != null) params.put("status", item.getStatus());
            if (item.getUnit() != null) params.put("unit", item.getUnit());
            if (item.getUpc() != null) params.put("upc", item.getUpc());

            if (item.getCategory() != null) {
                // In full mode, a linked category adds both its uuid and its name. In partial
                // mode, a "cat_uuid" change sends only the uuid.
                params.put("cat_uuid", item.getCategory().getCatUuid());
                params.put("category_name", item.getCategory().getName());
            }
            if (item.getPopularUuid() != null) {
                params.put("popular_uuid", item.getPopularUuid());
            }
            // A rating of zero or below is left out. For example, pending keys "quantity" and
            // "rating" with rating 0.0 produce only item_uuid and quantity.
            if (item.getRating() != null && item.getRating() > 0) {
                params.put("rating", item.getRating());
            }

        } else {
            for (Modifications modification : modifiedListItems) {
                if (modification != null) {
                    LBUtil.logMessage(Log.DEBUG,
                            "modifiedListItems is entity " + modification.getEntity() + " uuid "
                                    + modification.getUuid() + " key" + modification.getKey() + "is nextBtach "
                                    + modification.getNextBatch());
                }
                if (modification.getKey().equalsIgnoreCase("name")) {
                    if (item.getName() != null) params.put("name", item.getName());
                } else if (modification.getKey().equalsIgnoreCase("description")) {
                    if (item.getDesc() != null) params.put("description", item.getDesc());
                } else if (modification.getKey().equalsIgnoreCase("cost")) {
                    if (item.getCost() != null) params.put("cost", item.getCost());
                } else if (modification.getKey().equalsIgnoreCase("placement")) {
                    if (item.getPlacement() != null) params.put("placement", item.getPlacement());
                } else if (modification.getKey().equalsIgnoreCase("notes")) {
                    if (item.getNotes() != null) params.put("notes", item.getNotes());
                } else if (modification.getKey().equalsIgnoreCase("quantity")) {
                    if (item.getQuantity() != null) params.put("quantity", item.getQuantity());
                } else if (modification.getKey().equalsIgnoreCase("remaining")) {
                    if (item.getRemaining() != null) params.put("remaining", item.getRemaining());
                } else if (modification.getKey().equalsIgnoreCase("status")) {
                    if (item.getStatus() != null) params.put("status", item.getStatus());
                } else if (modification.getKey().equalsIgnoreCase("unit")) {
                    if (item.getUnit() != null) params.put("unit", item.getUnit());
                } else if (modification.getKey().equalsIgnoreCase("upc")) {
                    if (item.getUpc() != null) params.put("upc", item.getUpc());
                } else if (modification.getKey().equalsIgnoreCase("cat_uuid")) {
                    if (item.getCategory() != null)
                        params.put("cat_uuid", item.getCategory().getCatUuid());
                } else if (modification.getKey().equalsIgnoreCase("popular_uuid")) {
                    if (item.getPopularUuid() != null) {
                        params.put("popular_uuid", item.getPopularUuid());
                    }
                } else if (modification.getKey().equalsIgnoreCase("rating")) {
                    if (item.getRating() != null && item.getRating() > 0) {
                        params.put("rating", item.getRating());
                    }
                }

            }

        }

        return params;
    }

    /**
     * Serialises the current player together with two settings fields, renaming them on the way:
     * email becomes "login", zip becomes "zip_code", latitude and longitude become "lat" and
     * "lon", the settings key name becomes "currency" and the scale becomes "sales_tax". Null
     * fields are omitted, and null is returned if building the JSONObject throws.
     */
    public static JSONObject playerToJson() {
        DataManager dataManager = ListBliss.getLBApplication().getDataManager();
        JSONObject json = null;
        HashMap<String, Object> params = new HashMap<>();
        Player lbPlayer = dataManager.getPlayer();

        if (lbPlayer.getFirstname() != null) params.put("first_name", lbPlayer.getFirstname());
        if (lbPlayer.getLastname() != null) params.put("last_name", lbPlayer.getLastname());
        if (lbPlayer.getEmail() != null) params.put("login", lbPlayer.getEmail());
        if (lbPlayer.getLocale() != null) params.put("locale", lbPlayer.getLocale());
        if (lbPlayer.getTimezone() != null) params.put("timezone", lbPlayer.getTimezone());
        if (lbPlayer.getYearBorn() != null) params.put("year_born", lbPlayer.getYearBorn());
        if (lbPlayer.getZip() != null) params.put("zip_code", lbPlayer.getZip());
        if (lbPlayer.getLatitude() != null) params.put("lat", lbPlayer.getLatitude());
        if (lbPlayer.getLongitude() != null) params.put("lon", lbPlayer.getLongitude());
        if (lbPlayer.getGender() != null) params.put("gender", lbPlayer.getGender());
        if (lbPlayer.getOptIn() != null) params.put("opt_in", lbPlayer.getOptIn());
        Settings lbSettings = dataManager.getSettings();
        if (lbSettings.getKeyName() != null) params.put("currency", lbSettings.getKeyName());
        if (lbSettings.getScale() != null) params.put("sales_tax", lbSettings.getScale());

        try {
            json = new JSONObject(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Groups the list's categories by trimmed, lowercased name. The first category seen with each
     * name is the keeper and the later ones are duplicates; for example, "Dairy", " dairy" and
     * "DAIRY " keep the first. Every item of each duplicate is moved to its keeper and recorded as
     * a ListItem "cat_uuid" modification. The duplicate categories themselves are not removed
     * here. Every category must have a non-null name, or trim() throws NullPointerException.
     */
    public static void mergeDuplicateCategories(LBList list) {
        list.resetCategories();
        // The cast requires getCategories to return an ArrayList; any other List implementation
        // throws ClassCastException here.
        ArrayList<Category> categories = (ArrayList<Category>) list.getCategories();
        ArrayList<Category> duplicates = new ArrayList<>();
        HashMap<String, Category> tmp = new HashMap<>();

        for (Category category : categories) {

            String catName = category.getName().trim().toLowerCase();

            if (tmp.containsKey(catName)) {
                duplicates.add(category);
            } else {
                if (catName.equalsIgnoreCase("Other")) {
                    // Only the keeper can become the default, because a duplicate named "Other"
                    // takes the branch above instead.
                    list.setDefaultCat(category);
                }
                tmp.put(catName, category);
            }
        }
        DataManager dataManager = ListBliss.getLBApplication().getDataManager();
        for (Category category : duplicates) {
            // Duplicates were collected only after a keeper with the same normalised name was
            // stored, so this lookup finds one.
            Category keeper = tmp.get(category.getName().trim().toLowerCase());
            if (keeper != null) {
                category.resetItems();
                List<Modifications> mods = new ArrayList();
                // Network availability is read once per duplicate and passed as the last argument
                // of each of its Modifications.
                boolean online = ListBliss.getLBApplication().getNetworkManager().isNetworkAvailable();
                category.resetItems();
                ArrayList<ListItem> items = (ArrayList<ListItem>) category.getItems();
                for (ListItem item : items) {
                    item.setCategory(keeper);
                    mods.add(new Modifications(null, "ListItem", "cat_uuid",
                            item.getUuid(), online));
                }
                // One save per duplicate category, passing its re-pointed items and their
                // modifications together. A duplicate with no items results in a call with two
                // empty lists.
                dataManager.saveItemsAndModifications(items, mods, false);
            }
        }
    }

    /**
     * Updates the current Player in place and returns that same object; no save is made in this
     * method. The keys differ from playerToJson: "email" is read here where "login" is written
     * there. "sl_mod_dtime" is stored as the create time, "sl_status" as the status, and "opt_in"
     * is read as an int. A missing key or JSON null leaves the field unchanged.
     */
    public static Player playerFromJson(JSONObject json) throws JSONException {
        DataManager dataManager = ListBliss.getLBApplication().getDataManager();
        Player lbPlayer = dataManager.getPlayer();
        if (!json.isNull("sl_status")) {
            lbPlayer.setStatus(json.getInt("sl_status"));
        }
        if (!json.isNull("sl_mod_dtime")) {
            lbPlayer.setCreateDtime(LBUtil.parseDateTime(json.getString("sl_mod_dtime")));
        }
        if (!json.isNull("first_name")) {
            lbPlayer.setFirstname(json.getString("first_name"));
        }
        if (!json.isNull("last_name")) {
            lbPlayer.setLastname(json.getString("last_name"));
        }
        if (!json.isNull("email")) {
            lbPlayer.setEmail(json.getString("email"));
        }
        if (!json.isNull("locale")) {
            lbPlayer.setLocale(json.getString("locale"));
        }
        if (!json.isNull("timezone")) {
            lbPlayer.setTimezone(json.getString("timezone"));
        }
        if (!json.isNull("gender")) {
            lbPlayer.setGender(json.getString("gender"));
        }
        if (!json.isNull("zip_code")) {
            lbPlayer.setZip(json.getString("zip_code"));
        }
        if (!json.isNull("year_born")) {
            lbPlayer.setYearBorn(json.getString("year_born"));
        }
        if (!json.isNull("opt_in")) {
            lbPlayer.setOptIn(json.getInt("opt_in"));
        }
        return lbPlayer;
    }
}
