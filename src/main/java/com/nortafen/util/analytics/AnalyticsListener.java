/*
 * Callback contract for reporting named events with a Bundle of parameters and for the
 * account-deletion request steps.
 */
package com.nortafen.util.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public interface AnalyticsListener {

    void onEvent(String name, Bundle params);

    void onRequestDeleteAccount(Activity activity, ViewGroup deleteAccountLayout);

    void onRequestDeleteAccount();

    void onRequestDeleteAccountValidated(String eulaId);
}
