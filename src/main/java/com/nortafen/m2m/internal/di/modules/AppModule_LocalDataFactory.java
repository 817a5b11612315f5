package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.data.LocalData;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_LocalDataFactory
    implements Provider {

    private final AppModule module;

    public AppModule_LocalDataFactory( AppModule module ) {
        this.module = module;
    }

    public static AppModule_LocalDataFactory create( AppModule module ) {
        return new AppModule_LocalDataFactory( module );
    }

    public static LocalData provideLocalData( AppModule module ) {
        // Each call builds a new LocalData from the module's Context. The result goes through
        // Preconditions.checkNotNullFromProvides before the cast.
        return (LocalData) Preconditions.checkNotNullFromProvides( module.createLocalData() );
    }

    @Override public LocalData get() {
        return provideLocalData( module );
    }
}
