/*
 * An IOException with a fixed message, for requests without network.
 */
package com.nortafen.util.networking

import java.io.IOException

class NoConnectivityException : IOException() {
    override val message: String
        get() = "No Internet Connection"
}
