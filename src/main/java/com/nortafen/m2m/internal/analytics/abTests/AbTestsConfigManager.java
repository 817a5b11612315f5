package com.nortafen.m2m.internal.analytics.abTests;

import com.nortafen.m2m.internal.data.M2MSvcConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the A/B test configs that publisher init stored ("abTests": [{"name", "ratio"}]).
 */
public class AbTestsConfigManager {
    private final AbTestsManager manager;

    public AbTestsConfigManager(AbTestsManager manager) {
        this.manager = manager;
    }

    /**
     * The server's config for the test of that name, or defaultConfig when there is none.
     */
    public AbTestConfig getConfig(String name, AbTestConfig defaultConfig) {
        try {
            String stored = M2MSvcConfig.loadInstance(manager.getData().getContext()).getAbTestsConfigJsonString();
            if (stored != null) {
                JSONArray tests = new JSONArray(stored);
                for (int i = 0; i < tests.length(); i++) {
                    JSONObject test = tests.optJSONObject(i);
                    if (test != null && name.equals(test.optString("name"))) {
                        return new AbTestConfig(name, (float) test.optDouble("ratio", defaultConfig.ratio));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return defaultConfig;
    }
}
