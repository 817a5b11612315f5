/*
 * Exposes the Context stored in an AppModule as a javax.inject.Provider. Every get() returns the
 * same reference for a given module. A module constructed with a null Context makes each get()
 * throw from checkNotNullFromProvides.
 */
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_AppContextFactory
    implements Provider {

    private final AppModule module;

    public AppModule_AppContextFactory( AppModule module ) {
        this.module = module;
    }

    /**
     * Returns the module's stored Context after passing it through Preconditions.checkNotNullFromProvides. No new object is built.
     */
    public static Context provideAppContext( AppModule module ) {
        return (Context) Preconditions.checkNotNullFromProvides( module.getContext() );
    }

    public static AppModule_AppContextFactory create( AppModule module ) {
        return new AppModule_AppContextFactory( module );
    }

    @Override public Context get() {
        return provideAppContext( module );
    }
}
