// Stand-in for the AppLovin MAX SDK (an ad service): the ad, its listener and its error.
package com.applovin.mediation

class MaxAd(val networkName: String) {
    /**
     * Always empty here, unlike the SDK, which lists the networks tried.
     */
    val waterfall = Waterfall(emptyList())

    class Waterfall(val networkResponses: List<String>)
}

class MaxError(private val message: String) {
    override fun toString() = message
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}
