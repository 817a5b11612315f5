/*
 * Holds the single AppComponent reached through the static instance field. It builds the component
 * on the first request that supplies a Context, wrapping that Context's application context in an
 * AppModule, and hands the same component back on every later call.
 */
package com.nortafen.m2m.internal.di;

import android.content.Context;

import com.nortafen.m2m.internal.di.components.AppComponent;
import com.nortafen.m2m.internal.di.components.DaggerAppComponent;
import com.nortafen.m2m.internal.di.modules.AppModule;

public class ComponentManager {

    public static ComponentManager instance = new ComponentManager();
    private AppComponent appComponent;

    /**
     * Returns null until getOrCreateAppComponent has built the component once.
     */
    public AppComponent getAppComponent() { return appComponent; }

    public AppComponent getOrCreateAppComponent(Context context) {
        if( appComponent != null) {
            return appComponent;
        }
        // With a null context and no component yet, nothing is built and null is returned; a later
        // call that passes a context can still build it.
        if (context != null) {
            appComponent = DaggerAppComponent.builder()
                    .setAppModule(new AppModule(context.getApplicationContext()))
                    .build();
        }
        return appComponent;
    }
}
