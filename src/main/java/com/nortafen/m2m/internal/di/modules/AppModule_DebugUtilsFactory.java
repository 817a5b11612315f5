package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.util.DebugUtils;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_DebugUtilsFactory
    implements Provider {

    private final AppModule module;

    public AppModule_DebugUtilsFactory( AppModule module ) {
        this.module = module;
    }

    public static AppModule_DebugUtilsFactory create( AppModule module ) {
        return new AppModule_DebugUtilsFactory( module );
    }

    public static DebugUtils provideDebugUtils( AppModule module ) {
        // Each call builds a new DebugUtils, which needs no Context. The result goes through Preconditions.checkNotNullFromProvides
        // before the cast.
        return (DebugUtils) Preconditions.checkNotNullFromProvides( module.createDebugUtils() );
    }

    @Override public DebugUtils get() {
        return provideDebugUtils( module );
    }
}
