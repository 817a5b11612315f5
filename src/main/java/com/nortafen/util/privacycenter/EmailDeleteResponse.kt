package com.nortafen.util.privacycenter

/** The delete URL's answer; its message, when there is one, is shown to the user. */
data class EmailDeleteResponse(val message: String?)
