/*
 * Drives the account screens of Home_Page under Robolectric against the TestBackend HTTPS server,
 * which is started once for the whole class. Each test opens home through open(), which records
 * the controller so that closeScreens can pause, stop and destroy every screen after the test.
 * Taps go through click, which idles the main looper so the fragment changes a tap posts have run
 * before the test looks at views. Network answers arrive on background threads and are observed
 * through the latest alert dialog's message or through local broadcasts gathered by broadcasts;
 * await polls for them. Setup before each test gives media a fixed duration and marks the tutorial
 * as seen.
 */
package com.nortafen.listbliss.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.internal.FacebookInitProvider;
import com.nortafen.listbliss.GroceryPantryList;
import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.TestBackend;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.network.NetworkManager;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopping.list.grocery.recipes.coupons.R;

/** The account screens from the home screen's reg/login extra, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both ends: the stand-in's HttpsServer takes no handshake from Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountTest {
	/**
	 * Runs once before any test of the class, so all the tests talk to the same server instance.
	 */
	@BeforeClass
	public static void startBackend() {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	/** The screens opened by a test; destroying them removes their receivers from the process-wide broadcast manager. */
	private static final List<ActivityController<Home_Page>> opened = new ArrayList<>();

	@Before
	public void quietMoo() {
		// Every MediaPlayer source gets a 300 ms duration and no preparation delay, so the sounds
		// the screens play can prepare in Robolectric without a media file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// home's 500 ms tutorial timer would otherwise put the tutorial among the screens the taps start
		LBUtil.markTutorialShown(ListBliss.getLBApplication());
	}

	@After
	public void closeScreens() {
		// Controllers are destroyed in the order they were opened; a test that opened several
		// homes, such as the rotation test, has them all torn down here.
		for (ActivityController<Home_Page> controller : opened) {
			controller.pause().stop().destroy();
		}
		// The list is static, so without clearing it the next test would try to destroy these
		// controllers a second time.
		opened.clear();
	}

	/**
	 * Checks the condition before each wait and then polls up to 300 times with 50 ms sleeps,
	 * about 15 seconds in all. Each pass idles the main looper so callbacks that network threads
	 * posted to it can run and change the state being checked. If the condition still fails
	 * afterwards, the final assertTrue fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns null while no dialog has been shown yet. String.valueOf turns the CharSequence
	 * message into a String so that equals against a literal works.
	 */
	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The home screen opened with the reg/login extra, as a share link or the settings do. */
	private static Home_Page openRegLogin() {
		return open(new Intent(ListBliss.getLBApplication(), Home_Page.class).putExtra("regLogin_fragment", true));
	}

	private static Home_Page open(Intent intent) {
		// setup() takes the activity through create, start, resume and making it visible; the idle
		// afterwards runs fragment transactions and handlers posted during those steps.
		ActivityController<Home_Page> controller = Robolectric.buildActivity(Home_Page.class, intent).setup();
		opened.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Idling after the click matters because a tap often only posts a fragment transaction, and
	 * the new screen's views exist only after it runs.
	 */
	private static void click(Home_Page home, int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Home_Page home, int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}

	/**
	 * Leaves the zip code and year of birth empty; the validation test types those separately to
	 * trigger their errors.
	 */
	private static void fillSignup(Home_Page home, String email, String password) {
		type(home, R.id.firstNameText, "Ann");
		type(home, R.id.lastNameText, "Lee");
		type(home, R.id.emailText, email);
		type(home, R.id.confirmEmailText, email);
		type(home, R.id.passwordText, password);
	}

	/**
	 * Only returns once the success dialog's message is shown, so the account and its settings
	 * uuid exist before the caller goes on; the dialog is left open.
	 */
	private static Home_Page signUp(String email) throws InterruptedException {
		Home_Page home = openRegLogin();
		click(home, R.id.signup);
		fillSignup(home, email, "secret1");
		click(home, R.id.signupButton);
		await(() -> "Account created Successfully".equals(latestDialogMessage()));
		return home;
	}

	/** The given extra of each broadcast of the action from now on. */
	private static List<String> broadcasts(String action, String extra) {
		List<String> results = new ArrayList<>();
		LocalBroadcastManager.getInstance(ListBliss.getLBApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getStringExtra(extra));
			}
		}, new IntentFilter(action));
		return results;
	}

	@Test
	public void signUpThenLogInAgainFromAShareLinkBringsTheListsDownAndOpensTheSharedList() throws Exception {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		NetworkManager networkManager = ListBliss.getLBApplication().getNetworkManager();
		// The local account created here is the one logged out and back in later; the password
		// used by signUp is secret1.
		signUp("ann@example.com");
		assertTrue(dataManager.hasSettingsUuid());
		// Registered before syncNow so the completion broadcast of this sync is caught; the test
		// waits for a "success" entry rather than for any entry.
		List<String> results = broadcasts("SyncRequestCompleted", "result");
		LBList weekly = dataManager.createList("Weekly", "grocery");
		// The sync uploads the new "Weekly" list, which must be on the server before it can be
		// shared and before a login can bring it back down.
		networkManager.syncNow();
		await(() -> results.contains("success"));
		List<String> shared = broadcasts("ShareRequestCompleted", "results");
		networkManager.shareList(weekly.getUuid());
		// Exactly one share answer is expected; its "results" extra is a JSON string whose
		// token_uuid is what a share link carries.
		await(() -> shared.size() == 1);
		String token = new JSONObject(shared.get(0)).getString("token_uuid");

		// log out: the local account and lists are dropped; the share link opens home with the login on top
		ListBliss.getLBApplication().deleteAccountData();
		// Home opened with the "token" extra, as a share link would open it; the login has to
		// finish before the shared list can be opened.
		Home_Page home = open(new Intent(ListBliss.getLBApplication(), Home_Page.class).putExtra("token", token));
		click(home, R.id.Login);
		type(home, R.id.loginEmailText, "ann@example.com");
		type(home, R.id.loginPasswordText, "secret1");
		click(home, R.id.loginButton);
		await(() -> "Logged In Successfully".equals(latestDialogMessage()));
		boolean found = false;
		// getAllActiveLists returns plain objects, so each is cast to LBList; "Weekly" is only
		// present if the login fetched the synced lists from the server, since the local data was
		// deleted.
		for (Object list : dataManager.getAllActiveLists()) {
			found |= "Weekly".equals(((LBList) list).getName());
		}
		assertTrue(found);
		// Airship knows the player as its named user, with the counts
		UAirship[] airship = new UAirship[1];
		// UAirship.shared takes a callback; the one-element array lets the lambda hand the
		// instance out, and the idle lets the callback run before it is read.
		UAirship.shared(ready -> airship[0] = ready);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dataManager.getPlayer().getUuid(), airship[0].getContact().getNamedUserId());
		// The contact attributes must hold the same list and checked-item counts that the data
		// manager reports after the login.
		assertEquals(dataManager.getAllActiveLists().size(), airship[0].getContact().getAttributes().get("list_count"));
		assertEquals(dataManager.countCheckedItems(), airship[0].getContact().getAttributes().get("item_count"));

		// OK opens the shared list, with the home tiles behind it
		shadowOf(home).clearNextStartedActivities();
		// Any activity starts queued earlier were cleared, so the next started activity read below
		// is the one caused by pressing OK on the login success dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(GroceryPantryList.class.getName(), list.getComponent().getClassName());
		assertEquals(weekly.getUuid(), list.getStringExtra("list_uuid"));
		// The home tiles must still be visible under the list screen that was started.
		assertTrue(home.findViewById(R.id.groceryButton).isShown());
	}

	@Test
	public void anEmptyFieldAndAWrongPasswordShowTheirMessages() throws Exception {
		// A field left empty is caught on the device: the email field shows its error and no
		// request is made.
		Home_Page home = openRegLogin();
		click(home, R.id.Login);
		click(home, R.id.loginButton);
		assertEquals("Please enter your email", String.valueOf(((EditText) home.findViewById(R.id.loginEmailText)).getError()));

		type(home, R.id.loginEmailText, "nobody@example.com");
		type(home, R.id.loginPasswordText, "wrong");
		// A well-formed login for an account the server doesn't have; the server's refusal is
		// shown in the loginServerErrorMessage view once its answer arrives.
		click(home, R.id.loginButton);
		TextView serverError = home.findViewById(R.id.loginServerErrorMessage);
		await(() -> serverError.getVisibility() == View.VISIBLE);
		assertEquals("The email address or password is not correct.", serverError.getText().toString());
		// getFormat holds the session id (the sync request elsewhere sends it as session_uuid), so
		// null here means the failed login stored no session.
		assertNull(ListBliss.getLBApplication().getDataManager().getSettings().getFormat());
	}

	@Test
	public void signupChecksEachFieldBeforeSending() throws Exception {
		Home_Page home = openRegLogin();
		click(home, R.id.signup);
		fillSignup(home, "ann@example.com", "secret1");
		// Only the confirmation differs from the email, so the mismatch is the sole error on the
		// first press.
		type(home, R.id.confirmEmailText, "anne@example.com");
		click(home, R.id.signupButton);
		assertEquals("email does not match", String.valueOf(((EditText) home.findViewById(R.id.confirmEmailText)).getError()));

		type(home, R.id.confirmEmailText, "ann@example.com");
		// "ann@example" has no dot after the at sign; both fields are set to it so they match and
		// only the format check can fail.
		type(home, R.id.emailText, "ann@example");
		type(home, R.id.confirmEmailText, "ann@example");
		click(home, R.id.signupButton);
		assertEquals("Please enter a valid email address", String.valueOf(((EditText) home.findViewById(R.id.emailText)).getError()));

		// A 5-character password, a 4-digit zip code and a year of birth of 1850 are sent
		// together, and each field gets its own error from one press.
		fillSignup(home, "ann@example.com", "short");
		type(home, R.id.zipcodeText, "1234");
		type(home, R.id.yobText, "1850");
		click(home, R.id.signupButton);
		assertEquals("Password must be at least 6 characters", String.valueOf(((EditText) home.findViewById(R.id.passwordText)).getError()));
		assertEquals("Please enter a valid zip code", String.valueOf(((EditText) home.findViewById(R.id.zipcodeText)).getError()));
		assertEquals("Please enter a valid year of birth", String.valueOf(((EditText) home.findViewById(R.id.yobText)).getError()));
		// nothing went to the server
		Thread.sleep(200);
		// After the 200 ms pause, idling runs any callback a request would have posted; no
		// settings uuid afterwards shows no account was created by any of the presses.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!ListBliss.getLBApplication().getDataManager().hasSettingsUuid());
	}

	@Test
	public void editingTheAccountAsksForThePasswordFirstAndReturnsHome() throws Exception {
		signUp("bea@example.com");
		// the settings' "My account" when logged in, from the home screen the launcher opens
		Home_Page home = open(new Intent(ListBliss.getLBApplication(), Home_Page.class));
		click(home, R.id.settingsTab);
		click(home, R.id.myAccount);
		// The same SignupFragment that creates accounts is shown for editing, prefilled from the
		// stored player, as the "Ann" check below shows.
		SignupFragment edit = (SignupFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		assertEquals("Ann", ((EditText) home.findViewById(R.id.firstNameText)).getText().toString());
		type(home, R.id.firstNameText, "Bea");

		// The save button first asks for the password in a dialog; the test types the password
		// into the fragment's passwordText field while the prompt is up and then confirms it.
		click(home, R.id.signupButton);
		edit.passwordText.setText("wrong");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView serverError = home.findViewById(R.id.serverErrorMessage);
		// A wrong password is refused by the server and the edit screen stays open with the
		// message in serverErrorMessage.
		await(() -> serverError.getVisibility() == View.VISIBLE);
		assertEquals("The password is not correct.", serverError.getText().toString());

		click(home, R.id.signupButton);
		edit.passwordText.setText("secret1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the correct password the edit fragment is removed once the update succeeds, which
		// is what this waits for.
		await(() -> !edit.isAdded());
		// The new first name must be stored in the local player, and the home tiles shown again
		// behind the closed form.
		assertEquals("Bea", ListBliss.getLBApplication().getDataManager().getPlayer().getFirstname());
		assertTrue(home.findViewById(R.id.groceryButton).isShown());
	}

	@Test
	public void forgotPasswordSendsTheResetForTheEnteredEmail() throws Exception {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		Player player = dataManager.getPlayer();
		player.setEmail("cal@example.com");
		player.setPassword("secret1");
		player.setOptIn(0);
		// The account is created through NetworkManager directly, not the signup screen, so only
		// the forgot-password flow goes through the UI.
		ListBliss.getLBApplication().getNetworkManager().createAccount(player);
		await(dataManager::hasSettingsUuid);

		Home_Page home = openRegLogin();
		click(home, R.id.Login);
		type(home, R.id.loginEmailText, "cal@example.com");
		click(home, R.id.loginForgotPassword);
		// The forgot-password screen takes over the email already typed into the login field.
		assertEquals("cal@example.com", ((TextView) home.findViewById(R.id.forgotPasswordEmail)).getText().toString());
		click(home, R.id.forgotPassOkButton);
		// After OK the forgot-password screen is gone, so its button can no longer be found.
		assertNull(home.findViewById(R.id.forgotPassOkButton));
		// the stand-in answers a reset it has made with the account's login
		await(() -> ShadowLog.getLogsForTag("LISTBLISS").stream()
				.anyMatch(log -> log.msg.equals("response is {\"login\":\"cal@example.com\"}")));
	}

	@Test
	public void theForgotPasswordAndPrivacyScreensComeBackWithTheirValuesAfterARotation() {
		Home_Page home = openRegLogin();
		click(home, R.id.Login);
		type(home, R.id.loginEmailText, "cal@example.com");
		click(home, R.id.loginForgotPassword);
		// a rotation re-creates the screens in the back stack; home puts the reg/login on top, back shows them again
		home = opened.get(opened.size() - 1).recreate().get();
		// The recreated controller's activity replaces the old reference; one back press removes
		// the reg/login screen placed on top and shows the forgot-password screen restored with
		// its email.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cal@example.com", ((TextView) home.findViewById(R.id.forgotPasswordEmail)).getText().toString());

		home = openRegLogin();
		click(home, R.id.signup);
		click(home, R.id.privacyPolicyTextView);
		// The same rotation with the privacy page in the back stack; after back, its web view must
		// have reloaded the privacy page.
		home = opened.get(opened.size() - 1).recreate().get();
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://company.example/privacy/", shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aFacebookProfileLogsInThroughSocialLogin() throws Exception {
		// Android starts the manifest's providers with the process; Robolectric leaves that to the test
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		// The Facebook SDK's init provider was set up above, which has to happen before the button
		// uses the SDK.
		Home_Page home = openRegLogin();
		click(home, R.id.facebookLogin);
		// the button asks Facebook's LoginManager for the profile and e-mail, in its sign-in screen
		Intent signIn = shadowOf(home).getNextStartedActivity();
		// Only the package of the sign-in activity is checked, since the exact activity the SDK
		// starts may vary.
		assertTrue(signIn.getComponent().getClassName().startsWith("com.facebook."));
		// Facebook's sign-in service can't be reached here: the profile is handed over as the Graph callback does
		JSONObject profile = new JSONObject().put("id", "10001").put("first_name", "Dee").put("last_name", "Fox")
				.put("email", "dee@example.com").put("locale", "en_US");
		NetworkManager networkManager = ListBliss.getLBApplication().getNetworkManager();
		// The profile is stored in the local player first; socialLogin then sends that player, and
		// the Facebook id kept is the profile's "id", here 10001.
		networkManager.updatePlayerFromJson(profile, "access-token");
		networkManager.socialLogin();
		await(() -> "Logged In Successfully".equals(latestDialogMessage()));
		assertTrue(ListBliss.getLBApplication().getDataManager().hasSettingsUuid());
		assertEquals("10001", ListBliss.getLBApplication().getDataManager().getPlayer().getFacebookId());
	}

	@Test
	public void privacyAndTermsOpenInTheInAppWebView() {
		Home_Page home = openRegLogin();
		click(home, R.id.signup);
		click(home, R.id.privacyPolicyTextView);
		assertEquals("https://company.example/privacy/", shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
		// Back closes the web view screen and returns to signup, where the terms link can then be
		// tapped.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		click(home, R.id.termsTextView);
		assertEquals("https://www.company.example/termsofservice", shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
