package com.nortafen.m2m.internal.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.di.ComponentManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page's m2m://interstitial/ commands do what the client says. */
@RunWith(RobolectricTestRunner.class)
public class M2MWebViewClientTest {

    @Test
    public void pageCommandsMoveTheStateAndReachTheListeners() {
        State.getInstance().setContext(RuntimeEnvironment.getApplication());
        ComponentManager.instance.getOrCreateAppComponent(RuntimeEnvironment.getApplication());
        M2MWebView view = M2MWebView.obtainInstance(RuntimeEnvironment.getApplication());
        M2MWebViewClient client = view.getWebViewClient();
        List<String> events = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        client.addListener(new GenericM2MWebViewClientListener() {
            @Override
            public void dismissSuccess(M2MWebView webView) {
                events.add("dismissSuccess");
            }

            @Override
            public void beginUnload(M2MWebView webView) {
                events.add("beginUnload");
            }

            @Override
            public void fireIntent(M2MWebView webView, Intent intent) {
                intents.add(intent);
            }
        });
        // The page finishes loading before any command is sent, as it would for a real
        // interstitial page.
        client.onPageFinished(view, "http://127.0.0.1/ad/interstitial");

        assertTrue(client.shouldOverrideUrlLoading(view, "m2m://interstitial/didFinishPreload"));
        assertEquals(M2MWebView.State.PRELOADCOMPLETE, M2MWebView.getState());
        client.shouldOverrideUrlLoading(view, "m2m://interstitial/didFinishShow");
        assertEquals(M2MWebView.State.SHOWING, M2MWebView.getState());
        // Reaching SHOWING also marks the shared State as ready for engagement.
        assertTrue(State.getInstance().isReadyForEngagement());

        client.shouldOverrideUrlLoading(view, "m2m://interstitial/click?target=deeplink&url=listapp%3A%2F%2Foffer%2F7");
        client.shouldOverrideUrlLoading(view, "m2m://interstitial/dismissSuccess");
        // Idling runs any callbacks the commands posted to the main looper before the two lists
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Dismissing yields beginUnload and then dismissSuccess. The click adds no event here; it
        // only fires an intent.
        assertEquals(List.of("beginUnload", "dismissSuccess"), events);
        assertEquals(1, intents.size());
        assertEquals("listapp://offer/7", intents.get(0).getDataString());
        assertTrue(intents.get(0).getBooleanExtra("dismiss_on_success", false));
    }

    @Test
    public void aRedirectedLoadKeepsItsStateAfterTheTimeout() {
        State.getInstance().setContext(RuntimeEnvironment.getApplication());
        ComponentManager.instance.getOrCreateAppComponent(RuntimeEnvironment.getApplication());
        M2MWebView view = M2MWebView.obtainInstance(RuntimeEnvironment.getApplication());
        M2MWebViewClient client = view.getWebViewClient();
        // Two starts, the second for the redirected url, and only the redirected url finishes.
        client.onPageStarted(view, "http://127.0.0.1/ad/interstitial", null);
        client.onPageStarted(view, "http://127.0.0.1/ad/interstitial?redirected=1", null);
        client.onPageFinished(view, "http://127.0.0.1/ad/interstitial?redirected=1");
        // Moving the clock 21 seconds lets any timeout scheduled by either start fire. The state
        // must still be SETUPCOMPLETE afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(M2MWebView.State.SETUPCOMPLETE, M2MWebView.getState());
    }
}
