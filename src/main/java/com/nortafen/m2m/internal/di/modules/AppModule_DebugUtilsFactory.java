package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.util.DebugUtils;

import kc.b_2;

import td.a_2;

public final class AppModule_DebugUtilsFactory
    implements a_2 {

    private final AppModule module;

    public AppModule_DebugUtilsFactory( AppModule module ) {
        this.module = module;
    }

    public static AppModule_DebugUtilsFactory create( AppModule module ) {
        return new AppModule_DebugUtilsFactory( module );
    }

    public static DebugUtils provideDebugUtils( AppModule module ) {
        // Each call builds a new DebugUtils, which needs no Context. The result goes through b_2.c
        // before the cast.
        return (DebugUtils) b_2.c( module.createDebugUtils() );
    }

    @Override public DebugUtils get() {
        return provideDebugUtils( module );
    }
}
