/*
 * Exposes AppModule.createConnectivityUtils as a javax.inject.Provider. Since the module uses new
 * each time, repeated get() calls return distinct ConnectivityUtils objects that all share the
 * module's Context.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.util.ConnectivityUtils;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ConnectivityUtilsFactory
    implements Provider {

    private final AppModule module;

    public AppModule_ConnectivityUtilsFactory( AppModule module ) {
        this.module = module;
    }

    public static ConnectivityUtils provideConnectivityUtils( AppModule module ) {
        // Each call builds a new ConnectivityUtils from the module's Context. The result goes
        // through Preconditions.checkNotNullFromProvides before the cast.
        return (ConnectivityUtils) Preconditions.checkNotNullFromProvides( module.createConnectivityUtils() );
    }

    /**
     * Equivalent to the constructor; a null module fails only when get() calls into it.
     */
    public static AppModule_ConnectivityUtilsFactory create( AppModule module ) {
        return new AppModule_ConnectivityUtilsFactory( module );
    }

    @Override public ConnectivityUtils get() {
        return provideConnectivityUtils( module );
    }
}
