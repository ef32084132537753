/*
 * Builds and runs the cargo window for the event boss: a framed background, a title, a grid of
 * slot tiles, a detail panel for the chosen slot and, for the player's own cargo only, a shipment
 * panel. Tapping a tile either opens the helper's farm or shows that slot in the detail panel, and
 * the collect, help and shipment actions then go through GrokeCargoSceneModel. Each server call
 * shows the loading layer first and does its UI work inside the runnable given to hideWaitTime.
 * Friend mode decides whether the farm's icon buttons are hidden and restored, and whether the
 * shipment panel exists.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.CargoPublishRes;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.grokeevent.component.ShipmentBlock;
import com.quatera.moo.scene.grokeevent.component.SlotComponent;
import com.quatera.moo.scene.grokeevent.component.SlotDetailDisplayBlock;
import com.quatera.moo.scene.grokeevent.model.GrokeCargoSceneModel;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.valley.FriendViewFarmScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

import java.text.MessageFormat;
import java.util.TimeZone;

/**
 * モラン所の積荷シーン。
 */
public class GrokeCargoScene extends SceneObject {
	final public FarmScene farmScene;
	final public GrokeCargoSceneModel model;
	/**
	 * One component per slot, in slot order; refreshSlotComponentOf searches this list.
	 */
	private final Array<SlotComponent> slotComponents = new Array<>();
	protected Group window;
	private SlotDetailDisplayBlock slotDetailDisplayBlock;
	private ShipmentBlock shipmentBlock;
	/**
	 * Set while a helper's farm is open and reset to null when it closes; the follow executor
	 * reads it to update that view.
	 */
	FriendViewFarmScene friendViewFarmScene;

	/**
	 * @param rootStage RootStage
	 * @param farmScene 呼出元のFarmScene
	 */
	public GrokeCargoScene(RootStage rootStage, FarmScene farmScene, Cargo targetCargo) {
		super(rootStage);
		this.farmScene = farmScene;
		// Compares references, so friend mode is on whenever the target is not the very object
		// getMyBoss returns, even if its contents are equal.
		boolean isFriendMode = GrokeEventDataManager.getMyBoss(rootStage.gameData) != targetCargo;
		this.model = new GrokeCargoSceneModel(new GrokeEventModel(rootStage.gameData), targetCargo, isFriendMode);
	}

	public GrokeCargoScene(RootStage rootStage, FarmScene farmScene) {
		this(rootStage, farmScene, GrokeEventDataManager.getMyBoss(rootStage.gameData));

	}

	public Cargo getCargo() {
		return model.cargo;
	}

	@Override
	protected void init(Group contentLayer) {

		// Owner mode hides the farm's icon buttons here; dispose shows them again.
		if (!model.isFriendMode()) {
			farmScene.iconLayer.showButtons(false);
		}

		// The event atlas is loaded and finishLoading blocks until it is ready, because
		// initBackground fetches it from the asset manager straight away.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
		rootStage.assetManager.finishLoading();

		// The background must come first because it creates the window group that every later
		// block is added to.
		initBackground();
		// With no cargo, only the background and the close button are built, so the slot, detail
		// and shipment fields stay null.
		if (model.cargo != null) {
			initTitleRibbonLabel();
			initSlotItems();
			initSlotItemDetailBlock();
			if (!model.isFriendMode()) {
				initShipmentBlock();
			}
		}
		initCloseButton();
		// Runs last so it measures the window after everything has been added.
		adjustScaleToGameHeight();
	}

	private void initBackground() {
		window = new Group();
		contentLayer.addActor(window);
		TextureAtlas atlas = rootStage.assetManager.get("image/sale_window.txt");
		AtlasImage image = new AtlasImage(atlas.findRegion("sale_window"));
		AtlasImage shadow = new AtlasImage(atlas.findRegion("sale_window"));
		window.addActor(shadow);
		window.addActor(image);
		window.setSize(image.getWidth(), image.getHeight());

		// The window is centred 30 units below the screen centre, and the shadow copies sit 3
		// units right and 3 down from their images, tinted half-transparent black.
		PositionUtil.setCenter(window, 0, -30);
		PositionUtil.setCenter(image, 0, 0);
		PositionUtil.setCenter(shadow, 3, -3);
		shadow.setColor(0.0f, 0.0f, 0.0f, 0.5f);
		image.setTouchable(Touchable.enabled);

		TextureAtlas grokeAtlas = rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
		AtlasImage grokeImage = new AtlasImage(grokeAtlas.findRegion("groke_event_base"));
		AtlasImage grokeShadow = new AtlasImage(grokeAtlas.findRegion("groke_event_base"));
		window.addActor(grokeShadow);
		window.addActor(grokeImage);

		PositionUtil.setCenter(grokeImage, 0f, 10);
		PositionUtil.setCenter(grokeShadow, 3f, 7);
		// The base art is scaled by a fixed factor divided by the atlas scale constant, and the
		// shadow gets the same scale so it stays aligned with the image.
		float scale = 0.76766664f / TextureAtlasConstants.GROKE_EVENT_SCALE;
		grokeImage.setScale(scale);
		grokeShadow.setScale(scale);
		grokeShadow.setColor(0.0f, 0.0f, 0.0f, 0.5f);
	}

	private void initTitleRibbonLabel() {
		TextObject countLabel = new TextObject(rootStage, 512, 128);
		autoDisposables.add(countLabel);
		countLabel.setFont(1);
		countLabel.setColor(Color.BLACK);
		String textBase = GrokeEventDataManager.getGrokeEvent(rootStage.gameData).getDescription(rootStage.gameData.sessionData.lang);
		// MessageFormat fills the description pattern with the cargo level as argument {0}.
		String text = MessageFormat.format(textBase, model.cargo.lv);
		int[] size = countLabel.setText(text, 25f, 0, 420);
		// setText returns the laid-out size; a height above 30 means the text wrapped within the
		// 420 width, so the label is shrunk to 0.9.
		if (size[1] > 30) {
			countLabel.setScale(0.9f);
			Logger.debug("モランイベント折り返しあり");
		}
		window.addActor(countLabel);
		PositionUtil.setCenter(countLabel, 0, 220);
	}

	/**
	 * スロットアイテムの詳細情報を表示するためのライン
	 */
	private void initSlotItemDetailBlock() {
		slotDetailDisplayBlock = new SlotDetailDisplayBlock(rootStage, this);
		autoDisposables.add(slotDetailDisplayBlock);
		window.addActor(slotDetailDisplayBlock);
		slotDetailDisplayBlock.setScale(0.7625f);
		// The panel sits at 30 in friend mode and at 80 otherwise, leaving room below for the
		// shipment panel anchored at -122.
		if (model.isFriendMode()) {
			PositionUtil.setAnchor(slotDetailDisplayBlock, 16, -23.75f, 30);
		} else {
			PositionUtil.setAnchor(slotDetailDisplayBlock, 16, -23.75f, 80);
		}
	}

	private void initSlotItems() {
		HorizontalGroup group;

		// スロットを各行4列で扱う
		for (int i = 0; i < model.cargo.slots.length; i += 4) {
			group = createSlotHorizontalGroup(i, i + 4 - 1);
			group.setScale(0.75f);
			window.addActor(group);
			PositionUtil.setAnchor(group, 10, 38, -78 - ((i / 4) * 134));
		}
	}

	/**
	 * 選択されたスロットを詳細表示エリアに表示する。
	 *
	 * @param slot 表示するスロット
	 */
	void updateSelectingItem(Slot slot) {
		slotDetailDisplayBlock.show(slot);
	}

	private HorizontalGroup createSlotHorizontalGroup(int slotIndexStart, int slotIndexEnd) {
		HorizontalGroup result = new HorizontalGroup();
		result.space(12);
		// The end index is also checked against the slot count, so a last row with fewer than four
		// slots is not overrun.
		for (int index = slotIndexStart; index <= slotIndexEnd && index < model.cargo.slots.length; index++) {
			Slot slot = model.cargo.slots[index];
			SlotComponent slotComponent = new SlotComponent(rootStage, slot, model.isFriendMode()) {
				@Override
				public void onClick() {
					super.onClick();
					// A slot with a non-empty helper id opens that helper's farm. Otherwise the
					// slot is shown in the detail panel unless its state is 1.
					if (slot.helperId != null && !slot.helperId.isEmpty()) {
						showHelpersFarm(slot);
					} else if (slot.slotState != 1) {
						updateSelectingItem(slot);
					}
				}
			};
			slotComponents.add(slotComponent);
			autoDisposables.add(slotComponent);
			result.addActor(slotComponent);
		}
		result.pack();
		return result;
	}

	protected void showHelpersFarm(Slot helpedSlot) {
		// Does nothing when the helper is the player, so a player never opens a view of their own
		// farm.
		if (!helpedSlot.helperId.equals(rootStage.gameData.coreData.code)) {
			Array<String> userCodes = Array.with(helpedSlot.helperId);
			// The farm scene is hidden once the friend view has finished appearing and shown again
			// as it starts closing; closing also clears the field the follow executor uses.
			friendViewFarmScene = new FriendViewFarmScene(rootStage, farmScene, userCodes, helpedSlot.helperId, new Social2Model(rootStage.gameData), new CargoSceneFollowExecutor(this), ViewFarmScene.ViewMode.ETC) {
				@Override
				public void onShowAnimationComplete() {
					super.onShowAnimationComplete();
					farmScene.setVisible(false);
				}

				@Override
				public void onCloseAnimation() {
					super.onCloseAnimation();
					farmScene.setVisible(true);
				}

				@Override
				public void closeScene() {
					super.closeScene();
					friendViewFarmScene = null;
				}
			};
			friendViewFarmScene.showScene(rootStage.popupLayer);
		}
	}

	private void initShipmentBlock() {
		shipmentBlock = new ShipmentBlock(rootStage, this);
		autoDisposables.add(shipmentBlock);
		window.addActor(shipmentBlock);
		shipmentBlock.setScale(0.7625f);
		PositionUtil.setAnchor(shipmentBlock, 16, -23.75f, -122);
	}

	private void initCloseButton() {
		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(btn);
		contentLayer.addActor(btn);
		btn.setScale(0.4f);
		PositionUtil.setCenter(btn, 390, 200);
	}

	/**
	 * ウィンドウがGAME_HEIGHTに収まらない場合、スケールを縮小する。
	 */
	private void adjustScaleToGameHeight() {
		// The window's on-screen height includes every parent scale, and the limit is the game
		// height minus 70. For example, a view height of 700 against a limit of 630 gives a scale
		// of 0.9.
		float windowViewHeight = calcParentTotalScale() * window.getHeight();
		float maxViewWindowHeight = RootStage.GAME_HEIGHT - 70;

		if (windowViewHeight > maxViewWindowHeight) {
			final float SCALE = maxViewWindowHeight / windowViewHeight;

			this.setScale(SCALE);
			// An origin alignment of 1 is centre alignment in libGDX, so the scene shrinks around
			// its centre.
			this.setOrigin(1);

			// 背景のリスナーを削除する
			fill.clearListeners();
			Logger.debug("ワイド画面のためにモラン積荷シーンのスケール調整 scale = " + SCALE);
		}
	}

	/**
	 * Collects the slot shown in the detail panel. Nothing happens when no slot is shown or the
	 * slot's state is 1.
	 */
	public void executeCollectSelectingSlot() {
		Slot showingSlot = slotDetailDisplayBlock.getShowingSlot();
		if (showingSlot == null) {
			return;
		}
		if (showingSlot.slotState == 1) {
			return;
		}
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		model.executeCollectSelectingSlot(rootStage, showingSlot, new GrokeCargoSceneModel.CollectCallback() {
			@Override
			public void onSuccess() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// The slot tiles, shipment panel and detail panel are refreshed from the
						// model before the reward effects run, and the detail panel is cleared.
						refreshAllSlotComponent();
						refreshShipmentBlock();
						updateSelectingItem(null);

						// 受け取り成功時エフェクト
						int x = RootStage.GAME_WIDTH / 2;
						int y = RootStage.GAME_HEIGHT / 2;

						// 獲得ポイントエフェクト
						int rewardPoint = model.getEarnablePoint(showingSlot);
						if (rewardPoint != 0) {
							rootStage.effectLayer.showGetEventPoint(farmScene, rewardPoint, x, y, 0.25f);
						}

						// 報酬でシェルを獲得した場合のエフェクト表示。
						if (showingSlot.rewardShell != 0) {
							rootStage.effectLayer.showGetShell(farmScene, showingSlot.rewardShell, x, y, 1f);
							RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, showingSlot.rewardShell, new Runnable() {
								@Override
								public void run() {
									// nothing to do.
								}
							});
						}

						// 経験値獲得エフェクト
						if (showingSlot.rewardXp != 0) {
							rootStage.effectLayer.showGetXp(farmScene, showingSlot.rewardXp, x, y, 1.75f);
						}

						if (GrokeEventManager.isShellSlot(showingSlot)) {
							// Takes off the slot's amount, but never more than the displayed
							// shell. With amount 50 and 30 shown, max(-50, -30) = -30 and the
							// display reaches 0.
							int amount = Math.max(-showingSlot.itemAmount, -farmScene.mainStatus.displayShell);
							farmScene.mainStatus.addShell(amount);
						}

						// 表示中のルビーを実データに合わせる
						MainStatus mainStatus = farmScene.mainStatus;
							// Moves the displayed ruby to the real total: with 120 held and 100
							// shown, 20 is added.
							final int reward = rootStage.gameData.coreData.ruby - mainStatus.displayRuby;
							mainStatus.addRuby(reward);
					}
				});
			}

			@Override
			public void onReject(int correctResult) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Results 2, 3 and 4 each show a message. Result 3 refreshes every tile
						// and the others refresh only this slot. Result 2 uses text groke_event30
						// and the rest use groke_event29.
						if (correctResult == 2 || correctResult == 3 || correctResult == 4) {
							if (correctResult == 3) {
								refreshAllSlotComponent();
							} else {
								refreshSlotComponentOf(showingSlot);
							}

							updateSelectingItem(null);
							updateHelpCountText();
							String message;
							if (correctResult == 2) {
								message = LocalizeHolder.INSTANCE.getText("groke_event30");
							} else {
								message = LocalizeHolder.INSTANCE.getText("groke_event29");
							}
							MessageDialog dialog = new MessageDialog(rootStage, message, "", true) {
								@Override
								protected void showTitle(String value) {
									// The title is drawn in black at size 28 within 470 width,
									// then fades in over 0.3 seconds; a mini window moves it 15
									// units.
									title = new TextObject(rootStage, 1024, 64);
									title.setFont(1);
									title.setText(value, 28f, 0, Color.BLACK, 470);
									autoDisposables.add(title);
									title.getColor().a = 0.0f;
									window.addActor(title);
									final float offset = isMiniWindow ? 15 : 0;
									PositionUtil.setAnchor(title, 2, 0, -80 + offset);
									title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
								}

								@Override
								public void onOk() {
									// Inside the anonymous dialog this closes the dialog itself,
									// not the cargo scene.
									closeScene();
								}
							};
							dialog.showScene(GrokeCargoScene.this);
						} else {
							Logger.debug("GrokeCargoScene:スロット埋めにて予期しないレスポンス処理発生");
							// Any other result shows an error dialog whose disposal sends the game
							// back to the title screen.
							NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
								@Override
								public void dispose() {
									super.dispose();
									onFatalErrorOccured();
								}
							};
							dialog.showScene(GrokeCargoScene.this);
						}
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Unlike the shipment and help errors, this dialog does not lead back to
						// the title.
						new NetworkErrorDialog(rootStage).showScene(GrokeCargoScene.this);
					}
				});
			}
		});
	}

	/**
	 * 内部のすべてのSlotComponentの表示を更新する。
	 */
	public void refreshAllSlotComponent() {
		// Goes by the cargo's slots, so a component is refreshed only if it holds one of these
		// same Slot objects.
		for (Slot slot : getCargo().slots) {
			refreshSlotComponentOf(slot);
		}
	}

	/**
	 * 指定したSlotのSlotComponentの表示を更新する。
	 */
	public void refreshSlotComponentOf(Slot slot) {
		for (SlotComponent slotComponent : slotComponents) {
			// Matches by reference, so the model must update the Slot instances the components
			// were built with.
			if (slotComponent.getSlot() == slot) {
				slotComponent.refresh();
			}
		}
	}

	public void refreshShipmentBlock() {
		// The panel is null in friend mode or when there is no cargo, and then nothing is
		// refreshed.
		if (shipmentBlock != null) {
			shipmentBlock.refresh();
		}
	}

	/**
	 * 残りヘルプ回数のテキストを更新する
	 */
	public void updateHelpCountText() {
		// Needs the detail panel, which is built only when a cargo exists.
		slotDetailDisplayBlock.updateHelpCountDisplay();
	}

	public void executeShipment() {
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		model.executeShipment(rootStage, new GrokeCargoSceneModel.ShipCallback() {
			@Override
			public void onSuccess(CargoPublishRes result) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// The result screen is opened only after the loading layer is gone.
						showShipmentForGrokeScene(result);
					}
				});
			}

			@Override
			public void onReject(int publishResult) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Result 2 shows the groke_event30 message, and every other result ends in
						// a dialog that sends the game back to the title.
						if (publishResult == 2) {
							String message = LocalizeHolder.INSTANCE.getText("groke_event30");
							MessageDialog dialog = new MessageDialog(rootStage, message, "", true) {
								@Override
								protected void showTitle(String value) {
									title = new TextObject(rootStage, 1024, 64);
									title.setFont(1);
									title.setText(value, 28f, 0, Color.BLACK, 470);
									autoDisposables.add(title);
									title.getColor().a = 0.0f;
									window.addActor(title);
									final float offset = isMiniWindow ? 15 : 0;
									PositionUtil.setAnchor(title, 2, 0, -80 + offset);
									title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
								}

								@Override
								public void onOk() {
									closeScene();
								}
							};

							dialog.showScene(GrokeCargoScene.this);
						} else {
							Logger.debug("GrokeCargoScene:積荷出荷にて予期しないレスポンス処理発生");
							rootStage.loadingLayer.hideWaitTime(new Runnable() {
								@Override
								public void run() {
									NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
										@Override
										public void dispose() {
											super.dispose();
											onFatalErrorOccured();
										}
									};
									dialog.showScene(GrokeCargoScene.this);
								}
							});
						}
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								onFatalErrorOccured();
							}
						};
						dialog.showScene(GrokeCargoScene.this);
					}
				});
			}
		});
	}

	/**
	 * ヘルプリクエストを実行する。
	 *
	 * @param usedRuby      使用するルビーの量
	 * @param watchedVideos CMを見たかどうか
	 */
	public void requestHelp(final int usedRuby, final boolean watchedVideos) {
		// Requires a slot in the detail panel, because its state is read with no null check.
		// Requests for slots in state 1 or already in help state 1 are dropped.
		final Slot showingSlot = slotDetailDisplayBlock.getShowingSlot();
		if (showingSlot.slotState == 1 || showingSlot.helpState == 1) {
			return;
		}
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		model.requestHelp(rootStage, showingSlot, usedRuby, watchedVideos, new GrokeCargoSceneModel.RequestHelpCallback() {
			@Override
			public void onSuccess() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						refreshAllSlotComponent();
						updateHelpCountText();

						// Only the displayed ruby is lowered here, by the amount spent.
						if (usedRuby != 0) {
							MainStatus mainStatus = farmScene.mainStatus;
							mainStatus.addRuby(-usedRuby);
						}
					}
				});
			}

			@Override
			public void onReject(int helpResult) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						// Result 2 refreshes just this slot and the help count and shows
						// groke_event30. Other results end in the title-returning error dialog.
						if (helpResult == 2) {
							refreshSlotComponentOf(showingSlot);
							updateHelpCountText();
							String message = LocalizeHolder.INSTANCE.getText("groke_event30");
							MessageDialog dialog = new MessageDialog(rootStage, message, "", true) {
								@Override
								protected void showTitle(String value) {
									title = new TextObject(rootStage, 1024, 64);
									title.setFont(1);
									title.setText(value, 28f, 0, Color.BLACK, 470);
									autoDisposables.add(title);
									title.getColor().a = 0.0f;
									window.addActor(title);
									final float offset = isMiniWindow ? 15 : 0;
									PositionUtil.setAnchor(title, 2, 0, -80 + offset);
									title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
								}

								@Override
								public void onOk() {
									closeScene();
								}
							};
							dialog.showScene(GrokeCargoScene.this);
						} else {
							Logger.debug("GrokeCargoScene:ヘルプリクエストにて予期しないレスポンス処理発生");
							NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
								@Override
								public void dispose() {
									super.dispose();
									onFatalErrorOccured();
								}
							};
							dialog.showScene(GrokeCargoScene.this);
						}
					}
				});
			}

			@Override
			public void onError() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
							@Override
							public void dispose() {
								super.dispose();
								onFatalErrorOccured();
							}
						};
						dialog.showScene(GrokeCargoScene.this);
					}
				});
			}
		});
	}

	void showShipmentForGrokeScene(CargoPublishRes result) {
		// Builds a character model for each id in the travel team, for the result screen.
		Array<TravelCharacterModel> team = new Array<>();
		IntArray teamIds = TravelDataManager.getTeamIds(rootStage.gameData);
		for (int characterClassId : teamIds.toArray()) {
			team.add(new TravelCharacterModel(rootStage.gameData, CharaHolder.INSTANCE.findById(characterClassId)));
		}
		final int earnedPoint;
		// Points count only when the response marks the cargo complete (1); otherwise the screen
		// shows 0.
		if (result.completed == 1) {
			earnedPoint = getCargo().bossReward.rewardPoint;
		} else {
			earnedPoint = 0;
		}

		Array<Slot> filledSlotResult = new Array<>();
		// Maps each completed id to the first slot with that id. Ids with no matching slot are
		// skipped, and a null list leaves the result empty.
		if (result.completedSlotIds != null) {
			for (int completedSlotId : result.completedSlotIds) {
				for (Slot slot : getCargo().slots) {
					if (slot.slotId == completedSlotId) {
						filledSlotResult.add(slot);
						break;
					}
				}
			}
		}

		ShipForGrokeScene shipForGrokeScene = new ShipForGrokeScene(rootStage, earnedPoint, result.completedCount, filledSlotResult, getCargo().slots.length, team) {
			@Override
			public void closeScene() {
				super.closeScene();
				onCloseShipForGrokeScene();
			}
		};

		// The result screen is queued through the overridable method, and then this scene closes.
		showShipmentForGrokeScene(shipForGrokeScene);
		closeScene();
	}

	/**
	 * Subclasses can override this to change how the result screen is presented; the default
	 * queues it.
	 */
	protected void showShipmentForGrokeScene(ShipForGrokeScene shipForGrokeScene) {
		shipForGrokeScene.showQueue();
	}

	/**
	 * Hook run after the result screen closes; it does nothing here.
	 */
	protected void onCloseShipForGrokeScene() {}

	/**
	 * APIのエラー時の処理。
	 * - TitleSceneに戻す
	 */
	protected void onFatalErrorOccured() {
		// Closes this scene first and then returns to the title screen; every network error dialog
		// that ends in a fatal error calls this.
		closeScene();
		rootStage.goToTitle();
	}

	@Override
	protected void onBack() {
		// Back is ignored while the block layer is visible.
		if (!rootStage.blockLayer.isVisible()) {
			super.onBack();
		}
	}

	@Override
	protected void dispose() {
		// Owner mode updates the boss on the farm from the current boss data and shows the icon
		// buttons that init hid.
		if (!model.isFriendMode()) {
			farmScene.farmLayer.bossObject.updateStateWith(GrokeEventDataManager.getMyBoss(rootStage.gameData));
			farmScene.iconLayer.showButtons(true);
		}
		// Pairs with the atlas load in init.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_EVENT);
	}

	/**
	 * Carries out follow and unfollow requests from the friend farm view for this scene. Each
	 * server result is passed to the game thread before game data or views are touched.
	 */
	private static class CargoSceneFollowExecutor implements FollowExecutor {

		final GrokeCargoScene cargoScene;

		CargoSceneFollowExecutor(GrokeCargoScene scene) {
			this.cargoScene = scene;
		}

		public RootStage getRootStage() {
			return cargoScene.rootStage;
		}

		@Override
		public void unfollow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {

			// On success, the user is removed from the session list and the friend view, that view
			// is refreshed, the mystery boxes are refreshed for the current time and time zone,
			// and the caller gets a null response.
			Social2DataManager.unfollow(cargoScene.rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
				@Override
				public void onSuccess(Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("executed unfollow from " + GrokeCargoScene.class.getSimpleName());

							// フォローしている一覧からユーザを削除する（ローカルデータ）
							removeFollowingUserFromSessionData();

							// フレンド表示のモデルからユーザを削除する
							cargoScene.friendViewFarmScene.model.removeFollowingUser(user);

							// フレンド表示の更新
							cargoScene.friendViewFarmScene.refresh();

							final TimeZone timeZone = getRootStage().getEnvironment().getTimeZone();
							final long now = System.currentTimeMillis();
							MysteryBoxManager.refresh(getRootStage().gameData, timeZone, now);

							if (callback != null) {
								callback.onSuccess(null);
							}
						}

						private void removeFollowingUserFromSessionData() {
							// The false flag makes removeValue compare with equals, so a code
							// string that is equal but a different object is still removed.
							getRootStage().gameData.sessionData.followingCodeArray.removeValue(user.code, false);
						}
					});
				}

				@Override
				public void onFailure(final int status, Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("failed to unfollow from " + GrokeCargoScene.class.getSimpleName());
							if (callback != null) {
								// Unfollow failures pass on only the status, with a null response.
								callback.onFailure(status, null);
							}
						}
					});
				}
			});
		}

		@Override
		public void follow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
			// The daily follow limit is 60. Reaching it fails at once with status
			// Integer.MIN_VALUE and sends no request; the callback may be null.
			if (Social2DataManager.getFollowCountPerDay(cargoScene.rootStage.gameData) >= 60) {
				cargoScene.rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(Integer.MIN_VALUE, null);
						}
					}
				});
				return;
			}

			Social2DataManager.follow(cargoScene.rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
				@Override
				public void onSuccess(Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("executed follow from " + GrokeCargoScene.class.getSimpleName());

							// 本日のフォロー数を+1する

							Social2DataManager.addFollowCountPerDay(getRootStage().gameData);
							QuestManager.progressQuestType34(getRootStage().gameData);

							// フォローしている一覧にユーザを追加する（ローカルデータ）
							addUserToSessionData();

							// フレンド表示のモデルにユーザを追加する
							cargoScene.friendViewFarmScene.model.addFollowingUser(user);

							// フレンド表示の更新
							cargoScene.friendViewFarmScene.refresh();

							final TimeZone timeZone = getRootStage().getEnvironment().getTimeZone();
							final long now = System.currentTimeMillis();
							MysteryBoxManager.refresh(getRootStage().gameData, timeZone, now);

							if (callback != null) {
								callback.onSuccess(null);
							}
						}

						private void addUserToSessionData() {
							// Skips the add when the code is already listed, so the session list
							// holds no duplicates.
							for (String followingUserCode : getRootStage().gameData.sessionData.followingCodeArray) {
								if (followingUserCode.equals(user.code)) {
									// すでに追加済みの場合は何もしない
									return;
								}
							}
							getRootStage().gameData.sessionData.followingCodeArray.add(user.code);
						}
					});
				}

				@Override
				public void onFailure(final int status, final Social2DataManager.Social2Response response) {
					getRootStage().environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("failed to follow from " + GrokeCargoScene.class.getSimpleName());
							if (callback != null) {
								Logger.debug("callback response");
								Logger.debug("response" + response);
								// Unlike unfollow, follow failures pass the server response on to
								// the caller.
								callback.onFailure(status, response);
							}
						}
					});
				}
			});
		}
	}
}
