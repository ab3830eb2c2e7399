/*
 * Gates a singleton GDPR library behind an explicit initialize step, then checks whether consent
 * must be asked and relays updates to a caller's listener. initialize() must run first, because
 * checkAndShowGDPR throws IllegalStateException otherwise. One setup object drives both the need
 * check and the dialog.
 */
package com.SolleLor.MercedesPuzzles.gdpr;

import android.app.Activity;
import android.content.Context;

import com.utils.internal.GDPR;
import com.utils.internal.GDPRConsentState;
import com.utils.internal.GDPRDefinitions;
import com.utils.internal.GDPRLocationCheck;
import com.utils.internal.GDPRSetup;
import com.utils.internal.helper.GDPRPreperationData;

/**
 * Implementation of GDPRDelegate using the GDPR library.
 */
public class GDPRDelegateImpl implements GDPRDelegate {

  private final Context appContext;

  /**
   * Set only by initialize() and never reset.
   */
  private boolean hasInitialized;

  public GDPRDelegateImpl(Context appContext) {
    this.appContext = appContext;
  }

  @Override
  public void initialize() {
    GDPR.getInstance().init(appContext);
    hasInitialized = true;
  }

  @Override
  public void checkAndShowGDPR(Activity parentActivity, GDPRConsentInfoListener listener) {
    if (!hasInitialized) {
      throw new IllegalStateException("Initialize me before using.");
    }

    // Built per call and shared by the check and the dialog, so both use the same networks and
    // location checks.
    final GDPRSetup gdprSetup =
        new GDPRSetup(GDPRDefinitions.STARTIO, GDPRDefinitions.OMELET, GDPRDefinitions.APPLOVIN)
            .withCheckRequestLocation(GDPRLocationCheck.INTERNET, GDPRLocationCheck.LOCALE,
                GDPRLocationCheck.TIMEZONE)
            .withAllowNoConsent(false).withForceSelection(true);

    GDPR.getInstance()
        .checkIfNeedsToBeShown(parentActivity, new GDPR.IGDPRCallback() {
          @Override
          public void onConsentNeedsToBeRequested(GDPRPreperationData preparationData) {
            // Shows the dialog on the captured parentActivity, using the location the check
            // produced.
            GDPR.getInstance()
                .showDialog(parentActivity, gdprSetup, preparationData.getLocation());
          }

          @Override
          public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
            // The listener is optional; with null, updates are dropped.
            if (listener != null) {
              listener.onConsentInfoUpdated();
            }
          }
        }, gdprSetup);
  }
}
