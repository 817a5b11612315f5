/*
 * Turns AppLovin MAX ad callbacks into analytics events by building a Bundle and passing it to
 * ListBliss.onEvent under mediation_ad_click, mediation_ad_loaded or mediation_ad_failed. A null
 * ad simply leaves its fields out of the bundle.
 */
package com.nortafen.listbliss.ads

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.nortafen.listbliss.app.ListBliss

class AdEventLogger {

    companion object {

        fun logAdClick(mainApplication: ListBliss, ad: MaxAd?) {

            val params = Bundle()
            if (ad != null) {
                params.putString("adIdentifier", ad.adUnitId)
                params.putString("networkName", ad.networkName)
            }
            mainApplication.onEvent("mediation_ad_click", params)
        }

        fun logAdFailed(mainApplication: ListBliss, ad: MaxAd?, e: MaxError?) {
            val params = Bundle()
            // A null error or a null message is replaced by a fixed placeholder, so the message
            // key is always present.
            val error = e?.message ?: "No message provided from api."
            params.putString("message", error)
            if (ad != null) {
                params.putString("adIdentifier", ad.adUnitId)
            }
            mainApplication.onEvent("mediation_ad_failed", params)
        }

        fun logAdLoaded(
            mainApplication: ListBliss,
            ad: MaxAd?
        ) {
            val params = Bundle()
            if (ad != null) {
                params.putString("adIdentifier", ad.adUnitId)
                params.putString("networkName", ad.networkName)
            }
            mainApplication.onEvent("mediation_ad_loaded", params)
        }

        /**
         * This is for cases where only the ad unit id is known. It sends the same
         * mediation_ad_failed event as logAdFailed, and a null id is still stored under
         * adIdentifier.
         */
        fun logAdFailedForId(
            listBliss: ListBliss,
            adUnitId: String?,
            error: MaxError?
        ) {

            val params = Bundle()
            val e = error?.message ?: "No message provided from api."
            params.putString("message", e)
            params.putString("adIdentifier", adUnitId)
            listBliss.onEvent("mediation_ad_failed", params)
        }

    }
}
