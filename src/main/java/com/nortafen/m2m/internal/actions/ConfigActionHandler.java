/*
 * Applies a server config action to the persisted service config: the server time offset, the
 * debug-log switch and the interstitial ad URL. execute stores the Android context in context2 and
 * updates M2MSvcConfig. Only when the normalized ad URL differs from the saved one does it post
 * reloadWebView to the main thread. reloadWebView reads context2, so it depends on execute having
 * run first. An empty interstitial_url instead records an on_wrong_config analytics event.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.PackageUtil;
import com.nortafen.m2m.internal.webview.GenericM2MWebViewClientListener;
import com.nortafen.m2m.internal.webview.M2MWebView;

import org.json.JSONObject;

public class ConfigActionHandler extends ActionHandler {

    private static String TAG = "inmarket." + ConfigActionHandler.class.getSimpleName();
    Analytics analytics;
    private M2MWebView webView = null;
    /**
     * Context captured by execute and read later by reloadWebView on the main thread.
     */
    private Context context2 = null;

    public ConfigActionHandler(JSONObject json) {
        super(json);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * A showing web view keeps its state; any other state is reset to UNDEFINED. Nothing is
     * reloaded when the device has no WebView package or obtaining the instance throws. The
     * listener removes itself on the first load result, so it fires once: success resets and
     * preloads, failure logs the error publicly and resets without preloading.
     */
    private void reloadWebView() {
        if (M2MWebView.getState() != M2MWebView.State.SHOWING) {
            M2MWebView.setState(M2MWebView.State.UNDEFINED);
        }
        final M2MWebView webView;
        try {
            if (!PackageUtil.hasWebView(context2)) {
                return;
            }
            webView = M2MWebView.obtainInstance(context2);
        } catch (Exception e) {
            return;
        }

        webView.prepare2(new GenericM2MWebViewClientListener() {
            @Override
            public void loadFinished(M2MWebView m2MWebView) {
                Log.verbose(ConfigActionHandler.getTag(), "handle() - client.loadFinished() - so reseting if needed, and then preloading");
                if (m2MWebView.getWebViewClient() != null) {
                    m2MWebView.getWebViewClient().removeListener(this);
                    m2MWebView.resetIfNeeded2(null);
                    m2MWebView.preload2();
                }
            }

            @Override
            public void onError(M2MError error, M2MWebView originalWebView) {
                Log.publicLog.error("inmarket.M2M", "Error:" + error.toJson().toString());
                if (originalWebView.getWebViewClient() != null) {
                    originalWebView.getWebViewClient().removeListener(this);
                    originalWebView.resetIfNeeded2(null);
                }
            }
        });
    }

    @Override
    protected void execute(ActionHandlerContext context) {
        context2 = context.getContext();
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context2);

        boolean configChanged = false;
        // Written unconditionally, so a missing server_offset resets the offset to 0.
        int serverOffset = json.optInt("server_offset", 0);
        config.setServerTimeOffset(serverOffset);

        // -1 marks an absent key, so only an explicit value changes the setting; any positive
        // number enables debug logging, and 0 or a negative number disables it.
        int debugLog = json.optInt("debug_log", -1);
        if (debugLog != -1) {
            config.setEnableDebugLog(debugLog > 0);
        }
        String url = json.optString("interstitial_url", "");
        if(TextUtils.isEmpty(url)) {
            // Analytics is injected only on this path, and only when a context exists to build the
            // component from.
            if(context2 != null) {
                ComponentManager.instance.getOrCreateAppComponent(context2).injectConfigActionHandler(this);
                analytics.track("on_wrong_config");
            }
        } else {
            // Adds the platform query parameters with the right separator: "ads/x" becomes
            // "ads/x?os_type=android&relsno=415", while "ads/x?a=1" gets
            // "&os_type=android&relsno=415" appended.
            String newUrl = url.contains("?") ? new StringBuilder(url).append("&os_type=android&relsno=415").toString() : new StringBuilder(url).append("?os_type=android&relsno=415").toString();
            // The comparison ignores case, so a URL differing only in letter case counts as
            // unchanged and triggers no reload.
            if (!newUrl.equalsIgnoreCase(config.getAdUrl())) {
                configChanged = true;
                Log.debug(TAG, "engagement :  " + newUrl + " != ad url " + config.getAdUrl());
                config.setAdUrl(newUrl);
            } else {
                Log.debug(TAG, "engagement :  " + newUrl + " = ad url " + config.getAdUrl());
            }

            config.save(context2);

            if (configChanged) {
                // Posted after save so the web view is reloaded on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> reloadWebView());
            }
        }
    }
}
