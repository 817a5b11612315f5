/*
 * Declares an empty final class with no members or behavior.
 */
package com.nortafen.listbliss.airship;

public final class AirshipManagerKt {
}
