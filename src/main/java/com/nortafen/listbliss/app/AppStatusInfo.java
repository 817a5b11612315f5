/*
 * Holds app status for the rest of the app: a version number derived from the installed package's
 * version name, the version code, the banner settings, and loaded and ready flags. The constructor
 * reads the package info from the application object; the getters and setters then share these
 * fields.
 */
package com.nortafen.listbliss.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nortafen.listbliss.adengine.BannerSettings;

public class AppStatusInfo {
	private BannerSettings bannerSettings;
	private String versionNumber;
	private boolean loaded;
	private boolean ready;
	private String versionCode;
	
	public AppStatusInfo(){
		final String packageName = ListBliss.getLBApplication().getPackageName(); 
		try{
			PackageInfo pi = ListBliss.getLBApplication().getPackageManager().getPackageInfo(packageName, 0);
			// The version name is parsed as a float, scaled by 100 and rounded, so "1.25" gives
			// 125 and then the string "125".
			versionNumber = new Integer(Math.round(Float.valueOf(pi.versionName) * 100)).toString();
			versionCode = Integer.toString(pi.versionCode);
			setBannerSettings(new BannerSettings());
			setLoaded(false);
			setReady(false);
		}catch(PackageManager.NameNotFoundException e){
			// When the package lookup fails, the setters above are skipped, so the fields keep
			// their defaults of null and false.
			e.printStackTrace();
		}
		
	}
	
	public BannerSettings getBannerSettings() {
		return bannerSettings;
	}
	public String getVersionNumber() {
		return versionNumber;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public boolean isReady() {
		return ready;
	}
	public void setBannerSettings(BannerSettings bannerSettings) {
		this.bannerSettings = bannerSettings;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
}
