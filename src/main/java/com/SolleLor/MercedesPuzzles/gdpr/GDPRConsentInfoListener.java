package com.SolleLor.MercedesPuzzles.gdpr;

/**
 * Callback for GDPR consent info update.
 */
public interface GDPRConsentInfoListener {
  /**
   * Carries no consent values; it only signals that an update happened.
   */
  void onConsentInfoUpdated();
}
