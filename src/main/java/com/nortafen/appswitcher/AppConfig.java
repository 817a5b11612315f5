/*
 * Holds one app switcher entry: a name fixed at construction, plus a display name, description,
 * icon URL, internal and external URLs, package name, and installed and current-app flags set
 * afterwards. The activity fills instances from parsed JSON or built-in defaults, the grid adapter
 * draws them, and the click listener reads them to decide what to launch.
 */
package com.nortafen.appswitcher;

public class AppConfig {
	private String name;
	private String displayName;
	private boolean installed;
	private String packageName;
	private String iconUrl;
	/**
	 * Opened with ACTION_VIEW when the entry is tapped and installed; externalUrl is opened
	 * instead when that launch fails or the app is not installed.
	 */
	private String internalUrl;
	private String externalUrl;
	private String description;
	private boolean currentApp;

    public AppConfig(String name) {
        this.name = name;
    }

    public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}


	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCurrentApp(boolean currentApp) {
		this.currentApp = currentApp;
	}

	
	public String getInternalUrl() {
		return internalUrl;
	}

	public void setInternalUrl(String url) {
		this.internalUrl = url;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}


	public boolean isInstalled() {
		return installed;
	}


	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


	public boolean isCurrentApp() {
		return currentApp;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

}
