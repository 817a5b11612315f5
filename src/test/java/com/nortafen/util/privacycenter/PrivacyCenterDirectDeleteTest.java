/*
 * Runs the direct account deletion end to end against a loopback HttpServer. The center posts to
 * the base URL given to createIntent, sending the map as the query string and a JSON body whose
 * validation field is the MD5 hex of the typed password. It then shows the server's message and,
 * once that is confirmed, finishes with a positive result. The handler runs on the server's thread
 * and passes the request out through an AtomicReference. The test thread polls until the success
 * event appears, and the finally block restores the JVM name and stops the server.
 */
package com.nortafen.util.privacycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortafen.listbliss.util.PrivacyCenterConfigHelper;
import com.nortafen.util.R;
import com.nortafen.util.TestApp;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Deleting the account on the path that doesn't go through the app: the password's MD5 goes to the delete URL the host hands in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PrivacyCenterDirectDeleteTest {

	@Test
	public void deletesThroughTheDeleteUrl() throws Exception {
		AtomicReference<String> received = new AtomicReference<>();
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/account/delete", exchange -> {
			// Query and body are joined with one space so a single value carries both; the
			// assertions split them again at the first space.
			received.set(exchange.getRequestURI().getQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] answer = "{\"message\":\"Deleted.\"}".getBytes(StandardCharsets.UTF_8);
			// The length is given up front, so the response goes out with a Content-Length header.
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		// as on a device, Retrofit hands its callbacks to the main thread
		String vm = System.setProperty("java.vm.name", "Dalvik");
		try {
			TestApp app = (TestApp) RuntimeEnvironment.getApplication();
			AppCompatActivity settings = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
			// no bypass type: the request goes to the delete URL, not to the app
			PrivacyCenterConfig config = PrivacyCenterConfigHelper.Companion.buildConfig(settings, "");
			// The base URL with its trailing slash is handed in, and the request lands on
			// /account/delete under it. The map becomes the query string user_id=42.
			Intent intent = PrivacyCenterActivity.Companion.createIntent(config, new PrivacyResource[0], settings, true,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/", Collections.singletonMap("user_id", "42"));
			PrivacyCenterActivity activity = Robolectric.buildActivity(PrivacyCenterActivity.class, intent).setup().get();

			activity.findViewById(R.id.delete_layout).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling after the warning lets the password dialog appear before it is fetched.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) password.findViewById(R.id.a0)).setText("secret1");
			// The request runs asynchronously, so its result is awaited below rather than checked
			// right after the click.
			password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Polls up to 500 times 10 ms, about five seconds. Each round idles the main looper so
			// the callback posted there can run and record the event. If time runs out, the
			// assertions below fail.
			for (int i = 0; i < 500 && !app.events.contains("account_deletion_succeeded"); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}

			// Expected value: the MD5 of the password as 32 lower-case hex digits, zero-padded by
			// %032x.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("secret1".getBytes(StandardCharsets.UTF_8))));
			String[] request = received.get().split(" ", 2);
			assertEquals("user_id=42", request[0]);
			JsonObject body = JsonParser.parseString(request[1]).getAsJsonObject();
			assertEquals(md5, body.get("validation").getAsString());
			assertTrue(app.events.contains("delete_requested"));
			AlertDialog success = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// The success dialog shows the message field of the server's JSON answer.
			assertEquals("Deleted.", ((TextView) success.findViewById(R.id.C0)).getText().toString());
			// confirming it closes the center and tells the settings that the account is gone
			success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("privacyCenterResult", false));
		} finally {
			// setProperty returned the earlier JVM name; putting it back keeps later tests in this
			// JVM from seeing Dalvik.
			System.setProperty("java.vm.name", vm);
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}
}
