package com.nortafen.listbliss.util;

/**
 * The app's location helper, created with the DataManager. It holds nothing yet: the location
 * work runs in the SDK (com.nortafen.m2m).
 */
public class LBLocationManager {
}
