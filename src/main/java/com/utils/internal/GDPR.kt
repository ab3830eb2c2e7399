/*
 * Stores one ad-consent choice in the "gdpr" preferences and decides whether to ask for it. init
 * must run first, or nothing is read or stored. A check reports a stored choice at once. Otherwise
 * it runs location checks off the main thread and posts back either automatic consent or a request
 * to the callback.
 */
package com.utils.internal

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.utils.internal.helper.GDPRPreperationData
import org.json.JSONObject
import java.net.URL
import java.util.Locale
import java.util.TimeZone

/** Keeps the consent and asks for it in the EEA. The property gdpr.location.url sets INTERNET's URL. */
object GDPR {

    private const val KEY = "consent"
    /**
     * Country codes that the LOCALE check matches against the default locale's country.
     */
    private val EEA = "AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE IS LI NO".split(" ")

    private var prefs: SharedPreferences? = null
    /**
     * Set by each check so that save, also run by dialog buttons, reports to the latest callback.
     */
    private var callback: IGDPRCallback? = null

    interface IGDPRCallback {
        fun onConsentInfoUpdate(state: GDPRConsentState, isNewState: Boolean)
        fun onConsentNeedsToBeRequested(data: GDPRPreperationData)
    }

    @JvmStatic
    fun getInstance() = this

    fun init(context: Context?) {
        prefs = context?.getSharedPreferences("gdpr", Context.MODE_PRIVATE)
    }

    val consentState: GDPRConsentState
        get() = GDPRConsentState(GDPRConsent.valueOf(prefs?.getString(KEY, null) ?: "UNKNOWN"))

    fun checkIfNeedsToBeShown(activity: Activity?, callback: IGDPRCallback, setup: GDPRSetup) {
        this.callback = callback
        val stored = consentState
        // A stored choice is reported with isNewState false, and no check runs.
        if (stored.consent != GDPRConsent.UNKNOWN) return callback.onConsentInfoUpdate(stored, false)
        // The checks may use the network, which Android forbids on the main thread.
        Thread {
            // The first non-null answer wins: if INTERNET fails and LOCALE sees DE, inEea is true;
            // with no answers it stays null.
            val inEea = setup.checks.firstNotNullOfOrNull { isInEea(it) }
            Handler(Looper.getMainLooper()).post {
                // Only a definite false saves automatic consent, which is reported as a new state;
                // null still asks for consent, with location UNDEFINED.
                if (inEea == false) save(GDPRConsent.AUTOMATIC_PERSONAL_CONSENT)
                else callback.onConsentNeedsToBeRequested(
                    GDPRPreperationData(if (inEea == null) GDPRLocation.UNDEFINED else GDPRLocation.IN_EEA))
            }
        }.start()
    }

    // Null when the check gives no answer.
    private fun isInEea(check: GDPRLocationCheck): Boolean? = when (check) {
        GDPRLocationCheck.INTERNET -> try {
            val url = System.getProperty("gdpr.location.url", "https://adservice.google.com/getconfig/pubvendors")
            // Any failure, such as no network, bad JSON or a missing key, gives null so the next
            // check runs.
            JSONObject(URL(url).readText()).getBoolean("is_request_in_eea_or_unknown")
        } catch (e: Exception) {
            null
        }
        GDPRLocationCheck.LOCALE -> Locale.getDefault().country.takeIf { it.isNotEmpty() }?.let { it in EEA }
        // This check always answers, so checks listed after it never run.
        GDPRLocationCheck.TIMEZONE -> TimeZone.getDefault().id.startsWith("Europe/")
    }

    fun showDialog(activity: Activity?, setup: GDPRSetup, location: GDPRLocation) {
        // The message joins the network titles with commas, e.g. "IronSource, Unity Ads,
        // AppLovin"; cancelling the dialog saves nothing.
        val builder = AlertDialog.Builder(activity)
            .setMessage("Which ads may we and our partners (${setup.networks.joinToString { it.title }}) show you?")
            .setCancelable(!setup.forceSelection)
            .setPositiveButton("Personalised ads") { _, _ -> save(GDPRConsent.PERSONAL_CONSENT) }
            .setNegativeButton("Non-personalised ads") { _, _ -> save(GDPRConsent.NON_PERSONAL_CONSENT_ONLY) }
        if (setup.allowNoConsent) builder.setNeutralButton("No consent") { _, _ -> save(GDPRConsent.NO_CONSENT) }
        builder.show()
    }

    private fun save(consent: GDPRConsent) {
        // The callback hears of the choice even when prefs is null and nothing was stored.
        prefs?.edit()?.putString(KEY, consent.name)?.apply()
        callback?.onConsentInfoUpdate(GDPRConsentState(consent), true)
    }
}

class GDPRConsentState(val consent: GDPRConsent)

enum class GDPRConsent(val isPersonalConsent: Boolean = false, val isAutomaticConsent: Boolean = false) {
    UNKNOWN, NO_CONSENT, NON_PERSONAL_CONSENT_ONLY, PERSONAL_CONSENT(true), AUTOMATIC_PERSONAL_CONSENT(false, true)
}

enum class GDPRLocation { UNDEFINED, IN_EEA }

enum class GDPRLocationCheck { INTERNET, LOCALE, TIMEZONE }

enum class GDPRDefinitions(val title: String) {
    IRONSOURCE("IronSource"), UNITY_ADS("Unity Ads"), APPLOVIN("AppLovin"), STARTIO("Start.io"), OMELET("Omelet")
}

/**
 * The defaults allow a No consent button and cancelling, and run no location checks, so without
 * withCheckRequestLocation consent is always requested.
 */
class GDPRSetup(vararg val networks: GDPRDefinitions) {
    internal var allowNoConsent = true
    internal var forceSelection = false
    internal var checks = listOf<GDPRLocationCheck>()

    fun withAllowNoConsent(allow: Boolean) = apply { allowNoConsent = allow }
    fun withForceSelection(force: Boolean) = apply { forceSelection = force }
    fun withCheckRequestLocation(vararg checks: GDPRLocationCheck) = apply { this.checks = checks.toList() }
}
