/*
 * Declares the Tapjoy calls the platform must supply: setting the user ID, showing offers with
 * lifecycle and error callbacks, and checking, requesting and showing a special offer.
 */
package com.quatera.moo.framework.ad.tapjoy;

public interface TapjoyManager {
  void setUserID();

  void showOffers(OffersCallback callback);

  enum OffersErrorType {
    Unknown, AdTrackingLimited
  }

  interface OffersCallback {
    void onReady();

    void onAppear();

    void onDisappear();

    void onError(OffersErrorType errorType);
  }

  boolean hasSpecialOffer();

  void requestSpecialOffer();

  void showSpecialOffer(SpecialOfferCallback callback);

  interface SpecialOfferCallback {
    void onContentShow();

    void onContentDismiss();
  }

}
