package com.nortafen.m2m.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.nortafen.geofencing.locations.IMLocation;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.M2mConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's run-time state, one per process: the application context, the device identifier, the
 * decision data and pending engagement, the stores of pending and deferred actions, and whether
 * the app is in the foreground.
 */
public class State {
    private static final State state = new State();

    private Context context;
    private String deviceUuid;
    private String deviceUuidSource;
    private boolean limitAdTracking;
    private boolean ready;
    private boolean configChanged;
    private boolean sniffAndTell;
    private M2mConstants.initReason initReason;
    private Map<String, String> keywords;
    private M2MListener listener = new M2MListener();
    private final DecisionData decisionData = new DecisionData();
    private final EngagementQueue engagementQueue = new EngagementQueue();
    private final LocalStore localStore = new LocalStore();
    private final JsonStore deferredActionStore = new JsonStore();
    private final JsonStore jsonStore = new JsonStore();
    private final List deferredActionHandlers = new ArrayList();
    private DisplayInterstitialActionHandler displayInterstitialHandler;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /** The activities started and not yet stopped, each once. */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<>());
    private int specialRangeCount;
    private long specialRangeStartTime;
    private long specialRangeEndTime;

    private State() {
    }

    public static State getInstance() {
        return state;
    }

    public Context getContext() {
        return context;
    }

    public synchronized void setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void init(Context context) {
        setContext(context);
    }

    /**
     * Brings the SDK's location handling in line with its state again (after a push woke it).
     */
    public void restartServices(Context context) {
        setContext(context);
        M2MServiceUtil.updateServiceState2(context.getApplicationContext());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("m2m_state", Context.MODE_PRIVATE);
    }

    // ---- init expiry

    /**
     * True when no publisher init succeeded yet or the last one is older than the config's
     * init interval (seconds).
     */
    public static boolean isInitExpired(Context context) {
        long last = context.getSharedPreferences("m2m_state", Context.MODE_PRIVATE).getLong("init_timestamp", 0);
        long now = System.currentTimeMillis() / 1000;
        return last == 0 || now - last > M2MSvcConfig.loadInstance(context).getInitInterval();
    }

    public static void saveInitTimestamp(Context context, long seconds) {
        context.getSharedPreferences("m2m_state", Context.MODE_PRIVATE).edit().putLong("init_timestamp", seconds).apply();
    }

    public void setInitReason(M2mConstants.initReason initReason) {
        this.initReason = initReason;
    }

    public M2mConstants.initReason getInitReason() {
        return initReason;
    }

    // ---- identifiers

    /**
     * Stores the device identifier and what it is (ANDROID_ADID, ANDROID_ID, SERVER_ID,
     * SESSION_ID).
     */
    public synchronized void setIdentifier(String source, String id) {
        deviceUuidSource = source;
        deviceUuid = id;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getDeviceUuidSource() {
        return deviceUuidSource;
    }

    public String getDeviceId(Context context) {
        return deviceUuid;
    }

    public String getServerUuid() {
        return context == null ? null : prefs().getString("server_uuid", null);
    }

    public void setServerUuid(String serverUuid) {
        prefs().edit().putString("server_uuid", serverUuid).apply();
    }

    public String getServerId() {
        return getServerUuid();
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    public Map<String, String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Map<String, String> keywords) {
        this.keywords = keywords;
    }

    public boolean isBluetoothBroken() {
        return false;
    }

    // ---- foreground

    /**
     * Also told of an activity resumed: one that had started before the callbacks were registered
     * counts from then on, and its stop takes no other activity off.
     */
    synchronized void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        currentActivity = new WeakReference<>(activity);
    }

    synchronized void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public synchronized boolean isAppInForeground(Context context) {
        return !startedActivities.isEmpty();
    }

    public boolean isInForeground(Context context) {
        return isAppInForeground(context);
    }

    public boolean isInBackground(Context context) {
        return !isAppInForeground(context);
    }

    public boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // ---- engagement

    public M2MListener getListener() {
        return listener;
    }

    public void setListener(M2MListener listener) {
        this.listener = listener != null ? listener : new M2MListener();
    }

    public M2MListener getEngagementTracker() {
        return listener;
    }

    public M2MListener getEventState() {
        return listener;
    }

    public M2MListener getEngagementListener() {
        return listener;
    }

    public DecisionData getDecisionData() {
        return decisionData;
    }

    public DecisionData getCompleteAction() {
        return decisionData;
    }

    public EngagementQueue getEngagementQueue() {
        return engagementQueue;
    }

    public void clearEngagement() {
        decisionData.setInterstitial(null);
    }

    public LocalStore getLocalStore() {
        return localStore;
    }

    public JsonStore getDeferredActionStore() {
        return deferredActionStore;
    }

    public JsonStore getJsonStore() {
        return jsonStore;
    }

    public List getDeferredActionHandlers() {
        return deferredActionHandlers;
    }

    public void clearDeferredActionHandlers() {
        deferredActionHandlers.clear();
    }

    public DisplayInterstitialActionHandler getDisplayInterstitialHandler() {
        return displayInterstitialHandler;
    }

    public void setDisplayInterstitialHandler(DisplayInterstitialActionHandler handler) {
        displayInterstitialHandler = handler;
    }

    /**
     * Set by the web view client once the page is loaded (and, with wait_for_ready, when the page
     * says so).
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReadyForEngagement() {
        return ready;
    }

    /**
     * Called when the page reports it is ready.
     */
    public void update() {
        ready = true;
    }

    private boolean isServiceOn() {
        return context != null && !M2MSvcConfig.loadInstance(context).isStopped();
    }

    public boolean isEngagementEnabled() {
        return isServiceOn();
    }

    public boolean isDisplayEnabled() {
        return isServiceOn();
    }

    public boolean isInterstitialAllowed() {
        return isServiceOn();
    }

    public boolean isAdPushEnabled() {
        return context != null && M2MSvcConfig.loadInstance(context).isOptedInForPush();
    }

    public String getPubLink() {
        return null;
    }

    public String getPubPushTitle() {
        return null;
    }

    public String getPubPushText() {
        return null;
    }

    public void setConfigChanged(boolean configChanged) {
        this.configChanged = configChanged;
    }

    public void startSniffAndTell() {
        sniffAndTell = true;
    }

    public void startLocationFetch() {
    }

    /** Fetch retries left to the older engine's receiver; -1 when none are left. */
    private int refetchCount = -1;
    /** The last fix the older engine's receiver was handed. */
    private IMLocation lastLocation;

    public int getRefetchCount() {
        return refetchCount;
    }

    public void setRefetchCount(int count) {
        refetchCount = count;
    }

    public void setLocation(IMLocation location) {
        lastLocation = location;
    }

    public IMLocation getLastLocation() {
        return lastLocation;
    }

    // ---- Bluetooth adapter, as the older beacon consumer hears of it (kept across restarts)

    public boolean isBleAvailable(Context context) {
        return context.getSharedPreferences("m2m_state", Context.MODE_PRIVATE).getBoolean("ble_available", true);
    }

    public void setBleAvailable(Context context, boolean available) {
        context.getSharedPreferences("m2m_state", Context.MODE_PRIVATE).edit().putBoolean("ble_available", available).apply();
    }

    public int getBleEventCount(Context context) {
        return context.getSharedPreferences("m2m_state", Context.MODE_PRIVATE).getInt("ble_event_count", 0);
    }

    public void setBleEventCount(Context context, int count) {
        context.getSharedPreferences("m2m_state", Context.MODE_PRIVATE).edit().putInt("ble_event_count", count).apply();
    }

    // ---- beacon ranging

    public int getSpecialRangeCount() {
        return specialRangeCount;
    }

    public void incrementSpecialRangeCount() {
        specialRangeCount++;
    }

    public void setSpecialRangeStartTime(long time) {
        specialRangeStartTime = time;
    }

    public void setSpecialRangeEndTime(long time) {
        specialRangeEndTime = time;
        specialRangeCount = 0;
    }

    /** The sleep between beacon scan sessions (BeaconService.updateBeaconSleep). */
    public enum BEACON_SLEEP_STATE {
        REGULAR_BEACON_SLEEP
    }

    private BEACON_SLEEP_STATE beaconSleepState;

    /** The regular sleep applies while no special range is scheduled or running. */
    public boolean shouldUseRegularBeaconSleep(Context context) {
        return specialRangeCount == 0;
    }

    public void setBeaconSleepState(BEACON_SLEEP_STATE beaconSleepState) {
        this.beaconSleepState = beaconSleepState;
    }

    /**
     * A list of action JSON objects kept in memory.
     */
    public static class JsonStore {
        private JSONArray data = new JSONArray();

        public synchronized JSONArray getAll() {
            return data;
        }

        public synchronized void add(JSONObject json) {
            data.put(json);
        }

        public synchronized void clear() {
            data = new JSONArray();
        }

        public synchronized void setData(JSONObject json) {
            data = new JSONArray();
            if (json != null && json.length() > 0) {
                data.put(json);
            }
        }
    }

    /**
     * The settings used for placeholder substitution, the saved local push events and the actions
     * that wait for the user (tapped, dismissed), which go to the deferred actions.
     */
    public class LocalStore {
        private final JSONObject settings = new JSONObject();
        private final JSONArray events = new JSONArray();

        public JSONObject getSettings() {
            return settings;
        }

        public synchronized void saveEvent(JSONObject event) {
            events.put(event);
        }

        public synchronized JSONArray getEvents() {
            return events;
        }

        /**
         * Takes one action object, an array of them or a list of parsed handlers (whose JSON is
         * kept); anything else (null included) is ignored.
         */
        public void addPendingActions(Object actions) throws JSONException {
            if (actions instanceof JSONArray) {
                JSONArray array = (JSONArray) actions;
                for (int i = 0; i < array.length(); i++) {
                    deferredActionStore.add(array.getJSONObject(i));
                }
            } else if (actions instanceof JSONObject) {
                deferredActionStore.add((JSONObject) actions);
            } else if (actions instanceof List) {
                for (Object handler : (List) actions) {
                    deferredActionStore.add(((ActionHandler) handler).getJson());
                }
            }
        }
    }

    /**
     * The queued interstitial engagement (a display_interstitial action) and its session key.
     */
    public class EngagementQueue {
        private String sessionKey = UUID.randomUUID().toString();

        public synchronized void queue(JSONObject displayInterstitial) throws JSONException {
            sessionKey = UUID.randomUUID().toString();
            displayInterstitial.put("session_key", sessionKey);
            decisionData.setInterstitial(displayInterstitial);
        }

        public synchronized String getSessionKey() {
            return sessionKey;
        }

        public synchronized void applySessionKey(String key) throws JSONException {
            JSONObject interstitial = decisionData.getInterstitial();
            if (key != null && interstitial.length() > 0) {
                interstitial.put("session_key", key);
                sessionKey = key;
            }
        }
    }
}
