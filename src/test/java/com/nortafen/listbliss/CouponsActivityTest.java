/*
 * Robolectric tests of the coupons screen against a TestBackend that runs once for the whole
 * class. They check that the coupons fetched at application init are listed and their images
 * loaded, and that a category jump returns a position. They also cover selected coupons being sent
 * as an ACTION_SEND inside a chooser, the back key asking whether to mail a selection, and a fetch
 * whose connection drops ending the loading message. Each test waits on the application's data
 * manager before it builds CouponsActivity, because the fetch finishes on its own schedule and not
 * on the main looper.
 */
package com.nortafen.listbliss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.coupons.CouponsListAdapter;
import com.nortafen.listbliss.coupons.EmailCouponsPrompt;
import com.nortafen.listbliss.coupons.JumpToCouponCategory;
import com.nortafen.listbliss.network.CouponsRequest;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import shopping.list.grocery.recipes.coupons.R;

/** Coupons from the backend, a jump to a category, two selected and e-mailed. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both ends: the stand-in's HttpsServer takes no handshake from Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CouponsActivityTest {
	/**
	 * One backend serves every test in the class; it is stopped after the last one.
	 */
	@BeforeClass
	public static void startBackend() {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	/** The coupons screen once the application's init has fetched the coupons. */
	private static CouponsActivity openCoupons() throws InterruptedException {
		// The activity reads coupons once, when it is built, so it must not be built before the
		// init's fetch has stored them; await keeps polling until the data manager reports them
		// loaded.
		TestBackend.await(() -> ListBliss.getLBApplication().getDataManager().couponsLoaded());
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
		// Runs the work the activity posted to the main looper during setup, so the adapter is
		// filled before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return coupons;
	}

	@Test
	public void couponsLoadJumpToACategoryAndTwoSelectedAreEmailedWithTheirLinks() throws Exception {
		CouponsActivity coupons = openCoupons();
		ListView list = coupons.findViewById(R.id.CouponsList);
		// The backend answers with three coupons, one row each.
		assertEquals(3, list.getAdapter().getCount());
		// the coupon's image, loaded from the URL the backend gives (its placeholder is a green disc)
		ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.CouponImage);
		// Image loading finishes off the main looper, so this polls until the row shows a bitmap
		// whose pixel at (32, 32) matches the downloaded image's colour rather than the
		// placeholder's.
		TestBackend.await(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(32, 32) == 0xFF2E7D32);

		coupons.findViewById(R.id.CategoriesButton).performClick();
		// The categories button starts JumpToCouponCategory for a result; the test builds that
		// screen from the same intent, so it receives the extras the coupons screen sent.
		Intent jump = shadowOf(coupons).getNextStartedActivityForResult().intent;
		JumpToCouponCategory categories = Robolectric.buildActivity(JumpToCouponCategory.class, jump).setup().get();
		ListView categoryList = categories.findViewById(R.id.popupList);
		View household = categoryList.getAdapter().getView(1, null, categoryList);
		// Tapping the category row at index 1 answers RESULT_OK with a "position" extra of 2, so
		// the extra does not simply echo the row index that was tapped.
		categoryList.performItemClick(household, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
		assertEquals(2, shadowOf(categories).getResultIntent().getIntExtra("position", -1));

		// getView builds a fresh row on every call, so the selection made by these clicks is kept
		// in the adapter and not in the row views.
		list.getAdapter().getView(0, null, list).performClick();
		list.getAdapter().getView(2, null, list).performClick();
		coupons.findViewById(R.id.SendTheseFooterButton).performClick();
		// The send button starts a chooser, and the chooser carries the actual ACTION_SEND intent
		// in EXTRA_INTENT.
		Intent chooser = shadowOf(coupons).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail body is a Spanned; asking for spans from 0 up to Integer.MAX_VALUE collects
		// every URLSpan in it, whatever the text's length.
		URLSpan[] links = ((Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).getSpans(0, Integer.MAX_VALUE, URLSpan.class);
		List<String> urls = new ArrayList<>();
		for (URLSpan link : links) {
			urls.add(link.getURL());
		}
		// Coupon links point at the backend's redirect path on localhost, followed by the coupon's
		// id.
		String redirect = "http://localhost:" + TestBackend.port() + "/coupon/redirect/";
		// one link per coupon (their providers differ), then the support page
		assertEquals(3, urls.size());
		// urls.toString() is the failure message, so a failing run shows the links that were
		// actually found.
		assertTrue(urls.toString(), urls.contains(redirect + "1001") && urls.contains(redirect + "2001"));
		// Sending the mail also finishes the coupons screen.
		assertTrue(coupons.isFinishing());
	}

	@Test
	public void backWithCouponsSelectedAsksToMailThemAndNoClosesWithoutMail() throws Exception {
		CouponsActivity coupons = openCoupons();
		ListView list = coupons.findViewById(R.id.CouponsList);
		list.getAdapter().getView(1, null, list).performClick();

		// With a coupon selected, the back key is consumed (onKeyUp returns true) and starts
		// EmailCouponsPrompt for a result instead of closing the screen.
		assertTrue(coupons.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		Intent ask = shadowOf(coupons).getNextStartedActivityForResult().intent;
		EmailCouponsPrompt prompt = Robolectric.buildActivity(EmailCouponsPrompt.class, ask).setup().get();
		// Answers No on the prompt directly, without a view.
		prompt.onNoClicked(null);
		// Robolectric does not route results between activities, so the prompt's code and data are
		// delivered to the coupons screen by hand.
		shadowOf(coupons).receiveResult(ask, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
		// Answering No drops the whole selection and closes the screen.
		assertEquals(0, ((CouponsListAdapter) list.getAdapter()).getSelectedCoupons().size());
		assertTrue(coupons.isFinishing());
		// the prompt was the only screen started: no mail
		assertEquals(ask, shadowOf(coupons).getNextStartedActivity());
		assertNull(shadowOf(coupons).getNextStartedActivity());
	}

	@Test
	public void aFetchThatGetsNoResponseEndsTheClippingMessage() throws Exception {
		// the init's fetch has cached the coupons: without them the screen has only its message to show
		TestBackend.await(() -> ListBliss.getLBApplication().getDataManager().couponsLoaded() && !CouponsRequest.isRunning());
		// Without the cached file, the screen has no coupons to list.
		new File(ListBliss.getLBApplication().getCacheDir(), "Coupons.json").delete();
		String apiHost = System.getProperty("listbliss.api.host");
		// Port 0 lets the system pick a free port; the backlog of 1 and the loopback address keep
		// the socket to this one local connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept gives up after 10 s, so a fetch that never connects fails the test instead of
			// hanging it.
			server.setSoTimeout(10000);
			// Points the API host at this socket for the coming fetch; the finally block restores
			// the old value for the other tests.
			System.setProperty("listbliss.api.host", "127.0.0.1:" + server.getLocalPort());
			ListBliss.getLBApplication().getNetworkManager().fetchCoupons();
			// accept returns once the fetch has connected; the test never writes a reply, so the
			// fetch stays pending while the screen opens.
			Socket connection = server.accept();
			CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			TextView message = coupons.findViewById(R.id.CouponItem).findViewById(R.id.CouponsTopText);
			// While the fetch is pending, the coupons row shows this loading text.
			assertEquals("Clipping fresh coupons...", message.getText().toString());
			// the connection drops with no answer, and a retry is refused
			connection.close();
			// With the server socket closed, the retry's connection is refused, which ends the
			// fetch without coupons.
			server.close();
			TestBackend.await(() -> "No coupons currently available".equals(message.getText().toString()));
		} finally {
			// Restores the API host even when an assertion above has failed.
			System.setProperty("listbliss.api.host", apiHost);
		}
	}
}
