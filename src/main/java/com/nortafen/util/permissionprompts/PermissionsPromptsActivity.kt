/*
 * Runs the permission onboarding screen. On first creation only, it counts a session, sends a
 * shown event to the application's analytics listener and adds the progress fragment. On every
 * creation it reads the config from the launching intent and colours the window from it.
 * Permission results are passed on to that fragment by its tag, and showWebView swaps the
 * container to a web page. The companion copies five remote config values into StorageHelper.
 */
package com.nortafen.util.permissionprompts

import android.app.Application
import android.os.Bundle
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.nortafen.util.R
import com.nortafen.util.UtilBaseActivity
import com.nortafen.util.analytics.AnalyticsListener
import com.nortafen.util.databinding.ActivityPermissionsPromptsBinding
import com.nortafen.util.tools.StorageHelper
import com.nortafen.util.webview.WebViewFragment

class PermissionsPromptsActivity : UtilBaseActivity() {

	lateinit var binding: ActivityPermissionsPromptsBinding

	/**
	 * Set only from the intent extra "permissionsPromptsConfig". If the extra is absent it stays
	 * uninitialised, and the first read in onCreate throws.
	 */
	lateinit var permissionsPromptsConfig: PermissionsPromptsConfig

	/**
	 * This is the Application itself, cast in onCreate. The app class must implement
	 * AnalyticsListener or the cast throws ClassCastException.
	 */
	lateinit var analyticsListener: AnalyticsListener

	/**
	 * onRequestPermissionsResult finds the fragment by this tag, so the two strings must stay
	 * identical.
	 */
	private fun showProgressFragment() {
		supportFragmentManager.beginTransaction().replace(R.id.fragment_container,
			PermissionsPromptsProgressFragment.create(permissionsPromptsConfig),
			"permissionsPromptsProgress")
			.commit()
	}

	/**
	 * Replaces whatever is in the container and does not add to the back stack.
	 */
	fun showWebView(url: String) {
		supportFragmentManager.beginTransaction()
			.replace(R.id.fragment_container, WebViewFragment.create(url), "WEB_VIEW")
			.commit()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// These steps run only when savedInstanceState is null. A rotation or restore therefore
		// does not count another session, send another event or add a second progress fragment
		// (see the guard further down), because the fragment manager restores the existing one.
		if (savedInstanceState == null) StorageHelper.incrementSessions(application)
		analyticsListener = application as AnalyticsListener
		if (savedInstanceState == null) analyticsListener.onEvent("permisson_screen_shown", Bundle())

		intent?.getParcelableExtra<PermissionsPromptsConfig>("permissionsPromptsConfig")?.let {
			permissionsPromptsConfig = it
		}

		// The theme is set before inflating, so the bound views are created with it.
		setTheme(R.style.PermissionsPromptsTheme)
		binding = ActivityPermissionsPromptsBinding.inflate(layoutInflater)
		setContentView(binding.root)

		// The same configured background colour fills both the window and the status bar.
		window.decorView.setBackgroundColor(permissionsPromptsConfig.overrideColorConfig.backgroundColor)
		window.statusBarColor = permissionsPromptsConfig.overrideColorConfig.backgroundColor

		if (savedInstanceState == null) showProgressFragment()
	}

	/**
	 * Each result goes to the progress fragment found by tag, with the request code and arrays
	 * unchanged.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		(supportFragmentManager.findFragmentByTag("permissionsPromptsProgress")
				as PermissionsPromptsProgressFragment)
			.onPermissionResult(requestCode, permissions, grantResults)
	}


	companion object {
		/**
		 * Expects an already fetched remote config. Missing keys come back as 0 or false from
		 * getLong and getBoolean.
		 */
		fun applyRemoteConfig(application: Application, firebaseRemoteConfig: FirebaseRemoteConfig) {
			StorageHelper.setSkipDays(application,
				firebaseRemoteConfig.getLong("permission_onboarding_skip_days"))
			StorageHelper.setSkipSessions(application,
				firebaseRemoteConfig.getLong("permission_onboarding_skip_sessions"))
			StorageHelper.setRateusIntervalBetweenShow(application,
				firebaseRemoteConfig.getLong("rateus_interval_between_show"))
			StorageHelper.setRateusTotalShows(application,
				firebaseRemoteConfig.getLong("rateus_total_shows"))
			StorageHelper.setRateusEnabled(application,
				firebaseRemoteConfig.getBoolean("rateus_enabled"))
		}
	}
}
