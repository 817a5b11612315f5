package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.data.LocalData;

import kc.b_2;

import td.a_2;

public final class AppModule_LocalDataFactory
    implements a_2 {

    private final AppModule module;

    public AppModule_LocalDataFactory( AppModule module ) {
        this.module = module;
    }

    public static AppModule_LocalDataFactory create( AppModule module ) {
        return new AppModule_LocalDataFactory( module );
    }

    public static LocalData provideLocalData( AppModule module ) {
        // Each call builds a new LocalData from the module's Context. The result goes through
        // b_2.c before the cast.
        return (LocalData) b_2.c( module.createLocalData() );
    }

    @Override public LocalData get() {
        return provideLocalData( module );
    }
}
