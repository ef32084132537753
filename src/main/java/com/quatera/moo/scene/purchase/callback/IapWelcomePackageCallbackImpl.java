/*
 * Handles store results for welcome-package purchases, showing the result over a host scene object
 * while the farm scene is passed to the delivery and dialog code. A successful package purchase is
 * recorded in game data, and its type decides how the coupons are delivered. A
 * WelcomePackageReceiveDialog is then shown over the host scene, and disposing that dialog closes
 * the host scene and rechecks package unlocks. Regular purchase results, cancel, failure and
 * recover only log and hide the loading overlay, all on the game thread.
 */
package com.quatera.moo.scene.purchase.callback;

import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapCallback;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageReceiveDialog;

public class IapWelcomePackageCallbackImpl implements IapCallback {
	private final SceneObject scene;
	private final RootStage rootStage;
	private final FarmScene farmScene;

	public IapWelcomePackageCallbackImpl(FarmScene farmScene, SceneObject scene) {
		this.farmScene = farmScene;
		this.scene = scene;
		this.rootStage = scene.rootStage;
	}

	@Override
	public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItems) {
		// A regular purchase result is not expected here and is handled as a failure.
		onFailure(productId, 1002);
	}

	@Override
	public void onSuccessWelcomePackage(final String productId, final Coupon[] coupons) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("purchase success product_id:" + productId);
				// The purchase is recorded before the type lookup and before any delivery starts.
				WelcomePackageManager.addPurchased(rootStage.gameData, productId);
				final WelcomePackageManager.Type type = WelcomePackageManager.getType(rootStage.gameData, productId);
				// Shared ending for both delivery paths: hide the overlay, then show the receive
				// dialog over the host scene.
				final Runnable onFinish = new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								new WelcomePackageReceiveDialog(rootStage, farmScene, type, coupons) {
									@Override
									public void closeScene() {
										// Closing skips the close animation.
										useAnimation = false;
										super.closeScene();
									}

									@Override
									public void dispose() {
										super.dispose();
										// Runs after the dialog is disposed, so the host scene
										// closes only once the dialog is gone, and unlocks are
										// then rechecked against the current time.
										IapWelcomePackageCallbackImpl.this.scene.closeScene();
										WelcomePackageManager.checkUnlock(rootStage.gameData, System.currentTimeMillis(), rootStage.environment.getIapManager());
									}
								}.showScene(scene);
							}
						});
					}
				};
				// Welcome-type packages claim their coupons through InfoManager first, and the
				// dialog follows only if that claim succeeds.
				if (type == WelcomePackageManager.Type.welcome) {
					InfoManager.receivePurchasedWelcomePackage(rootStage, farmScene, coupons, new InfoManager.InfoCallback() {
						@Override
						public void onSuccess() {
							rootStage.environment.runGameThread(onFinish);
						}

						@Override
						public void onFailure() {
							IapWelcomePackageCallbackImpl.this.onFailure(productId, 1001);
						}
					});
				} else {
					// Other types mark save data as modified and send it, then finish at once,
					// since this code already runs on the game thread.
					rootStage.gameData.sessionData.isModifySaveData = true;
					rootStage.saveDataManager.sendSaveData(rootStage);
					onFinish.run();
				}
				// Saved in seconds right after delivery is started, whichever path was taken and
				// before it completes.
				rootStage.gameData.localSaveData.last_charge = System.currentTimeMillis() / 1000;
				rootStage.saveDataManager.saveLocalData(rootStage.gameData);
			}
		});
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
}
