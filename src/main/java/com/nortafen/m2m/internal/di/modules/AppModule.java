/*
 * Holds the Context given at construction and builds helpers from it. ConnectivityUtils and
 * LocalData receive that Context, DebugUtils needs none, and getContext returns the stored
 * reference itself. Each create method returns a new instance.
 */
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;

public class AppModule {
    private Context context;

    public AppModule(Context context){
        this.context = context;
    }

    Context getContext(){
        return context;
    }

    ConnectivityUtils createConnectivityUtils(){
        return new ConnectivityUtils(context);
    }

    DebugUtils createDebugUtils(){
        return new DebugUtils();
    }

    LocalData createLocalData(){ return new LocalData(context); }

}
