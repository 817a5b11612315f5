package com.nortafen.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.nortafen.util.analytics.AnalyticsListener;

import java.util.ArrayList;
import java.util.List;

/** The host's part in the module's tests: an Application that is the AnalyticsListener and records what it receives. */
public class TestApp extends Application implements AnalyticsListener {
	public final List<String> events = new ArrayList<>();
	public String validatedDelete;

	@Override
	public void onEvent(String name, Bundle params) {
		events.add(name);
	}

	@Override
	public void onRequestDeleteAccount(Activity activity, ViewGroup deleteAccountLayout) {
		events.add("delete_requested");
	}

	@Override
	public void onRequestDeleteAccount() {
		events.add("delete_requested");
	}

	@Override
	public void onRequestDeleteAccountValidated(String eulaId) {
		validatedDelete = eulaId;
	}
}
