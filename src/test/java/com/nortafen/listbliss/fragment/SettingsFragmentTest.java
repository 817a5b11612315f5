/*
 * Tests the settings tab of Home_Page and the account deletion in its privacy center against the
 * TestBackend HTTPS server. openSettings builds a fresh home and taps the settings tab, and click
 * returns the next activity home asked to start, because Robolectric does not launch it; tests
 * then build that screen themselves. signUp makes accounts through NetworkManager and waits for
 * both a stored session and a finished sync, which receivers from heard record. Deletion runs
 * through the privacy center's dialogs, and the app's answer, an activity start on the
 * application, is caught and delivered back with newIntent. serverPlayer reads the stored profile
 * straight from the server to check what a sync sent.
 */
package com.nortafen.listbliss.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.TestBackend;
import com.nortafen.listbliss.MessageCenterActivity;
import com.nortafen.listbliss.SplashActivity;
import com.nortafen.listbliss.TutorialActivity;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.listbliss.util.MyFirebaseMessagingService;
import com.nortafen.util.privacycenter.PrivacyCenterActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopping.list.grocery.recipes.coupons.R;

/** The settings screen of the home page, and deleting the account from its privacy center. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both ends: the stand-in's HttpsServer takes no handshake from Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsFragmentTest {
	@BeforeClass
	public static void startBackend() {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	/** Home with its settings tab tapped. */
	private static Home_Page openSettings() {
		// The same media and tutorial setup is repeated for each home opened, since tests here
		// open several homes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// a user who has seen the tutorial: home's timer starts it no more among the screens the taps start
		LBUtil.markTutorialShown(ListBliss.getLBApplication());
		// Built without an intent, so home starts as the launcher opens it, with no reg/login
		// extra or token.
		Home_Page home = Robolectric.buildActivity(Home_Page.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.settingsTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Returns null when the tap started no activity, and each call consumes only one queued start.
	 */
	private static Intent click(Home_Page home, int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The given extra of each local broadcast of the action from now on. */
	private static List<String> heard(String action, String extra) {
		List<String> heard = new ArrayList<>();
		LocalBroadcastManager.getInstance(ListBliss.getLBApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getStringExtra(extra));
			}
		}, new IntentFilter(action));
		return heard;
	}

	/** An account made on this install with the password "secret", once its first sync is done. */
	private static void signUp(String email, List<String> syncs) throws InterruptedException {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		Player player = dataManager.getPlayer();
		player.setEmail(email);
		player.setPassword("secret");
		player.setOptIn(0);
		int before = syncs.size();
		ListBliss.getLBApplication().getNetworkManager().createAccount(player);
		TestBackend.await(() -> dataManager.getSettings().getFormat() != null && syncs.size() > before);
	}

	/**
	 * The latest dialog is cast because the privacy center's dialogs are AlertDialogs; idling lets
	 * the click's follow-up, usually the next dialog, appear.
	 */
	private static void confirmLatestDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestDialogMessage() {
		return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(com.nortafen.util.R.id.C0)).getText().toString();
	}

	/** The privacy center's delete row tapped, its warning confirmed and the password typed and sent. */
	private static void deleteWithPassword(PrivacyCenterActivity center, String password) {
		// Two dialogs follow the tap: a warning, confirmed first, then the password prompt, whose
		// field a0 receives the password before the second confirmation sends it.
		center.findViewById(com.nortafen.util.R.id.delete_layout).performClick();
		confirmLatestDialog();
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(com.nortafen.util.R.id.a0)).setText(password);
		confirmLatestDialog();
	}

	/** The app's answer to the delete request, which the OS hands to the privacy center on top of its task. */
	private static void awaitDeleteAnswer(ActivityController<PrivacyCenterActivity> center) throws InterruptedException {
		// Each poll drains every activity start queued on the application and keeps only those
		// aimed at PrivacyCenterActivity; other starts are discarded.
		ShadowApplication app = shadowOf(ListBliss.getLBApplication());
		List<Intent> answer = new ArrayList<>();
		TestBackend.await(() -> {
			for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
				if (PrivacyCenterActivity.class.getName().equals(next.getComponent().getClassName())) {
					answer.add(next);
				}
			}
			return !answer.isEmpty();
		});
		// Handing the answer to the existing center through newIntent is how the center receives
		// it, and the idle lets it show its result dialog.
		center.newIntent(answer.get(0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deletingTheAccountInThePrivacyCenterDropsItAndANewAccountOpensASharedList() throws Exception {
		ListBliss app = ListBliss.getLBApplication();
		DataManager dataManager = app.getDataManager();
		// One receiver serves the whole test, so both signUp calls and the later sync count their
		// syncs on the same list.
		List<String> syncs = heard("SyncRequestCompleted", "result");
		signUp("del@example.com", syncs);
		dataManager.createList("Weekly", "grocery");

		Home_Page home = openSettings();
		// The intent home asked to start is used to build the privacy center, which therefore gets
		// the resources home packed into it.
		ActivityController<PrivacyCenterActivity> center = Robolectric.buildActivity(PrivacyCenterActivity.class, click(home, R.id.privacyCenter)).setup();
		// The for-result record keeps the request code that is needed below to send the result
		// back to home.
		ShadowActivity.IntentForResult privacy = shadowOf(home).getNextStartedActivityForResult();
		deleteWithPassword(center.get(), "secret");
		awaitDeleteAnswer(center);
		confirmLatestDialog(); // the success dialog
		assertTrue(center.get().isFinishing());
		// by its request code: Robolectric's receiveResult looks the request up by its intent, which the answer's
		// intent (the same component) has since replaced
		shadowOf(home).callOnActivityResult(privacy.requestCode, shadowOf(center.get()).getResultCode(), shadowOf(center.get()).getResultIntent());
		// the app starts over without the account and its lists
		assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Home finishes and restarts the app at the splash screen, with no lists, no settings
		// uuid, and the data manager's new player being the same object the analytics service
		// holds.
		assertTrue(home.isFinishing());
		assertTrue(dataManager.getAllActiveLists().isEmpty());
		assertFalse(dataManager.hasSettingsUuid());
		assertSame(dataManager.getPlayer(), app.getMixPanelService().player);

		// a new account shares a list and opens its link
		signUp("new@example.com", syncs);
		LBList list = dataManager.createList("Party", "grocery");
		int before = syncs.size();
		app.getNetworkManager().syncNow();
		TestBackend.await(() -> syncs.size() > before);
		List<String> shared = heard("ShareRequestCompleted", "results");
		app.getNetworkManager().shareList(list.getUuid());
		TestBackend.await(() -> shared.size() == 1);
		String token = new JSONObject(shared.get(0)).getString("token_uuid");
		Home_Page link = Robolectric.buildActivity(Home_Page.class, new Intent(app, Home_Page.class).putExtra("token", token)).setup().get();
		// currentList is set once the token's list has been fetched, so it is only non-null after
		// the server answered.
		TestBackend.await(() -> link.currentList != null);
		assertEquals("Party", link.currentList.getName());
	}

	@Test
	public void anEmptyPasswordIsRefusedThereAndAWrongOneByTheServer() throws Exception {
		signUp("keep@example.com", heard("SyncRequestCompleted", "result"));
		ActivityController<PrivacyCenterActivity> center = Robolectric.buildActivity(PrivacyCenterActivity.class,
				click(openSettings(), R.id.privacyCenter)).setup();
		deleteWithPassword(center.get(), "");
		// An empty password is refused inside the privacy center with its e1 message, before
		// anything reaches the server.
		assertEquals(center.get().getString(com.nortafen.util.R.string.e1), latestDialogMessage());

		confirmLatestDialog();
		deleteWithPassword(center.get(), "wrong");
		awaitDeleteAnswer(center);
		// A wrong password goes to the server and comes back through the app as an activity start,
		// answered with the server's message.
		assertEquals("The password is not correct.", latestDialogMessage());
		confirmLatestDialog();
		center.get().finish();
		// getBooleanExtra defaults to true here, so the assertion only passes if the result intent
		// explicitly carries false.
		assertFalse(shadowOf(center.get()).getResultIntent().getBooleanExtra("privacyCenterResult", true));
		assertTrue(ListBliss.getLBApplication().getDataManager().hasSettingsUuid());
	}

	@Test
	public void currencyAndTaxAreSavedAndSentWithTheSettings() throws Exception {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		List<String> syncs = heard("SyncRequestCompleted", "result");
		signUp("tax@example.com", syncs);

		// a currency chosen on its own, then back to the home tiles
		Home_Page home = openSettings();
		((Spinner) home.findViewById(R.id.currencyType)).setSelection(2);
		// The idle lets the spinner's selection listener run; the third entry is the one the
		// server should then report as "£".
		shadowOf(Looper.getMainLooper()).idle();
		// Back leaves settings, which saves them and starts a sync; only the currency changed in
		// this round.
		leaveAndAwaitSync(home, syncs);
		assertEquals("£", serverPlayer(dataManager).getString("currency"));

		home = openSettings();
		((EditText) home.findViewById(R.id.taxRate)).setText("7.5");
		// The 7.5 typed as a percentage must be saved and sent as the fraction 0.075, with the
		// earlier currency kept alongside it.
		leaveAndAwaitSync(home, syncs);
		// The last settings row in the table is taken as the one just saved.
		List stored = dataManager.getSettingsDao().queryBuilder().list();
		Settings saved = (Settings) stored.get(stored.size() - 1);
		assertEquals("£", saved.getCurrency());
		assertEquals(0.075f, saved.getSales_tax(), 1e-6);
		JSONObject sent = serverPlayer(dataManager);
		assertEquals("£", sent.getString("currency"));
		assertEquals(0.075, sent.getDouble("sales_tax"), 1e-6);
	}

	@Test
	public void aLoneDecimalPointInTheTaxFieldLeavesTheRateAsItWas() {
		Home_Page home = openSettings();
		((EditText) home.findViewById(R.id.taxRate)).setText("7.5");
		// No account is needed: leaving with "7.5" stores 0.075 locally, and a lone "." must not
		// replace it.
		home.onBackPressed();
		home = openSettings();
		((EditText) home.findViewById(R.id.taxRate)).setText(".");
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The stored rate is read back through getScale and must still be 0.075.
		assertEquals(0.075f, ListBliss.getLBApplication().getDataManager().getSettings().getScale(), 1e-6);
	}

	private static void leaveAndAwaitSync(Home_Page home, List<String> syncs) throws Exception {
		// Only a sync finishing after this leave counts, and it must have succeeded.
		int before = syncs.size();
		home.onBackPressed();
		TestBackend.await(() -> syncs.size() > before);
		assertEquals("success", syncs.get(syncs.size() - 1));
	}

	/** The account's profile on the server, as a sync from another install receives it. */
	private static JSONObject serverPlayer(DataManager dataManager) throws Exception {
		// The session id and revision 0 ask the server for everything from the start, so the
		// answer holds the full player as stored on the server.
		JSONObject request = new JSONObject().put("session_uuid", dataManager.getSettings().getFormat()).put("last_sync_rev", 0);
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + TestBackend.port() + "/document/sync").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("player");
	}

	@Test
	public void aDeliveredMessageCountsInTheBadgeAndShowsInTheMessageCenter() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// The message carries a title and an alert, and goes through the app's Firebase service as
		// a push would.
		service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "Weekly tips")
				.addData("com.urbanairship.push.ALERT", "Plan your meals").build());
		Home_Page home = openSettings();
		TextView badge = home.findViewById(R.id.messages_icon);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge counts the single delivered message, so it shows "1".
		assertEquals("1", badge.getText().toString());

		Intent messages = click(home, R.id.messages);
		assertEquals(MessageCenterActivity.class.getName(), messages.getComponent().getClassName());
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, messages).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) center.getSupportFragmentManager().findFragmentByTag("message_center").getView();
		assertEquals(1, list.getAdapter().getCount());
		// The message center's list holds that one message, identified by its title at the end of
		// the item's text.
		assertTrue(list.getAdapter().getItem(0).toString().endsWith("Weekly tips"));
	}

	@Test
	public void aboutTutorialAndPrivacyCenterOpenTheirScreens() {
		Home_Page home = openSettings();
		Intent about = click(home, R.id.aboutUs);
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		// About us opens a browser view intent rather than an app screen.
		assertEquals("https://www.product.example/", about.getDataString());

		assertEquals(TutorialActivity.class.getName(), click(home, R.id.tutorial).getComponent().getClassName());

		Intent privacy = click(home, R.id.privacyCenter);
		assertEquals(PrivacyCenterActivity.class.getName(), privacy.getComponent().getClassName());
		// The privacy center intent carries four parcelable resources under
		// privacyCenterResources.
		assertEquals(4, privacy.getParcelableArrayExtra("privacyCenterResources").length);
	}
}
