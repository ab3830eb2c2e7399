// Stand-in for the AppLovin MAX SDK (an ad service): an interstitial loads once the SDK is
// initialised, and showing it only reports that it was displayed.
package com.applovin.mediation.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk

class MaxInterstitialAd(private val adUnitId: String) {
    private lateinit var listener: MaxAdListener
    private var ad: MaxAd? = null
    val isReady get() = ad != null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        if (!AppLovinSdk.getInstance(null).isInitialized)
            return listener.onAdLoadFailed(adUnitId, MaxError("the SDK is not initialised"))
        ad = MaxAd("stand-in")
        listener.onAdLoaded(ad!!)
    }

    fun showAd(activity: Activity) {
        // Only reports display; the real SDK shows a full-screen ad.
        listener.onAdDisplayed(ad!!)
    }

    fun destroy() {
        ad = null
    }
}
