/*
 * Starts BackendServer on a free port and points the app's API host property at it. It then runs
 * its own @Test through JUnitCore so that the Robolectric runner boots the app. The test follows
 * the package's launch intent to the first activity and builds the activity that one starts next.
 * It renders the settled decor view to a PNG and writes a text tree of its views. main prints the
 * failures, stops the server and exits with 0 or 1 from the JUnit result.
 */
package com.nortafen.listbliss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;

/**
 * The start command: runs the backend stand-in, boots the app from its manifest under Robolectric,
 * runs the launcher on to the home screen and writes target/home.png and target/home-views.txt.
 *   mvn -B -o -q test-compile exec:java -Dexec.mainClass=com.nortafen.listbliss.LaunchApp -Dexec.classpathScope=test
 * (the name does not end in Test, so the test suite leaves it out)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LaunchApp {
	public static void main(String[] args) {
		// These properties are set before JUnitCore starts the Robolectric runner, so they are in
		// place when the sandbox is set up.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// The app's HTTPS connections are checked against the PKCS12 store under stubs/backend.
		System.setProperty("javax.net.ssl.trustStore", "stubs/backend/localhost.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "backend");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// Port 0 lets the server pick a free port, which is read back for the host property.
		BackendServer backend = BackendServer.start(0);
		System.setProperty("listbliss.api.host", "localhost:" + backend.getPort());
		// Running the class through JUnit instead of calling run() directly gives the test
		// Robolectric's sandbox and this class's graphics and Conscrypt modes.
		Result result = JUnitCore.runClasses(LaunchApp.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		// The server is stopped whether or not the test passed, because runClasses reports
		// failures instead of throwing them.
		backend.stop();
		System.out.println("LaunchApp: " + (result.wasSuccessful() ? "OK, target/home.png and target/home-views.txt" : "FAILED"));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Robolectric decodes no audio: it is told the moo sound's length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// The first activity comes from the manifest's launch intent rather than from a named
		// class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// The splash's startActivity is only recorded by its shadow, not carried out, so the next
		// activity is built by hand from that intent, keeping its extras.
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> homeClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(homeClass, next).setup().get();
		// Idling runs the UI work the home screen posted, so the drawing shows its settled state.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View root = home.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; native graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File("target", "home-views.txt"))) {
			// The first line is the launcher's class name, an arrow, then the home screen's class
			// name.
			out.println(launcher.getName() + " -> " + homeClass.getName());
			dump(root, "", out);
		}
	}

	/**
	 * Writes one line per view, depth first, each child indented two spaces more than its parent:
	 * the simple class name, " #" and the id's entry name unless the id is NO_ID or negative, the
	 * quoted text for a TextView, and " (hidden)" unless it is VISIBLE. For example, a visible
	 * TextView with id title showing Pantry prints TextView #title "Pantry".
	 */
	static void dump(View v, String indent, PrintWriter out) {
		String id = v.getId() == View.NO_ID || v.getId() < 0 ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		out.println(indent + v.getClass().getSimpleName() + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
