/*
 * Empty class with no members, holding no constants or behaviour.
 */
package com.nortafen.listbliss.util;

public class LBConstantsGen {
}
