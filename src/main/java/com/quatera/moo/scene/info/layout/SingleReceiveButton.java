/*
 * Small receive button for a single info entry. init shrinks the inherited common button by 19/32
 * and overlays a shadowed base icon and a localized label scaled down to fit. A click saves game
 * data and then asks InfoManager to receive the entry. On success, an expired special ticket is
 * consumed one unit per server call with a dialog for each unit. Other entries open an exchange or
 * single-receive dialog, hide the row, drop the entry from the scene's list and slide the later
 * rows. Save or receive failures hide the loading overlay and close the info scene.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketExpiredDialog;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

public class SingleReceiveButton extends CommonSmallButton {
	private final InfoScene infoScene;
	private final Actor row;
	private TextObject to;
	private final InfoData infoData;

	public SingleReceiveButton(final RootStage rootStage, final InfoScene infoScene, final Actor row, final InfoData infoData) {
		super(rootStage);
		this.infoScene = infoScene;
		this.row = row;
		this.infoData = infoData;
	}

	@Override
	public void onClick() {
		receive(row);
	}

	@Override
	public void init() {
		super.init();
		setScale(1);
		// 0.59375 equals 19/32. The button, its image group and each child are scaled by it and
		// recentred, with the shadow offset by 5 and -5.
		final float ratio = 0.59375f;
		setSize(getWidth() * ratio, getHeight() * ratio);
		imageGroup.setSize(imageGroup.getWidth() * ratio, imageGroup.getHeight() * ratio);
		image.setScale(image.getScaleX() * ratio);
		shadow.setScale(shadow.getScaleX() * ratio);
		touchArea.setScale(touchArea.getScaleX() * ratio);
		PositionUtil.setCenter(imageGroup, 0, 0);
		PositionUtil.setCenter(image, 0, 0);
		PositionUtil.setCenter(shadow, 5, -5);
		PositionUtil.setCenter(touchArea, 0, 0);

		TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage dummyImage = new AtlasImage(common_atlas.findRegion("common_icon_base1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2, -1);
				super.draw(batch, parentAlpha);
			}
		};
		imageGroup.addActor(dummyImage);
		// Scaled by 19/32 and then 0.875; labelW is the scaled icon width minus 30 and bounds the
		// label.
		dummyImage.setScale(dummyImage.getScaleX() * 19f / 32f * 0.875f);
		final float labelW = dummyImage.getWidth() * dummyImage.getScaleX() - 30;
		PositionUtil.setCenter(dummyImage, 0, 3);
		to = new TextObject(rootStage, 128, 32);
		imageGroup.addActor(to);
		to.setFont(1);
		to.setColor(Color.BLACK);
		String text = LocalizeHolder.INSTANCE.getText("w_receive", "");
		int[] results = to.setText(text, 27, 0, -1);
		// The first value returned by setText is compared with labelW as a width, and wider labels
		// are scaled by labelW over that width. Example: width 120 with labelW 90 scales the label
		// by 0.75.
		if (results[0] > labelW) {
			to.setScale(to.getScaleX() / results[0] * labelW);
		}
		PositionUtil.setCenter(to, 0, 3);
	}

	@Override
	public void dispose() {
		to.dispose();
	}

	// 受け取るボタンタップ
	private void receive(final Actor row) {
		final RootStage rootStage = infoScene.rootStage;
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		// Both values are computed before the save and receive calls, and the callbacks capture
		// them.
		final boolean isExpiredSPTicket = InfoManager.isExpiredSPTicket(rootStage.gameData.sessionData, infoData);
		final InfoData exchangedInfoData = InfoManager.createExchangedIconInfoData(rootStage.gameData, infoData.rewardId, infoData);
		InfoManager.InfoCallback infoCallback = new InfoManager.InfoCallback() {
			@Override
			public void onSuccess() {
				// Each callback body is posted through runGameThread before it touches scene
				// objects.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						if (isExpiredSPTicket) {
							SPTicketManager.startSPTicketConsume(rootStage);
							final int rewardCount = infoData.rewardCount;
							consumeSPTicket(rewardCount);
						} else {
							rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									final SceneObject dialog;
									// A non-null exchanged entry opens DuplicateIconReceiveDialog,
									// and closing it also closes the info scene when
									// shouldCloseInfoScene allows.
									if (exchangedInfoData != null) {
										dialog = new DuplicateIconReceiveDialog(rootStage, infoData.rewardId, exchangedInfoData, infoScene) {
											@Override
											public void closeScene() {
												super.closeScene();
												if (shouldCloseInfoScene()) {
													infoScene.closeScene();
												}
											}
										};
									} else {
										dialog = new SingleReceiveDialog(rootStage, infoData, infoScene);
									}
									dialog.showScene(infoScene);
									// After the dialog opens, the row is hidden and the entry is
									// removed from the scene's list. Every actor after the row in
									// actorArray then moves by 77 to close the gap.
									row.setVisible(false);
									InfoData newData = infoData;
									infoScene.getArray().removeValue(newData, false);
									Array<Actor> array = infoScene.actorArray;
									int index = array.indexOf(row, false);
									for (int i = 0; i < array.size; i++) {
										if (i > index) {
											array.get(i).addAction(Actions.moveBy(0, 77));
										}
									}
								}
							});
						}
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								infoScene.closeScene();
							}
						});
					}
				});
			}
		};
		// Save data is sent first; InfoManager.receive runs only after the save succeeds.
		rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						InfoManager.receive(rootStage, infoScene.farmScene, infoData, infoCallback);
					}
				});
			}

			@Override
			public void onFailure(int code) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								infoScene.closeScene();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Shows the overlay again only if it is not already visible, and passes rewardCount - 1 ahead
	 * as the remaining units. Example: rewardCount 3 makes three server calls, with 2, 1 and 0
	 * remaining.
	 */
	private void consumeSPTicket(final int rewardCount) {
		if (rootStage.loadingLayer.isVisible() == false) {
			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();
		}
		final int itemId = infoData.rewardId;
		final SPTicketModel model = SPTicketManager.getSPTicket(rootStage.gameData.sessionData, itemId);
		SPTicketManager.consumeForExpired(
				rootStage, model,
				createOnSuccessRunnable(model, rewardCount - 1),
				createOnFailureRunnable()
		);
	}

	private Runnable createOnSuccessRunnable(final SPTicketModel model, final int rewardCount) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final SPTicketExpiredDialog dialog = new SPTicketExpiredDialog(rootStage, model) {
					@Override
					public void dispose() {
						super.dispose();
						// A positive remainder consumes another unit once the dialog is disposed.
						// At zero, the sequence is completed and the info scene closes if
						// shouldCloseInfoScene allows. A negative remainder, which comes from a
						// starting count of zero or less, completes without closing.
						if (rewardCount > 0) {
							consumeSPTicket(rewardCount);
						} else {
							SPTicketManager.completeSPTicketConsume(rootStage);
							if (rewardCount == 0 && shouldCloseInfoScene()) {
								infoScene.closeScene();
							}
						}
					}
				};
				dialog.showScene(infoScene);
				// The info scene is refreshed after every consumed unit, not only at the end.
				infoScene.update();
			}
		};
		return wrapRunnableInHideWaitTimeRunnable(runnable);
	}

	private Runnable wrapRunnableInHideWaitTimeRunnable(final Runnable runnable) {
		return new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(runnable);
			}
		};
	}

	private Runnable createOnFailureRunnable() {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final NetworkErrorDialog dialog = createNetworkErrorDialog();
				dialog.showScene(infoScene);
			}

			private NetworkErrorDialog createNetworkErrorDialog() {
				return new NetworkErrorDialog(rootStage) {
					@Override
					public void dispose() {
						// Dismissing the error dialog closes the info scene without animation and
						// returns to the title.
						super.dispose();
						infoScene.useAnimation = false;
						infoScene.closeScene();
						rootStage.goToTitle();
					}
				};
			}
		};
		return wrapRunnableInHideWaitTimeRunnable(runnable);
	}

	/**
	 * True when the scene's list is empty. With entries left, it is true only if the ranking
	 * milestone check at the current time reports complete.
	 */
	private boolean shouldCloseInfoScene() {
		boolean shouldClose = true;
		if (infoScene.getArray().size != 0) {
			long now = System.currentTimeMillis();
			if (RankingEventManager.isCompleteMilestone(rootStage.gameData, now) == false) {
				shouldClose = false;
			}
		}
		return shouldClose;
	}
}
