/*
 * Runs one delayed timer per banner kind, regular and product, and when a timer fires it
 * broadcasts an EVENT_SHOWBANNER intent locally, with the kind in the "result" extra. Scheduling a
 * kind cancels its pending timer and clears its ready flag; the timer task sets the flag again
 * when it fires, on the Timer's own background thread rather than the main thread. The delay
 * shrinks with the days since install, and shouldShowBanner decides whether to show banners at all
 * from purchase status and a page-count threshold.
 */
package com.nortafen.listbliss.adengine;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.util.LBUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Manages the timers for Regular and Product banners.
 */
public class AdBannerManager {

	/**
	 * Set to false when a timer is scheduled and back to true by the timer task when it fires.
	 */
	public static boolean regularBannerReady = true;
	public static boolean bigBannerReady = true;
	public static Timer regularBannerTimer = null;
	public static Timer bigBannerTimer = null;

	/**
	 * start the regular banner timer
	 */
	public static void scheduleRegularBanner() {
		// Cancelling first leaves at most one pending regular-banner timer, so rescheduling
		// restarts the countdown.
		if (regularBannerTimer != null) {
			regularBannerTimer.cancel();
		}
		regularBannerReady = false;
		regularBannerTimer = new Timer();
		long delay = computeBannerDelay();
		LBUtil.logMessage(Log.INFO, "current Regular Banner Delay " + delay);
		regularBannerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				regularBannerReady = true;
				Intent showBanner = new Intent("EVENT_SHOWBANNER");
				showBanner.putExtra("result", "REGULAR_BANNER");
				LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(showBanner);
			}
		}, delay);
	}

	/**
	 * start the big banner timer
	 */
	public static void scheduleBigBanner() {
		if (bigBannerTimer != null) {
			bigBannerTimer.cancel();
		}
		bigBannerReady = false;
		bigBannerTimer = new Timer();
		long delay = computeBannerDelay();
		LBUtil.logMessage(Log.INFO, "current Big Banner Delay " + delay);
		bigBannerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				bigBannerReady = true;
				Intent showBanner = new Intent("EVENT_SHOWBANNER");
				showBanner.putExtra("result", "PRODUCT_BANNER");
				LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(showBanner);
			}
		}, delay);
	}

	/**
	 * compute current banner delay in milliseconds based upon settings and number of days since install
	 */
	private static long computeBannerDelay() {
		// Days since install are fractional. The base delay in seconds drops by decayPerDay for
		// each day, is floored at minDelay, and is then turned into milliseconds. With the
		// defaults (300, 5, 120), after 10 days 300 - 50 = 250 gives 250000 ms; after 40 days 300
		// - 200 = 100 is below 120, so the result is 120000 ms.
		Date firstDate = ListBliss.getLBApplication().getInstallDate();
		Date secondDate = new Date();
		long diff = secondDate.getTime() - firstDate.getTime();
		float days = diff / (1000f * 60 * 60 * 24);

		BannerSettings bannerSettings = ListBliss.getLBApplication().getAppStatusInfo().getBannerSettings();

		float curBaseDelay = bannerSettings.getBaseDelay();
		curBaseDelay = curBaseDelay - (days * bannerSettings.getDecayPerDay());
		long minDelay = bannerSettings.getMinDelay();
		long delay;
		delay = (curBaseDelay > bannerSettings.getMinDelay() ? (long) curBaseDelay : minDelay) * 1000;
		return delay;
	}

	/**
	 * determines if the banner should be shown
	 *
	 * @return true if they should be shown
	 */
	public static Boolean shouldShowBanner() {
		// Returns false for ad-free or banner-free users. Otherwise banners show only when the
		// stored page index, taken as 0 when unset, is strictly above initCountThreshold, so with
		// the default of 10 a page index of 11 is the first to show.
		boolean shouldShow = false;
		ListBliss application = ListBliss.getLBApplication();
		if( application.getDataManager().isAdFree() || application.getDataManager().isBannerFree()) {
			return false;
		}
		BannerSettings bannerSettings = ListBliss.getLBApplication().getAppStatusInfo().getBannerSettings();
		Settings settings = ListBliss.getLBApplication().getDataManager().getSettings();
		int pageIndex = 0;
		if (settings.getPageIndex() != null) {
			pageIndex = settings.getPageIndex();
		}
		LBUtil.logMessage(Log.DEBUG, "current init count " + pageIndex);
		shouldShow = pageIndex > bannerSettings.getInitCountThreshold();

		return shouldShow;
	}

}
