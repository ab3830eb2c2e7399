/*
 * Starts the app: the consent flow gets the ad manager, is initialised before its check, and an ad
 * load follows at once.
 */
package com.SolleLor.MercedesPuzzles

import android.app.Activity
import android.os.Bundle
import com.SolleLor.MercedesPuzzles.ad.AdManagerWithAppLovinMediation
import com.SolleLor.MercedesPuzzles.ad.gdpr.GDPRIniter

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adManager = AdManagerWithAppLovinMediation(this)
        val gdprIniter = GDPRIniter(this, adManager)
        gdprIniter.initialize()
        gdprIniter.checkAndShowGDPR()
        adManager.load()
    }
}
