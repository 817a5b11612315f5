package com.nortafen.m2m.internal.util;

/**
 * Declares no fields or methods.
 */
public class DebugUtils {

}
