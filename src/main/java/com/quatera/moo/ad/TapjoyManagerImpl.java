/*
 * Drives two kinds of Tapjoy placement. For offers, each showOffers call builds its own placement
 * and listener, requests content and shows it as soon as it is ready. The special offer has one
 * long-lived placement. It is fetched ahead of time with no callback, and later shown with the
 * caller's callback attached. When offers cannot be shown, OffersCallback still gets onAppear,
 * onDisappear and then onError, so callers always see a full cycle. SDK calls are posted to the UI
 * thread through rootStage.environment.
 */
package com.quatera.moo.ad;

import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

public class TapjoyManagerImpl implements TapjoyManager {
	private final AndroidLauncher launcher;
	private final RootStage rootStage;
	/**
	 * Only one listener exists for the special-offer placement. Its callback is swapped between
	 * prefetch (null) and show (the caller's callback) instead of building a new listener.
	 */
	private final SpecialOfferListener specialOfferListener;
	private final TJPlacement specialOfferPlacement;

	public TapjoyManagerImpl(AndroidLauncher launcher, RootStage rootStage) {
		this.launcher = launcher;
		this.rootStage = rootStage;

		specialOfferListener = new SpecialOfferListener();
		specialOfferPlacement = new TJPlacement(launcher, "SPECIAL_OFFER", specialOfferListener);
	}

	@Override
	public void setUserID() {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				if(Tapjoy.isConnected()) {
					Tapjoy.setUserID(rootStage.gameData.coreData.code);
				}
			}
		});
	}

	@Override
	public void showOffers(final OffersCallback callback) {
		// When Tapjoy is not connected, the failure sequence runs at once on the caller's thread
		// and no placement is created.
		if (!Tapjoy.isConnected()) {
			callback.onAppear();
			callback.onDisappear();
			callback.onError(OffersErrorType.Unknown);
		} else {
			rootStage.environment.runUiThread(new Runnable() {
				@Override
				public void run() {
					// A new listener and placement for every call keep each callback tied to its
					// own request, so calls that overlap do not share state.
					OffersListener listener = new OffersListener(callback);
					TJPlacement offers = new TJPlacement(launcher, "SHOW_OFFERS", listener);
					offers.requestContent();
				}
			});
		}
	}

	@Override
	public boolean hasSpecialOffer() {
		// Both checks have to pass. Before requestSpecialOffer has fetched content, this reports
		// false.
		return specialOfferPlacement.isContentAvailable() && specialOfferPlacement.isContentReady();
	}

	@Override
	public void requestSpecialOffer() {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				if (!Tapjoy.isConnected()) {
					Logger.debug("Tapjoy SDK must finish connecting before requesting content.");
				} else {
					// Clearing the callback first means a failure or empty result from this
					// prefetch cannot reach the callback of an earlier showSpecialOffer.
					specialOfferListener.setCallback(null);
					specialOfferPlacement.requestContent();
				}
			}
		});
	}

	@Override
	public void showSpecialOffer(SpecialOfferCallback callback) {
		// The callback is set on the calling thread before the show is posted, so show and dismiss
		// events from that display reach it.
		specialOfferListener.setCallback(callback);
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				specialOfferPlacement.showContent();
			}
		});
	}

	/**
	 * Turns the events of one offers placement into calls on its OffersCallback. Failures are
	 * reported as onAppear, onDisappear and onError(Unknown).
	 */
	private class OffersListener implements TJPlacementListener {
		private OffersCallback callback;

		public OffersListener(OffersCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onRequestSuccess(TJPlacement tjPlacement) {
			Logger.debug("OffersListener#onRequestSuccess " + tjPlacement.getName());

			// A successful request with no content counts as a failure. When content does exist,
			// nothing happens here and onContentReady takes over the display.
			if (!tjPlacement.isContentAvailable()) {
				Logger.debug("Offers is not available.");
				callback.onAppear();
				callback.onDisappear();
				callback.onError(OffersErrorType.Unknown);
			}
		}

		@Override
		public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
			Logger.debug("OffersListener#onRequestFailure " + tjPlacement.getName() + " code:"
					+ tjError.code + " " + tjError.message);
			callback.onAppear();
			callback.onDisappear();
			callback.onError(OffersErrorType.Unknown);
		}

		@Override
		public void onContentReady(final TJPlacement tjPlacement) {
			Logger.debug("OffersListener#onContentReady " + tjPlacement.getName());
			// showContent is posted to the UI thread, and onReady is called without waiting for
			// it, so onReady comes before the onAppear that onContentShow triggers.
			rootStage.environment.runUiThread(new Runnable() {
				@Override
				public void run() {
					tjPlacement.showContent();
				}
			});
			callback.onReady();
		}

		@Override
		public void onContentShow(TJPlacement tjPlacement) {
			Logger.debug("OffersListener#onContentShow " + tjPlacement.getName());
			callback.onAppear();
		}

		@Override
		public void onContentDismiss(TJPlacement tjPlacement) {
			Logger.debug("OffersListener#onContentDismiss " + tjPlacement.getName());
			callback.onDisappear();
		}

		/**
		 * Purchase and reward requests from the placement are only logged; no callback is told.
		 */
		@Override
		public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
			Logger.debug("OffersListener#onPurchaseRequest " + tjPlacement.getName()
					+ " request:" + tjActionRequest.getRequestId() + " " + productId);
		}

		@Override
		public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String currencyId, int amount) {
			Logger.debug("OffersListener#onRewardRequest " + tjPlacement.getName()
					+ " request:" + tjActionRequest.getRequestId() + " " + currencyId + " " + amount);
		}
	}

	/**
	 * A null callback marks a prefetch, and each callback call is guarded, so events during a
	 * prefetch are only logged.
	 */
	private class SpecialOfferListener implements TJPlacementListener {
		private TapjoyManager.SpecialOfferCallback callback;

		@Override
		public void onRequestSuccess(TJPlacement tjPlacement) {
			Logger.debug("SpecialOfferListener#onRequestSuccess " + tjPlacement.getName());

			// With no content, the callback gets show and then dismiss right away, so a waiting
			// caller sees the offer open and close. There is no error method to call.
			if (!tjPlacement.isContentAvailable()) {
				Logger.debug("Offers is not available.");
				if(callback != null) {
					callback.onContentShow();
					callback.onContentDismiss();
				}
			}
		}

		@Override
		public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
			Logger.debug("SpecialOfferListener#onRequestFailure " + tjPlacement.getName() + " code:"
					+ tjError.code + " " + tjError.message);
			// A failed request closes the cycle the same way, as show then dismiss, when a
			// callback is attached.
			if(callback != null) {
				callback.onContentShow();
				callback.onContentDismiss();
			}
		}

		@Override
		public void onContentReady(TJPlacement tjPlacement) {
			Logger.debug("SpecialOfferListener#onContentReady " + tjPlacement.getName());
		}

		@Override
		public void onContentShow(TJPlacement tjPlacement) {
			Logger.debug("SpecialOfferListener#onContentShow " + tjPlacement.getName());
			if(callback != null) {
				callback.onContentShow();
			}
		}

		@Override
		public void onContentDismiss(TJPlacement tjPlacement) {
			Logger.debug("SpecialOfferListener#onContentDismiss " + tjPlacement.getName());
			if(callback != null) {
				callback.onContentDismiss();
			}
		}

		@Override
		public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
			Logger.debug("SpecialOfferListener#onPurchaseRequest " + tjPlacement.getName()
					+ " request:" + tjActionRequest.getRequestId() + " " + productId);
		}

		@Override
		public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String currencyId, int amount) {
			Logger.debug("SpecialOfferListener#onRewardRequest " + tjPlacement.getName()
					+ " request:" + tjActionRequest.getRequestId() + " " + currencyId + " " + amount);
		}

		private void setCallback(SpecialOfferCallback callback) {
			this.callback = callback;
		}
	}
}
