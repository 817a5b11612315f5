package com.nortafen.m2m.internal.data

import com.nortafen.m2m.internal.M2MServiceUtil
import com.nortafen.m2m.internal.State
import com.nortafen.m2m.internal.log.Log
import com.nortafen.m2m.internal.preferences.PreferenceDataStoreConstants
import com.nortafen.m2m.internal.preferences.PreferenceDataStoreHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class PublisherUserIdPreference {
    companion object {
        private const val logTag: String = "PublisherUserIdPreference"

        /**
         * This publisher user id preference manager take care of tracking [publisherUserId] change and
         * react accordingly by calling its force init.
         * @param publisherUserId that is used to force M2M force init.
         */
        fun setPublisherUserId(publisherUserId: String) {
            val context = State.getInstance().context
            val preferenceDataStoreHelper = PreferenceDataStoreHelper(context)

            // The call returns at once, and the work runs in GlobalScope, tied to no lifecycle.
            // Two quick calls can both read the old id and both force an init.
            GlobalScope.launch {
                val publisherIdKey = PreferenceDataStoreConstants.publisherUserIdKey
                // read existing publisherUserId
                val publisherUserIdNameFlow =
                    preferenceDataStoreHelper.getPreference(publisherIdKey, "")
                val oldPublisherUserId: String? = publisherUserIdNameFlow.first()
                Log.debug(logTag, "old publisher userId:$oldPublisherUserId new publisherID:$publisherUserId")
                if (oldPublisherUserId == publisherUserId) {
                    Log.debug(logTag, "publisher user id hasn't change, nothing to do.")
                } else {
                    Log.debug(logTag, "publisher user id not set or changed, has to force init.")
                    // The id is saved only after init succeeds, so a failed init is retried by a later
                    // call with the same id.

                    // Reads the State context again when the coroutine runs, not the one captured
                    // above.
                    M2MServiceUtil.doInit2(
                        State.getInstance().context,
                        {
                            logForceInitSuccess()
                            GlobalScope.launch {
                                preferenceDataStoreHelper.putPreference(
                                    publisherIdKey,
                                    publisherUserId
                                )
                            }
                        },
                        ::logForceInitFailure
                    )
                }
            }
        }

        private fun logForceInitSuccess() {
            Log.debug(logTag, "publisher Successful force init.")
        }

        /**
         * Only logs a fixed message; the error's details are not recorded.
         */
        private fun logForceInitFailure(error : M2MError) {
            Log.debug(logTag, "publisher failure in force init.")
        }
    }
}
