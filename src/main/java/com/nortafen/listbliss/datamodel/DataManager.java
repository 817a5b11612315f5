/*
 * Keeps the app's local database of the player, settings, categories, lists, list items and queued
 * modifications, and is the layer other code goes through to read and change them. The constructor
 * opens the database, adds columns an older schema lacks, builds the DAOs and loads or creates the
 * player. Settings are not loaded there, so loadOrCreateSettings must run before any method that
 * reads them. Writes stamp modification times, set dirty flags and ask the NetworkManager to
 * restart sync soon; they also queue Modifications rows keyed by entity, property and uuid, but
 * only once settings carry a uuid. Rows queued while a sync runs go into a next batch, which is
 * promoted when the sent batch is cleaned up. Float placements order categories and items, and
 * renumbering spaces them out when a gap gets too small or a value leaves range.
 */
package com.nortafen.listbliss.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortafen.listbliss.airship.AirshipManager;
import com.nortafen.listbliss.airship.ListCount;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.coupons.CouponsModel;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.CategoryDao;
import com.nortafen.listbliss.daodatamodel.DaoMaster;
import com.nortafen.listbliss.daodatamodel.DaoSession;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.LBListDao;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.ListItemDao;
import com.nortafen.listbliss.daodatamodel.Modifications;
import com.nortafen.listbliss.daodatamodel.ModificationsDao;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.PlayerDao;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.daodatamodel.SettingsDao;
import com.nortafen.listbliss.network.NetworkManager;
import com.nortafen.listbliss.util.DeviceInfoUtil;
import com.nortafen.listbliss.util.LBCacheManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBEvent;
import com.nortafen.listbliss.util.LBJSONUtil;
import com.nortafen.listbliss.util.LBLocationManager;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.listbliss.util.RecentSearchHelper;
import com.nortafen.listbliss.util.SearchItem;
import com.nortafen.util.permissionprompts.PermissionsPromptsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import de.greenrobot.dao.query.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import shopping.list.grocery.recipes.coupons.R;

/**
 * Holds one DAO session over the database opened in the constructor; the player and settings
 * fields cache the rows that the other methods read on each call.
 */
public class DataManager {
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private PlayerDao playerDao;
    private SettingsDao settingsDao;
    private CategoryDao categoryDao;
    private LBListDao listDao;
    private ListItemDao listItemDao;
    private ModificationsDao modificationsDao;
    /**
     * Loaded or created in the constructor; its uuid is stamped on each new list, item and
     * category, so it must be set before any of those are created.
     */
    private Player player;

    private AirshipManager airshipManager;
    private NetworkManager networkManager;

    /**
     * Set from the submit_receipt_button_name remote config key each time a fetch completes,
     * whether or not the fetch succeeded.
     */
    private String submitButtonGroup;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Null until loadOrCreateSettings, setSettings or saveSettings runs. The queue methods and the
     * flag methods dereference it, so it must be set before they are called.
     */
    private Settings settings;

    private LBLocationManager locationManager;
    /**
     * Kept so resetDatabase can drop and recreate the tables on the same connection the DAOs
     * already use.
     */
    private SQLiteDatabase database;

    /**
     * Set only when ensureMasterCategories seeds the default set; it stays null when category rows
     * already exist.
     */
    private List cachedMasterCategories;

    /**
     * The order of steps matters: the schema columns must exist before DaoMaster builds the DAOs,
     * and the player can only be loaded once playerDao exists.
     */
    public DataManager() {
        ListBliss application = ListBliss.getLBApplication();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, "listbliss-db", null);
        database = helper.getWritableDatabase();

        // add columns missing from older schemas
        if (!SchemaUpgradeHelper.hasDirtyFlagInLblist(database)) {
            // Each has-check runs before its add, so a database that already has the column is
            // left untouched; adding an existing column again would make SQLite reject the
            // statement.
            SchemaUpgradeHelper.addDirtyFlagToLblist(database);
        }
        if (!SchemaUpgradeHelper.hasDirtyFlagInListItem(database)) {
            SchemaUpgradeHelper.addDirtyFlagToListItem(database);
        }
        if (!SchemaUpgradeHelper.hasClientLastSyncDtimeInSettings(database)) {
            SchemaUpgradeHelper.addClientLastSyncDtimeToSettings(database);
        }
        if (!SchemaUpgradeHelper.hasSuggestedSearchInsertOffsetInSettings(database)) {
            SchemaUpgradeHelper.addSuggestedSearchInsertOffsetToSettings(database);
        }
        if (!SchemaUpgradeHelper.hasRevisionNumberInSettings(database)) {
            SchemaUpgradeHelper.addRevisionNumberToSettings(database);
        }

        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
        playerDao = daoSession.getPlayerDao();
        settingsDao = daoSession.getSettingsDao();
        categoryDao = daoSession.getCategoryDao();
        listDao = daoSession.getLBListDao();
        listItemDao = daoSession.getListItemDao();
        modificationsDao = daoSession.getModificationsDao();

        locationManager = new LBLocationManager();
        networkManager = application.getNetworkManager();
        airshipManager = ListBliss.getLBApplication().getAirshipManager();

        // Needs playerDao, so it follows the DAO setup; the managers above are fetched first but
        // are not used by loading the player.
        player = loadOrCreatePlayer();


        remoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of 100 seconds lets fetchAndActivate calls that come sooner
        // than that be answered from cached values instead of the network.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(100L).build());

        // Bundled defaults let getString return a value for known keys even before any fetch has
        // completed.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Only logs the value known at construction; the submitButtonGroup field itself is first
        // written by the fetchRemoteConfig callback.
        LBUtil.logMessage(Log.DEBUG, "Updated submitButtonGroup: " + remoteConfig.getString("submit_receipt_button_name"));
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public LBListDao getListDao() {
        return listDao;
    }

    public PlayerDao getPlayerDao() {
        return playerDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public ListItemDao getListItemDao() {
        return listItemDao;
    }

    /**
     * Returns the last row when several exist; otherwise inserts a single row filled with defaults
     * and caches it, so later calls find that row.
     */
    public Settings loadOrCreateSettings() {
        List settingsList = settingsDao.queryBuilder().list();
        if (settingsList.size() == 0) {
            String deviceId = DeviceInfoUtil.getDeviceId();
            // 24 * 3600000 ms is one day after the epoch, so both sync times start at that fixed
            // early date rather than at the current time.
            Date testDate = new Date(24 * 3600000);
            // A null id lets greenDAO assign the row id when the row is inserted.
            Settings newSettings = new Settings(null);
            newSettings.setDeviceId(deviceId);
            newSettings.setListSortType(LBConstants.DEFAULT_SORT_TYPE);
            newSettings.setLastSyncDtime(testDate);
            newSettings.setClientLastSyncDtime(testDate);
            newSettings.setItemSortType(LBConstants.DEFAULT_SORT_TYPE);
            newSettings.setCategoryMode(LBConstants.DEFAULT_CATEGORY_MODE);
            newSettings.setCurrencySymbol("$");
            newSettings.setTaxRate(0f);
            newSettings.setStartScreen(LBConstants.DEFAULT_START_SCREEN);
            newSettings.setMeasurementSystem(LBConstants.DEFAULT_MEASUREMENT_SYSTEM);
            newSettings.setFlags(0);  // default flags zero
            newSettings.setRevisionNumber(0L);  // default revision number zero

            // insertOrReplace writes the row at once, so a second call finds it and takes the else
            // branch.
            settingsDao.insertOrReplace(newSettings);
            this.setSettings(newSettings);
        } else {
            this.setSettings((Settings)settingsList.get(settingsList.size() - 1)); // always grab last saved settings
        }

        return this.getSettings();
    }

    /**
     * Reads the stored coupon time from the mod_dtime preferences and asks the network manager to
     * fetch coupons when no time is stored or when the stored time is more than 12 hours from now
     * in either direction.
     */
    public void refreshCouponsIfStale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mod_dtime", Context.MODE_PRIVATE);
        String dt = prefs.getString("coupons", null);
        if (dt != null) {
            Date couponModDate = LBUtil.parseDateTime(dt);
            Date now = new Date();
            // Holds milliseconds, not days, computed as the stored date minus now, so a past date
            // gives a negative value. Example: a date 13 hours ago gives -46800 seconds; the
            // absolute value 46800 exceeds 43200, so a fetch is started.
            long elapsedDays = couponModDate.getTime() - now.getTime();
            long secondsElapsed = TimeUnit.MILLISECONDS.toSeconds(elapsedDays);
            // refresh after 12 hours
            if (Math.abs(secondsElapsed) > 43200L) {
                ListBliss.getLBApplication().getNetworkManager().fetchCoupons();
            }
        }
        else {
            //We have no coupons, go ahead and request the coupons
            ListBliss.getLBApplication().getNetworkManager().fetchCoupons();
        }
    }

    /** True once a coupons answer is in the cache (written by CouponsRequest). */
    public boolean couponsLoaded() {
        // Only checks that the file can be read; an unparsable file still counts as loaded here,
        // while getCouponsByCategory would return an empty map for it.
        return LBCacheManager.readCachedFile("Coupons.json") != null;
    }

    /**
     * The cached coupons by category, in the answer's order; the first of each category heads its
     * section and the last closes it.
     */
    public HashMap<String, ArrayList<CouponsModel>> getCouponsByCategory() {
        // A HashMap keeps no order among its keys, so callers get categories in no set order; the
        // order of coupons inside each category follows the cached array.
        HashMap<String, ArrayList<CouponsModel>> byCategory = new HashMap<String, ArrayList<CouponsModel>>();
        String cached = LBCacheManager.readCachedFile("Coupons.json");
        if (cached == null) {
            // With no cached file the result is an empty map rather than null, so callers can
            // iterate without a null check.
            return byCategory;
        }
        try {
            // Expects an object under the coupons key whose keys are category names and whose
            // values are arrays of coupon objects.
            JSONObject coupons = new JSONObject(cached).getJSONObject("coupons");
            for (Iterator<String> categories = coupons.keys(); categories.hasNext(); ) {
                String category = categories.next();
                JSONArray array = coupons.getJSONArray(category);
                ArrayList<CouponsModel> models = new ArrayList<CouponsModel>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    CouponsModel coupon = new CouponsModel();
                    // coupon_id is required: getString throws JSONException when it is missing,
                    // which ends parsing; categories already put stay in the map and the current
                    // one is dropped.
                    coupon.setCouponId(json.getString("coupon_id"));
                    coupon.setCategory(category);
                    // The remaining fields are read with the opt getters, so a missing key does
                    // not stop parsing.
                    coupon.setName(json.optString("name"));
                    coupon.setDescription(json.optString("description"));
                    coupon.setSubtitle(json.optString("subtitle"));
                    coupon.setProvider(json.optString("provider"));
                    coupon.setImageUrl(json.optString("image_url"));
                    coupon.setLogoUrl(json.optString("logo_url"));
                    coupon.setGroupedByProvider(json.optBoolean("grouped_by_provider"));
                    // The first coupon opens the section and the last closes it; in a one-coupon
                    // array both flags are true, since 0 equals length minus 1.
                    coupon.setSectionHeader(i == 0);
                    coupon.setSectionTitle(category);
                    coupon.setLastInSection(i == array.length() - 1);
                    models.add(coupon);
                }
                // A category with an empty array is left out of the map, so no section is built
                // with a header and no rows.
                if (models.size() > 0) {
                    byCategory.put(category, models);
                }
            }
        } catch (JSONException e) {
            // A parse error is only logged, and whatever categories were filled before it are
            // still returned.
            Log.w("COUPONS", "cached coupons unreadable", e);
        }
        return byCategory;
    }

    /**
     * Seeds six master categories only when the whole category table is empty, so the presence of
     * any list category also skips seeding. The returned list is the one read before seeding.
     */
    public List ensureMasterCategories() {
        List masterCats = categoryDao.queryBuilder().list();
        if (masterCats.size() == 0) {
            List newCats = new ArrayList();
            String[] catNames = {"Dairy", "Produce", "Breads", "Meats",  "Canned Goods", "Other" };
            for (String catName : catNames) {
                Category category = new Category(null);
                category.setCreateDtime(new Date());
                category.setModDtime(new Date());
                category.setName(catName);
                // Each seeded category gets a fresh random uuid, so two databases seeded
                // separately hold different uuids for the same names.
                category.setCatUuid(DataManager.generateUuid());
                category.setCatType("master");
                newCats.add(category);
            }
            // The cache receives the same objects that the following transaction inserts.
            setCachedMasterCategories(newCats);
            categoryDao.insertOrReplaceInTx(newCats);
        }

        return masterCats;
    }

    public List getActiveMasterCategories() {
        // Both conditions must hold; a master category with a null status matches neither value
        // and is left out.
        QueryBuilder catQuery = categoryDao.queryBuilder().where(CategoryDao.Properties.Cat_type.eq("master"), CategoryDao.Properties.Status.eq(LBConstants.CATEGORY_STATUS_ACTIVE));
        return catQuery.list();
    }

    public List getMasterCategories() {
        QueryBuilder query = categoryDao.queryBuilder().where(CategoryDao.Properties.Cat_type.eq("master"));
        return query.list();
    }

    public void setCachedMasterCategories(List cachedMasterCategories) {
        this.cachedMasterCategories = cachedMasterCategories;
    }

    public List getCachedMasterCategories() {
        return cachedMasterCategories;
    }

    /**
     * Deletes all master rows, inserts the given categories, then seeds the defaults only if the
     * table ended up empty, for example when the given list is empty and no list categories exist.
     */
    public void replaceMasterCategories(List categoryList) {
        deleteMasterCategories();
        insertCategories(categoryList);
        ensureMasterCategories();
    }

    public void deleteMasterCategories() {
        // Selects by type only, so master categories of any status are removed.
        List<Category> cats = categoryDao.queryBuilder().where(CategoryDao.Properties.Cat_type.eq("master")).list();
        categoryDao.deleteInTx(cats);
    }

    public void insertCategories(List cats) {
        categoryDao.insertOrReplaceInTx(cats);
    }

    /**
     * Drops with ifExists true and recreates with ifNotExists false, leaving empty tables; the
     * cached player, settings and master category fields still hold the old objects afterwards.
     */
    public void resetDatabase() {
        DaoMaster.dropAllTables(database, true);
        DaoMaster.createAllTables(database, false);
    }

    /********
     * List methods
     *******/
    // Create a list with an "Other" category
    public LBList createList(String name, String listType) {
        // The uuid is created before the row so the list modifications can be queued by it below.
        String listUuid = DataManager.generateUuid();
        LBList list = new LBList(null);
        list.setType(listType);
        list.setUuid(listUuid);
        list.setName(name);
        list.setPlayerUuid(this.getPlayer().getUuid() );
        list.setStatus(LBConstants.STATUS_ACTIVE);
        list.setCreateDtime(new Date());
        list.setModDtime(new Date());
        // Dirty lists are what getDirtyLists returns, so the new list is included there.
        list.setDirtyFlag(true);
        // Inserted first so the list has a row id before the category links to it and before the
        // list count is recomputed from the database.
        this.listDao.insertOrReplace(list);
        LBEvent.logEvent(LBEvent.Event.listCreated);
        updateAirshipListCount();
        // Queues the name, status and listtype keys, but only when settings carry a uuid.
        queueListChanges(listUuid);

        // Add an "Other" category
        Category otherCat = this.createCategory("Other", "list");
        // 1e6 is far above the 1400-plus-100 steps that renumbering assigns, so Other sits at one
        // end of the category ordering.
        otherCat.setPlacement(1e6f);
        otherCat.setList(list);
        // The category row must exist before setDefaultCat links to it and the list row is written
        // again.
        this.categoryDao.insertOrReplace(otherCat);

        queueCategoryChanges(otherCat.getCatUuid());

        list.setDefaultCat(otherCat);
        // An update rather than an insert: the row already exists and now gains the default
        // category link.
        listDao.update(list);

        ListBliss.getLBApplication().getMixPanelService().track(ListBliss.getLBApplication(),
                MixPanelEvent.Companion.listAdded(list.getName(), listType));
        // The sync request comes after the list, its category and the events are all recorded.
        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();

        return list;
    }

    /**
     * Gives an existing list the same Other category that createList adds, and saves it; no list
     * keys are queued and no list events are sent.
     */
    public void addOtherCategory(LBList list) {
        Category otherCat = this.createCategory("Other", "list");
        otherCat.setPlacement(1e6f);
        otherCat.setList(list);
        this.categoryDao.insertOrReplace(otherCat);
        list.setDefaultCat(otherCat);
        queueCategoryChanges(otherCat.getCatUuid());
        // The list row is written after the category exists, so the stored default category link
        // points at a saved row.
        listDao.update(list);
    }

    /**
     * Adds two sample categories with one sample item each to a list; getCurrentPantryList calls
     * it right after creating the default pantry list.
     */
    public void addDefaultItems(LBList list) {
        //Default categories for the sample items to use.
        Category one = this.createCategory("Condiments/Sauces", "list");
        one.setList(list);
        one.setPlacement(1400.0f);
        Category two = this.createCategory("Baking/Spices", "list");
        two.setList(list);
        two.setPlacement(1400.0f);
        // Both categories share placement 1400, so their relative order is settled by other rules,
        // such as the name tie-break in renumberCategories.
        categoryDao.insertOrReplaceInTx(one, two);

        // createItem sends an item event, pushes the list count and queues item keys for each
        // sample, but does not save; the transaction below does.
        ListItem ketchup = this.createItem("Ketchup", list, "list_view", "tutorial");
        ketchup.setCategory(one);
        ketchup.setPlacement(1500.0f);
        ketchup.setNotes("Buy when empty");
        // These overwrite the quantity and unit createItem chose from the list type, so the
        // samples look the same on any list type.
        ketchup.setQuantity(10.0f);
        ketchup.setUnit("%");

        ListItem salt = this.createItem("Salt", list, "list_view", "tutorial");
        salt.setCategory(two);
        salt.setPlacement(1400.0f);
        salt.setNotes("Skip when plenty");
        salt.setQuantity(100.0f);
        salt.setUnit("%");

        // Both items are written in one transaction; the list row itself is neither marked dirty
        // nor stamped here.
        listItemDao.insertOrReplaceInTx(ketchup, salt);
        updateAirshipListCount();
    }

    //Return the list if it exists
    private LBList findListById(Long id) {
        // Looks up by row id rather than uuid; used by the orphan checks, which hold categories
        // and items that carry a list id.
        QueryBuilder query = listDao.queryBuilder().where(LBListDao.Properties.Id.eq(id));
        List lists = query.list();
        if (lists.size() == 0) {
            return null;
        } else {
            return (LBList)lists.get(lists.size() - 1);
        }
    }

    //Return the list if it exists
    public LBList findListByUuid(String listUuid) {
        // When several rows share the uuid, the last row of the result is returned.
        QueryBuilder query = listDao.queryBuilder().where(LBListDao.Properties.Uuid.eq(listUuid));
        List lists = query.list();
        if (lists.size() == 0) {
            return null;
        } else {
            return (LBList)lists.get(lists.size() - 1);
        }
    }

    public LBList findListByUuidAndModDate(String listUuid, Date modDate) {
        // gt is strict, so a stored list whose modification time equals modDate is not returned;
        // null means the list is missing or not newer.
        QueryBuilder query = listDao.queryBuilder().where(LBListDao.Properties.Uuid.eq(listUuid), LBListDao.Properties.Mod_dtime.gt(modDate));
        List lists = query.list();
        if (lists.size() == 0) {
            return null;
        } else {
            return (LBList)lists.get(lists.size() - 1);
        }
    }

    //Return all active lists
    public List getAllActiveLists() {
        // Oldest list first, with name breaking ties between lists created at the same time.
        QueryBuilder query = listDao.queryBuilder().where(LBListDao.Properties.Status.eq(LBConstants.STATUS_ACTIVE))
                .orderAsc(LBListDao.Properties.Create_dtime)
                .orderAsc(LBListDao.Properties.Name);
        return query.list();
    }

    /**
     * Queues only the name key, then saves through updateList, which marks the list dirty and
     * requests a sync.
     */
    public void renameList(LBList list, String listName) {
        list.setName(listName);
        queueModification("List", "name", list.getUuid());
        updateList(list, true);
    }

    /**
     * With isDirty false the row is still written and a sync is still requested, but the dirty
     * flag keeps its value; the modification time is never changed here.
     */
    public void updateList(LBList list, boolean isDirty) {
        if (isDirty) {
            list.setDirtyFlag(true);
        }
        listDao.update(list);
        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void purgeDeletedLists(List syncLists, boolean queueSync) {
        // The synced lists are saved first so that any deleted status they carry is in the table
        // before the purge query runs.
        saveLists(syncLists, queueSync);
        // remove the lists marked deleted
        QueryBuilder warQuery = listDao.queryBuilder().where(LBListDao.Properties.Status.eq(LBConstants.LIST_STATUS_DELETED));
        // Every list with deleted status is removed, not only the ones passed in.
        List trashedLists = warQuery.list();
        this.listDao.deleteInTx(trashedLists);

        // Items are purged before categories; both passes look lists up after the deleted rows are
        // gone, so their children count as orphans.
        deleteOrphanItems();
        deleteOrphanCategories();
    }

    public void saveLists(List syncLists, boolean queueSync) {
        // insertOrReplace replaces rows whose key matches and inserts the rest, all in one
        // transaction.
        this.listDao.insertOrReplaceInTx(syncLists);
        if (queueSync) {
            ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
        }
    }

    /**
     * Changes the object and queues the status key but writes nothing; the caller must save the
     * list, for example through updateList.
     */
    public void setListStatus(LBList list, int status) {
        list.setStatus(status);
        queueModification("List", "status", list.getUuid());
    }

    /********
     * Item methods
     *******/
    // create a list item
    public ListItem createItem(String itemName, LBList list, String source, String source_detail) {
        // Builds an item but does not insert it; callers save it, as addDefaultItems and saveItem
        // do. Unit and quantity follow the list type.
        String listType;
        ListItem listItem = new ListItem(null);
        listItem.setList(list);
        String itemUuid = DataManager.generateUuid();
        listItem.setName(itemName);
        listItem.setUuid(itemUuid);
        // Both the list link and the list uuid are set; deleteOrphanItems keeps an item while
        // either of them still finds a list.
        listItem.setListUuid(list.getUuid());
        listItem.setPlayerUuid(this.getPlayer().getUuid());
        listItem.setStatus(LBConstants.ITEM_STATUS_ACTIVE);
        listItem.setCreateDtime(new Date());
        listItem.setModDtime(new Date());
        listItem.setDirtyFlag(true);
        // A quantity of one, replaced by 100 for pantry lists just below.
        listItem.setQuantity(1f); // 1 of the item

        // Placement 0 stays until setItemPlacementAndUnit or placeItemAtEnd gives the item a real
        // spot.
        listItem.setPlacement(0f);

        // contentEquals is case sensitive, so only a type spelled exactly pantry gets the pantry
        // unit; any other type gets the grocery unit.
        if(list.getType().contentEquals("pantry")){
            listType = "pantry";
            listItem.setUnit("%");
            listItem.setQuantity(100f);
        }else{
            listType = "grocery";
            listItem.setUnit("of them");
        }

        // The event carries the normalised type, pantry or grocery, rather than the raw list type.
        sendAirshipEvent(itemName, list.getName(), listType, source, source_detail);
        updateAirshipListCount();
        // Queued before the item is saved, so the modification rows can exist for an item that is
        // not yet in the database.
        queueItemChanges(itemUuid);

        return listItem;
    }

    /**
     * Recomputes both counts from the database on each call: the number of active lists and the
     * result of countCheckedItems.
     */
    public void updateAirshipListCount() {
        ListCount listCount = new ListCount();
        listCount.setFirstCount(getAllActiveLists().size());
        listCount.setSecondCount(countCheckedItems());
        airshipManager.updateListCount(getPlayer(), listCount, ListBliss.getLBApplication());
    }

    /**
     * Counts items whose status is ITEM_STATUS_ACTIVE and whose list, looked up by uuid, is
     * active; it runs one list query per active item.
     */
    public int countCheckedItems() {
        int count = 0;
        // The name ordering does not affect the count.
        List items = this.listItemDao.queryBuilder().orderAsc(ListItemDao.Properties.Name).list();
        for (Object heldItem : items) {
            ListItem item = (ListItem)heldItem;
            if (item.getStatus() != null && item.getStatus().equals(LBConstants.ITEM_STATUS_ACTIVE)) {
                LBList list = this.findListByUuid(item.getListUuid());
                if (list != null && list.getStatus() != null && list.getStatus().equals(LBConstants.STATUS_ACTIVE)) {
                    count++;
                }
            }
        }

        return count;
    }

    public void sendAirshipEvent(String itemName, String listName, String listType, String source, String source_detail) {
        ListCount listCount = new ListCount();
        // The ListCount carries only the current date here; its counts are left unset.
        listCount.setDate(new Date());
        airshipManager.trackItemEvent(itemName, listName, listType, source, source_detail, listCount, ListBliss.getLBApplication());
    }

    //Return the item if it exists
    public ListItem findItemByUuid(String itemUuid) {
        // Returns the first match when uuids repeat, whereas the list finders return the last.
        QueryBuilder query = listItemDao.queryBuilder().where(ListItemDao.Properties.Uuid.eq(itemUuid));
        List items = query.list();
        if (items.size() > 0) {
            return (ListItem)items.get(0);
        } else {
            return null;
        }
    }

    public ListItem findItemByUuidAndModDate(String itemUuid, Date modDate) {
        // As with lists, the comparison is strict, so equal modification times return null.
        QueryBuilder query = listItemDao.queryBuilder().where(ListItemDao.Properties.Uuid.eq(itemUuid), ListItemDao.Properties.Mod_dtime.gt(modDate));
        List items = query.list();
        if (items.size() > 0) {
            return (ListItem)items.get(0);
        } else {
            return null;
        }
    }

    public void saveCategoriesAndModifications(List categories, List modifications, boolean queueSync) {
        // Categories are saved whatever the settings hold; modifications are saved only with a
        // settings uuid, and a null list skips them.
        this.categoryDao.insertOrReplaceInTx(categories);
        if (queueSync) {
            ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
        }

        if (this.getSettings().getUuid() != null) {
            if (modifications != null) {
                this.modificationsDao.insertOrReplaceInTx(modifications);
            }
        }
    }

    public void saveItemsAndModifications(List items, List modifications, boolean queueSync) {
        // Items are always saved; the modifications follow the same uuid and null rules as for
        // categories, and the list count is pushed afterwards.
        this.listItemDao.insertOrReplaceInTx(items);

        if (this.getSettings().getUuid() != null) {
            if (modifications != null) {
                this.modificationsDao.insertOrReplaceInTx(modifications);
            }
        }

        if (queueSync) {
            ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
        }
        updateAirshipListCount();
    }

    public void saveItemsAndPurgeDeleted(List items, boolean queueSync) {
        // Saves the given items, then deletes every item with deleted status from the whole table,
        // not only from the given items.
        saveItemsAndModifications(items, null, queueSync);

        // remove the items marked deleted
        QueryBuilder destQuery = listItemDao.queryBuilder().where(ListItemDao.Properties.Status.eq(LBConstants.ITEM_STATUS_DELETED));
        List destroyItems = destQuery.list();
        this.listItemDao.deleteInTx(destroyItems);
        updateAirshipListCount();
    }

    /*
       Uses the list item's own category
     */
    public void setItemPlacementAndUnit(ListItem listItem, LBList list) {
        // go through category and set the value
        Category category = listItem.getCategory();
        // resetItems clears the category's loaded item list so getItems reads fresh rows from the
        // database.
        category.resetItems();
        // Starting from 0 means an empty category yields placement 100. Example: items at 1400 and
        // 1500 give 1600.
        float maxPlace = 0f;
        // If listItem is already saved in this category it is counted too, so running this again
        // raises its placement by another 100.
        for (ListItem item : (ArrayList<ListItem>) category.getItems()) {
            float itemPlace = item.getPlacement();
            if (itemPlace > maxPlace ) {
                maxPlace = itemPlace;
            }
        }
        // determine the new placement
        listItem.setPlacement(maxPlace + 100.0F);

        // Pantry lists get 100 %, overwriting any quantity; other lists keep their quantity and
        // get the grocery unit.
        if(list.getType().equalsIgnoreCase("pantry")){
            listItem.setUnit("%");
            listItem.setQuantity(100f);
        }else{
            listItem.setUnit("of them");
        }
    }

    public void updateItem(ListItem item, boolean isDirty) {
        // The item must have a list; both the item and its list are stamped with the current time
        // whatever isDirty is, and isDirty only controls the flags.
        LBList list = item.getList();

        if (isDirty) {
            item.setDirtyFlag(true);
            list.setDirtyFlag(true);
        }
        list.setModDtime(new Date());
        // The list is written before the item, each as its own update.
        this.listDao.update(list);

        item.setModDtime(new Date());
        listItemDao.update(item);

        updateAirshipListCount();
        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void updateItemWithChanges(ListItem item, boolean unitChanged, boolean quantityChanged) {
        // One key is queued per changed field; with both flags false only the save, dirty flags
        // and sync request happen.
        if (quantityChanged) {
            queueModification("ListItem","quantity", item.getUuid());
        }
        if (unitChanged) {
            queueModification("ListItem","unit", item.getUuid());
        }

        this.updateItem(item, true);
    }

    public void updateItemCategory(ListItem item) {
        // Queues the category key; the caller must already have set the new category on the item.
        queueModification("ListItem","cat_uuid", item.getUuid());
        this.updateItem(item, true);
    }

    public void updateItemPlacement(ListItem item) {
        // Queues the placement key for a placement the caller has already set on the item.
        queueModification("ListItem","placement", item.getUuid());
        this.updateItem(item, true);
    }

    public void setItemPlacement(ListItem item, float placedOnTop) {
        // Stores the given placement, queues the placement key and saves the item and its list
        // through updateItem.
        item.setPlacement(placedOnTop);
        item.setDirtyFlag(true);
        queueModification("ListItem","placement", item.getUuid());

        this.updateItem(item, true);
    }

    public void setItemStatus(ListItem item, int status) {
        item.setStatus(status);
        item.setDirtyFlag(true);
        // Temporary and local statuses are saved and marked dirty but never queued as a status
        // change.
        if (status != LBConstants.ITEM_STATUS_TEMPORARY && status != LBConstants.ITEM_STATUS_LOCAL) {
            queueModification("ListItem", "status", item.getUuid());
        }
        this.updateItem(item, true);
    }

    // Return categories for all lists
    public List getAllListCategories() {
        QueryBuilder query = categoryDao.queryBuilder().where(CategoryDao.Properties.Cat_type.eq("list"));
        return query.list();
    }

    // Return category for a list
    public Category findListCategoryByUuid(String cat_uuid) {
        // Only list categories match, so a master category with the same uuid yields null here.
        QueryBuilder query = categoryDao.queryBuilder().where(CategoryDao.Properties.Cat_type.eq("list"), CategoryDao.Properties.Cat_uuid.eq(cat_uuid));
        List categories = query.list();
        if (categories.size() == 0) {
            return null;
        } else {
            return (Category)categories.get(0);
        }
    }

    // Return master category
    public Category findMasterCategoryByUuid(String cat_uuid) {
        // Only master categories match; the first row is returned when several share the uuid.
        QueryBuilder query = categoryDao.queryBuilder().where(CategoryDao.Properties.Cat_type.eq("master"), CategoryDao.Properties.Cat_uuid.eq(cat_uuid));
        List categories = query.list();
        if (categories.size() == 0) {
            return null;
        } else {
            return (Category)categories.get(0);
        }
    }

    public Category findOrCreateCategory(LBList list, String categoryName) {
        // Scans the list's categories as currently loaded and matches names exactly, case
        // included; moveItemToList matches ignoring case.
        Iterator catItr = list.getCategories().iterator();
        Category category = null;

        while (catItr.hasNext()) {
            Category cat = (Category)catItr.next();
            if (cat.getName().equals(categoryName)) {
                category = cat;
                break;
            }
        }

        if (category != null) {
            LBUtil.logMessage(Log.DEBUG, "Category exists");
        } else {
            // A new category is inserted at placement 0; createCategory has already queued its
            // keys.
            category = this.createCategory(categoryName, "list");
            category.setList(list);
            getCategoryDao().insertOrReplace(category);
        }

        return category;
    }

    public Category createCategory(String categoryName, String categoryType) {
        // Builds an active category owned by the player at placement 0 and queues its keys; it is
        // not saved and has no list, so callers set the list and insert it.
        Category category = new Category(null);
        category.setName(categoryName);
        category.setCatUuid(DataManager.generateUuid());
        category.setCatType(categoryType);
        category.setCreateDtime(new Date());
        category.setModDtime(new Date());
        category.setStatus(LBConstants.STATUS_ACTIVE);
        category.setPlayerUuid(this.getPlayer().getUuid());
        category.setPlacement(0.0F);
        queueCategoryChanges(category.getCatUuid());

        return category;
    }

    public void saveItem(ListItem item) {
        // The item must have a list. After saving the item, the list is stamped and marked dirty,
        // all item keys are queued and the list count is pushed.
        this.listItemDao.insertOrReplace(item);
        LBList list = item.getList();
        list.setModDtime(new Date());
        list.setDirtyFlag(true);
        this.listDao.update(list);

        queueItemChanges(item.getUuid());
        updateAirshipListCount();

        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void saveItemAndTrack(ListItem item, String eventName, String source_detail) {
        // Same steps as saveItem plus an item event that passes eventName as the source and the
        // raw list type.
        this.listItemDao.insertOrReplace(item);
        LBList list = item.getList();
        list.setModDtime(new Date());
        list.setDirtyFlag(true);
        this.listDao.update(list);

        queueItemChanges(item.getUuid());
        sendAirshipEvent(item.getName(), list.getName(), list.getType(), eventName, source_detail);
        updateAirshipListCount();

        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void deleteCategory(Category category) {
        // Writes the category as given rather than removing the row; a list category also stamps
        // and dirties its list.
        this.categoryDao.insertOrReplace(category);
        LBList list = category.getList();
        if (list != null) {
            list.setModDtime(new Date());
            list.setDirtyFlag(true);
            this.listDao.update(list);
        }

        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void saveItems(List items, String source) {
        // items must be non-empty, since the last item is read below; the list is taken from that
        // last item and used for every event.
        this.listItemDao.insertOrReplaceInTx(items);
        ListItem lastItem = (ListItem) items.get(items.size()-1);
        String listUuid = lastItem.getListUuid();
        LBList list = findListByUuid(listUuid);
        for (Object heldItem : items) {
            ListItem item = (ListItem)heldItem;
            // Bulk saves send no source detail; no item keys are queued and the list is not marked
            // dirty here.
            sendAirshipEvent(item.getName(), list.getName(), list.getType(), source, null);
        }

        updateAirshipListCount();

        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void renameCategory(Category category, String categoryName) {
        String type = category.getCatType();

        // A master category is written and all of its keys are queued. For a list category, the
        // category row is written, the owning list is updated and marked dirty, and only the
        // name is queued.
        if (type.equalsIgnoreCase("master")) {
            category.setModDtime(new Date());
            category.setName(categoryName);
            categoryDao.update(category);

            queueCategoryChanges(category.getCatUuid());
        } else {
            category.setModDtime(new Date());
            category.setName(categoryName);
            categoryDao.update(category);
            if (category.getList() != null) {
                LBList list = category.getList();
                list.setModDtime(new Date());
                list.setDirtyFlag(true);
                this.listDao.update(list);
            }
            queueModification("Category", "catName", category.getCatUuid());

        }
        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void reorderCategory(Category category, Category previousCat, Category nextCat) {
        // -1 marks that no placement was computed, which keeps the renumber check at the end from
        // running.
        float value = -1;
        boolean isRenumber = false;
        LBList list = category.getList();

        if (list != null) {
            if (previousCat == null || nextCat == null) {
                if (nextCat != null) {
                    // place at the end of the list
                    value = nextCat.getPlacement() + 100.0F;
                    // Example: nextCat at 1400 puts category at 1500; nextCat is saved too, so its
                    // placement key is queued as well.
                    category.setPlacement(value);

                    saveCategoryAndSync(category);
                    saveCategoryAndSync(nextCat);
                } else if (previousCat != null) {
                    // Halving keeps the value below previousCat and above 0: previousCat at 1400
                    // gives 700.
                    value = previousCat.getPlacement() / 2;
                    category.setPlacement(value);

                    // save the previous category too
                    saveCategoryAndSync(previousCat);
                    saveCategoryAndSync(category);
                }
            } else /* both are non null */ {
                // The lists are compared by reference below, so neighbours from another list, or
                // from two different lists, leave value at -1 and the category keeps its
                // placement.
                LBList nextList = nextCat.getList();
                LBList previousList = previousCat.getList();

                if (nextList != previousList || nextList != list) {
                    // skip placement and just return the category at original placement
                } else {
                    float previousPlacement = previousCat.getPlacement();
                    float nextPlacement;
                    nextPlacement = nextCat.getPlacement();

                    if (previousPlacement < nextPlacement) {
                        // placements are out of order
                        isRenumber = true;
                    } else {
                        if (nextPlacement == previousPlacement) {
                            // tweak the category
                            nextCat.setPlacement(nextPlacement);
                            // Equal neighbours: value becomes their placement plus 0.5, so both at
                            // 1500 give 1500.5, and a renumber is requested.
                            value = previousPlacement + 1;
                            value = (value + nextPlacement) / 2;
                            category.setPlacement(value);

                            isRenumber = true;
                        } else {
                            // A gap of 5 or less still gets the midpoint, then renumbering spaces
                            // the list out: 1405 and 1400 give 1402.5 before renumbering.
                            if ((previousPlacement - nextPlacement) <= 5) {
                                isRenumber = true;
                            }
                            // Example: 1600 and 1400 give 1500.
                            value = (previousPlacement + nextPlacement) / 2;
                            category.setPlacement(value);
                        }
                    }
               }

                // Both saves stamp the list, mark it dirty and queue a catPlacement key, even when
                // value stayed -1.
                saveCategoryAndSync(category);
                saveCategoryAndSync(nextCat);
            }

            // Renumbers when the new value leaves 0 to 1e8 or a tight or equal gap was found; 1e8
            // is the same bound placeItemAtEnd uses for items.
            if (value != -1 && (value > 1e8 || value < 0 || isRenumber)) {
                renumberCategories(list);
            }
        }
    }

    public void saveCategoryAndSync(Category category) {
        // Queues only the catPlacement key, so it suits placement changes; callers changing other
        // fields queue those keys themselves.
        category.setModDtime(new Date());
        categoryDao.update(category);
        if (category.getList() != null) {
            LBList list = category.getList();
            list.setModDtime(new Date());
            list.setDirtyFlag(true);
            this.listDao.update(list);
        }

        queueModification("Category", "catPlacement", category.getCatUuid() );
        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    public void placeItemAtEnd(ListItem item) {
        // go through category and set the value
        Category category = item.getCategory();
        // Puts the item 100 past the highest placement in its category; its own placement counts
        // if it is already in the category. Example: items at 1400, 1500 and 1600 give 1700.
        category.resetItems();
        float maxPlace = 0f;
        for (ListItem listedItem : (ArrayList<ListItem>) category.getItems()) {
            float itemPlace = listedItem.getPlacement();
            if (itemPlace > maxPlace ) {
                maxPlace = itemPlace;
            }
        }

        // determine the new placement
        maxPlace += 100.0F;
        // Past 1e8 the category's items are first renumbered from 1400 in steps of 100, then the
        // item's placement is stored.
        if (maxPlace > 1e8) {
            placeCategoryItems(category);
        }

        // setItemPlacement queues the placement key and saves through updateItem.
        setItemPlacement(item, maxPlace);
    }


    private void placeItemAtStart(ListItem item) {
        // go through category and set the value
        Category category = item.getCategory();
        // Halves the smallest placement in the category; the start of 1e8 means an empty category
        // gives 5e7. Example: lowest 1400 gives 700.
        category.resetItems();
        float minPlace = 1e8f;

        for (ListItem listedItem : (ArrayList<ListItem>) category.getItems()) {
            float itemPlace = listedItem.getPlacement();
            if (itemPlace < minPlace ) {
                minPlace = itemPlace;
            }
        }

        // determine the new placement
        float newPlace = minPlace/2;

        // Below 1 the category's items are renumbered before the halved value is stored.
        if (newPlace < 1) {
            // renumber the category's items
            placeCategoryItems(category);
        }

        setItemPlacement(item, newPlace);
    }

    // Get an item by name
    public ListItem findItemByName(LBList list, String itemName) {
        // Exact, case-sensitive name match within one list; the first row is returned.
        QueryBuilder query = listItemDao.queryBuilder().where(ListItemDao.Properties.Name.eq(itemName),
                                          ListItemDao.Properties.List_uuid.eq(list.getUuid()));
        List items = query.list();

        if (items.size() > 0) {
            return (ListItem)items.get(0);
        }

        return null;
    }

    public void setCategoryStatus(Category category, int status) {
        // Queues the status key, stamps and writes the category, and marks its list dirty when it
        // has one.
        category.setStatus(status);
        queueModification("Category", "status", category.getCatUuid());
        category.setModDtime(new Date());
        categoryDao.update(category);
        if (category.getList() != null) {
            LBList list = category.getList();
            list.setModDtime(new Date());
            list.setDirtyFlag(true);
            this.listDao.update(list);
        }
        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    // Renumber all categories in the list
    private void renumberCategories(LBList list) {
        // go through items and set the value
        ArrayList<Category> categories = (ArrayList<Category>)list.getCategories();
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category first, Category second) {
                // Null placements are set to 0 on the objects themselves during the comparison, so
                // they sort lowest and are then renumbered.
                if (first.getPlacement() == null ) {
                    first.setPlacement(0f);
                }
                if (second.getPlacement() == null) {
                    second.setPlacement(0f);
                }
                int ret = second.getPlacement().compareTo(first.getPlacement());

                if (ret == 0) {
                    // Ties compare names in ascending order, so category names must not be null.
                    return first.getName().compareTo(second.getName());
                } else {
                    return ret;
                }
            }
        });

        float itemPlace = 1400.0f;
        List modifications = new ArrayList();
        // Read once for the whole batch: rows created while a sync runs are set aside for the next
        // batch, which applyNextBatchModifications later promotes.
        boolean isSyncRunning = ListBliss.getLBApplication().getNetworkManager().isSyncRunning();
        for (int i = categories.size() - 1; i >= 0; i--) {
            Category category = categories.get(i);
            category.setPlacement(itemPlace);
            itemPlace += 100.0f;

            Modifications modification = new Modifications(null, "Category", "catPlacement", category.getCatUuid(), isSyncRunning);
            modifications.add(modification);
        }
        // Saves every category of the list with its catPlacement keys and asks for a sync.
        saveCategoriesAndModifications(categories, modifications, true);
    }

    private void placeCategoryItems(Category category) {
        // go through items
        category.resetItems();
        // Same renumbering as renumberCategories, but for the items of one category, reloaded
        // first by resetItems.
        ArrayList<ListItem> items = (ArrayList<ListItem>)category.getItems();

        Collections.sort(items, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem item1, ListItem item2) {
                if (item1.getPlacement() == null ) {
                    item1.setPlacement(0f);
                }
                if (item2.getPlacement() == null) {
                    item2.setPlacement(0f);
                }
                int ret = item2.getPlacement().compareTo(item1.getPlacement());

                if (ret == 0) {
                    return item1.getName().compareTo(item2.getName());
                } else {
                    return ret;
                }

            }
        });

        float itemPlace = 1400.0f;
        List modifications = new ArrayList();
        // Example: placements 1500, 0 and null become 1600 for the old 1500, while the two
        // zero-placed items get 1500 and 1400, the later name taking 1400.
        for (int i = items.size() - 1; i >= 0; i--) {
            ListItem item = items.get(i);
            item.setPlacement(itemPlace);
            itemPlace += 100.0f;

            // The sync state is read per item here, so one renumber can split its keys between the
            // current and the next batch.
            boolean isSyncRunning = ListBliss.getLBApplication().getNetworkManager().isSyncRunning();
            Modifications modification = new Modifications(null, "ListItem", "placement", item.getUuid(), isSyncRunning);
            modifications.add(modification);
        }
        // Saves the items and their keys, asks for a sync and pushes the list count.
        saveItemsAndModifications(items, modifications, true);
    }

    //Return the dirty items of a list
    public List getDirtyItemsForList(String listUuid) {
        // Dirty items of one list; the item writes above set the flag.
        QueryBuilder query = listItemDao.queryBuilder().where(ListItemDao.Properties.List_uuid.eq(listUuid),
                ListItemDao.Properties.Dirty_flag.eq(true));
        List items = query.list();
        return items;
    }

    // Return true if flag one is set
    public boolean isFlagOneSet() {
        // Reads the bit mask stored on the cached settings, so settings must already be loaded.
        int catFlags = this.getSettings().getFlags();

        return (catFlags & LBConstants.FLAG_ONE) > 0;
    }

    public boolean isFlagTwoSet() {
        int catFlags = this.getSettings().getFlags();

        return (catFlags & LBConstants.FLAG_TWO) > 0;
    }

    // A pro user (flag two) sees no ads
    public boolean isAdFree() {
        return isFlagTwoSet();
    }

    // A subscriber (flag one) sees no banner
    public boolean isBannerFree() {
        return isFlagOneSet();
    }

    public void setFlagOne(Boolean flagOne) {
        // Sets or clears one bit, leaves the others, and writes settings at once; a null argument
        // throws when unboxed.
        int catFlags = getSettings().getFlags();

        if (flagOne) {
            catFlags |= LBConstants.FLAG_ONE;
        } else {
            catFlags &= ~LBConstants.FLAG_ONE;
        }
        getSettings().setFlags(catFlags);
        settingsDao.update(getSettings());
    }

    public void setFlagTwo(Boolean flagTwo) {
        // Same as setFlagOne for the second bit.
        int catFlags = getSettings().getFlags();

        if (flagTwo) {
            catFlags |= LBConstants.FLAG_TWO;
        } else {
            catFlags &= ~LBConstants.FLAG_TWO;
        }
        getSettings().setFlags(catFlags);
        settingsDao.update(getSettings());
    }

    public HashMap getAutoCompleteItems() {
        // Maps lower-cased names to item JSON from three sources in order: cached items, cached
        // suggested search items, then local items that are not checked. Later cached entries
        // replace earlier ones, while local items only fill names not yet present.
        HashMap<String, JSONObject> itemList = new HashMap<>();

        try {
            String autoCompleteItemsFile = LBCacheManager.readCachedFile("AutoCompleteItems.json");

            if (autoCompleteItemsFile != null) {
                JSONObject jsonObject = new JSONObject(autoCompleteItemsFile);
                if (jsonObject.has("items")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        if (itemObject.has("name")) {
                            // Keys are lower-cased so lookups ignore case; a later entry with the
                            // same lower-cased name replaces the earlier one.
                            itemList.put(itemObject.getString("name").toLowerCase(), itemObject);
                        }
                    }
                }
            }

            // Reads the same cache file again for its other array; that method catches its own
            // parse errors.
            itemList.putAll(getSuggestedSearchItems());
        } catch (JSONException e) {
            // An error in the items array skips the suggested items too, but local items are still
            // added below.
            e.printStackTrace();
        }

        QueryBuilder query = listItemDao.queryBuilder();
        if(query != null){
            // Items of any status other than checked pass, deleted ones included.
            List<ListItem> items = query.where(ListItemDao.Properties.Status.notEq(LBConstants.ITEM_STATUS_CHECKED)).list();
            if(items != null) {
                for (ListItem item : items) {
                    // containsKey checks the lower-cased name, matching the keys, so a cached
                    // entry with the same lower-cased name is kept.
                    if (item.getName() != null && !itemList.containsKey(item.getName().toLowerCase())) {
                        JSONObject itemObject = LBJSONUtil.listItemToJson(item, true);
                        itemList.put(item.getName().toLowerCase(), itemObject);
                    }
                }
            }
        }
        return itemList;
    }

    public HashMap getSuggestedSearchItems() {
        // Parses the suggestedSearchItems array the same way; with no cache or on a parse error it
        // returns the entries read so far, possibly none.
        HashMap<String, JSONObject> itemList = new HashMap<>();

        try {
            String autoCompleteItemsFile = LBCacheManager.readCachedFile("AutoCompleteItems.json");

            if (autoCompleteItemsFile != null) {
                JSONObject jsonObject = new JSONObject(autoCompleteItemsFile);
                if (jsonObject.has("suggestedSearchItems")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("suggestedSearchItems");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        if (itemObject.has("name")) {
                            itemList.put(itemObject.getString("name").toLowerCase(), itemObject);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    public Player loadOrCreatePlayer() {
        // A new player starts with a session count of one and the current platform and app
        // version, and is inserted at once so later calls load it.
        List players = playerDao.queryBuilder().list();
        if (players.size() == 0) {
            String playerUuid = DataManager.generateUuid();
            Date testDate = new Date();
            Player newPlayer = new Player(null);
            newPlayer.setCreateDtime(testDate);
            newPlayer.setUuid(playerUuid);
            newPlayer.setModDtime(testDate);
            newPlayer.setSessionCount(1);
            newPlayer.setPlatform(LBUtil.getPlatform());
            newPlayer.setAppVersion(LBUtil.getAppVersion());
            this.playerDao.insertOrReplace(newPlayer);
            this.setPlayer(newPlayer);
        } else {
            this.setPlayer((Player)players.get(players.size() - 1)); // always grab last saved player
        }

        return this.getPlayer();
    }

    public List getDirtyLists() {
        // Dirty lists across all statuses, deleted ones included.
        QueryBuilder query = listDao.queryBuilder().where(LBListDao.Properties.Dirty_flag.eq(true));
        List lists = query.list();

        return lists;
    }

    public ArrayList getAllItemsOfLists() {
        // Items of every active list; resetItems forces each list to reload, so items of every
        // status are read from the database.
        ArrayList allItems = new ArrayList();
        List lists = getAllActiveLists();
        for (Object heldList : lists) {
            LBList list = (LBList)heldList;
            list.resetItems();
            List items = list.getItems();
            allItems.addAll(items);
        }
        return allItems;
    }

    public ArrayList getActiveItems() {
        // Keeps items that are active and whose list, looked up again by uuid, is active;
        // Objects.equals tolerates a null status.
        ArrayList allItems = this.getAllItemsOfLists();
        ArrayList resultItems = new ArrayList();

        for (Object heldItem : allItems) {
            ListItem item = (ListItem)heldItem;
            if (Objects.equals(item.getStatus(), LBConstants.ITEM_STATUS_ACTIVE)) {
                LBList list = this.findListByUuid(item.getListUuid());
                if (list != null && Objects.equals(list.getStatus(), LBConstants.STATUS_ACTIVE)) {
                    resultItems.add(item);
                }
            }
        }

        return resultItems;
    }

    private List getAllCategories() {
        return this.categoryDao.queryBuilder().list();
    }

    private void deleteOrphanCategories() {
        // A list category whose list id finds no list is deleted; master categories are kept even
        // without a list.
        List cats = getAllCategories();
        List orphanCats = new ArrayList();

        for (Object heldCat : cats) {
            Category category = (Category)heldCat;
            LBList list = this.findListById(category.getListId());
            if (list == null && category.getCatType().equals("list")) {
                // An orphan category
                orphanCats.add(category);
            }
            if (orphanCats.size() > 0) {
                categoryDao.deleteInTx(orphanCats);
            }
        }
    }

    private List getAllListItems() {
        return this.listItemDao.queryBuilder().list();
    }

    private void deleteOrphanItems() {
        // An item is deleted only when neither its list uuid nor its list id finds a list; items
        // with a null list uuid are never deleted here.
        List listItems = getAllListItems();
        List dItems = new ArrayList();

        for (Object heldItem : listItems) {
            ListItem item = (ListItem)heldItem;
            if (item.getListUuid() != null) {
                LBList list = this.findListByUuid(item.getListUuid());
                LBList list2 = this.findListById(item.getListId());

                if (list == null && list2 == null) {
                    Log.d("SYNC_RESPONSE", "deleting: " + item.getName());
                    dItems.add(item);
                }
            }
        }

        Log.d("SYNC_RESPONSE", "deleteItems size: "+dItems.size());
        if (dItems.size() > 0) {
            this.listItemDao.deleteInTx(dItems);
        }
    }

    public List filterItemsByList(String listUuid, List items) {
        // listUuid must not be null; items with a null list uuid never match.
        List filteredItems = new ArrayList();
        for (Object heldItem : items) {
            ListItem item = (ListItem)heldItem;
            if (listUuid.equals(item.getListUuid())) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    public LBList getCurrentGroceryList() {
        // Prefers the list whose uuid the settings remember if it is still an active grocery list;
        // otherwise falls back to the oldest active grocery list, or null when none exists.
        LBList list = null;
        QueryBuilder query;
        String curUuid = this.getSettings().getCurrentGroceryListUuid();
        if (curUuid != null) {
            query = listDao.queryBuilder().where(LBListDao.Properties.Uuid.eq(curUuid),
                    LBListDao.Properties.Status.eq(LBConstants.STATUS_ACTIVE),
                    LBListDao.Properties.Type.eq("grocery"));

            List lists = query.list();
            if (lists.size() != 0) {
                list = (LBList) lists.get(lists.size() - 1);
            } else {
                // Just clear the list uuid.
                this.getSettings().setCurrentGroceryListUuid(null);
            }
        }

        if( list == null) {
            query = listDao.queryBuilder().where(LBListDao.Properties.Status.eq(LBConstants.STATUS_ACTIVE),
                    LBListDao.Properties.Type.eq("grocery"))
                    .orderAsc(LBListDao.Properties.Create_dtime)
                    .orderAsc(LBListDao.Properties.Name);

            List lists = query.list();
            if (lists.size() == 0) {
                return null;
            } else {
                list = (LBList) lists.get(0);
            }
        }

        return list;
    }

    public LBList getCurrentPantryList() {
        // Same lookup as getCurrentGroceryList for pantry lists, but with no active pantry list it
        // creates My Pantry with sample items instead of returning null.
        LBList list = null;
        String curUuid = this.getSettings().getCurrentPantryListUuid();
        if (curUuid != null) {
             QueryBuilder query = listDao.queryBuilder().where(LBListDao.Properties.Uuid.eq(curUuid),
                    LBListDao.Properties.Status.eq(LBConstants.STATUS_ACTIVE),
                    LBListDao.Properties.Type.eq("pantry"));

            List lists = query.list();
            if (lists.size() == 0) {
                // Just clear the list uuid.
                this.getSettings().setCurrentPantryListUuid(null);
            } else {
                list = (LBList) lists.get(lists.size() - 1);
            }
        }

        if( list == null){
            QueryBuilder query = listDao.queryBuilder().where(LBListDao.Properties.Status.eq(LBConstants.STATUS_ACTIVE),
                    LBListDao.Properties.Type.eq("pantry"))
                    .orderAsc(LBListDao.Properties.Create_dtime)
                    .orderAsc(LBListDao.Properties.Name);

            List lists = query.list();
            if (lists.size() == 0) {
                // create default my pantry list
                list = this.createList("My Pantry", "pantry");
                this.addDefaultItems(list);
                ListCount listCount = new ListCount();
                listCount.setFirstCount(getAllActiveLists().size());
                listCount.setSecondCount(countCheckedItems());

                // The count is pushed once more after the sample items exist; createList and
                // addDefaultItems have each pushed it already.
                airshipManager.updateListCount(this.loadOrCreatePlayer(), listCount, ListBliss.getLBApplication());
            } else {
                list = (LBList)lists.get(0);
            }
        }

        return list;
    }

    public List getRecentSearches(SharedPreferences prefs) {
        // Builds a header row of type 3, one row of type 6 per stored text, and a type 7
        // placeholder when there are no texts.
        ArrayList<SearchItem> allRecent = new ArrayList<SearchItem>();

        allRecent.add(new SearchItem("Recent Searches", null, 3, null, null, null));

        ArrayList recents = RecentSearchHelper.Companion.getRecentSearchTexts(prefs);

        for (Object itm : recents) {
            allRecent.add(new SearchItem((String)itm, null, 6, null, null, null));
        }

        // A size of one means only the header is present.
        if (allRecent.size()<=1)
            allRecent.add(new SearchItem("No matches found.", null, 7, null, null, null));

        return (List)allRecent;
    }
    public void saveRecentSearch(SharedPreferences prefs, String addString) {
        RecentSearchHelper.Companion.addRecentSearch(prefs, addString);
    }
    public void clearRecentSearches(SharedPreferences prefs) {
        RecentSearchHelper.Companion.clearRecentSearches(prefs);
    }

    public List searchListsAndItems(String searchKey) {
        // Matches the key, lower-cased with Locale.ROOT, against active list names and active item
        // names; prefix matches come before other matches, each group sorted by name ignoring
        // case. Empty sections lose their headers, and a single type 7 row is returned when
        // nothing matches.
        List allList = this.getAllActiveLists();
        ArrayList<LBList> startsWithList = new ArrayList<LBList>();
        ArrayList<LBList> containsList = new ArrayList<LBList>();

        List allItems = this.getActiveItems();
        ArrayList<ListItem> startsWithItems = new ArrayList<ListItem>();
        ArrayList<ListItem> containsItems = new ArrayList<ListItem>();

        ArrayList<SearchItem> allResults = new ArrayList<SearchItem>();
        int preSize;

        allResults.add(new SearchItem("Lists", null, 1, null, null, searchKey));

        //Generate lists results
        for (Object itm : allList) {
            LBList currList = (LBList)itm;

            // Example: key ma matches Market and Home Mart; Market goes to the prefix group and
            // Home Mart to the contains group.
            if (currList.getName().toLowerCase(Locale.ROOT).contains(searchKey.toLowerCase(Locale.ROOT)) ) {
                if (currList.getName().toLowerCase(Locale.ROOT).startsWith(searchKey.toLowerCase(Locale.ROOT)) ) {
                    startsWithList.add(currList);
                } else {
                    containsList.add(currList);
                }
            }

        }

        //Sort results
        Collections.sort(startsWithList, new Comparator<LBList>() {
            @Override
            public int compare(LBList list1, LBList list2) {
                return list1.getName().compareToIgnoreCase(list2.getName());
            }
        });

        Collections.sort(containsList, new Comparator<LBList>() {
            @Override
            public int compare(LBList list1, LBList list2) {
                return list1.getName().compareToIgnoreCase(list2.getName());
            }
        });

        //Merge results
        for (Object itm : startsWithList) {
            LBList currList = (LBList)itm;
            // Any type other than grocery, in any case, is shown as Pantry.
            String listType = currList.getType().equalsIgnoreCase("grocery") ?
                                "Grocery" :
                                "Pantry";
            allResults.add(new SearchItem(currList.getName(),listType,4,null,
                                            currList.getUuid(),searchKey));
        }
        for (Object itm : containsList) {
            LBList currList = (LBList)itm;
            String listType = currList.getType().equalsIgnoreCase("grocery") ?
                                "Grocery" :
                                "Pantry";
            allResults.add(new SearchItem(currList.getName(),listType,4,null,
                    currList.getUuid(),searchKey));
        }

        //Prune the lists header if lists has no results
        if (allResults.size()==1)
            allResults.remove(0);

        //Generate item results
        allResults.add(new SearchItem("Items", null, 2, null, null, searchKey));
        // Counts the Items header, so an unchanged size after the loop means no item matched.
        preSize = allResults.size();

        for (Object itm : allItems) {
            ListItem currItem = (ListItem)itm;
            Log.d("LIST_ITEMS",currItem.getName() + " status: " + currItem.getStatus());

            if (currItem.getName().toLowerCase(Locale.ROOT).contains(searchKey.toLowerCase(Locale.ROOT))) {
                // Deleted items and items with category id 0 are left out; getActiveItems has
                // already kept only active items.
                if (!Objects.equals(currItem.getStatus(), LBConstants.ITEM_STATUS_DELETED) &&
                        currItem.getCategoryId()!=0) {
                    if (currItem.getName().toLowerCase(Locale.ROOT).startsWith(searchKey.toLowerCase(Locale.ROOT))) {
                        startsWithItems.add(currItem);
                    } else {
                        containsItems.add(currItem);
                    }
                }
            }
        }

        //Sort item results
        Collections.sort(startsWithItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem item1, ListItem item2) {
                return item1.getName().compareToIgnoreCase(item2.getName());
            }
        });

        Collections.sort(containsItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem item1, ListItem item2) {
                return item1.getName().compareToIgnoreCase(item2.getName());
            }
        });

        //Merge item results
        for (Object itm : startsWithItems) {
            ListItem currItem = (ListItem)itm;
            // The subtitle is the item's list name, so each matched item must have a list.
            allResults.add(new SearchItem(currItem.getName(),currItem.getList().getName(),5,currItem.getUuid(),
                    currItem.getListUuid(),searchKey));
        }
        for (Object itm : containsItems) {
            ListItem currItem = (ListItem)itm;
            allResults.add(new SearchItem(currItem.getName(),currItem.getList().getName(),5,currItem.getUuid(),
                    currItem.getListUuid(),searchKey));
        }

        //Prune the items header if items has no results
        if (allResults.size()==preSize) {
            // Removes the Items header, which is then the last element.
            allResults.remove(preSize-1);
        }

        // Reached only when neither lists nor items matched, since both headers were removed.
        if (allResults.size()==0) allResults.add(new SearchItem("No matches found.", null, 7, null, null, searchKey));

        return (List)allResults;
    }

    public Category copyCategory(Category originalCat) {
        // Copies name, type, status and placement under a new uuid and queues its keys; the list
        // link and player uuid are not copied and nothing is saved.
        Category newCat = new Category(null);
        newCat.setName(originalCat.getName());
        newCat.setCatType(originalCat.getCatType());
        newCat.setCatUuid(DataManager.generateUuid());
        newCat.setStatus(originalCat.getStatus());
        newCat.setCreateDtime(new Date());
        newCat.setModDtime(new Date());
        newCat.setPlacement(originalCat.getPlacement());
        queueCategoryChanges(newCat.getCatUuid());

        return newCat;
    }

    public ListItem moveItemToList(ListItem originalItem, LBList targetList, String source, String source_detail) {
        // Creates a new item named like the old one on the target list; the original item is left
        // unchanged and the new item is not saved here.
        String itemName = originalItem.getName();
        Category itemOriginalCat = originalItem.getCategory();
        Category matchingCat = null;
        boolean hasPlacedCategory = false;
        ListItem newItem;

        // Check for a category on the list with the same name as the item's category on the old list
        targetList.resetCategories();
        List listCats = targetList.getCategories();
        for (Iterator itr = listCats.iterator(); itr.hasNext();) {
            Category curCategory = (Category)itr.next();
            // Names match ignoring case; the original item must have a category.
            if (curCategory.getName().equalsIgnoreCase(itemOriginalCat.getName())) {
                hasPlacedCategory = true;
                matchingCat = curCategory;
                break;
            }
        }

        // Add the item to the target list
        newItem = this.createItem(itemName, targetList, source, source_detail);

        if (hasPlacedCategory) {
            // Set the item on the matching category which was placed
            newItem.setCategory(matchingCat);
        } else {
            // Copy the category off the old item & place it at the end of item's new list.
            Category category = this.copyCategory(itemOriginalCat);

            // Uses the categories just reloaded, so the copy lands 100 past the highest one on the
            // target list.
            placeCategoryAtEnd(category, targetList);
            category.setList(targetList);
            this.categoryDao.insertOrReplace(category);

            newItem.setCategory(category);
        }

        queueItemChanges(newItem.getUuid());
        return newItem;
    }

    private void placeCategoryAtEnd(Category category, LBList targetList) {
        // Example: categories at 1400 and 1e6 give 1000100; with no categories the result is 100.
        float placement = 0;
        for(Category categ: (List<Category>) targetList.getCategories()){
            float categPlacement = categ.getPlacement();
            if(categPlacement > placement){
                placement = categPlacement;
            }
        }
        placement += 100.0F;
        category.setPlacement(placement);
    }

    public Boolean hasSettingsUuid() {
        // False both when settings are not loaded and when they carry no uuid.
        Boolean hasUuid = false;

        if (this.getSettings() != null) {
            hasUuid = this.getSettings().getUuid() == null ? false : true;
        }

        return hasUuid;
    }

    public void mergeCategoriesFromMaster(List masterCategories, boolean fromBarcode) {
        // Saves the given categories, fromBarcode serving as the sync request. It then deletes all
        // deleted-status categories with masters chosen from the current set: with deleted rows,
        // active masters matching one by name ignoring case plus masters with a null status;
        // otherwise only masters with a null status.
        saveCategoriesAndModifications(masterCategories, null, fromBarcode);
        QueryBuilder catQuery = categoryDao.queryBuilder().where(CategoryDao.Properties.Status.eq(LBConstants.CATEGORY_STATUS_DELETED));
        List modifiedCat = catQuery.list();

        List listMasterCats = this.getMasterCategories();
        ArrayList<Category> updateCategories = new ArrayList<>();

        if(modifiedCat.size() > 0) {
            for(Object heldCat : modifiedCat) {
                Category category = (Category)heldCat;
                Iterator catIterator = listMasterCats.iterator();
                while (catIterator.hasNext()) {
                    Category masterCat = (Category)catIterator.next();
                    if(masterCat.getStatus() != null) {
                        if (masterCat.getStatus() == LBConstants.CATEGORY_STATUS_ACTIVE && masterCat.getName().equalsIgnoreCase(category.getName()) ) {
                            if(!updateCategories.contains(masterCat)) {
                                updateCategories.add(masterCat);
                            }
                        }
                    } else {
                        updateCategories.add(masterCat);
                    }
                }
            }
        } else {
            for(Object heldCat : listMasterCats) {
                Category category = (Category)heldCat;
                if(category.getStatus() == null) {
                    updateCategories.add(category);
                }
            }
        }

        // The deleted rows and the chosen masters are removed in one transaction.
        modifiedCat.addAll(updateCategories);
        this.categoryDao.deleteInTx(modifiedCat);
    }

    public void queueItemChanges(String listItemUuid) {
        // With a settings uuid, queues one row per item key, 13 in all, in one transaction; the
        // list count is pushed either way.
        if (this.getSettings().getUuid() != null) {
            ArrayList modifications = new ArrayList();
            boolean isSyncRunning = ListBliss.getLBApplication().getNetworkManager().isSyncRunning();
            String[] modKeys = {"name", "status", "cost", "placement", "list_uuid", "notes", "quantity", "remaining", "unit", "upc", "rating", "cat_uuid", "popular_uuid"};

            for (String modKey: modKeys) {
                Modifications modification = new Modifications(null, "ListItem", modKey, listItemUuid, isSyncRunning);
                modifications.add(modification);
            }

            this.modificationsDao.insertOrReplaceInTx(modifications);
        }

        updateAirshipListCount();
    }

    public List getListItemModifications(String listItemUuid) {
        // Returns only keys in the current batch; keys queued during a sync wait until
        // applyNextBatchModifications promotes them.
        QueryBuilder modsQuery = modificationsDao.queryBuilder().where(ModificationsDao.Properties.Entity_name.eq("ListItem"),
                                ModificationsDao.Properties.Uuid.eq(listItemUuid),
                                ModificationsDao.Properties.Is_next_batch.eq(false));

        return modsQuery.list();
    }

    public void queueListChanges(String listUuid) {
        // Queues the three list keys in one transaction, only with a settings uuid.
        if (this.getSettings().getUuid() != null) {
            ArrayList modifications = new ArrayList();
            boolean isSyncRunning = ListBliss.getLBApplication().getNetworkManager().isSyncRunning();
            String[] modKeys = {"name", "status", "listtype"};

            for (String modKey: modKeys) {
                Modifications modification = new Modifications(null, "List", modKey, listUuid, isSyncRunning);
                modifications.add(modification);
            }

            this.modificationsDao.insertOrReplaceInTx(modifications);
        }
    }

    public List getListModifications(String listUuid) {
        QueryBuilder modsQuery = modificationsDao.queryBuilder().where(ModificationsDao.Properties.Entity_name.eq("List"),
                                ModificationsDao.Properties.Uuid.eq(listUuid),
                                ModificationsDao.Properties.Is_next_batch.eq(false));

        return modsQuery.list();
    }

    public void queueCategoryChanges(String categoryUuid) {
        // Queues the five category keys in one transaction, only with a settings uuid.
        if (this.getSettings().getUuid() != null) {
            boolean isSyncRunning = ListBliss.getLBApplication().getNetworkManager().isSyncRunning();
            ArrayList modifications = new ArrayList();
            String[] modKeys = {"catName", "catStatus", "catType", "catPlacement", "catPlayer"};

            for (String modKey: modKeys) {
                Modifications modification = new Modifications(null, "Category",modKey, categoryUuid, isSyncRunning);
                modifications.add(modification);
            }

            this.modificationsDao.insertOrReplaceInTx(modifications);
        }
    }

    public List getCategoryModifications(String catUuid) {
        QueryBuilder modsQuery = modificationsDao.queryBuilder().where(ModificationsDao.Properties.Entity_name.eq("Category"),
                        ModificationsDao.Properties.Uuid.eq(catUuid),
                        ModificationsDao.Properties.Is_next_batch.eq(false));

        return modsQuery.list();
    }

    public void moveItemToCategory(ListItem item, Category category) {
        // Queues the cat_uuid key and sets the category on the object only; the caller must save
        // the item.
        queueModification("ListItem", "cat_uuid", item.getUuid());
        item.setCategory(category);
    }

    public void reorderItem(ListItem item, ListItem previousItem, ListItem nextItem, boolean isAfterCat) {
        // Unless isAfterCat, the item first joins the category of nextItem, or of previousItem
        // when nextItem has none. With one neighbour it goes to an end of its category; with two
        // it takes their midpoint when previous is above next.
        if (!isAfterCat) {
            Category category = null;

            if (nextItem != null) {
                category = nextItem.getCategory();
            }

            if (category == null && previousItem != null) {
                category = previousItem.getCategory();
            }

            if (category != null) {
                moveItemToCategory(item, category);
            }
        }

        if (previousItem == null || nextItem == null) {
            if (nextItem != null) {
                // placeItemAtEnd saves the item through setItemPlacement; nextItem is saved so its
                // placement key is queued too.
                placeItemAtEnd(item);
                updateItemPlacement(nextItem);
            } else if (previousItem != null) {
                placeItemAtStart(item);
                updateItemPlacement(previousItem);
            }
        } else /* both are non null */ {
            float nextPlacement;
            float previousPlacement = previousItem.getPlacement();
            nextPlacement = nextItem.getPlacement();

            // Example: previous 1600 and next 1400 give 1500; equal or inverted neighbours leave
            // the placement as it was, and no renumbering happens.
            if (previousPlacement < nextPlacement || previousPlacement == nextPlacement) {
                // keep the item's current placement
            } else {
                // Set the item between other items in the list
                item.setPlacement((previousPlacement + nextPlacement) / 2);
            }

            // Queue all modifications associated with re-order operation
            updateItemPlacement(previousItem);
            // All three are saved and queued, each through updateItem, so the list is stamped
            // three times.
            updateItemPlacement(item);
            updateItemPlacement(nextItem);
        }
    }

    /**
     * Promotes modifications queued while a sync was running into the current batch, and marks
     * their owners dirty so the next sync picks them up. The dirty flags are saved on the owning
     * items and lists.
     */
    public void applyNextBatchModifications() {
        QueryBuilder modificationsQuery = modificationsDao.queryBuilder().where(ModificationsDao.Properties.Is_next_batch.eq(true));
        List modsList = modificationsQuery.list();
        if (modsList != null && modsList.size() > 0) {
            for (Object heldMod : modsList) {
                Modifications modification = (Modifications)heldMod;
                // Cleared on the object only; all rows are written together by updateInTx below.
                modification.setIsNextBatch(false);
                if (modification.getEntityName().equals("ListItem")) {
                    ListItem item = this.findItemByUuid(modification.getUuid());
                    if (item != null) {
                        item.setDirtyFlag(true);
                        // The item must have a list; the item and its list are each written.
                        item.getList().setDirtyFlag(true);
                        listItemDao.update(item);
                        listDao.update(item.getList());
                    }
                } else if (modification.getEntityName().equals("Category")) {
                    // Only list categories can be found here, so this branch always works on a
                    // category with a list.
                    Category category = this.findListCategoryByUuid(modification.getUuid());
                    if (category != null && category.getCatType() != "master") {
                        category.getList().setDirtyFlag(true);
                        listDao.update(category.getList());
                    }
                } else if (modification.getEntityName().equals("List")) {
                    LBList list = this.findListByUuid(modification.getUuid());
                    if (list != null) {
                        list.setDirtyFlag(true);
                        listDao.update(list);
                    }
                }
            }

            // Writes the cleared next-batch flags; a sync is requested only when something was
            // promoted.
            modificationsDao.updateInTx(modsList);
            ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
        }
    }

    public void cleanUpSentModifications() {
        // Deletes the current batch first, then promotes the rows queued during the sync; in the
        // other order the promoted rows would be deleted too.
        QueryBuilder modificationsQuery = modificationsDao.queryBuilder().where(ModificationsDao.Properties.Is_next_batch.eq(false));
        List modsList = modificationsQuery.list();
        this.modificationsDao.deleteInTx(modsList);
        applyNextBatchModifications();
    }

    public void saveModificationsList(List modifications) {
        // Saves nothing without a settings uuid or when the list is null.
        if (this.getSettings().getUuid() != null && modifications != null) {
            this.modificationsDao.insertOrReplaceInTx(modifications);
        }
    }

    public void queueModification(String entityName, String modProp, String modId) {
        // Inserts one key for one entity; settings must be loaded, and without a settings uuid
        // nothing is queued.
        if (this.getSettings().getUuid() != null) {
            boolean isSyncRunning = ListBliss.getLBApplication().getNetworkManager().isSyncRunning();
            Modifications modification = new Modifications(null, entityName,modProp, modId, isSyncRunning);
            this.modificationsDao.insertOrReplace(modification);
        }
    }

    public static String generateUuid() {
        // A random type 4 uuid as text, used for lists, items and categories.
        String uuid = UUID.randomUUID().toString();

        return uuid;
    }

    public void saveSettings(Settings settings) {
        // Replaces the cached settings and updates its row; the object must already have a row id.
        setSettings(settings);
        settingsDao.update(settings);
    }

    public void resetSettingsDefault() {
        // Only the start screen is reset; other settings keep their values.
        this.getSettings().setStartScreen(LBConstants.DEFAULT_START_SCREEN);
        settingsDao.update(this.getSettings());
    }

    public void fetchRemoteConfig() {
        // Fetches and activates remote values asynchronously; with no executor given, the Tasks
        // API runs the listener on the main thread.
        remoteConfig.fetchAndActivate().addOnCompleteListener( new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Read before the success check, so a failed fetch leaves the field with the
                // default or last activated value.
                submitButtonGroup = remoteConfig.getString("submit_receipt_button_name");

                if (task.isSuccessful()) {
                    Log.d("REMOTE_CONFIG", "Skip days: " + remoteConfig.getString("permission_onboarding_skip_days"));
                    Log.d("REMOTE_CONFIG", "Skip sessions: " + remoteConfig.getString("permission_onboarding_skip_sessions"));

                    // Hand the remote config values to the permission onboarding prompts
                    PermissionsPromptsActivity.Companion.applyRemoteConfig(ListBliss.getLBApplication(), remoteConfig);

                    LBUtil.logMessage(Log.DEBUG, "Updated submitButtonGroup" + submitButtonGroup);
                } else {
                    LBUtil.logMessage(Log.DEBUG, "Old submitButtonGroup" + submitButtonGroup);
                }
            }
        });
    }
}
