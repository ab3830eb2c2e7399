// Stand-in for the AppLovin MAX SDK (an ad service): keeps the consent flag and whether the SDK was
// initialised, and reaches no server.
package com.applovin.sdk

import android.content.Context

object AppLovinMediationProvider {
    const val MAX = "max"
}

object AppLovinPrivacySettings {
    var userConsent = false

    fun setHasUserConsent(consent: Boolean) {
        userConsent = consent
    }
}

class AppLovinSdkInitializationConfiguration {
    class Builder {
        fun setMediationProvider(provider: String) = this
        fun build() = AppLovinSdkInitializationConfiguration()
    }

    companion object {
        fun builder(sdkKey: String, context: Context) = Builder()
    }
}

class AppLovinSdk {
    var isInitialized = false

    fun initialize(config: AppLovinSdkInitializationConfiguration, listener: Any?) {
        // Sets the flag at once and never calls the listener, unlike the real asynchronous SDK.
        isInitialized = true
    }

    companion object {
        private val instance = AppLovinSdk()
        fun getInstance(context: Context?) = instance
    }
}
