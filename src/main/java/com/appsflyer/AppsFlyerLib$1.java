/*
 * Merges each incoming result map into the map from the constructor, then hands it as JSON under
 * "deeplinkAttribution", with the weakly held Context, to AppsFlyerLib.access$500 and passes it to
 * AppsFlyerLib.access$2200; on a failure message, only when AppsFlyerLib.ˏॱ is non-null, it
 * repeats the JSON step and calls its onAttributionFailure.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements s.c_2 {
    private AppsFlyerLib ˎ;
    private Map ˋ;
    private WeakReference ॱ;

    AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
        this.ˎ = lib;
        this.ˋ = map;
        this.ॱ = reference;
    }

    private void ˋ(Map<String, String> map) {
        // Once the Context has been collected, the JSON step is skipped.
        if (this.ॱ.get() != null) {
            String json = new JSONObject(map).toString();
            AppsFlyerLib.access$500((Context) this.ॱ.get(), "deeplinkAttribution", json);
        }
    }

    @Override
    public final void ˊ(Map<String, String> map) {
        for (String key : map.keySet()) {
            this.ˋ.put(key, map.get(key));
        }
        ˋ(this.ˋ);
        AppsFlyerLib.access$2200(this.ˋ);
    }

    @Override
    public final void ˎ(String message) {
        if (AppsFlyerLib.ˏॱ != null) {
            ˋ(this.ˋ);
            AppsFlyerLib.ˏॱ.onAttributionFailure(message);
        }
    }
}
