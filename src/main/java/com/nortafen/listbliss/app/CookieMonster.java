/*
 * Declares an empty public class with no fields or methods.
 */
package com.nortafen.listbliss.app;

public class CookieMonster {
}
