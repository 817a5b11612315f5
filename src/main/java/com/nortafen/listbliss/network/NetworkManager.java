/*
 * Builds request payloads from the stored player and settings, hands each payload to its own
 * request object, and drives a repeating background sync. scheduleSync arms one Timer with one
 * delayed SyncTimertask. startSync checks connectivity and the session value, then either starts a
 * SyncRequest on a new thread or reschedules. When a "SyncRequestCompleted" local broadcast
 * arrives, syncReceiver arms the next run. scheduleSync does nothing while syncScheduled is true,
 * so each path here that reschedules clears that flag first; syncRunning and syncPending are
 * static, so all instances share them.
 */
package com.nortafen.listbliss.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.DeviceInfoUtil;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBJSONUtil;
import com.nortafen.listbliss.util.LBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    private ListBliss app;
    private DataManager dataManager;
    private Settings settings;
    private Timer timer;
    /**
     * Static, so one flag covers every instance: startSync sets it when it launches a SyncRequest
     * thread and resetSyncFlags clears it, both while holding the NetworkManager class lock.
     */
    private static boolean syncRunning = false;
    /**
     * Set when startSync is called while a sync is already running, so the overlapping call is
     * recorded instead of starting a second thread; in this class only resetSyncFlags clears it.
     */
    private static boolean syncPending = false;
    /**
     * True while a SyncTimertask is armed; scheduleSync ignores calls while it is true, so a
     * caller wanting a new delay must clear it first.
     */
    private Boolean syncScheduled = false;
    /**
     * The task currently armed on timer, kept so scheduleSync and cancelScheduledSync can cancel
     * it.
     */
    private SyncTimertask syncTask;

    /**
     * Delay in milliseconds used after a sync while an activity is visible and after a failed
     * connectivity check; set once in the constructor.
     */
    private long syncRate;

    /**
     * Arms the next sync when one completes, but only if the schedule flag is still set; the delay
     * depends on whether an activity is on screen.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            if (result.equalsIgnoreCase("failure")) {
            } else if (result.equalsIgnoreCase("success")) {
            }

            // The flag is cleared first because scheduleSync ignores the call while syncScheduled
            // is true.
            if (getSyncScheduled()) {
                setSyncScheduled(false);
                LBUtil.logMessage(Log.WARN, "is any activity visible " + app.isActivityVisible());
                // Foreground uses syncRate, e.g. 60000 ms for version 60; in the background the
                // delay falls back to 3600000 ms, one hour.
                if (app.isActivityVisible()) {
                    scheduleSync(getSyncRate());
                } else {
                    scheduleSync(3600000);
                }
            }
        }
    };

    public NetworkManager() {
        app = ListBliss.getLBApplication();
        dataManager = app.getDataManager();
        // Settings are loaded or created once and cached in this field, which flagItem,
        // fetchAutoCompleteItems and the share and subscribe methods read later.
        settings = dataManager.loadOrCreateSettings();

        // This registration is how a finished sync reaches this instance: syncReceiver gets every
        // local "SyncRequestCompleted" broadcast.
        LocalBroadcastManager.getInstance(app.getApplicationContext()).registerReceiver(syncReceiver,
                new IntentFilter("SyncRequestCompleted"));

        Integer version = dataManager.getSettings().getVersion();
        // Version is read as seconds, e.g. version 60 gives 60000 ms.
        syncRate =  1000L * version;

        Log.d("LIST_SYNC", "syncRate: " + syncRate);

    }

    Boolean getSyncScheduled() {
        return syncScheduled;
    }

    void setSyncScheduled(Boolean value) {
        this.syncScheduled = value;
    }

    long getSyncRate() {
        return syncRate;
    }

    /**
     * Runs on the calling thread; initInBackground is the entry point that moves it onto a new
     * thread.
     */
    private void sendInitRequest(Context context) {
        boolean firstInit = false;
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());

        if (player.getUuid() != null) {
            data.put("player_uuid", player.getUuid());
        }

        // A non-null page index below 1, e.g. 0, marks a first start; a null index is not treated
        // as one.
        Integer pageIndex = settings.getPageIndex();
        if (pageIndex != null && pageIndex < 1) {
            data.put("first_init", "1");
            firstInit = true;
        }

        // Device data is nested as a JSON object built from the cached settings.
        data.put("device", buildDeviceJson(context, settings));
        InitRequest request = new InitRequest(data, firstInit);
        request.execute("test");
    }

    /**
     * Replaces any pending schedule with one that fires after 5 seconds; the flag is cleared first
     * so that scheduleSync will arm the new one.
     */
    public void restartSyncSoon() {
        if (this.syncScheduled) {
            // Cancelling the Timer discards its pending task and ends its thread; scheduleSync
            // then creates a fresh Timer.
            this.timer.cancel();
            this.syncScheduled = false;
        }
        long timeout = 5 * 1000L;
        scheduleSync(timeout);
    }

    public void requestPasswordReset(String email) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("login", email);
        new ResetPasswordRequest(data).execute();
    }

    /**
     * Takes the class lock, the same monitor startSync holds when it tests and sets these static
     * flags.
     */
    public void resetSyncFlags() {
        synchronized (getClass()) {
            NetworkManager.syncPending = false;
            NetworkManager.syncRunning = false;
        }
    }

    /**
     * Keeps at most one delayed task armed per instance: the old task and Timer are cancelled and
     * replaced, and the call is ignored if syncScheduled is already true. A cancelled Timer cannot
     * take new tasks, so a new one is created each time.
     */
    protected void scheduleSync(long timeout) {
        synchronized (this) {
            if (!this.syncScheduled) {
                if (this.syncTask != null) {
                    this.syncTask.cancel();
                }
                this.syncTask = new SyncTimertask();
                if (this.timer != null) {
                    this.timer.cancel();
                }
                this.timer = new Timer();
                this.timer.schedule(this.syncTask,
                        timeout);
                this.syncScheduled = true;
            }
        }
    }

    /**
     * Cancels only the armed task; the Timer object stays until the next scheduleSync replaces it.
     */
    public void cancelScheduledSync() {
        synchronized (this) {
            if (this.syncScheduled) {
                if (this.syncTask != null) {
                    this.syncTask.cancel();
                }
                this.syncScheduled = false;
            }
        }
    }

    /**
     * A zero delay makes the timer run the task at once, on the timer's own thread rather than the
     * caller's.
     */
    public void syncNow() {
        if (this.syncScheduled) {
            this.timer.cancel();
            this.syncScheduled = false;
        }
        scheduleSync(0L);
    }

    /**
     * Gender, zip, birth year and session are added only when non-null; the other fields,
     * including opt_in and mod_dtime, are always sent, so getOptIn() must be non-null.
     */
    public void updateAccount(Player player) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("player_uuid", player.getUuid());
        // The settings format value is what goes out as session_uuid, here and in the other
        // requests that carry a session.
        String sessionUuid = dataManager.getSettings().getFormat();
        if (sessionUuid != null) {
            data.put("session_uuid", dataManager.getSettings().getFormat());
        }
        data.put("login", player.getEmail());
        data.put("password", player.getPassword());
        data.put("timezone", player.getTimezone());
        data.put("first_name", player.getFirstname());
        data.put("last_name", player.getLastname());
        if (player.getGender() != null) {
            data.put("gender", player.getGender());
        }
        if (player.getZip() != null) {
            data.put("zip_code", player.getZip());
        }
        if (player.getYearBorn() != null) {
            data.put("year_born", player.getYearBorn());
        }
        data.put("opt_in", player.getOptIn().toString());
        data.put("mod_dtime", LBUtil.formatDateTime(player.getModDtime()));

        AccountUpdateRequest request = new AccountUpdateRequest(data);
        request.execute();
    }

    /**
     * Copies each field present in the profile JSON onto the stored player, then stores the player
     * both in DataManager and through the player DAO.
     */
    public void updatePlayerFromJson(final JSONObject json, String accessToken) throws JSONException {
        Player player = dataManager.getPlayer();
        if (json.has("first_name")) {
            player.setFirstname(json.getString("first_name"));
        }
        if (json.has("last_name")) {
            player.setLastname(json.getString("last_name"));
        }
        // The profile id is stored as the Facebook id, which deleteValidation and socialLogin
        // later send as network_id.
        if (json.has("id")) {
            player.setFacebookId(json.getString("id"));
        }
        // The email also becomes the login name.
        if (json.has("email")) {
            player.setEmail(json.getString("email"));
            player.setLogin(json.getString("email"));
        }
        if (json.has("birthday")) {
            String birthday = json.getString("birthday");
            // Keeps only the last four characters, e.g. "07/15/1985" gives "1985".
            player.setYearBorn(birthday.substring(birthday.length() - 4));
        }
        if (json.has("gender")) {
            String gender = json.getString("gender");
            // Only "male" and "female" map to M and F; any other value leaves the stored gender
            // unchanged.
            if (gender.equals("male")) {
                player.setGender("M");
            } else if (gender.equals("female")) {
                player.setGender("F");
            }
        }
        if (json.has("locale")) {
            player.setLocale(json.getString("locale"));
        }
        // The token and opt-in are set on every call, even when the JSON has no matching fields.
        player.setFbAuthToken(accessToken);
        player.setOptIn(LBConstants.VALUE_ONE);
        dataManager.setPlayer(player);
        dataManager.getPlayerDao().update(player);
    }

    /**
     * Sends the same payload as updateAccount but without session_uuid; getOptIn() must be
     * non-null.
     */
    public void createAccount(Player player) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("player_uuid", player.getUuid());
        data.put("login", player.getEmail());
        data.put("password", player.getPassword());
        data.put("timezone", player.getTimezone());
        data.put("first_name", player.getFirstname());
        data.put("last_name", player.getLastname());
        if (player.getGender() != null) {
            data.put("gender", player.getGender());
        }
        if (player.getZip() != null) {
            data.put("zip_code", player.getZip());
        }
        if (player.getYearBorn() != null) {
            data.put("year_born", player.getYearBorn());
        }
        data.put("opt_in", player.getOptIn().toString());
        data.put("mod_dtime", LBUtil.formatDateTime(player.getModDtime()));

        AccountCreateRequest request = new AccountCreateRequest(data);
        request.execute();
    }

    public void deleteValidation(String validationType, String password) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("player_uuid", dataManager.getPlayer().getUuid());
        data.put("session_uuid", dataManager.getSettings().getFormat());
        data.put("validation_type", validationType);
        // Password proof is used only when a password is given and the type is exactly "password";
        // in any other case the stored Facebook id and token are sent instead.
        if (password != null && validationType.equals("password")) {
            data.put("validation", password);
        } else {
            //Facebook
            data.put("network", "facebook");
            data.put("network_id", dataManager.getPlayer().getFacebookId());
            data.put("network_session_id", dataManager.getPlayer().getFbAuthToken());
        }
        DeleteRequest request = new DeleteRequest(data);
        request.execute();
    }

    /**
     * Every player field here is optional except the fixed network name and the two timestamps,
     * which are formatted as date-time strings.
     */
    public void socialLogin() {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        if (player.getUuid() != null) {
            data.put("player_uuid", player.getUuid());
        }
        if (player.getTimezone() != null) {
            data.put("timezone", player.getTimezone());
        }
        if (player.getFirstname() != null) {
            data.put("first_name", player.getFirstname());
        }
        if (player.getLastname() != null) {
            data.put("last_name", player.getLastname());
        }
        if (player.getGender() != null) {
            data.put("gender", player.getGender());
        }
        if (player.getFacebookId() != null) {
            data.put("network_id", player.getFacebookId());
        }
        if (player.getFbAuthToken() != null) {
            data.put("network_session_id", player.getFbAuthToken());
        }
        data.put("network", "facebook");
        data.put("mod_dtime", LBUtil.formatDateTime(player.getModDtime()));
        data.put("create_dtime", LBUtil.formatDateTime(player.getCreateDtime()));

        SocialLoginRequest request = new SocialLoginRequest(data);
        request.execute();
    }

    /**
     * Starts from the item's map form and adds the description, the timeout marker and the ids
     * only when they apply.
     */
    public void flagItem(ListItem item, boolean isRequest) {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = LBJSONUtil.listItemToMap(item, false);
        if (item.getDesc() != null) {
            data.put("descr", item.getDesc());
        }
        if (isRequest) {
            data.put("timeout", "1");
        }
        if (player.getUuid() != null) {
            data.put("player_uuid", player.getUuid());
        }
        // The session value is attached only when DataManager reports a settings uuid and the
        // cached format value is non-null.
        if (dataManager.hasSettingsUuid()) {
            if (settings.getFormat() != null) {
                data.put("session_uuid", settings.getFormat());
            }
        }
        new FlagItemRequest(data).execute();
    }

    /**
     * If online with a session value, it starts at most one SyncRequest at a time. If online
     * without one, it sends a heartbeat and checks again in an hour. If offline, it retries after
     * syncRate.
     */
    public void startSync() {
        boolean isOnline = isNetworkAvailable();

        if (isOnline) {
            if (dataManager.getSettings().getFormat() != null) {
                // The test and the set of syncRunning happen inside one class-level block, so two
                // concurrent callers cannot both launch a sync thread.
                synchronized (getClass()) {
                    if (!NetworkManager.syncRunning) {
                        ListBliss.getLBApplication().notifyQAWithMessage("Sync initializing");
                        NetworkManager.syncRunning = true;

                        // The request runs on a new thread so the caller is not blocked while it
                        // executes.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                SyncRequest request = new SyncRequest();
                                request.setLastSyncTime(new Date());
                                request.execute();
                            }
                        };
                        thread.start();
                    } else {
                        // A second start while a sync is running is recorded here instead of being
                        // launched.
                        NetworkManager.syncPending = true;
                        ListBliss.getLBApplication().notifyQAWithMessage("Sync already in progress");

                    }
                }
            } else {
                // not logged in so no sync, only a heart beat; check again in an hour
                this.syncScheduled = false;
                LBUtil.logMessage(Log.DEBUG, "User is not logged in so no sync");

                sendHeartBeat();
                scheduleSync(3600000);
            }
        } else {
            // no network connectivity - try again later
            this.syncScheduled = false;
            LBUtil.logMessage(Log.WARN, "Seems to be no Network");

            long timeout = syncRate;
            // Offline retries use syncRate whether or not an activity is visible.
            scheduleSync(timeout);
        }
    }

    /**
     * Hash and token are included only when the settings hold them; model, token_type and the two
     * advertising values are always put.
     */
    public JSONObject buildDeviceJson(Context context, Settings settings) {
        Map<String, Object> map = new HashMap<String, Object>();

        if (settings.getValueString() != null) {
            map.put("hash", settings.getValueString());
        }
        // The device model and the OS version property are joined by a space into one string.
        map.put("model", Build.MODEL + " " + System.getProperty("os.version"));
        if (settings.getLabel() != null) {
            map.put("token", settings.getLabel());
        }
        map.put("token_type", "debug");
        // The advertising info is fetched from the context on each call, and its two values are
        // copied as given.
        Map<String, String> adInfo = DeviceInfoUtil.getAdvertisingInfo(context);
        map.put("advertising_id", adInfo.get("advertising_id"));
        map.put("limit_ad_tracking", adInfo.get("limit_ad_tracking"));
        JSONObject device = new JSONObject(map);
        return device;
    }

    public void fetchProducts(String upcs) {
        // Comma-separated codes become a JSON array, e.g. "111,222" gives ["111","222"]; an empty
        // string gives one empty element, because String.split returns the whole string when
        // nothing matches.
        String[] upcArray = upcs.split(",");
        ArrayList<String> list = new ArrayList<>();

        Collections.addAll(list, upcArray);
        JSONArray jarray2 = new JSONArray(list);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("upc", jarray2);
        data.put("source", "android");
        ProductsRequest request = new ProductsRequest(data);
        request.execute();
    }

    /**
     * Moves the schedule to the one-hour heartbeat interval, replacing any pending delay.
     */
    public void startHeartBeat() {
        LBUtil.logMessage(Log.DEBUG, "heart Beat Sync started");

        if (this.syncScheduled) {
            this.timer.cancel();
            this.syncScheduled = false;
        }
        long timeout = 3600000;
        scheduleSync(timeout);
    }

    /**
     * True when the active network is connected or still connecting; having no active network
     * counts as offline.
     */
    public boolean isNetworkAvailable() {
        Context context = ListBliss.getLBApplication().getApplicationContext();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Reads the static flag without taking the class lock.
     */
    public boolean isSyncRunning() {
        return syncRunning;
    }

    /**
     * Sends the stored login name rather than the email, unlike createAccount.
     */
    public void loginPlayer(Player player) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("player_uuid", player.getUuid());
        data.put("login", player.getLogin());
        data.put("password", player.getPassword());
        LoginRequest request = new LoginRequest(data);
        request.execute();
    }

    /**
     * The player and session ids are added only when DataManager reports a settings uuid;
     * otherwise the request goes out with an empty payload.
     */
    public void fetchAutoCompleteItems() {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        if (dataManager.hasSettingsUuid()) {
            if (player.getUuid() != null) {
                data.put("player_uuid", player.getUuid());
            }
            if (settings.getFormat() != null) {
                data.put("session_uuid", settings.getFormat());
            }
        }
        AutoCompleteItemsRequest request = new AutoCompleteItemsRequest(data);
        request.execute();
    }

    public void fetchCoupons() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("source", "android");
        CouponsRequest request = new CouponsRequest(data);
        request.execute();
    }

    /**
     * The heartbeat payload names the app, release and platform; the player uuid is added when one
     * exists.
     */
    public void sendHeartBeat() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("app", LBConstants.APP_NAME);
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("source", "android");
        Player player = dataManager.getPlayer();
        if (player.getUuid() != null) {
            data.put("player_uuid", player.getUuid());
        }
        HeartBeatRequest request = new HeartBeatRequest(data);
        request.execute();
    }

    public void initInBackground(final Context context) {
        Thread thread = new Thread(() -> sendInitRequest(context));
        thread.start();
    }

    /**
     * The item map from LBJSONUtil becomes the payload, with the release number and player uuid
     * added.
     */
    public void rateItem(ListItem listItem) {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data = LBJSONUtil.listItemToMap(listItem, false);
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("player_uuid", player.getUuid());
        RateItemRequest request = new RateItemRequest(data);
        request.execute();
    }

    /**
     * player_uuid is put even when null; session_uuid is added only when the settings format value
     * is set.
     */
    public void lookupBarcode(String upc) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        Player player = dataManager.getPlayer();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        data.put("player_uuid", player.getUuid());
        String format = dataManager.getSettings().getFormat();
        if (format != null) {
            data.put("session_uuid", dataManager.getSettings().getFormat());
        }
        data.put("upc", upc);
        BarcodeRequest request = new BarcodeRequest(data);
        request.execute();
    }

    /**
     * Asks for the text form of the share template; ShareEmailTemplateRequest handles the
     * response.
     */
    public void fetchShareTemplate() {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("type", "text");
        ShareEmailTemplateRequest request = new ShareEmailTemplateRequest(data);
        request.execute();
    }

    /**
     * list_uuid is always sent; the ids follow the same session rule as fetchAutoCompleteItems.
     */
    public void shareList(String listUuid) {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        if (dataManager.hasSettingsUuid()) {
            if (player.getUuid() != null) {
                data.put("player_uuid", player.getUuid());
            }
            if (settings.getFormat() != null) {
                data.put("session_uuid", settings.getFormat());
            }
        }
        data.put("list_uuid",listUuid);
        ShareListRequest request = new ShareListRequest(data);
        request.execute();
    }

    /**
     * Follows the same session rule, with the given token uuid added.
     */
    public void useShareToken(String tokenUuid) {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        if (dataManager.hasSettingsUuid()) {
            if (player.getUuid() != null) {
                data.put("player_uuid", player.getUuid());
            }
            if (settings.getFormat() != null) {
                data.put("session_uuid", settings.getFormat());
            }
        }
        data.put("token_uuid",tokenUuid);
        ShareCallbackRequest request = new ShareCallbackRequest(data);
        request.execute();
    }

    /**
     * Sends the purchase receipt, product id and platform name; the ids follow the same session
     * rule.
     */
    public void subscribeAccount(String signature, String productId) {
        Player player = dataManager.getPlayer();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("relsno", app.getAppStatusInfo().getVersionNumber());
        if (dataManager.hasSettingsUuid()) {
            if (player.getUuid() != null) {
                data.put("player_uuid", player.getUuid());
            }
            if (settings.getFormat() != null) {
                data.put("session_uuid", settings.getFormat());
            }
        }
        data.put("source", "android");
        data.put("receipt",signature);
        data.put("product_id",productId);
        AccountSubscribeRequest request = new AccountSubscribeRequest(data);
        request.execute();
    }
}
