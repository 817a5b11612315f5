/*
 * Declares an empty abstract class with no fields, methods or state.
 */
package com.nortafen.m2m.internal.geofence;

public abstract class GeofenceBase {
}
