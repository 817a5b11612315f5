/*
 * Opens a pub_link action's URL inside the app. The action's "url" value has its placeholders
 * filled by the handler context and is sent as an ACTION_VIEW intent that only the app's own
 * package may handle. A missing URL, or no activity that can take it, only logs a warning.
 */
package com.nortafen.m2m.internal.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

/**
 * Opens the publisher's own link (the "url" field, placeholders filled in) inside the app.
 */
public class PublisherLinkActionHandler extends ActionHandler {
  private static String TAG = "inmarket." + PublisherLinkActionHandler.class.getSimpleName();

  public PublisherLinkActionHandler(JSONObject json) {
    super(json);
  }

  @Override
  protected void execute(ActionHandlerContext context) {
    String url = context.replacePlaceholders(json.optString("url"));
    // A missing "url" key gives an empty string from optString, so the action ends here with a
    // warning.
    if (url == null || url.length() == 0) {
      Log.warn(TAG, "pub_link without url");
      return;
    }
    Context androidContext = context.getContext();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Limiting the intent to the app's package means only this app's activities can handle the
    // URL; if none declares it, startActivity throws ActivityNotFoundException, which is caught
    // below.
    intent.setPackage(androidContext.getPackageName());
    // Android requires NEW_TASK when an activity is started from a context that is not an
    // Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      androidContext.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.warnWithThrowable(TAG, "No activity for " + url, e);
    }
  }
}
