/*
 * Declares an empty abstract class; it defines no fields or methods.
 */
package com.nortafen.listbliss.app;

public abstract class AbstractAppMarkerD
{
}
