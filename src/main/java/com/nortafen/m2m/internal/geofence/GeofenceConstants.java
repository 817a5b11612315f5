/*
 * Declares a Result enum with exactly two values, SUCCESS and ERROR.
 */
package com.nortafen.m2m.internal.geofence;

public class GeofenceConstants {

	public enum Result { SUCCESS, ERROR, }
	
}
