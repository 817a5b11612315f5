/*
 * Base activity for the app's screens. It tracks a page name and the current fragment tag, and it
 * runs the login chain. startListSync shows a progress dialog, starts a sync and listens for a
 * local "SyncRequestCompleted" broadcast. On success the receiver calls fetchSharedList, which
 * either redeems a saved share token or calls finishLogin; that shows a success dialog whose OK
 * goes to onSuccessfulLoginOk. Lifecycle callbacks report the page name to the application, and
 * the window is laid out edge to edge with system-bar padding.
 */
package com.nortafen.listbliss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.airship.AirshipManager;
import com.nortafen.listbliss.airship.ListCount;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.fragment.GPButtonsFragment;
import com.nortafen.listbliss.fragment.LBFragmentManager;
import com.nortafen.listbliss.fragment.LBFragmentStack;
import com.nortafen.listbliss.fragment.SettingsFragment;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import shopping.list.grocery.recipes.coupons.R;

public abstract class LBActivity extends AppCompatActivity implements LBFragmentStack {

	public static String logTag = "TEST";

	/**
	 * When non-null, pressing OK on the success dialog in Home_Page finishes back with a slide
	 * instead of starting a fresh Home_Page.
	 */
	public String origin;

	/**
	 * Returned as-is by getTagStack, so changes made by callers of that method are seen here.
	 */
	public List fragmentStack = new ArrayList();
	private boolean unusedFlag = false;

	private String pageName;
	private String fragmentName;
	/**
	 * Read from the application when the activity object is built, so the application instance
	 * must already exist.
	 */
	public DataManager dataManager = ListBliss.getLBApplication().getDataManager();

	/**
	 * Shared by startListSync and fetchSharedList; the sync receiver dismisses whichever dialog is
	 * held when it runs.
	 */
	ProgressDialog progressDialog;
	/**
	 * accountCreated picks the success message and skips login tracking; syncing is true from
	 * startListSync until the receiver runs.
	 */
	private boolean syncing, accountCreated = false;

	private AirshipManager airshipManager;

	public int defaultMode = LBConstants.ALIAS_DEFAULT;

	@Override
	public List getTagStack() {
		return fragmentStack;
	}

	public String getPageName() {
		return pageName;
	}

	public String getFragmentName() {
		return this.fragmentName;
	}

	public void startListSync(boolean accountCreated) {
		this.accountCreated = accountCreated;
		// The dialog is indeterminate and cannot be cancelled, so the user waits until the
		// receiver dismisses it.
		progressDialog = ProgressDialog.show(this, "Getting user Lists", "Processing ...", true, false);
		syncing = true;
		ListBliss.getLBApplication().getNetworkManager().syncNow();
		// Listens only on the local broadcast action "SyncRequestCompleted", which ends the wait
		// started above.
		LocalBroadcastManager.getInstance(LBActivity.this).registerReceiver(syncReceiver, new IntentFilter("SyncRequestCompleted"));
	}

	/**
	 * Without a saved share token the login goes straight to finishLogin(false); with one, the
	 * network manager redeems the token behind a progress dialog.
	 */
	public void fetchSharedList() {
		String share_list_guid = dataManager.getSettings().getSaved_share_token();
		if (share_list_guid != null) {
			ListBliss.getLBApplication().getNetworkManager().useShareToken(share_list_guid);
			progressDialog = ProgressDialog.show(this, "Getting Shared List", "Processing ...", true, false);
		} else {
			finishLogin(false);
		}
	}

	/**
	 * Called both from the receiver, once the result arrives, and from onDestroy.
	 */
	protected void unregisterSyncReceiver() {
		LocalBroadcastManager.getInstance(LBActivity.this).unregisterReceiver(syncReceiver);
	}

	// Receives the result of the list sync started in startListSync
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Senders must include a "result" extra, since it is dereferenced below.
			String result = intent.getStringExtra("result");
			LBUtil.logMessage(Log.INFO, "Got message: " + result + " " + intent.getAction());

			// Unregistered first so that one sync produces one handling pass.
			unregisterSyncReceiver();
			syncing = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only "failure" and "success" are acted on, in any letter case; any other value just
			// closes the progress dialog.
			if (result.equalsIgnoreCase("failure")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LBActivity.this);
				String msg = intent.getStringExtra("message");
				// Fallback text when the failure broadcast carries no "message" extra.
				if (msg == null) msg = "Problems getting List for User";
				builder.setMessage(msg).setTitle("Error").setCancelable(
						false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.create();
				builder.show();

			} else if (result.equalsIgnoreCase("success")) {
				// A successful sync continues the login chain.
				fetchSharedList();
			}

		}
	};

	public void setPageName(String name) {
		this.pageName = name;
	}

	@Override
	public void setCurrentTag(String tag) {
		this.fragmentName = tag;
	}

	void finishLogin(boolean afterProcessSavedToken) {
		airshipManager = ListBliss.getLBApplication().getAirshipManager();
		// Login tracking runs only for existing accounts, not for ones just created.
		if (!accountCreated) AppsFlyerService.Companion.trackLogin(this);

		// The first count is the number of active lists and the second the number of checked
		// items; for example, 3 lists and 12 checked items give (3, 12).
		ListCount count = new ListCount();
		count.setFirstCount(ListBliss.getLBApplication().getDataManager().getAllActiveLists().size());
		count.setSecondCount(ListBliss.getLBApplication().getDataManager().countCheckedItems());
		airshipManager.initialize(ListBliss.getLBApplication().getDataManager().getPlayer(), count);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String msg = "Logged In Successfully";
		if (accountCreated) msg = "Account created Successfully";
		// Not cancelable, so only OK closes it; OK routes the saved-token flag to
		// onSuccessfulLoginOk.
		builder.setMessage(msg).setTitle("Success").setCancelable(false).setPositiveButton("OK", (dialog, id) -> onSuccessfulLoginOk(afterProcessSavedToken, dialog, id));
		builder.create();
		builder.show();
	}

	/**
	 * Runs when OK is pressed on the success dialog. In a Home_Page after a saved token, it opens
	 * the shared list. With an origin set, it finishes back with a slide. Otherwise it starts
	 * Home_Page fresh and finishes this activity. Any other screen has no shared list to open, so
	 * it only closes the dialog.
	 */
	private void onSuccessfulLoginOk(boolean afterProcessSavedToken, DialogInterface dialog, int id) {
		if (this instanceof Home_Page) {
			Log.d(this.logTag, "showSuccessfulLogin: is instance of Home_page");
			if (afterProcessSavedToken) {
				Log.d(this.logTag, "showSuccessfulLogin: afterProcessSavedToken:" + afterProcessSavedToken);
				((Home_Page) this).openSharedList();
				dialog.dismiss();
			} else {
				if (origin != null) {
					Log.d(this.logTag, "showSuccessfulLogin: afterProcessSavedToken:" + afterProcessSavedToken);
					finish();
					dialog.dismiss();
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				} else {
					Intent intent = new Intent(LBActivity.this, Home_Page.class);
					// NEW_TASK with TASK_ON_HOME puts Home_Page in a task that returns to the home
					// screen when it is left.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					startActivityLogged(this, intent);
					finish();
					dialog.dismiss();
				}
			}

		} else {
			Log.d(this.logTag, "showSuccessfulLogin: not instance of Home_Page");
			dialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content draws behind the system bars; the insets listener pads it back so nothing sits
		// under them.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));
		int statusBarColor = ContextCompat.getColor(this, R.color.black_color);
		// The black window background shows through the padded bar areas.
		getWindow().setBackgroundDrawable(new ColorDrawable(statusBarColor));
	}

	/**
	 * Pads the view by the system-bar insets on each side; for example, top 24 and bottom 48 give
	 * padding (left, 24, right, 48). It returns CONSUMED so child views do not apply the same
	 * insets again.
	 */
	private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
		int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
		int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

		view.setPadding(
				insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
				topInset,
				insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
				bottomInset
		);
		return WindowInsetsCompat.CONSUMED;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// setPageName must run before the menu is built, since pageName is dereferenced here. Tags
		// are compared with Class.toString(), which is "class " plus the full name, so
		// setCurrentTag must store that form.
		if (pageName.contentEquals("HOME_PAGE")) {
			if (this.getFragmentName().contentEquals(com.nortafen.listbliss.fragment.SettingsFragment.class.toString())) {
				getMenuInflater().inflate(R.menu.activity_home_page, menu);
				return true;
			} else if (this.getFragmentName().contentEquals(GPButtonsFragment.class.toString())) {
				// From the buttons fragment, the menu request switches to the settings fragment
				// and returns false, so no menu shows.
				LBFragmentManager.replaceFragment(this, new com.nortafen.listbliss.fragment.SettingsFragment(), "PUSH_LEFT_POP_RIGHT");
			}

		} else {
			// Other pages open Home_Page, asking it through the extra to show settings.
			Intent intent = new Intent(LBActivity.this, Home_Page.class);
			intent.putExtra("settings_fragment", true);
			startActivityLogged(this, intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		unregisterSyncReceiver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("LISTBLISS", "onPause " + getPageName());
		super.onPause();
		ListBliss app = ListBliss.getLBApplication();
		// The application may be absent, so page tracking and stopping the sync are skipped in
		// that case.
		if (app != null) {
			app.activityPaused(this.getPageName());
			app.stopSync();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LBUtil.logMessage(Log.DEBUG, "onResume " + getPageName());
		ListBliss app = ListBliss.getLBApplication();
		if (app != null) app.activityResumed(this.getPageName());
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// An exact class match, so a subclass of SplashActivity would take the other branch.
		if (this.getClass() == SplashActivity.class) {
			Log.i("LISTBLISS", "onStart " + getPageName());
		} else {
			// Every start of a non-splash screen launches a pending interstitial if one is
			// waiting.
			if (M2MBeaconMonitor.hasPendingInterstitial()) {
				M2MBeaconMonitor.launchPendingInterstitial();
			} else {
				LBUtil.logMessage(Log.DEBUG, "M2MBeaconMonitor is not ready for engagement");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Logs the call and starts the activity unless the intent is null
	public static void startActivityLogged(Context context, Intent intent) {
		// The fixed marker is logged before the null check, so calls with a null intent are logged
		// too.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
