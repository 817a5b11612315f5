/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.nortafen.listbliss;

public abstract class ListBlissBase {

}
