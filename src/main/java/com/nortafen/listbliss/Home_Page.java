/*
 * Runs the app's home screen: it reads launch extras to choose the first fragment or deep-link
 * action, and shows a cow animation whose tap plays a moo sound. One local broadcast receiver
 * handles two results: redeeming a share token and finishing a sync. A shared list that arrives by
 * broadcast is saved as the current list and then either opened or handed to the login finish.
 * onResume starts the beacon monitor service once the tutorial is no longer due. Back presses trim
 * the inherited fragmentStack and close the activity when it runs out.
 */
package com.nortafen.listbliss;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.dialog.ListSelectorDialog;
import com.nortafen.listbliss.dialog.SelectListListener;
import com.nortafen.listbliss.fragment.GPButtonsFragment;
import com.nortafen.listbliss.fragment.LBFragment;
import com.nortafen.listbliss.fragment.LBFragmentManager;
import com.nortafen.listbliss.fragment.RegLoginFragment;
import com.nortafen.listbliss.fragment.SettingsFragment;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBEvent;
import com.nortafen.listbliss.util.LBJSONUtil;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.m2m.M2MBeaconMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import shopping.list.grocery.recipes.coupons.R;

public class Home_Page extends LBActivity implements SettingsFragment.OnUpgradePressedListener, ActivityCompat.OnRequestPermissionsResultCallback, SelectListListener {

    /**
     * Request code for TutorialActivity; onActivityResult pairs it with result code 51.
     */
    private static final int TUTORIAL_REQUEST = 50;
    public ImageView cowAnimView;
    public ImageView secondCowAnimView;
    AnimationDrawable frameAnimation;
    AnimationDrawable cowAnimation;
    private MediaPlayer mooPlayer;
    private GPButtonsFragment gpButtonsFragment;
    /**
     * Filled by syncReceiver3 from the share-token JSON and read by openSharedList, so that method
     * is only valid after a successful share result.
     */
    public LBList currentList;
    /**
     * Set from the launch extras; with openRegLoginFragment it makes finishIfSettingsClosed close
     * the whole activity once its back stack empties.
     */
    boolean openSettingsFragment = false;
    boolean openRegLoginFragment = false;
    /**
     * True only while a share token redeemed in handleLaunchExtras awaits its broadcast; it sends
     * the success path to openSharedList instead of finishLogin.
     */
    public boolean pendingSharedList = false;


    /**
     * Registered in onCreate for both "ShareCallbackRequestCompleted" and "SyncRequestCompleted",
     * so every branch checks the action before acting.
     */
    private BroadcastReceiver syncReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            Log.d("LISTBLISS", "Got message: " + result+" "+action);

            // dismiss the spinner
            if (progressDialog != null) {
                // Closes the "Getting Shared List" spinner opened in handleLaunchExtras; when no
                // spinner was opened it is null and skipped.
                progressDialog.dismiss();
            }
            // Check API call result failure or success
            if (result.equalsIgnoreCase("failure")) {
                // A failed sync is silent; only a failed share request gets the dialog.
                if (action.contentEquals("SyncRequestCompleted")) return;
                //token failure error popup
                AlertDialog.Builder builder = new AlertDialog.Builder(Home_Page.this);
                String message = intent.getStringExtra("message");
                // Falls back to a generic text when the broadcast carries no "message" extra.
                if (message == null) {
                    message = "Please try again later";
                }
                builder.setMessage(message)
                        .setTitle("Problem getting list")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.create();

                builder.show();

            } else if (result.equalsIgnoreCase("success")) {
                // A successful sync only refreshes the buttons fragment; the JSON parsing below
                // applies to share results.
                if (action.contentEquals("SyncRequestCompleted")) {
                    if (gpButtonsFragment != null) {
                        gpButtonsFragment.onListUpdated();
                    }
                    return; // come back from sync
                }
                // The list JSON travels under "results", a different key from the "result" status
                // above.
                String jsonString = intent.getStringExtra("results");
                try {
                    JSONObject jsRes = new JSONObject(jsonString);
                    currentList = LBJSONUtil.listFromJson(jsRes);
                    // The list is stored as current and saved to settings before the deleted
                    // check, so even a deleted list ends up persisted.
                    dataManager.getSettings().setCurrentList(currentList);
                    dataManager.saveSettings(dataManager.getSettings());
                    // A pantry icon switches the inherited defaultMode, which openSharedList sends
                    // as the list type.
                    if(currentList.getIconKey().contentEquals("pantry")){
                        defaultMode = LBConstants.PANTRY_LIST_TYPE;
                    }
                    //inactive list 
                    if (currentList.getSortIndex() == LBConstants.LIST_DELETED) {
                        // list deleted
                        AlertDialog.Builder builder = new AlertDialog.Builder(Home_Page.this);
                        builder.setMessage("This list has been deleted. Please contact the list owner for more information.")
                                .setTitle("List Deleted")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.create();
                        builder.show();
                        return;

                    } //end if list inactive

                    // Opens the list only when this launch redeemed a token; otherwise the result
                    // counts as part of login.
                    if (pendingSharedList) {
                        openSharedList();
                    } else {
                        finishLogin(true);
                    }

                } catch (JSONException e) {
                    // A malformed payload is only logged; the spinner is already gone and no
                    // dialog appears.
                    e.printStackTrace();
                }
            } //end if success

        }
    };

    public View.OnClickListener completedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing unless at least one of the two data-manager flags is set. The view
            // argument is unused, which lets handleLaunchExtras call this with null.
            if (!dataManager.isFlagOneSet() && !dataManager.isFlagTwoSet()) {
                return;
            }
            Intent i = new Intent(Home_Page.this, CompletedAnimationActivity.class);
            i.putExtra("ANIM_TYPE", 0);
            startActivity(i);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    private void showProductListPicker(String product) {
        Log.d("DEEP_LINK", "product: "+product);
        List<LBList> allLists = ListBliss.getLBApplication().getDataManager().getAllActiveLists();
        List<LBList> chosen = new ArrayList<>();
        for (LBList list : allLists) {
            if (list.getIconKey() != null &&
                    (list.getIconKey().equalsIgnoreCase("grocery")
                    ||
                    list.getIconKey().equalsIgnoreCase("pantry")))
            {
                chosen.add(list);
            }
        }

        ListSelectorDialog.Companion.showCustomList(this, product, chosen, this);
    }

    /**
     * Creates the moo player once; called from onResume.
     */
    private void prepareMooPlayer() {
        // The null guard lets repeated onResume calls reuse one player; onDestroy releases it and
        // sets it back to null so a new one can be built.
        if (mooPlayer == null) {
            mooPlayer = MediaPlayer.create(this, R.raw.moo);
            mooPlayer.setLooping(false);
            mooPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                }
            });
            mooPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            mooPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {

                }
            });
            mooPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {

                }
            });
        }
    }

    @Override
    public void onDismiss() {
        // Closing the list selector without choosing only logs.
        Log.d("DEEP_LINKS", "list dismissed.");
    }

    /**
     * Decides what the home screen shows from the launch intent's extras. It also resets
     * pendingSharedList so a stale share flag from earlier cannot redirect syncReceiver3.
     */
    private void handleLaunchExtras() {
        // read extras from the intent, and do whatever
        this.pendingSharedList = false;
        Intent i = getIntent();
        Bundle b = i.getExtras();
        // The buttons fragment is the default; the settings or login flags below turn it off.
        boolean showMainFragment = true;
        boolean showRegLogin = false;
        if (b != null) {
            LBUtil.logMessage(Log.DEBUG, "extras  " + b.toString());
            // getBoolean yields false when the key is absent, so a plain launch leaves both flags
            // off.
            openSettingsFragment = b.getBoolean("settings_fragment");
            openRegLoginFragment = b.getBoolean("regLogin_fragment");
            if (openSettingsFragment || openRegLoginFragment) {
                showMainFragment = false;
            }

            if (b.containsKey("token")) {

                String sharedListToken = b.getString("token");
                // With a settings uuid the token is redeemed now, and the spinner shown here stays
                // until syncReceiver3 dismisses it.
                if (dataManager.hasSettingsUuid()) {
                    // open the shared list
                    pendingSharedList = true;
                    // Clears the launch intent's data URI after the token has been read.
                    getIntent().setData(null);
                    ListBliss.getLBApplication().getNetworkManager().useShareToken(sharedListToken);
                    progressDialog = ProgressDialog.show(this, "Getting Shared List",
                            "Processing ...", true, false);
                } else {
                    // keep the token and open the login screen
                    Settings settings = dataManager.getSettings();
                    settings.setToken(sharedListToken);
                    ListBliss.getLBApplication().getDataManager().saveSettings(settings);
                    showRegLogin = true;
                }

            } else if (b.containsKey("login_started_from")) {
                String campaign = b.getString("login_started_from");
                if (campaign != null) {
                    // origin keeps its existing value when the extra is present but null.
                    origin = campaign;
                }
            }

            if (b.containsKey("action")) {
                int action = b.getInt("action");
                // Codes are 0 for the popup with "pids", 1 to open a list, 2 for completed items
                // and 4 for the product list picker; any other value is ignored.
                switch (action) {
                    case 0:
                        String pids =  b.getString("pids");
                        showPopUp(pids);
                        break;
                    case 1: // Open List
                        String listUuid = b.getString("list_uuid");
                        openListByUuid(listUuid);
                        break;
                    case 2: // Completed Items
                        completedClickListener.onClick(null);
                        break;
                    case 4:
                        String productName = b.getString("product_name");
                        if (productName != null) {
                            showProductListPicker(productName);
                        }
                        break;
                }
            }
        }
        // For a token with no uuid and no flags, GPButtonsFragment is added first and
        // RegLoginFragment then replaces it.
        if (showMainFragment) {
            gpButtonsFragment = new GPButtonsFragment();
            LBFragmentManager.addFragment(this, gpButtonsFragment, "NO_ANIMATION");
            if (showRegLogin) {
                RegLoginFragment regLoginFragment = new RegLoginFragment();
                LBFragmentManager.replaceFragment(this, regLoginFragment, "NO_ANIMATION");
            }
        } /* end if showMainFragment */
        else if (openSettingsFragment) {
            SettingsFragment settingsFragment = new SettingsFragment();
            LBFragmentManager.replaceFragment(this, settingsFragment, "NO_ANIMATION");
        } else if (openRegLoginFragment) {
            RegLoginFragment regLoginFragment = new RegLoginFragment();
            LBFragmentManager.replaceFragment(this, regLoginFragment, "NO_ANIMATION");
        }
    }


    private void startMoo() {
        // A tap before onResume has prepared the player does nothing.
        if (mooPlayer != null) {
            mooPlayer.start();
        }
    }

    /**
     * Uses request code 3; onActivityResult opens the list returned with result code 20.
     */
    private void showPopUp(String pids) {

        Intent i = new Intent(Home_Page.this, PopUpActivity.class);
        i.putExtra("POPUP_TYPE", 3);
        i.putExtra("pids",pids);
        startActivityForResult(i, 3);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Lifecycle for cow replacementAnimation:
     * - onResume: start cow replacementAnimation
     * - onLowMemory: stop cow replacementAnimation
     * - onPause: stop cow replacementAnimation
     */
    private void startCowAnimation() {
        //start the cow replacementAnimation only if device memory above 32 MB.
        cowAnimView = findViewById(R.id.cow_anim);
        // The static frame is the fallback shown on devices with little memory.
        if (cowAnimView != null) {
            cowAnimView.setImageResource(R.drawable.cow_anim_02);
        }
        // getMemoryClass is the app heap limit in MB. A value of 32 keeps the static frame, while
        // 48 swaps in the looping animation.
        if (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass() > 32) {
            cowAnimView.setImageResource(R.drawable.cowanimation);
            cowAnimation = (AnimationDrawable) cowAnimView.getDrawable();
            // Starting from a posted Runnable defers the animation to a later pass of the UI
            // message loop rather than running it inside the lifecycle call.
            cowAnimView.post(new Runnable() {
                @Override
                public void run() {
                    if (cowAnimation != null) {
                        cowAnimation.start();
                    }
                }
            });
        }
    }

    /**
     * Stops any running animation and clears both image views so their drawables are released.
     * onPause and onLowMemory call it, and onResume's startCowAnimation reloads the images.
     */
    private void stopCowAnimation() {
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        if (cowAnimation != null && cowAnimation.isRunning()) {
            cowAnimation.stop();
        }
        if (cowAnimView != null) {
            cowAnimView.setImageResource(0);
        }
        if (secondCowAnimView != null) {
            secondCowAnimView.setImageResource(0);
        }
    }

    /**
     * Opens the tutorial 500 ms later on the Timer's own thread; cancelling inside the task ends
     * that thread after its single run.
     */
    private void scheduleTutorial() {
        if (LBUtil.shouldShowTutorial(this)) {
            Timer buttonTimer5 = new Timer();
            buttonTimer5.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("CONSENT_FLOW", "Show tutorial.");
                    startTutorialActivity();
                    buttonTimer5.cancel();
                }
            }, 500);
        } else {
            LBUtil.logMessage(Log.DEBUG, "Will not show Tuotrial");
        }
    }


    private void startTutorialActivity() {
        Intent i = new Intent(Home_Page.this, TutorialActivity.class);
        startActivityForResult(i, TUTORIAL_REQUEST);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    /**
     * Sets the notification icon and channel before initApplication. If initialization succeeds,
     * flag two stops the service; otherwise the service is started and marked as initiated so
     * onResume won't start it again. The stop branch leaves that mark unset.
     */
    private void startM2MService() {
        Context context = ListBliss.getLBApplication();

        M2MBeaconMonitor.setNotificationDrawableId(R.drawable.ic_launcher);
        M2MBeaconMonitor.setNotificationChannelId("LIST_EASE_CHANNEL_ID");
        if (M2MBeaconMonitor.initApplication(context.getApplicationContext())) {
            if (ListBliss.getLBApplication().getDataManager().isFlagTwoSet()) {
                Log.d("LISTBLISS", "Stop Service called");
                M2MBeaconMonitor.stopService(context.getApplicationContext());
            } else {
                M2MBeaconMonitor.startService(null);
                Log.d("LISTBLISS", "setHasM2MServiceInitiated");
                ListBliss.setHasM2MServiceInitiated(true);
            }
        }
    }

    /**
     * A pantry icon key picks the pantry type and anything else picks grocery. The name comes from
     * the list selector through onListSelected.
     */
    public void openListActivity(LBList list, String name) {
        Intent i = new Intent(this, GroceryPantryList.class);
        int listType = LBConstants.GROCERY_LIST_TYPE;
        if (list.getIconKey().equalsIgnoreCase("pantry")) {
            listType = LBConstants.PANTRY_LIST_TYPE;
        }
        i.putExtra("name", name);
        i.putExtra("listtype", listType);
        i.putExtra("list_uuid", list.getUuid());
        startActivity(i);
    }

    /**
     * Passes the item uuid only when an item is given; unlike openListActivity, it sends no "name"
     * extra.
     */
    public void openListItem(LBList list, ListItem item) {
        Intent i = new Intent(this, GroceryPantryList.class);
        int listType = LBConstants.GROCERY_LIST_TYPE;
        if (list.getIconKey().equalsIgnoreCase("pantry")) {
            listType = LBConstants.PANTRY_LIST_TYPE;
        }
        if (item != null){
            i.putExtra("item_uuid", item.getUuid());
        }
        i.putExtra("listtype", listType);
        i.putExtra("list_uuid", list.getUuid());
        startActivity(i);
    }

    /**
     * Reads currentList and defaultMode as syncReceiver3 left them just before calling this.
     */
    protected void openSharedList() {
        Intent intent = new Intent(Home_Page.this, GroceryPantryList.class);
        intent.putExtra("listtype", defaultMode);
        intent.putExtra("list_uuid", currentList.getUuid());
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void finishIfSettingsClosed(Integer backStackSize) {
        // For example, a page opened straight onto settings finishes when the back stack size
        // passed in is 0.
        if (backStackSize == 0 && (openRegLoginFragment || openSettingsFragment)) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onListSelected(LBList lbList, String s) {
        openListActivity(lbList, s);
    }

    /**
     * Looks the list up locally; an unknown uuid gets a toast 40 pixels above the bottom instead
     * of a navigation.
     */
    public void openListByUuid(String listUuid) {
        LBList listItems = dataManager.findListByUuid(listUuid);
        // List does not exist display Toast
        if (listItems == null) {
            Toast listToast = Toast.makeText(this, "The List " + listUuid + " does not exist", Toast.LENGTH_LONG);
            listToast.setGravity(Gravity.BOTTOM, 0, 40);
            listToast.show();
        } else {
            Intent i = new Intent(Home_Page.this, GroceryPantryList.class);
            i.putExtra("list_uuid", listUuid);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LBUtil.logMessage(Log.DEBUG, "request code  " + requestCode+" result code "+ resultCode);
        // Request code 3 is the popup from showPopUp; only result code 20 with a non-null
        // "list_uuid" opens a list.
        if (requestCode == 3) {
            if (resultCode == 20) {
                String listUuid = data.getStringExtra("list_uuid");
                if(listUuid!=null){
                    Intent i = new Intent(Home_Page.this, GroceryPantryList.class);
                    i.putExtra("list_uuid", listUuid);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }

        } else if (requestCode == TUTORIAL_REQUEST && resultCode ==51) {
            LBUtil.logMessage(Log.DEBUG, "Coming back from Tutorial");
        }
    }


    @Override
    public void onBackPressed() {
        FragmentManager fmanager = getSupportFragmentManager();
        // The visible LBFragment gets onLeave before the system pops it.
        if (fmanager.findFragmentById(R.id.fragment_content) instanceof LBFragment) {
            LBFragment listFragment = (LBFragment) fmanager.findFragmentById(R.id.fragment_content);
            listFragment.onLeave();
        }

        super.onBackPressed();
        // Trims the inherited fragmentStack to match. For a size of 3, index 2 is removed and the
        // tag of the remaining top entry, at position 1, becomes current. A size of 1 or 0
        // finishes the activity.
        int backStackSize = fragmentStack.size();
        if (backStackSize > 0) {
            int index = backStackSize - 1;
            // Passes the top index, one less than the stack size, so a single-entry stack counts
            // as empty here.
            finishIfSettingsClosed(index);
            if (index > 0) {
                fragmentStack.remove(index);
                int newIndex = fragmentStack.size();
                if (newIndex > 0) {
                    setCurrentTag((String) fragmentStack.get(newIndex - 1));
                }
                if (fragmentStack.size() == 0) {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page name is set before the parent's onCreate runs.
        setPageName("HOME_PAGE");
        super.onCreate(savedInstanceState);
        // The same receiver listens for both actions and is unregistered once, in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver3, new IntentFilter("ShareCallbackRequestCompleted"));
        LocalBroadcastManager.getInstance(Home_Page.this).registerReceiver(syncReceiver3, new IntentFilter("SyncRequestCompleted"));
        // The layout must exist before handleLaunchExtras adds fragments and before the cow view
        // is looked up.
        setContentView(R.layout.activity_home_page);
        handleLaunchExtras();
        cowAnimView = findViewById(R.id.cow_anim);
        cowAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMoo();
            }
        });
        scheduleTutorial();

        // The push token is only logged; a failed lookup logs the exception and returns.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete( Task task) {
                        if (!task.isSuccessful()) {
                            LBUtil.logMessage(Log.DEBUG, "getInstanceId failed" + task.getException());
                            return;
                        }
                        String token = (String) task.getResult();
                        Log.d("LISTBLISS", "Fire base Push token " +token);

                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops late broadcasts from reaching this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver3);
        if (mooPlayer != null) {
            mooPlayer.release();
            mooPlayer = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopCowAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCowAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation and sound player are restored here because onPause clears the animation.
        startCowAnimation();
        prepareMooPlayer();

        Log.d("DEEPLINK", "test prod QA log.");
        LBEvent.logEvent(LBEvent.Event.homePageView);
        dataManager.loadOrCreateSettings();
        // The beacon service waits until the tutorial is no longer due, and the application-level
        // flag keeps it to one start per process.
        if (!LBUtil.shouldShowTutorial(this)) {
            if (!ListBliss.hasM2MServiceInitiated()) {
                startM2MService();
            } else {
                LBUtil.logMessage(Log.DEBUG, "Have already initiated the startM2MService call");
            }
        } else {
            LBUtil.logMessage(Log.DEBUG, "Showing Tutorial, Have not started the M2M Services ");
        }
    }
}
