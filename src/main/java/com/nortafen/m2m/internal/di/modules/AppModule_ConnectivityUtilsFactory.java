package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.util.ConnectivityUtils;

import kc.b_2;

import td.a_2;

public final class AppModule_ConnectivityUtilsFactory
    implements a_2 {

    private final AppModule module;

    public AppModule_ConnectivityUtilsFactory( AppModule module ) {
        this.module = module;
    }

    public static ConnectivityUtils provideConnectivityUtils( AppModule module ) {
        // Each call builds a new ConnectivityUtils from the module's Context. The result goes
        // through b_2.c before the cast.
        return (ConnectivityUtils) b_2.c( module.createConnectivityUtils() );
    }

    public static AppModule_ConnectivityUtilsFactory create( AppModule module ) {
        return new AppModule_ConnectivityUtilsFactory( module );
    }

    @Override public ConnectivityUtils get() {
        return provideConnectivityUtils( module );
    }
}
