package com.nortafen.m2m.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells State which activity is on screen and whether the app is in the foreground. They are
 * registered when the SDK starts, often from a screen's onResume: that screen counts from its
 * resume (onActivityPostResumed, after the onResume that registered them).
 */
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        State.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        State.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        State.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        State.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
