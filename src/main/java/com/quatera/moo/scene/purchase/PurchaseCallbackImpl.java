/*
 * Routes each user action on the purchase screen to a dialog, scene, store call or tutorial, and
 * shows it over the parent purchase scene. The shared tabs array is edited after purchases, so
 * that bought packages and used-up tickets are removed from the ruby tab. A ruby purchase passes
 * three checks in order, uploads save data, and only then starts the store purchase. A shell
 * purchase spends rubies from game data and then chains a completion dialog. Results reported by
 * the package cleaners are posted to the game thread before they touch tab or flag state.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.UnderTransferDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.purchase.callback.IapCallbackImpl;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;
import com.quatera.moo.scene.purchase.layout.PurchaseTab;
import com.quatera.moo.scene.purchase.layout.TicketTradeDialogDispatcher;
import com.quatera.moo.scene.purchase.layout.TicketTradeItem;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.welcome.LimitedPackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.PackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.WelcomePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.model.LimitedTimePackagePurchaseModel;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class PurchaseCallbackImpl implements PurchaseCallback {

	private final PurchaseScene parent;
	/**
	 * Indexed by tab type index; every lookup here reads the ruby tab through
	 * PurchaseTabModel.TabType.RUBY.index.
	 */
	private final Array<PurchaseTab> tabs;
	private final RootStage rootStage;
	private final FarmScene farmScene;
	/**
	 * Not read here except to pass back to the parent on each tab switch.
	 */
	private final PurchaseTabModel tabModel;

	PurchaseCallbackImpl(final PurchaseScene parent, final Array<PurchaseTab> tabs, final RootStage rootStage, final FarmScene farmScene, final PurchaseTabModel tabModel) {
		this.parent = parent;
		this.tabs = tabs;
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.tabModel = tabModel;
	}

	@Override
	public void onTabSwitch(final PurchaseTab nextTab) {
		parent.onTabSwitch(nextTab, tabModel);
	}

	@Override
	public void onClickRuby(final PurchaseItem item) {
		clickRuby(item);
	}

	@Override
	public void onClickShell(final PurchaseItem item) {
		clickShell(item);
	}

	@Override
	public void onClickTicketTrade(final TicketTradeItem item) {
		clickTicketTrade(item);
	}

	@Override
	public void onClickWelcomePackage(final WelcomePackageManager.Type type) {
		// Types limited1 and limited2 get a limited package dialog that carries the type; every
		// other type, including none, falls to the welcome package dialog.
		final PackagePurchaseDialog dialog;
		switch (type) {
		case limited1:
		case limited2:
			dialog = new LimitedPackagePurchaseDialog(rootStage, farmScene, type);
			break;
		default:
			dialog = new WelcomePackagePurchaseDialog(rootStage, farmScene);
		}

		dialog.setCleaner(new PackagePurchaseDialog.CleanerDelegate() {
			// Written by onFailure's posted runnable and read in dispose, so a failure closes the
			// whole purchase scene once the dialog goes away. It reads true only if that runnable
			// has already run on the game thread.
			boolean failed;

			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// After a successful purchase the welcome package entry is removed from
						// the ruby tab.
						tabs.get(PurchaseTabModel.TabType.RUBY.index).removeWelcomePackage();
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						failed = true;
					}
				});
			}

			@Override
			public void dispose() {
				if (failed) {
					parent.closeScene();
				}
			}
		});
		dialog.showScene(parent);
	}

	@Override
	public void onRequestToShowDialog(final SceneObject dialog) {
		dialog.showScene(parent);
	}

	@Override
	public void onGetTicket(final int numberOfTickets) {
		// The roulette ticket effect is centred on the screen, and the roulette ticket tutorial
		// starts right after.
		rootStage.effectLayer.showGetTicket(farmScene, numberOfTickets, TicketType.roulette, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
		farmScene.startRouletteTicketTutorial();
	}

	@Override
	public void onRequestToStartTutorial(final int storyId) {
		// 現在チュートリアル中でない場合は処理実行
		if (farmScene.storyManager.isActive() == false) {
			// Touch stays disabled on the purchase scene until the talk layer closes, because the
			// close override below turns it back on.
			parent.setTouchable(Touchable.disabled);
			final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene) {
				@Override
				public void close() {
					super.close();
					PurchaseCallbackImpl.this.parent.setTouchable(Touchable.enabled);
				}
			};
			farmScene.contentLayer.addActor(storyTalkLayer);
			farmScene.storyManager.start(storyTalkLayer, storyId, new StoryManager.ScriptListener() {
				@Override
				public void init() {
					Logger.debug("storyId=" + storyId + " story init");
				}

				@Override
				public void onProgram(final StoryScript script) {
					// Only target ids 5 and 100 are handled. Each records that step as the story's
					// progress and then advances the story; any other id is only logged, and
					// nothing here advances it.
					switch (script.target_id) {
					case 5:
						script5();
						break;
					case 100:
						script100();
						break;
					default:
						Logger.debug("Illegal story was detected. StoryId = " + storyId);
					}
				}

				private void script5() {
					UserDataManager.setStoryProgress(rootStage.gameData, storyId, 5);
					farmScene.storyManager.nextAction();
				}

				private void script100() {
					UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
					farmScene.storyManager.nextAction();
				}

				@Override
				public void onComplete() {
					Logger.debug("storyId=" + storyId + " story complete");
				}
			});
		}
	}

	private void clickRuby(final PurchaseItem item) {
		// The checks run in order: payment ability, then token status, then network. Any token
		// status other than 2 shows the transfer dialog, whose OK just closes it. Loading starts
		// only when all three pass.
		if (rootStage.environment.getIapManager().canMakePayment() == false) {
			new IapRestrictedDialog(rootStage).showScene(parent);
		} else if (rootStage.gameData.sessionData.tokenStatus != 2) {
			final MessageDialog dialog = new UnderTransferDialog(rootStage) {
				@Override
				public void onOk() {
					closeScene();
				}
			};
			dialog.showScene(parent);
		} else if (rootStage.environment.isConnectedNetwork() == false) {
			new NetworkErrorDialog(rootStage).showScene(parent);
		} else {
			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();
			// The save upload is sent after a 0.5 second delay on the parent scene. The store
			// purchase starts only from its success callback.
			parent.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
				@Override
				public void run() {
					rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
						@Override
						public void onSuccess() {
							final String productId = item.model.entity.getProductId();
							// The store result is handled by this callback, which is given the
							// parent scene and the clicked item.
							final IapCallbackImpl callback = new IapCallbackImpl(parent, item);
							rootStage.environment.getIapManager().buyProduct(productId, callback);
						}

						@Override
						public void onFailure(final int status) {
							// On failure the wait indicator is hidden first, on the game thread,
							// and the network error dialog appears only after hiding finishes.
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									rootStage.loadingLayer.hideWaitTime(new Runnable() {
										@Override
										public void run() {
											new NetworkErrorDialog(rootStage).showScene(parent);
										}
									});
								}
							});
						}
					});
				}
			})));
		}
	}

	private void clickShell(final PurchaseItem item) {
		final int price = item.model.entity.getPrice();
		item.button.se = null; // メソッド終わるまでにシーンを閉じるので多重再生になるのを防ぐ
		// A positive short count means the player lacks rubies. The dialog's button switches to
		// the ruby tab and closes itself instead of buying.
		final int shortCount = item.model.calcShortRubyCount();
		if (shortCount > 0) {
			final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, shortCount) {
				@Override
				protected void onClick() {
					final PurchaseTab rubyTab = PurchaseCallbackImpl.this.tabs.get(PurchaseTabModel.TabType.RUBY.index);
					rubyTab.onClick();
					closeSe = null; // ダイアログ閉じの多重SE防止
					closeScene();
				}
			};
			dialog.showScene(parent);
		} else {
			final PurchaseShellDialog dialog = new PurchaseShellDialog(rootStage, item) {
				@Override
				void onClick() {
					// Game data changes at once: shells rise by amount, milestone progress is
					// recorded, then rubies fall by price. With price 30 and amount 500, shells go
					// up by 500 and rubies down by 30. The ruby count on the farm status display
					// falls only later, in the completion dialog's close animation.
					final int amount = item.model.entity.getAmount();
					final ApiCause apiCause = new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId());
					UserDataManager.addShell(rootStage.gameData, amount, apiCause);

					// ランキングイベント
					RankingEventManager.addMilestoneProgress(
							rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL,
							0, amount, new Runnable() {
						@Override
						public void run() {
							// If the milestone progress triggers this callback, the ranking event
							// scene is queued in event status.
							final RankingEventManager.RankingEventStatus state = RankingEventManager.RankingEventStatus.EVENT;
							new RankingEventScene(rootStage, PurchaseCallbackImpl.this.farmScene, state).showQueue();
						}
					});

					// A separate cause object with the same shop type and shell id is built for
					// the ruby deduction.
					final ApiCause apiCause2 = new ApiCause(ApiCause.CauseType.SHELL_SHOP, "shell_id=" + item.model.entity.getId());
					UserDataManager.addRuby(rootStage.gameData, -price, apiCause2);
					final String dialogTitle = LocalizeHolder.INSTANCE.getText("n6title", "");
					final String dialogContent = LocalizeHolder.INSTANCE.getText("n6content", "");
					// One entry maps the item's image to the shell amount, so the completion
					// dialog shows a single icon with that number.
					final ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<>(1);
					iconMap.put(item.imageRegion, amount);

					final IconNumDialog compDialog = new IconNumDialog(rootStage, dialogTitle, dialogContent, iconMap) {
						@Override
						public void onCloseAnimation() {
							super.onCloseAnimation();
							// The display is updated here, not when rubies are spent, so the ruby
							// count falls and the shell effect plays as the completion dialog
							// closes.
							PurchaseCallbackImpl.this.farmScene.mainStatus.addRuby(-price);
							rootStage.effectLayer.showGetShell(PurchaseCallbackImpl.this.farmScene, amount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);
						}

						@Override
						public void dispose() {
							super.dispose();
							final long now = System.currentTimeMillis();
							// ホタテマイルストーンが上がっている場合、画面を閉じる
							if (RankingEventManager.isCompleteMilestone(rootStage.gameData, now)) {
								PurchaseCallbackImpl.this.parent.closeScene();
							}
						}
					};

					// The sequence runs on the parent because this dialog closes first. After a
					// 0.1 second gap the completion dialog is shown on the parent scene.
					final Array<Action> seq = new Array<>(true, 4, Action.class);
					seq.add(Actions.run(new Runnable() {
						@Override
						public void run() {
							closeScene();
						}
					}));
					seq.add(Actions.delay(0.1f));
					seq.add(Actions.run(new Runnable() {
						@Override
						public void run() {
							compDialog.showScene(PurchaseCallbackImpl.this.parent);
						}
					}));
					PurchaseCallbackImpl.this.parent.addAction(Actions.sequence(seq.toArray()));
				}
			};
			dialog.showScene(parent);
		}
	}

	private void clickTicketTrade(final TicketTradeItem item) {
		// All ticket trade handling is left to the dispatcher, which is given the stage, the
		// parent scene, the farm scene and the item.
		new TicketTradeDialogDispatcher(rootStage, parent, farmScene, item).dispatch();
	}

	@Override
	public void onClickLimitedPackage(final LimitedPackage limitedPackage) {
		final LimitedTimePackagePurchaseModel purchaseModel = newPurchaseModel(limitedPackage);
		final LimitedTimePackagePurchaseDialog dialog = createPurchaseDialog(purchaseModel);
		dialog.showScene(parent);
	}

	private LimitedTimePackagePurchaseModel newPurchaseModel(final LimitedPackage limitedPackage) {
		// Limited time packages are always built with type none, not a welcome package type.
		final WelcomePackageManager.Type type = WelcomePackageManager.Type.none;
		final IapManager iapManager = rootStage.getEnvironment().getIapManager();
		return new LimitedTimePackagePurchaseModel(rootStage.gameData, iapManager, type, limitedPackage);
	}

	private LimitedTimePackagePurchaseDialog createPurchaseDialog(
			final LimitedTimePackagePurchaseModel purchaseModel) {
		final LimitedTimePackagePurchaseDialog dialog =
				new LimitedTimePackagePurchaseDialog(rootStage, farmScene, purchaseModel.type, purchaseModel, parent) {
			@Override
			protected void onPurchaseButtonClick() {
				// With rubies short, a shortage dialog with its button hidden is shown and this
				// purchase dialog closes. Otherwise the default purchase runs.
				if (getShortRuby() > 0) {
					final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, getShortRuby()) {
						@Override
						protected void init(final Group contentLayer) {
							super.init(contentLayer);
							button.setVisible(false);
						}
					};
					dialog.showScene(PurchaseCallbackImpl.this.parent);
					closeScene();
				} else {
					super.onPurchaseButtonClick();
				}
			}
		};

		// Same cleaner pattern as the welcome package: success removes this package from the ruby
		// tab by model id, and a recorded failure closes the purchase scene on dispose.
		dialog.setCleaner(new PackagePurchaseDialog.CleanerDelegate() {
			boolean failed;

			@Override
			public void onSuccess() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						final int id = purchaseModel.getId();
						tabs.get(PurchaseTabModel.TabType.RUBY.index).removeLimitdPackage(id);
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						failed = true;
					}
				});
			}

			@Override
			public void dispose() {
				if (failed) {
					parent.closeScene();
				}
			}
		});
		return dialog;
	}

	@Override
	public void onClickSPTicket(final SPTicketModel spTicketModel) {
		final SPTicketExchangeScene spTicketExchangeScene = new SPTicketExchangeScene(rootStage, farmScene, spTicketModel, true) {
			@Override
			protected void dispose() {
				super.dispose();
				// On error the purchase scene closes without animation. Otherwise the warehouse
				// count for the item is read, and at zero or below the ticket is removed from the
				// ruby tab. For example, exchanging the last ticket leaves a count of 0, which
				// removes the entry.
				if (hasError) {
					PurchaseCallbackImpl.this.parent.useAnimation = false;
					PurchaseCallbackImpl.this.parent.closeScene();
				} else {
					final int id = spTicketModel.itemId;
					final int count = WarehouseManager.getWarehouse(rootStage.gameData, id);
					if (count <= 0) {
						PurchaseCallbackImpl.this.tabs.get(PurchaseTabModel.TabType.RUBY.index).removeSPTicket(id);
					}
				}
			}
		};
		spTicketExchangeScene.showScene(parent);
	}
}
