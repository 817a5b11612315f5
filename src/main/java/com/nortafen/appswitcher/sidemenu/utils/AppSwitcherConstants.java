package com.nortafen.appswitcher.sidemenu.utils;

/**
 * Application constants for side menu
 */
public class AppSwitcherConstants {
    /**
     * A boxed Boolean; it is final and non-null, so unboxing it in conditions is fine.
     */
    public static final Boolean ENABLED = true;
}
