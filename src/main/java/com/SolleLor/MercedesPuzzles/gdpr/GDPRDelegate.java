package com.SolleLor.MercedesPuzzles.gdpr;

import android.app.Activity;

/**
 * Contains methods related to GDPR. Implement this interface in case You want to manage GDPR
 * on Your own.
 */
public interface GDPRDelegate {
  /**
   * Must run before checkAndShowGDPR; GDPRDelegateImpl throws IllegalStateException otherwise.
   */
  void initialize();
  void checkAndShowGDPR(Activity parentActivity, GDPRConsentInfoListener listener);
}
