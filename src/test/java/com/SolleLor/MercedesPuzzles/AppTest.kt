/*
 * Robolectric tests run the consent flow and ad manager against the AppLovin stubs. Before each
 * test the shared stub SDK is marked uninitialised and the location URL points at a local file, so
 * the INTERNET check uses no network. Checks post their result from a background thread, so the
 * helpers poll while idling the main looper.
 */
package com.SolleLor.MercedesPuzzles

import android.app.Activity
import android.content.DialogInterface.*
import android.os.Looper
import android.view.View
import com.SolleLor.MercedesPuzzles.ad.AdManagerWithAppLovinMediation
import com.SolleLor.MercedesPuzzles.ad.gdpr.GDPRIniter
import com.SolleLor.MercedesPuzzles.gdpr.GDPRDelegateImpl
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.*
import com.utils.internal.*
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // The stub returns one shared instance, so this is the SDK the code under test sees.
    private val sdk = AppLovinSdk.getInstance(activity)

    @Before
    fun reset() {
        sdk.isInitialized = false
        location("file:stubs/pubvendors.json")
    }

    private fun location(url: String) = System.setProperty("gdpr.location.url", url)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun await(done: () -> Boolean) {
        // Up to 500 tries 10 ms apart, about five seconds, each idling so that posted work runs.
        repeat(500) { if (done()) return; Thread.sleep(10); idle() }
        fail("timed out")
    }

    // The dialog appears only after the background check posts back, so it is awaited.
    private fun dialog() = run { await { ShadowAlertDialog.getLatestAlertDialog() != null }; ShadowAlertDialog.getLatestAlertDialog() }

    private fun message() = shadowOf(dialog()).message.toString()

    private fun choose(button: Int) = dialog().getButton(button).performClick().also { idle() }

    private fun consentFlow() =
        GDPRIniter(activity, AdManagerWithAppLovinMediation(activity)).apply { initialize() }.checkAndShowGDPR()

    private fun logged(text: String) = ShadowLog.getLogs().any { it.msg.contains(text) }

    @Test
    fun appStartsFromTheLauncherAsksForConsentAndAnInterstitial() {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
        // Builds the package's launcher activity as the system would start it.
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        assertTrue(message().contains("IronSource"))
        // The ad loads right after the check starts, before any choice starts the stub SDK, so its
        // load fails.
        assertTrue(logged("onAdLoadFailed"))
    }

    @Test
    fun inTheEeaTheDialogNamesTheNetworksCannotBeRefusedAndItsChoiceStartsTheSdk() {
        consentFlow()
        assertTrue(message().contains("(IronSource, Unity Ads, AppLovin)"))
        assertFalse(shadowOf(dialog()).isCancelable)
        // A GONE neutral button means none was set, so No consent is not offered.
        assertEquals(View.GONE, dialog().getButton(BUTTON_NEUTRAL).visibility)
        // Set to true first, so that turning it false is seen to come from the choice.
        AppLovinPrivacySettings.userConsent = true
        choose(BUTTON_NEGATIVE)
        assertTrue(sdk.isInitialized)
        assertFalse(AppLovinPrivacySettings.userConsent)
    }

    @Test
    fun storedConsentIsReusedWithoutADialog() {
        consentFlow()
        choose(BUTTON_POSITIVE)
        sdk.isInitialized = false
        consentFlow()
        assertTrue(sdk.isInitialized && AppLovinPrivacySettings.userConsent)
        // Only the first flow showed a dialog; the second reused the stored choice.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun outsideTheEeaConsentIsAutomatic() {
        val answer = File.createTempFile("eea", ".json")
        answer.writeText("""{"is_request_in_eea_or_unknown": false}""")
        // toURI gives a file: URL that the INTERNET check reads like a web answer.
        location(answer.toURI().toString())
        consentFlow()
        await { sdk.isInitialized }
        assertTrue(AppLovinPrivacySettings.userConsent)
        assertEquals(GDPRConsent.AUTOMATIC_PERSONAL_CONSENT, GDPR.getInstance().consentState.consent)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun whenTheInternetCheckFailsTheLocaleDecides() {
        // A missing file makes the INTERNET check give null, so a later check must decide.
        location("file:missing.json")
        consentFlow()
        await { sdk.isInitialized }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun delegateShowsItsNetworksAndItsListenerHearsOfTheChoice() {
        var updates = 0
        GDPRDelegateImpl(activity).apply { initialize() }.checkAndShowGDPR(activity) { updates++ }
        assertTrue(message().contains("(Start.io, Omelet, AppLovin)"))
        choose(BUTTON_POSITIVE)
        assertEquals(1, updates)
    }

    @Test
    fun checkBeforeInitializeThrows() {
        assertThrows(IllegalStateException::class.java) { GDPRIniter(activity, null).checkAndShowGDPR() }
        assertThrows(IllegalStateException::class.java) { GDPRDelegateImpl(activity).checkAndShowGDPR(activity, null) }
    }

    @Test
    fun theInterstitialIsShownOnlyOnceTheSdkStarted() {
        val adManager = AdManagerWithAppLovinMediation(activity)
        adManager.load()
        assertFalse(logged("onAdDisplayed"))
        adManager.init()
        adManager.load()
        assertTrue(logged("onAdDisplayed"))
        // The private field is read by reflection to keep the first ad.
        val current = AdManagerWithAppLovinMediation::class.java.getDeclaredField("_interstitialAd").apply { isAccessible = true }
        val first = current.get(adManager) as MaxInterstitialAd
        adManager.load()
        // In the stub only destroy clears an ad, so the next load destroyed the first.
        assertFalse(first.isReady)
    }
}
