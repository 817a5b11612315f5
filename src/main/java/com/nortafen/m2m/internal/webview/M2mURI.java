package com.nortafen.m2m.internal.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.nortafen.m2m.internal.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A class for parsing m2m scheme URI's from a WebView.
 * <p>
 * A {@link Type} id should be the first segment (and only the first) of the path of the URI.
 */
public class M2mURI {
    private final String query;
    private final Type type;
    private final String fragment;
    private final List<String> pathSegments;
    private final Map<String, String> params;

    private M2mURI(Type type, List<String> pathSegments, String query, String fragment) {
        this.type = type;
        // Path segments are kept as they appear, without URL decoding.
        this.pathSegments = (pathSegments == null) ? Collections.<String>emptyList() : Collections.unmodifiableList(pathSegments);
        this.query = query;
        // A null or empty query gives an empty map, so hasParams is false and getQueryParam
        // returns null.
        this.params = TextUtils.isEmpty(query) ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(parseQuery(query));
        this.fragment = fragment;
    }

    /**
     * URLDecoder turns '+' into a space and rejects malformed percent escapes with
     * IllegalArgumentException. Through the constructor, that exception leaves parse as well.
     */
    protected static String decode(String encoded) {
        String rv;
        try {
            rv = URLDecoder.decode(encoded, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            //Should never happen.
            throw new IllegalArgumentException(ex);
        }
        return (rv);
    }

    public static M2mURI parse(String uriString) {
        Log.verbose("M2MURI", "parse m2m uri " + uriString);
        if (uriString == null || !uriString.startsWith("m2m://")) {
            throw new IllegalArgumentException();
        }

        //Strip the scheme
        String rest = uriString.substring("m2m://".length());

        // The fragment is cut before the query, so a '?' after '#' stays in the fragment.
        int fPos = rest.indexOf('#');
        String query = null, fragment = null;
        if ((fPos >= 0)) {
            fragment = rest.substring(fPos + 1);
            rest = rest.substring(0, fPos);
        }

        int qPos = rest.indexOf((int) '?');
        if ((qPos >= 0)) {
            query = rest.substring(qPos + 1);
            rest = rest.substring(0, qPos);
        }

        int startPos, endPos;
        LinkedList<String> pathList = null;

        pathList = new LinkedList<>();
        startPos = 0;
        endPos = rest.indexOf('/');
        String type_id;
        Type type;
        if (endPos == -1) {
            type_id = rest;
            type = Type.fromTypeId(type_id);
        } else {
            type_id = rest.substring(0, endPos);
            type = Type.fromTypeId(type_id);
            startPos = endPos + 1;
            endPos = rest.indexOf('/', startPos);
            // Empty pieces between slashes are kept: "interstitial/a//b" gives segments ["a", "",
            // "b"].
            while (endPos != -1) {
                pathList.add(rest.substring(startPos, endPos));
                startPos = endPos + 1;
                endPos = rest.indexOf('/', startPos);
            }
            pathList.add(rest.substring(startPos));
        }
        if (type == null) {
            throw new IllegalArgumentException("Unknown M2M URI type \"" + type_id + "\"");
        }

        //Ignore trailing empty segments.
        while (!pathList.isEmpty() && pathList.getLast().length() == 0) {
            pathList.removeLast();
        }

        M2mURI u = new M2mURI(type, pathList, query, fragment);
        return (u);
    }

    /**
     * A piece without '=' maps to itself: "debug" gives debug=debug. A later duplicate key
     * overwrites the earlier value.
     */
    private static void parseParam(String str, Map<String, String> params) {
        int pos = str.indexOf('=');
        String key, value;
        if (pos == -1) {
            key = value = decode(str);
        } else {
            key = decode(str.substring(0, pos));
            value = decode(str.substring(pos + 1));
        }
        params.put(key, value);
    }

    /**
     * Splits on '&'. For "a=1&&b=2", the empty middle piece adds an entry with an empty key and
     * value. A trailing '&' adds nothing, because the final piece is only parsed when text
     * remains.
     */
    private static Map<String, String> parseQuery(final String query) {
        Map<String, String> params = new HashMap<>();
        int oldPos = 0, pos = query.indexOf('&');

        while (pos != -1) {
            parseParam(query.substring(oldPos, pos), params);
            oldPos = pos + 1;
            pos = query.indexOf('&', oldPos);
        }

        if (oldPos < query.length()) {
            parseParam(query.substring(oldPos), params);
        }

        return (params);
    }

    /**
     * Uses queryIntentActivities with no flags, so the result is true when at least one activity
     * matches the Intent.
     */
    public static boolean isIntentHandled(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities != null && activities.size() > 0;
    }

    public List<String> getPathSegments() {
        return pathSegments;
    }

    public String getQueryParam(String key) {
        return params.get(key);
    }

    public Type getType() {
        return (type);
    }

    public boolean hasParams() {
        return (params.size() > 0);
    }

    /**
     * Rebuilds the URI from its parts with the query and fragment unchanged. Trailing empty
     * segments dropped by parse do not reappear.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("m2m://");
        sb.append(this.type.type_id);
        for (String component : this.pathSegments) {
            sb.append('/').append(component);
        }
        if (this.query != null) {
            sb.append('?').append(this.query);
        }
        if (this.fragment != null) {
            sb.append('#').append(this.fragment);
        }

        return (sb.toString());
    }

    public enum Type {
        OPEN_APP(""),
        INTERSTITIAL("interstitial"),
        BEACONS("beacons");

        public final String type_id;
        private static final Map<String, Type> typesById;

        Type(String type_id) {
            this.type_id = type_id;
        }

        /**
         * The id is lower-cased before lookup, so "Interstitial" and "INTERSTITIAL" both resolve.
         * Any unknown id returns null.
         */
        public static Type fromTypeId(String type_id) {
            return (typesById.get(type_id.toLowerCase()));
        }

        static {
            // Built after all constants exist, mapping each type_id to its constant, including ""
            // to OPEN_APP.
            Map<String, Type> ac = new HashMap<>();
            for (Type at : Type.values()) {
                ac.put(at.type_id, at);
            }
            typesById = Collections.unmodifiableMap(ac);
        }
    }
}
