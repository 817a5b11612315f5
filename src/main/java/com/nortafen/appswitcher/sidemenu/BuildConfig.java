package com.nortafen.appswitcher.sidemenu;

public final class BuildConfig {
}
