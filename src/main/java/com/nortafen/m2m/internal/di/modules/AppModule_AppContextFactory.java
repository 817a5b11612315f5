package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import kc.b_2;

import td.a_2;

public final class AppModule_AppContextFactory
    implements a_2 {

    private final AppModule module;

    public AppModule_AppContextFactory( AppModule module ) {
        this.module = module;
    }

    /**
     * Returns the module's stored Context after passing it through b_2.c. No new object is built.
     */
    public static Context provideAppContext( AppModule module ) {
        return (Context) b_2.c( module.getContext() );
    }

    public static AppModule_AppContextFactory create( AppModule module ) {
        return new AppModule_AppContextFactory( module );
    }

    @Override public Context get() {
        return provideAppContext( module );
    }
}
