/*
 * Stores small values across runs in SharedPreferences, with one private file per category whose
 * name is the category with an m2m_ prefix, looked up on each call. Lists are kept as a JSON array
 * of strings under a single key, and reading one back gives strings whatever type was put in.
 */
package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Small values kept across runs, one SharedPreferences file per category.
 */
public class LocalData {
    private final Context context;

    public LocalData(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences prefs(String category) {
        // For example, category "ab_tests" maps to the file "m2m_ab_tests".
        return context.getSharedPreferences("m2m_" + category, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String category, String key, boolean defaultValue) {
        return prefs(category).getBoolean(key, defaultValue);
    }

    public void putBoolean(String category, String key, boolean value) {
        // apply writes to disk asynchronously, but a read made right after it already sees the new
        // value through the shared in-memory preferences.
        prefs(category).edit().putBoolean(key, value).apply();
    }

    public long getLong(String category, String key, long defaultValue) {
        return prefs(category).getLong(key, defaultValue);
    }

    public void putLong(String category, String key, long value) {
        prefs(category).edit().putLong(key, value).apply();
    }

    public String getString(String category, String key, String defaultValue) {
        return prefs(category).getString(key, defaultValue);
    }

    public void putString(String category, String key, String value) {
        prefs(category).edit().putString(key, value).apply();
    }

    /**
     * Returns the stored strings, or defaultValue when nothing (or nothing readable) is stored.
     */
    public <T> List<T> getList(String category, String key, List<T> defaultValue) {
        String stored = prefs(category).getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            JSONArray array = new JSONArray(stored);
            // A raw list lets the strings be returned as List<T>. The elements are Strings
            // whatever T is, so a caller expecting another type fails only when it uses an
            // element.
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            // Text that does not parse as a JSON array gives the default instead of an exception.
            return defaultValue;
        }
    }

    public void putList(String category, String key, List list) {
        JSONArray array = new JSONArray();
        for (Object o : list) {
            // String.valueOf turns a null element into the text "null", so it reads back as that
            // string, not as null.
            array.put(String.valueOf(o));
        }
        prefs(category).edit().putString(key, array.toString()).apply();
    }
}
