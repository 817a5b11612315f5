/*
 * Declares the package's two-valued success/error result type.
 */
package com.nortafen.geofencing;

public class Constants {
    public enum Result {SUCCESS, ERROR}
}
