package com.nortafen.listbliss.ads

import android.app.Activity
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.nortafen.listbliss.app.ListBliss
import shopping.list.grocery.recipes.coupons.R

/**
 * The list screen's AppLovin MAX banner, one at a time. Its load, click and failures go to
 * AdEventLogger; the screen hears when it shows, when it is dismissed and when it fails to display.
 */
class AppLovinAd private constructor() {

    var adView: MaxAdView? = null
        private set

    companion object {
        private val singleton = AppLovinAd()

        interface GroceryPantryAdCallback {
            fun show()

            fun onDismissed()

            fun onError(error: String, errorDescription: String)
        }

        fun getSingleton(): AppLovinAd = singleton

        /**
         * Replaces the banner in the container with a new one and loads it. A failed load is only
         * logged (the screen asks again on its next resume or banner timer).
         */
        fun showBanner(activity: Activity, container: ViewGroup, callback: GroceryPantryAdCallback) {
            destroyAd()
            val application = activity.application as ListBliss
            val adView = MaxAdView(activity.getString(R.string.applovin_banner_ad_unit_id), activity)
            adView.setListener(object : MaxAdViewAdListener {
                override fun onAdLoaded(ad: MaxAd) {
                    AdEventLogger.logAdLoaded(application, ad)
                    callback.show()
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    AdEventLogger.logAdFailedForId(application, adUnitId, error)
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    AdEventLogger.logAdFailed(application, ad, error)
                    callback.onError(error.code.toString(), error.message)
                }

                override fun onAdClicked(ad: MaxAd) {
                    AdEventLogger.logAdClick(application, ad)
                }

                override fun onAdHidden(ad: MaxAd) {
                    callback.onDismissed()
                }

                override fun onAdDisplayed(ad: MaxAd) {}

                override fun onAdExpanded(ad: MaxAd) {}

                override fun onAdCollapsed(ad: MaxAd) {}
            })
            container.removeAllViews()
            container.addView(adView)
            singleton.adView = adView
            adView.loadAd()
        }

        fun destroyAd() {
            singleton.adView?.let { (it.parent as? ViewGroup)?.removeView(it); it.destroy() }
            singleton.adView = null
        }
    }
}
