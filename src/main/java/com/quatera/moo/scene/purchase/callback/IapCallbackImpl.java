/*
 * Handles store results for one ruby purchase item shown in a PurchaseScene, and every callback
 * hops onto the game thread through rootStage.environment before touching UI or game data. On
 * success the coupon is claimed through InfoManager, the last charge time is saved locally and the
 * first-purchase campaign is checked. Once the claim succeeds, a RubyReceiveDialog shows the
 * amount, and closing it may send save data and then open a bonus dialog. Cancel, failure and
 * recover only log and dismiss the loading overlay.
 */
package com.quatera.moo.scene.purchase.callback;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.logic.FirstPurchaseCampaignManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.scene.purchase.PurchaseBonusReceiveDialog;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;

public class IapCallbackImpl implements IapCallback {
	private final PurchaseScene scene;
	private final RootStage rootStage;
	/**
	 * Supplies the icon region shown next to the amount in the receive dialog.
	 */
	private final PurchaseItem item;

	public IapCallbackImpl(PurchaseScene scene, PurchaseItem item) {
		this.scene = scene;
		this.rootStage = scene.rootStage;
		this.item = item;
	}

	@Override
	public void onSuccess(final String productId, final Coupon coupon, final BonusItem[] bonusItems) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("purchase success product_id:" + productId);
				// Only a successful claim leads to the receive dialog; a failed claim is routed to
				// onFailure, which just hides the overlay.
				InfoManager.receivePurchasedRuby(rootStage, coupon, new InfoManager.InfoCallback() {
					@Override
					public void onSuccess() {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								final IconNumDialog dialog = new RubyReceiveDialog(coupon, bonusItems);
								// The dialog is built first but shown only when hideWaitTime runs
								// its callback.
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										dialog.showScene(scene);
									}
								});
							}
						});
					}

					@Override
					public void onFailure() {
						IapCallbackImpl.this.onFailure(productId, 1001);
					}
				});
				// Stored in whole seconds, e.g. 5,999 ms becomes 5; these three steps run right
				// after the claim request is issued, without waiting for its callback.
				rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000;
				rootStage.saveDataManager.saveLocalData(rootStage.gameData);
				FirstPurchaseCampaignManager.checkFirstPurchase(rootStage.gameData);
			}
		});
	}

	@Override
	public void onSuccessWelcomePackage(String productId, Coupon[] coupons) {
		// A welcome-package result is not expected by this handler, so it is treated as a failure
		// and only clears the overlay.
		onFailure(productId, 1003);
	}

	@Override
	public void onCancel() {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("purchase cancel");
				rootStage.loadingLayer.hideWaitTime(null);
			}
		});
	}

	@Override
	public void onFailure(String productId, int result) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("purchase failure");
				rootStage.loadingLayer.hideWaitTime(null);
			}
		});
	}

	@Override
	public void onRecover() {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("purchase recover");
				rootStage.loadingLayer.hideWaitTime(null);
			}
		});
	}

	/**
	 * Receive dialog that shows the purchased amount with the item's icon and, when bonus items
	 * came with the purchase, leads on to a bonus dialog after it closes.
	 */
	private class RubyReceiveDialog extends IconNumDialog {
		private final int value;
		private final BonusItem[] bonusItems;

		public RubyReceiveDialog(final Coupon coupon, BonusItem[] bonusItems) {
			super(IapCallbackImpl.this.rootStage,
					LocalizeHolder.INSTANCE.getText("n6title", ""),
					LocalizeHolder.INSTANCE.getText("n6content", ""),
					new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1) {
						{
							// One-entry map from the item's image to the amount; the same
							// (int)-narrowed coupon value is kept in the value field for the close
							// effect.
							put(IapCallbackImpl.this.item.imageRegion, (int) coupon.value);
						}
					}
			);
			this.value = (int) coupon.value;
			this.bonusItems = bonusItems;
		}

		@Override
		public void onCloseAnimation() {
			super.onCloseAnimation();
			// Plays the ruby gain effect at the screen centre over the farm scene, using the
			// stored amount.
			rootStage.effectLayer.showGetRuby(IapCallbackImpl.this.scene.farmScene, value, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
		}

		@Override
		public void closeScene() {
			// With null or empty bonus items the dialog just closes; otherwise save data is sent
			// before the bonus dialog can appear.
			if(bonusItems != null && bonusItems.length > 0) {
				super.closeScene();
				// The wait overlay, without tips, covers the save request.
				rootStage.loadingLayer.showAndInitWaitMode();
				rootStage.loadingLayer.showNoTips();
				rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
					@Override
					public void onSuccess() {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(new Runnable() {
									@Override
									public void run() {
										// Session bonus state is cleared only after the save
										// succeeds; if the save fails, the overlay is hidden and
										// no bonus dialog is shown.
										rootStage.gameData.sessionData.clearPurchaseBonus();
										showBonusReceiveDialog();
									}
								});
							}
						});
					}

					@Override
					public void onFailure(int responseCode) {
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								rootStage.loadingLayer.hideWaitTime(null);
							}
						});
					}
				});
			} else {
				super.closeScene();
			}
		}

		private void showBonusReceiveDialog() {
			PurchaseBonusReceiveDialog dialog = new PurchaseBonusReceiveDialog(rootStage, IapCallbackImpl.this.scene, bonusItems);
			dialog.showScene(IapCallbackImpl.this.scene);
		}
	}
}
