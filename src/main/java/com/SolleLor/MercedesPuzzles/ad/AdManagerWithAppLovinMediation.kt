/*
 * Passes the user's GDPR consent to AppLovin, starts the SDK with MAX mediation, and loads
 * interstitial ads that are shown as soon as they finish loading. Each load call creates a new ad
 * object. On success its listener stores that object in _interstitialAd and calls show, which
 * displays the ad only when AppLovin reports it ready. The listener and show share _interstitialAd
 * and _isAdLoaded.
 */
package com.SolleLor.MercedesPuzzles.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.utils.internal.GDPR

class AdManagerWithAppLovinMediation(private val mainActivity: Activity) {

    /**
     * Taken once from the activity and given to the SDK builder and instance; only showAd receives
     * the activity itself.
     */
    private val _appContext: Context = mainActivity.applicationContext

    /**
     * Holds the most recent successfully loaded interstitial and stays null until the first
     * onAdLoaded.
     */
    private var _interstitialAd: MaxInterstitialAd? = null

    private var _isAdLoaded: Boolean = false

    fun init() {
        val state = GDPR.getInstance().consentState
        // Consent counts as given when either the automatic or the personal flag is set; if
        // neither is set, AppLovin is told the user has not consented.
        AppLovinPrivacySettings.setHasUserConsent(state.consent.isAutomaticConsent || state.consent.isPersonalConsent)
        val initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", _appContext)
            .setMediationProvider(AppLovinMediationProvider.MAX)
            .build()
        // No completion listener is passed, so nothing here waits for initialization to finish.
        AppLovinSdk.getInstance(_appContext).initialize(initConfig, null)
    }

    fun load() {
        // Two load calls in a row keep two loads in flight, and whichever succeeds last is the one
        // left stored.
        val maxInterstitialAd = MaxInterstitialAd("YOUR_AD_UNIT_ID")
        maxInterstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                Log.d(TAG, "-> MaxAdListener: onAdLoaded")
                Log.d(TAG, "-> MaxAd networkName: " + ad.networkName)
                Log.d(TAG, "-> MaxAd Waterfall: " + ad.waterfall.networkResponses)
                // Assigned only on a successful load, so a failed load leaves the previous ad in
                // place. The ad it replaces is destroyed.
                _interstitialAd?.destroy()
                _interstitialAd = maxInterstitialAd
                _isAdLoaded = true
                // Showing right away means each successful load leads to exactly one display
                // attempt.
                show()
            }

            override fun onAdDisplayed(ad: MaxAd) {
                Log.d(TAG, "-> MaxAdListener: onAdDisplayed")
            }

            override fun onAdHidden(ad: MaxAd) {
                Log.d(TAG, "-> MaxAdListener: onAdHidden")
            }

            override fun onAdClicked(ad: MaxAd) {
                Log.d(TAG, "-> MaxAdListener: onAdClicked")
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                Log.d(TAG, "-> MaxAdListener: onAdLoadFailed - $error")
                // No retry is scheduled, so getting another ad needs a new call to load.
                maxInterstitialAd.destroy()
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                Log.d(TAG, "-> MaxAdListener: onAdDisplayFailed")
            }
        })
        maxInterstitialAd.loadAd()
    }

    private fun show() {
        // The null check runs first, so the !! cannot throw; an ad that is stored but not ready is
        // skipped rather than shown.
        if (_interstitialAd != null && _interstitialAd!!.isReady) {
            Log.d(TAG, "-> MaxAdListener: onAdReady")
            _interstitialAd?.showAd(mainActivity)
        } else {
            Log.d(TAG, "-> MaxAdListener: onAdNotReady")
       }
        // Cleared whether or not the ad was displayed.
        _isAdLoaded = false
    }

    companion object {
        /**
         * Used by every log line in this class.
         */
        private const val TAG = "ApplovinBanner"
    }

}
