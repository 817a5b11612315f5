/*
 * Holds the banner timing values used by AdBannerManager; baseDelay, minDelay and decayPerDay are
 * in seconds, since the delay computation multiplies by 1000.
 */
package com.nortafen.listbliss.adengine;

public class BannerSettings {
	private int baseDelay;
	private int minDelay;
	private int decayPerDay;
	private int initCountThreshold;

	/**
	 * Defaults: a 300 s base, a 120 s floor, 5 s less for each day since install, and banners only
	 * after page index 10.
	 */
	public BannerSettings() {
		this.setBaseDelay(300);
		this.setMinDelay(2 * 60);
		this.setDecayPerDay(5);
		this.setInitCountThreshold(10);
	}

	public int getBaseDelay() {
		return baseDelay;
	}

	public int getInitCountThreshold() {
		return initCountThreshold;
	}

	public int getMinDelay() {
		return minDelay;
	}

	public int getDecayPerDay() {
		return decayPerDay;
	}

	public void setBaseDelay(int baseDelay) {
		this.baseDelay = baseDelay;
	}

	public void setInitCountThreshold(int initCountThreshold) {
		this.initCountThreshold = initCountThreshold;
	}

	public void setMinDelay(int minDelay) {
		this.minDelay = minDelay;
	}

	public void setDecayPerDay(int decayPerDay) {
		this.decayPerDay = decayPerDay;
	}

}
