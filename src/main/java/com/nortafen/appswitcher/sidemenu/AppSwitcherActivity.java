/*
 * Shows a side drawer holding a grid of other apps, built from a server-provided JSON list cached
 * on disk, with three built-in entries used until the first reply arrives. Loading runs on a
 * worker thread: loadApps uses the stored cache time to show cached entries, start a request, or
 * both. Results reach the UI only through local broadcasts and a main-thread Handler that rebuilds
 * the adapter. The static apps list and requestInProgress flag are shared by every instance, with
 * apps guarded by its own monitor and the flag by the class monitor. Tapping an entry opens its
 * internal URL if installed, else its external URL.
 */
package com.nortafen.appswitcher.sidemenu;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.appswitcher.AppConfig;
import com.nortafen.appswitcher.AppSwitcherRequest;
import com.nortafen.appswitcher.CacheManager;
import com.nortafen.appswitcher.ImageAdapter;
import com.nortafen.appswitcher.sidemenu.utils.AppSwitcherUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSwitcherActivity extends SidemenuActivity {

    /**
     * Sent as the app parameter of each request through getAppKey.
     */
    private String appKey = "listbliss";
    /**
     * While true, showMenuButton and showCloseButton hide their buttons instead of showing them.
     */
    private boolean locked = false;

    GridView gridView;
    ImageAdapter adapter;
    private Button menuButton;
    private Button insideButton;
    private Button closeButton;
    private ViewGroup closeButtonHolder;
    /**
     * Both are static, so every instance of this activity shares them. The grid adapter gets a
     * copy of apps, taken under its lock.
     */
    static ArrayList apps = new ArrayList();
    /**
     * Set inside requestAppInfo's posted runnable and cleared when the completion broadcast
     * arrives, both under the class lock. Between the two, no other request is started by any
     * instance.
     */
    static Boolean requestInProgress = false;

    /**
     * Each array element is reparsed from its string form as an object. Elements without "name"
     * are skipped, and a malformed element is printed and skipped without stopping the loop.
     * Missing optional keys leave their field null.
     */
    private ArrayList parseAppConfigs(JSONArray config) {
        ArrayList configs = new ArrayList();
        for (int i = 0; i < config.length(); i++) {
            try {
                JSONObject appObject = new JSONObject(config.getString(i));
                if (appObject.has("name")) {
                    AppConfig appConfig = new AppConfig(appObject.getString("name"));
                    appConfig.setInstalled(false);

                    if (appObject.has("display_name")) {
                        appConfig.setDisplayName(appObject.getString("display_name"));
                    }

                    if (appObject.has("description")) {
                        appConfig.setDescription(appObject.getString("description"));
                    }

                    if (appObject.has("icon_url")) {
                        appConfig.setIconUrl(appObject.getString("icon_url"));
                    }

                    if (appObject.has("internal_url")) {
                        appConfig.setInternalUrl(appObject.getString("internal_url"));
                    }

                    if (appObject.has("external_url")) {
                        appConfig.setExternalUrl(appObject.getString("external_url"));
                    }

                    if (appObject.has("package")) {
                        String packageName = appObject.getString("package");
                        appConfig.setPackageName(packageName);
                        // Installation is decided once, at parse time. The click listener relies
                        // on this flag, while the grid checks installation again itself.
                        if (AppSwitcherUtils.isPackageInstalled(this, appConfig.getPackageName())) {
                            appConfig.setInstalled(true);
                        }

                        // An entry with this app's own package is marked current, so tapping it
                        // launches nothing and the grid hides its marker.
                        if (getPackageName().contentEquals(packageName)) {
                            appConfig.setCurrentApp(true);
                        }
                    }

                    configs.add(appConfig);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configs;
    }

    private void loadAppsInBackground(final boolean refresh) {
        // Views are touched here, on the calling thread, before the work moves to a new thread.
        gridView.setOnItemClickListener(itemClickListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadApps never touches views. It only reads and parses files, broadcasts, or
                // posts to the handler.
                loadApps(refresh);
            }
        }).start();
    }

    /**
     * The cache counts as stale once an hour has passed since appInfoModTime. Example: with a
     * stored time of 10:00, at 10:30 modTime becomes 11:00, which is not before now, so the cache
     * is fresh. At 11:05 it is stale, so a request is sent, and the cached entries are shown first
     * if the list is empty.
     */
    private void loadApps(boolean refresh) {
        SharedPreferences settings = getSharedPreferences("APPSWITCHER_PREFS", Context.MODE_PRIVATE);
        String appInfoModTime = settings.getString("appInfoModTime", null);

        boolean doRefresh = false;

        if (appInfoModTime != null) {
            Date today = new Date();
            Date modTime = new Date();
            try {
                modTime = DateFormat.getDateTimeInstance().parse(appInfoModTime);
                // Adds one hour (3,600,000 ms), so the comparison below asks whether the cache is
                // older than an hour.
                modTime.setTime(modTime.getTime() + 1 * 60 * 60 * 1000);
            } catch (IllegalArgumentException e) {
                // On a parse failure modTime still holds roughly the current time. Pushing it back
                // one hour and ten seconds puts it before today, which forces the stale branch and
                // a new request.
                modTime.setTime(modTime.getTime() - (1 * 60 * 60 * 1000 + 10 * 1000));
            } catch (ParseException e) {
                modTime.setTime(modTime.getTime() - (1 * 60 * 60 * 1000 + 10 * 1000));
            }

            // The cached data is out of date.
            if (modTime.compareTo(today) < 0) {
                // Show the cached apps while the refresh runs.
                if (apps.size() == 0) {
                    // Only when the shared list is empty, so entries another instance already
                    // loaded are not reread on each stale check.
                    loadCachedApps();
                    broadcastGridUpdate();
                }
                // This check can race: two workers may both see false. requestAppInfo re-checks
                // under the same lock before starting, so only one request goes out.
                synchronized (AppSwitcherActivity.class) {
                    if (!requestInProgress) {
                        doRefresh = true;
                    }
                }
                // Send the request if it is not in progress yet; requestAppInfo() marks it as in progress
                if (doRefresh) {
                    requestAppInfo();
                }
            } else if (apps.size() == 0) {
                // Normal load of the cached configs.
                loadCachedApps();
                broadcastGridUpdate();
            } else {
                // A fresh list already in memory is redrawn only on request: true from onCreate,
                // false from later resumes.
                if (refresh) {
                    refreshGrid();
                }
            }
        } else {
            // Nothing cached yet: request the app info and show the default apps meanwhile
            HashMap params = new HashMap();
            params.put("app", getAppKey());
            params.put("source", "android");
            params.put("relsno", "111");
            // The request is posted first. The built-in entries below then replace the shared list
            // until the completion broadcast reloads it from the cache.
            requestAppInfo();

            // Load default apps and broadcast the grid update.
            synchronized (apps) {
                apps.clear();

                AppConfig checkpoint = new AppConfig("CheckPoints");
                checkpoint.setDisplayName("checkpoints");
                checkpoint.setDescription("Shopping Rewards");
                checkpoint.setIconUrl("icon_cp.png");
                checkpoint.setInternalUrl("checkpoints://");
                apps.add(checkpoint);

                AppConfig listbliss = new AppConfig("ListBliss");
                listbliss.setDisplayName("listbliss");
                listbliss.setDescription("Shopping Lists Made Easy ");
                listbliss.setIconUrl("icon_current_lb.png");
                listbliss.setInternalUrl("listbliss://");
                apps.add(listbliss);

                AppConfig extraExtra = new AppConfig("Extra Extra");
                extraExtra.setDisplayName("extra2");
                extraExtra.setDescription("Coupons and Deals ");
                extraExtra.setIconUrl("icon_ee.png");
                extraExtra.setInternalUrl("dealsapp://");
                apps.add(extraExtra);
            }

            broadcastGridUpdate();
        }
    }

    private void setupDrawerListener() {
        getDrawerLayout().setDrawerListener(new DrawerLayout.DrawerListener() {
            // A value of -1 means no slide has been seen since the last open or close, so the
            // first slide event only records its offset.
            private float previousOffset = -1;
            private float offsetDelta = 0;
            private boolean actionDone = false;

            @Override
            public void onDrawerOpened(View drawerView) {
                previousOffset = -1;
                actionDone = false;
                hideKeyboardAndFocusGrid();
                hideMenuButton();
                showCloseButton();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                previousOffset = -1;
                actionDone = false;
                hideCloseButton();
                showMenuButton();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Direction comes from the change in offset between events. A reversal clears
                // actionDone, so the buttons switch once per direction. Example: offsets 0.2, 0.4,
                // 0.3 record first, then run the opening actions on +0.2, then run the closing
                // actions after the -0.1 reversal.
                float delta = slideOffset - previousOffset;
                if (offsetDelta < 0 && delta > 0 || offsetDelta > 0 && delta < 0) {
                    actionDone = false;
                }

                offsetDelta = delta;

                if (previousOffset != -1 && !actionDone) {
                    if (offsetDelta > 0) {
                        hideKeyboardAndFocusGrid();
                        hideMenuButton();
                        showCloseButton();
                    } else {
                        showMenuButton();
                        hideCloseButton();
                    }

                    actionDone = true;
                }

                previousOffset = slideOffset;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

        });
    }

    /**
     * Posting to the handler moves the check-and-set and the AsyncTask start onto the main thread,
     * where execute must be called, since loadApps runs on a worker thread.
     */
    private void requestAppInfo() {
        handler.post(new Runnable() {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            public void run() {
                synchronized (AppSwitcherActivity.class) {
                    if (requestInProgress) {
                        return;
                    }
                    // Cleared by the receiver when EVENT_APPSWITCHER_REQUEST_COMPLETE arrives.
                    requestInProgress = true;
                }

                HashMap params = new HashMap();
                params.put("app", getAppKey());
                params.put("source", "android");
                params.put("relsno", "111");

                // The empty String[] suits doInBackground's cast; the request body comes from
                // params alone.
                new AppSwitcherRequest(AppSwitcherActivity.this, params).execute(new String[0]);
            }
        });
    }

    /**
     * Holding the apps lock across the read and parse keeps other threads from seeing a
     * half-replaced list. A missing cache, bad JSON or an array with no named entries leaves the
     * current entries in place rather than emptying the grid.
     */
    final void loadCachedApps() {
        synchronized (apps) {
            String appInfo = CacheManager.readCache(this, "appInfo.json");
            if (appInfo != null) {
                // Otherwise, parse
                try {
                    ArrayList configs = parseAppConfigs(new JSONArray(appInfo));
                    if (configs.size() > 0) {
                        // If there are configs, clear the apps and load the cached configs.
                        apps.clear();
                        apps.addAll(configs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity is built, so messages and posted runnables run on the main
     * thread. That is where the adapter is swapped, since views may only be changed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {
                Bundle data = msg.getData();
                if (data.getBoolean("refresh") == true) {
                    // With an empty list or no grid, the current adapter is kept and a toast is
                    // shown instead.
                    if ((gridView != null) && (apps.size() > 0)) {
                        // Builds a fresh adapter over a copy of the shared static list on every refresh.
                        synchronized (apps) {
                            adapter = new ImageAdapter(getApplication(), new ArrayList(apps));
                        }
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), "GridView is Not found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    private void broadcastGridUpdate() {
        Intent intent = new Intent("EVENT_TRIGGER_UPDATEGRIDVIEW");
        intent.putExtra("RESULT", "SUCCESS");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Local broadcasts arrive on the main thread. The completion work moves to a new thread
     * because loadCachedApps reads and parses a file.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (intent.getAction().equals("EVENT_APPSWITCHER_REQUEST_COMPLETE")) {
                new Thread() {
                    public void run() {
                        // Set request not in progress
                        synchronized (AppSwitcherActivity.class) {
                            // Cleared before RESULT is checked, so any completion allows the next
                            // request.
                            requestInProgress = false;
                        }

                        // The request sends this broadcast only with SUCCESS and only after the
                        // cache write, so this reload reads the reply just stored.
                        if (intent.getStringExtra("RESULT").equalsIgnoreCase("SUCCESS")) {
                            loadCachedApps();
                            refreshGrid();
                        }
                    }
                }.start();
            }

            if (intent.getAction().equals("EVENT_TRIGGER_UPDATEGRIDVIEW")) {
                refreshGrid();
            }
        }
    };

    /**
     * Callable from any thread: it only queues a message, and the handler rebuilds the grid on the
     * main thread.
     */
    final void refreshGrid() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", true);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered twice in onCreate, once per action; one unregister removes
        // it for both filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView adapterView, View view, int i, long l) {
            // Taps are ignored unless the left drawer is open.
            if (isLeftDrawerOpen()) {
                boolean launched = true;
                AppConfig appConfig = adapter.getConfig(i);

                toggleDrawer();

                // Launch the new app
                if (!appConfig.isCurrentApp()) {
                    // launched stays true for the current app and for an installed app with no
                    // internal URL. It turns false when the app is not installed or no activity
                    // handles the internal URL, and that falls through to the external URL below.
                    if (appConfig.isInstalled()) {
                        try {
                            if (appConfig.getInternalUrl() != null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(appConfig.getInternalUrl()));
                                startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            launched = false;
                        }
                    } else {
                        launched = false;
                    }
                }

                // Launch the market to install the app
                if (!launched) {
                    // With no external URL either, the tap only closes the drawer.
                    if (appConfig.getExternalUrl() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(appConfig.getExternalUrl()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started as a screen of its own: an empty content view holds the pull tab.
        setContentView(new RelativeLayout(this));

        setLeftDrawerLayout(R.layout.app_listing);

        insideButton = (Button) findLeftDrawerViewById(R.id.btn_inside);
        if (locked) {
            insideButton.setVisibility(View.INVISIBLE);
        }
        insideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();

            }
        });

        closeButton = (Button) findLeftDrawerViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });

        closeButtonHolder = (ViewGroup) findLeftDrawerViewById(R.id.close_button_holder);

        gridView = (GridView) findLeftDrawerViewById(R.id.gridView1);

        // Registered before loading starts, so a broadcast sent from the worker thread is not
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("EVENT_APPSWITCHER_REQUEST_COMPLETE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("EVENT_TRIGGER_UPDATEGRIDVIEW"));

        setupDrawerListener();
        loadAppsInBackground(true);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        // The pull tab is looked up only after the base class has set the content, then wired to
        // toggle the drawer.
        menuButton = getPullTab();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        if (locked) {
            hideMenuButton();
        }
    }

    @Override
    public void toggleDrawer() {
        updateButtonVisibility();
        super.toggleDrawer();
    }

    protected void updateButtonVisibility() {
        if (isSidemenuOpen()) {
            hideMenuButton();
            showCloseButton();
        } else {
            hideCloseButton();
            showMenuButton();
        }
    }

    protected void showMenuButton() {
        if (!locked) {
            menuButton = getPullTab();
            menuButton.setVisibility(View.VISIBLE);
        } else {
            hideMenuButton();
        }
    }

    protected void showCloseButton() {
        if (!locked) {
            insideButton.setVisibility(View.VISIBLE);
        } else {
            hideCloseButton();
        }
    }

    protected void hideMenuButton() {
        menuButton = getPullTab();
        menuButton.setVisibility(View.GONE);
    }

    protected void hideCloseButton() {
        insideButton.setVisibility(View.GONE);
    }

    protected void hideKeyboardAndFocusGrid() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is read before moving it, because the keyboard is dismissed through the window
        // token of the view that held focus.
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        gridView.requestFocus();
    }

    public String getAppKey() {
        return appKey;
    }

    boolean initResume = true;

    @Override
    protected void onResume() {
        // The first resume follows onCreate, which already loads the apps
        if (initResume) {
            initResume = false;
        } else {
            // Later resumes reload without forcing a redraw, so the cache-age check can still
            // start a request or show cached entries.
            loadAppsInBackground(false);
        }

        updateButtonVisibility();
        super.onResume();
    }
}
