/*
 * Runs the GDPR consent flow and starts the ad SDK once consent information is reported.
 * initialize must be called first, or checkAndShowGDPR throws IllegalStateException.
 * checkAndShowGDPR builds a setup for three ad networks that forbids going on without consent,
 * forces a choice, and detects location from internet, locale and timezone. The GDPR library then
 * either reports consent info, which calls adService.init, or asks for the dialog to be shown for
 * the detected location.
 */
package com.SolleLor.MercedesPuzzles.ad.gdpr

import android.app.Activity
import android.util.Log
import com.SolleLor.MercedesPuzzles.ad.AdManagerWithAppLovinMediation
import com.utils.internal.GDPR
import com.utils.internal.GDPRConsentState
import com.utils.internal.GDPRDefinitions
import com.utils.internal.GDPRLocationCheck
import com.utils.internal.GDPRSetup
import com.utils.internal.helper.GDPRPreperationData

/**
 * Both arguments may be null: a null adService skips SDK start-up, and activity is passed to the
 * GDPR library unchanged.
 */
class GDPRIniter(private val activity: Activity?, private val adService: AdManagerWithAppLovinMediation?) {

    private var _hasInitialized = false

    public fun initialize() {
        GDPR.getInstance().init(activity)
        // Set only after init returns, so an exception from init leaves this object uninitialized.
        _hasInitialized = true
    }

    public fun checkAndShowGDPR(){
        if (!_hasInitialized)
            throw IllegalStateException("Initialize me before using.")

        // Built once per call, so the dialog callback below uses the same settings as the check.
        val setup = GDPRSetup(GDPRDefinitions.IRONSOURCE, GDPRDefinitions.UNITY_ADS, GDPRDefinitions.APPLOVIN)
            .withAllowNoConsent(false)
            .withForceSelection(true)
            .withCheckRequestLocation(
                GDPRLocationCheck.INTERNET,
                GDPRLocationCheck.LOCALE,
                GDPRLocationCheck.TIMEZONE)
        GDPR.getInstance().checkIfNeedsToBeShown(activity, object : GDPR.IGDPRCallback {
            override fun onConsentInfoUpdate(state: GDPRConsentState, isNewState: Boolean) {
                Log.d("AdService", "GDPR init AdService")
                // init reads consent from GDPR.getInstance() rather than from this state argument,
                // and isNewState is ignored, so init runs on every update.
                adService?.init()
            }

            override fun onConsentNeedsToBeRequested(data: GDPRPreperationData) {
                // Nothing on this path starts the ad SDK; adService.init is called only from
                // onConsentInfoUpdate.
                GDPR.getInstance().showDialog(activity, setup, data.location)
            }
        }, setup)
    }

}
