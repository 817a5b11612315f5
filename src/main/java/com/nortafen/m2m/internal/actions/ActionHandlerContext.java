/*
 * Carries the Android Context and the local store's settings JSONObject, obtained at construction,
 * that handlers use while executing. It also expands {key} placeholders in text from those
 * settings.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;

import java.util.Iterator;

import org.json.JSONObject;

public class ActionHandlerContext {
    private static String logTag = "inmarket." + ActionHandlerContext.class.getSimpleName();
    private Context context;
    private JSONObject settings;

    public ActionHandlerContext() {
        settings = State.getInstance().getLocalStore().getSettings();
    }

    public Context getContext() {
        return context;
    }

    public ActionHandlerContext withContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Replaces each {key} with its settings value, then {publisher_user_id} with the stored
     * publisher user id. Example: settings {"city":"Paris"} turn "Hi {city}" into "Hi Paris". A
     * null src is returned unchanged, and null settings skip even the publisher id step. A value
     * that is not a String fails the cast, is logged, and leaves that placeholder in place.
     */
    public String replacePlaceholders(String src) {
        if (src == null || settings == null) {
            return src;
        }

        // Locks the shared settings object so its keys aren't iterated while other code holding
        // the same lock changes it.
        synchronized (settings) {
            Iterator<String> iter = settings.keys();
            while (iter.hasNext()) {
                try {
                    String key = iter.next();
                    Object value = settings.get(key);
                    if (value != null) {
                        src = src.replace("{" + key + "}", (String) value);
                    }
                } catch (Exception e) {
                    Log.warnWithThrowable(logTag, "Exception", e);
                }
            }
        }
        // Uses the context field, which stays null when the no-argument constructor was used and
        // withContext was never called.
        String publisherUserId = M2MSvcConfig.loadInstance(context).getPublisherUserId();
        if (publisherUserId != null) {
            src = src.replace("{publisher_user_id}", publisherUserId);
        }
        return src;
    }

    public ActionHandlerContext(Context context) {
        this.context = context;
        settings = State.getInstance().getLocalStore().getSettings();
    }

}
