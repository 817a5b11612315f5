package com.nortafen.listbliss.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopping.list.grocery.recipes.coupons.R;

/** Jobs 35-39: the settings screen of the home page. */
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
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Home_Page home = Robolectric.buildActivity(Home_Page.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.settingsTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static Intent click(Home_Page home, int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void currencyAndTaxAreSavedAndSentWithTheSettings() throws Exception {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		List<String> syncs = new ArrayList<>();
		LocalBroadcastManager.getInstance(ListBliss.getLBApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				syncs.add(intent.getStringExtra("result"));
			}
		}, new IntentFilter("SyncRequestCompleted"));
		Player player = dataManager.getPlayer();
		player.setEmail("tax@example.com");
		player.setPassword("secret");
		player.setOptIn(0);
		ListBliss.getLBApplication().getNetworkManager().createAccount(player);
		TestBackend.await(() -> dataManager.getSettings().getFormat() != null && syncs.size() > 0);

		// a currency chosen on its own, then back to the home tiles
		Home_Page home = openSettings();
		((Spinner) home.findViewById(R.id.currencyType)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		leaveAndAwaitSync(home, syncs);
		assertEquals("£", serverPlayer(dataManager).getString("currency"));

		home = openSettings();
		((EditText) home.findViewById(R.id.taxRate)).setText("7.5");
		leaveAndAwaitSync(home, syncs);
		List stored = dataManager.getSettingsDao().queryBuilder().list();
		Settings saved = (Settings) stored.get(stored.size() - 1);
		assertEquals("£", saved.getCurrency());
		assertEquals(0.075f, saved.getSales_tax(), 1e-6);
		JSONObject sent = serverPlayer(dataManager);
		assertEquals("£", sent.getString("currency"));
		assertEquals(0.075, sent.getDouble("sales_tax"), 1e-6);
	}

	private static void leaveAndAwaitSync(Home_Page home, List<String> syncs) throws Exception {
		int before = syncs.size();
		home.onBackPressed();
		TestBackend.await(() -> syncs.size() > before);
		assertEquals("success", syncs.get(syncs.size() - 1));
	}

	/** The account's profile on the server, as a sync from another install receives it. */
	private static JSONObject serverPlayer(DataManager dataManager) throws Exception {
		JSONObject request = new JSONObject().put("session_uuid", dataManager.getSettings().getFormat()).put("last_sync_rev", 0);
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + TestBackend.port() + "/document/sync").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("player");
	}

	@Test
	public void aDeliveredMessageCountsInTheBadgeAndShowsInTheMessageCenter() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "Weekly tips")
				.addData("alert", "Plan your meals").build());
		Home_Page home = openSettings();
		TextView badge = home.findViewById(R.id.messages_icon);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		Intent messages = click(home, R.id.messages);
		assertEquals(MessageCenterActivity.class.getName(), messages.getComponent().getClassName());
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, messages).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) center.getSupportFragmentManager().findFragmentByTag("message_center").getView();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().endsWith("Weekly tips"));
	}

	@Test
	public void aboutTutorialAndPrivacyCenterOpenTheirScreens() {
		Home_Page home = openSettings();
		Intent about = click(home, R.id.aboutUs);
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("https://www.product.example/", about.getDataString());

		assertEquals(TutorialActivity.class.getName(), click(home, R.id.tutorial).getComponent().getClassName());

		Intent privacy = click(home, R.id.privacyCenter);
		assertEquals(PrivacyCenterActivity.class.getName(), privacy.getComponent().getClassName());
		assertEquals(4, privacy.getParcelableArrayExtra("privacyCenterResources").length);
		// the account was deleted there: the app starts over
		shadowOf(home).receiveResult(privacy, Activity.RESULT_OK, new Intent().putExtra("privacyCenterResult", true));
		assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
