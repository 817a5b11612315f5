/*
 * Opens an ad's "url" as an Android activity launch. execute does nothing for an empty url;
 * otherwise it hands a task to ExecutorUtil, and that task posts the actual launch to the main
 * looper. The launch parses the url as an intent URI, limits what that intent can target and
 * grant, and falls back to a plain VIEW intent if parsing fails. When no activity can handle the
 * intent it logs rather than throws. canRun keeps the handler from running while the M2M web view
 * is showing.
 */
package com.nortafen.m2m.internal.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class AdDeepLinkActionHandler extends ActionHandler {

  private static String TAG = "inmarket." + AdDeepLinkActionHandler.class.getCanonicalName();

  public AdDeepLinkActionHandler(JSONObject json) {
    super(json);
  }

  static String getTag() {
    return TAG;
  }

  @Override
  public boolean canRun(ActionHandlerContext context) {
    // Refuses only while the web view state is SHOWING; every other state, including UNDEFINED,
    // allows running.
    return M2MWebView.getState() != M2MWebView.State.SHOWING;
  }

  @Override
  protected void execute(final ActionHandlerContext actionContext) {
    final String url = getUrl();
    if (url.length() > 0) {
      ExecutorUtil.executeTask(
          new Runnable() {
            @Override
            public void run() {
                final Context context = actionContext.getContext();
                // Posting to the main looper keeps startActivity on the UI thread, whichever
                // thread ExecutorUtil ran the outer task on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent;
                                try {
                                    // Flags 0 lets both intent: scheme strings and ordinary URIs
                                    // parse; a malformed intent URI throws URISyntaxException.
                                    intent = Intent.parseUri(url, 0);
                                    // Requiring BROWSABLE and clearing the component and selector
                                    // leave the choice of target to the system among activities
                                    // that accept browsable links, instead of a class named inside
                                    // the URI.
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    // Strips URI permission grant flags an intent URI may carry,
                                    // so the launched activity gets no read, write, persistable or
                                    // prefix access to this app's content URIs.
                                    intent.setFlags(intent.getFlags()
                                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                                } catch (URISyntaxException e) {
                                    Log.warnWithThrowable(
                                            getTag(),
                                            "Unable to parse url " + url,
                                            e
                                    );
                                    intent = null;
                                }
                                if (intent == null) {
                                    // Fallback for urls that parseUri rejected: a plain
                                    // ACTION_VIEW on the parsed Uri.
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                }
                                if (M2mConstants.enableLogging) {
                                    // NEW_TASK is needed when the context is not an Activity.
                                    // CLEAR_TOP with SINGLE_TOP brings an already running target
                                    // forward instead of stacking a new copy.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                //START_INSTRUMENTATION
                                Logger.d(
                                        "SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V"
                                );
                                if (intent != null) {
                                    // Reports the click intent to the brand safety hook just
                                    // before launching.
                                    BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
                                    context.startActivity(intent);
                                }
                            } catch (ActivityNotFoundException e2) {
                                Log.warnWithThrowable(
                                        getTag(),
                                        "AdDeepLinkActionHandler::handle() - Unable to find activity for deeplink "
                                                + url,
                                        e2
                                );
                            }
                        }
                    });
            }
          }
      );
    }
  }

  /**
   * Empty string, not null, when the JSON has no url, which is what execute's length check relies
   * on.
   */
  public String getUrl() {
    return json.optString("url");
  }
}
