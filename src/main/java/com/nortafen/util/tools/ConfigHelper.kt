/*
 * Declares an internal class with an empty internal companion object.
 */
package com.nortafen.util.tools

internal class ConfigHelper {
    internal companion object {

    }
}
