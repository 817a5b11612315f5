/*
 * Compares the user properties saved in preferences with the current UserProperties JSON. When
 * they differ, it saves the new JSON and re-runs service initialization. The work runs in a
 * GlobalScope coroutine, so the caller returns at once and learns nothing of the result. Success
 * and failure are only logged through the two callbacks, and nothing happens when State holds no
 * context.
 */
package com.nortafen.m2m.internal.preferences

import com.nortafen.UserProperties
import com.nortafen.m2m.internal.M2MServiceUtil
import com.nortafen.m2m.internal.State
import com.nortafen.m2m.internal.data.M2MError
import com.nortafen.m2m.internal.log.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject

class UserPropertiesUtil {
    companion object {
        fun checkPropertiesAreDifferent() {
            if (State.getInstance().context != null) {
                val preferenceDataStoreHelper: PreferenceDataStoreHelper =
                    PreferenceDataStoreHelper(State.getInstance().context)
                // The coroutine is not tied to any lifecycle, so it runs to completion on its own.
                GlobalScope.launch {
                    val old = preferenceDataStoreHelper.getPreference(
                        UserPropertiesConstants.preferencesJsonKey,
                        "{}"
                    ).first()
                    // Re-serializing through JSONObject removes formatting differences from the
                    // stored text. The default "{}" becomes an empty object, so the first run
                    // differs whenever current properties are non-empty.
                    val oldVal = JSONObject(old).toString()
                    val newVal = UserProperties.toJson().toString()
                    if (oldVal != newVal) {
                        Log.debug(
                            "UserProperties",
                            "different values needs to update properties: old:$oldVal new:${UserProperties.toJson()}"
                        )
                        // The new JSON is saved before doInit2 runs, so later calls see equal
                        // values and skip re-initialization whatever its outcome.
                        preferenceDataStoreHelper.putPreference(
                            UserPropertiesConstants.preferencesJsonKey,
                            UserProperties.toJson().toString()
                        )
                        M2MServiceUtil.doInit2(
                            State.getInstance().context,
                            ::logForceInitSuccess,
                            ::logForceInitFailure
                        )
                    }
                }
            }
        }

        private fun logForceInitSuccess() {
            Log.debug("PublisherUserIdPreference", "publisher Successful force init.")
        }

        private fun logForceInitFailure(e : M2MError) {
            Log.debug("PublisherUserIdPreference", "publisher failure in force init.")
        }

    }
}
