/*
 * A detail panel for the selected cargo slot, built from scene2d actors. It shows the slot's item
 * icon with owned and required counts, the point, shell and XP rewards, a help button and a
 * collect button. The constructor builds the fixed actors once, show(slot) swaps the icon and
 * rewrites and re-anchors the texts for each slot, and init() starts a once-per-second refresh of
 * the help button's label. Help and collect clicks either call the parent GrokeCargoScene directly
 * (requestHelp, executeCollectSelectingSlot) or first open a dialog when free helps are used up or
 * items are short.
 */
package com.quatera.moo.scene.grokeevent.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.SelectRubyOrVideoDialog;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.GrokeLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.grokeevent.model.GrokeCargoSceneModel;
import com.quatera.moo.scene.purchase.PurchaseScene;

/**
 * グローク達のいる区画を選択したときに表示する詳細パネル
 */
public class SlotDetailDisplayBlock extends AbstractComponent {

	/**
	 * Actors collected here are disposed at the end of dispose(); the lazily built help icon
	 * groups and the icon created in show() are not added to it.
	 */
	private final Array<Disposable> disposables = new Array<>();
	private final RootStage rootStage;

	//staticな画像と文字を除いた、毎回変化させるコンポーネント
	private GeneralIcon showingItemImage;//選択中アイテムの表示
	private BoldEdgingTextObject ownedItemCount;
	private BoldEdgingTextObject requiredItemCount;

	private BoldEdgingTextObject rewardShellCount;
	private BoldEdgingTextObject rewardPointCount;
	private BoldEdgingTextObject rewardXpCount;
	private AtlasImage shellImage;
	private AtlasImage xpImage;
	private AtlasImage pointImage;
	private AtlasImage pointUpArrow;

	private RoundButton collectButton;
	private CommonButton helpButton;
	private TextObject helpCount;

	private HorizontalGroup rubyOnlyDisplayForHelp;//1ヘルプあたりの消費ルビーを表示
	private HorizontalGroup rubyAndVideoDisplayForHelp;//ルビーと動画アイコンを表示

	final GrokeCargoScene parent;

	/**
	 * Slot currently shown; null means the panel is empty. show() compares it by reference, and
	 * both click handlers read it through getShowingSlot().
	 */
	private Slot showingSlot;

	/**
	 * In friend mode initHelpButton is skipped, so helpButton, helpCount and the two help icon
	 * groups stay null; updateHelpCountDisplay tolerates this by checking helpCount first.
	 */
	public SlotDetailDisplayBlock(RootStage rootStage, GrokeCargoScene parent) {
		this.rootStage = rootStage;
		this.parent = parent;

		TextureAtlas grokeAtlas = this.rootStage.assetManager.get(TextureAtlasConstants.GROKE_EVENT);
		TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt");

		this.initBackground(grokeAtlas);
		this.initItemDisplay(commonAtlas);
		this.initRewardGroup(commonAtlas);
		//招待グロークモードの時はヘルプボタンを使わない
		if (!parent.model.isFriendMode()) {
			this.initHelpButton(commonAtlas);
		}

		this.initCollectButton(grokeAtlas);
	}

	private void initBackground(TextureAtlas grokeAtlas) {
		AtlasImage blockBackground = new AtlasImage(grokeAtlas.findRegion("groke_event_window_box"));
		// The background region is drawn scaled by 1/GROKE_EVENT_SCALE, and the panel's own size
		// is set to the same scaled size; with a scale constant of 2, a 600x400 region gives a
		// 300x200 panel.
		final float scale = 1 / TextureAtlasConstants.GROKE_EVENT_SCALE;
		blockBackground.setScale(scale);
		this.setSize(blockBackground.getWidth() * scale, blockBackground.getHeight() * scale);
		this.addActor(blockBackground);
		PositionUtil.setCenter(blockBackground, 0, 0);
	}

	private void initItemDisplay(TextureAtlas commonAtlas) {
		// baseY is -50 in friend mode and 0 otherwise; the white base, both count texts and the
		// icon placed in show() (at baseY + 70) all use it, so they move down together.
		float baseY = this.getItemDisplayBaseY();
		//コストを表示する白い背景画像
		AtlasImage itemBackground = new AtlasImage(commonAtlas.findRegion("common_icon_base5"));
		this.addActor(itemBackground);
		itemBackground.setScale(0.76f, 0.95F);
		PositionUtil.setAnchor(itemBackground, 10, 20, baseY - 15);//左上をアンカーとする
		//所持数
		ownedItemCount = new BoldEdgingTextObject(rootStage, 256, 64);
		ownedItemCount.setFont(2);
		ownedItemCount.setEdgeColor(GrokeEventConstants.ITEM_COUNT_TEXT_COLOR);
		ownedItemCount.setColor(Color.WHITE);
		this.addActor(ownedItemCount);
		disposables.add(ownedItemCount);
		// The owned count sits 5 below baseY and the required count (shown as "/N") 31.5 below, so
		// they read as "owned / required" stacked.
		PositionUtil.setCenter(ownedItemCount, -73f, baseY - 5.0f);
		//必要コスト
		requiredItemCount = new BoldEdgingTextObject(rootStage, 256, 64);
		requiredItemCount.setFont(2);
		requiredItemCount.setEdgeColor(GrokeEventConstants.ITEM_COUNT_TEXT_COLOR);
		requiredItemCount.setColor(Color.WHITE);
		this.addActor(requiredItemCount);
		disposables.add(requiredItemCount);
		PositionUtil.setCenter(requiredItemCount, -73f, baseY - 31.5f);
	}

	/**
	 * Called both during construction and in show(); the two results must agree, or the icon
	 * drifts away from its count texts.
	 */
	private float getItemDisplayBaseY() {
		if (parent.model.isFriendMode()) {
			return -50.0f;
		}
		return 0;
	}

	/**
	 * グロークのイベント報酬を表示する
	 */
	private void initRewardGroup(TextureAtlas commonAtlas) {
		// Each reward icon draws its shadow before super.draw, so the shadow ends up underneath
		// the sprite.
		pointImage = new AtlasImage(commonAtlas.findRegion("top_button_event")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		pointImage.setScale(0.35999998f);
		this.addActor(pointImage);
		// The y anchors 93, 53 and 16 are the three-row layout for normal slots; show() restores
		// the point and XP rows to these values when a non-shell slot is selected.
		PositionUtil.setAnchor(pointImage, 1, 45, 93);

		shellImage = new AtlasImage(commonAtlas.findRegion("common_icon_money1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		shellImage.setScale(0.4f);
		this.addActor(shellImage);
		PositionUtil.setAnchor(shellImage, 1, 45, 53);

		xpImage = new AtlasImage(commonAtlas.findRegion("common_icon_XP")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		xpImage.setScale(0.4f);
		this.addActor(xpImage);
		PositionUtil.setAnchor(xpImage, 1, 45, 16);

		rewardPointCount = new BoldEdgingTextObject(rootStage, 128, 64);
		disposables.add(rewardPointCount);
		rewardPointCount.setFont(2);
		rewardPointCount.setColor(Color.BLACK);
		rewardPointCount.setEdgeColor(Color.WHITE);
		rewardPointCount.setScale(1.5f);
		this.addActor(rewardPointCount);
		PositionUtil.setAnchor(rewardPointCount, 8, 252, 88);
		rewardShellCount = new BoldEdgingTextObject(rootStage, 128, 64);
		disposables.add(rewardShellCount);
		rewardShellCount.setFont(2);
		rewardShellCount.setColor(Color.BLACK);
		rewardShellCount.setEdgeColor(Color.WHITE);
		rewardShellCount.setScale(1.5f);
		this.addActor(rewardShellCount);
		PositionUtil.setAnchor(rewardShellCount, 8, 252, 50);
		rewardXpCount = new BoldEdgingTextObject(rootStage, 128, 64);
		disposables.add(rewardXpCount);
		rewardXpCount.setFont(2);
		rewardXpCount.setColor(Color.BLACK);
		rewardXpCount.setEdgeColor(Color.WHITE);
		rewardXpCount.setScale(1.5f);
		this.addActor(rewardXpCount);
		PositionUtil.setAnchor(rewardXpCount, 8, 252, 12);

		//招待モードの場合のみ、ポイントの横に上矢印を表示する
		if (parent.model.isFriendMode()) {
			TextureAtlas atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
			pointUpArrow = new AtlasImage(atlas.findRegion("tutori_icon_arrow")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 1, -1);
					super.draw(batch, parentAlpha);
				}
			};
			this.addActor(pointUpArrow);
			// The arrow region is flipped vertically and stays hidden until show() places it to
			// the right of the point text.
			pointUpArrow.setVFlip(true);
			pointUpArrow.setScale(0.2f);
			pointUpArrow.setVisible(false);//スロット選択時に表示する
		}
	}

	private void initHelpButton(TextureAtlas commonAtlas) {
		helpButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				SlotDetailDisplayBlock.this.onClickHelpButton();
			}
		};
		disposables.add(helpButton);
		helpButton.setScale(helpButton.getScaleX() * 1.3f);
		this.addActor(helpButton);
		PositionUtil.setAnchor(helpButton, 12, 15, 15);

		AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_base2"));
		icon.setScale(1.6800001f, 1.0200001f);
		helpButton.imageGroup.addActor(icon);
		PositionUtil.setCenter(icon, -1, 3);

		BoldEdgingTextObject helpRecruitment = new BoldEdgingTextObject(rootStage, 256, 64);
		helpRecruitment.setFont(1);
		helpRecruitment.setColor(GrokeEventConstants.TEXT_RED_COLOR);
		helpRecruitment.setEdgeColor(Color.WHITE);
		helpRecruitment.setText(LocalizeHolder.INSTANCE.getText("groke_event11"), 33, 0, -1);
		helpButton.imageGroup.addActor(helpRecruitment);
		disposables.add(helpRecruitment);
		PositionUtil.setCenter(helpRecruitment, 0, 22);

		// helpCount must be assigned before the updateHelpCountDisplay call below, because that
		// method does nothing while helpCount is null.
		helpCount = new TextObject(rootStage, 128, 64);
		helpCount.setFont(2);
		helpCount.setColor(Color.BLACK);
		helpCount.setScale(1.2f);
		helpButton.imageGroup.addActor(helpCount);
		disposables.add(helpCount);
		PositionUtil.setCenter(helpCount, 0, -17);

		this.updateHelpCountDisplay();
	}

	/**
	 * Checks run in a fixed order. No slot, or a slot whose helpState is 1, does nothing.
	 * Otherwise a free help is requested directly; failing that, the ruby-or-video choice opens if
	 * a video is still allowed; otherwise only the ruby confirmation opens.
	 */
	void onClickHelpButton() {
		Slot selectingSlot = this.getShowingSlot();
		if (selectingSlot == null || selectingSlot.helpState == 1) {
			return;
		}
		if (parent.model.canRequestHelpWithoutCosts()) {//無料回数が残っていればそのままヘルプ
			// requestHelp's first argument is 0 for free and video helps and ev2_help_ruby_max for
			// ruby helps (see helpByUseRuby); the second is true only after a watched video.
			parent.requestHelp(0, false);
		} else {//無料回数が0回の場合
			if (parent.model.canRequestHelpWithRewardVideo(rootStage)) {//ヘルプ動画の上限に達していなければ動画選択ダイアログを出す
				showSelectRubyOrVideoDialog();
			} else {//ヘルプ動画回数も上限に達していれば、ルビーによるヘルプを促すダイアログ
				showConsumptionRubyConfirmationDialog();
			}
		}
	}

	private void showSelectRubyOrVideoDialog() {
		new SelectRubyOrVideoDialog(rootStage,
				GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP,
				SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max,
				LocalizeHolder.INSTANCE.getText("groke_event22"),
				"groke_event26") {
			@Override
			protected void init(Group contentLayer) {
				super.init(contentLayer);
				PositionUtil.setAnchor(title, 2, 0, -50);
			}

			@Override
			protected void onClickWatchVideoButton() {
				// The callback has three outcomes. Client-side success does nothing. A load
				// failure shows a network error dialog whose OK closes both itself and the parent
				// scene. A successful dismissal increments the play count first, then requests a
				// help with the video flag.
				GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP.playVideo(rootStage,
						SlotDetailDisplayBlock.this,
						new GrokeLimitedRewardVideoManager.GrokeLimitedRewardVideoCallback() {
							@Override
							public void onClientSideSuccess() {
								//noop
							}

							@Override
							public void didFailToLoadRewardedVideo() {
								new NetworkErrorDialog(rootStage) {
									@Override
									public void onOk() {
										closeScene();
										SlotDetailDisplayBlock.this.parent.closeScene();
									}
								}.showScene(SlotDetailDisplayBlock.this.parent);
							}

							@Override
							public void didDismissRewardedVideoSuccessfully() {
								GrokeLimitedRewardVideoManager.GROKE_EVENT_HELP.increasePlayCount(rootStage.gameData);
								SlotDetailDisplayBlock.this.parent.requestHelp(0, true);
							}
						});
			}

			@Override
			protected void onClickUseRubyButton() {
				AbstractButton clickedButton = this.useRubyButton;
				// shortCount is the ruby cost minus the rubies owned; with a cost of 10 and 7
				// owned it is 3, so the purchase scene opens over the parent and this dialog stays
				// open.
				int shortCount = SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max - rootStage.gameData.coreData.ruby;
				if (shortCount > 0) {
					final PurchaseScene purchaseScene = new PurchaseScene(rootStage, SlotDetailDisplayBlock.this.parent.farmScene);
					purchaseScene.showScene(SlotDetailDisplayBlock.this.parent);
				} else {
					SlotDetailDisplayBlock.this.helpByUseRuby();
					// Before closeScene(), the dialog's closeSe is cleared and the clicked
					// button's se is set to the ruby sound.
					this.closeSe = null;
					clickedButton.se = "se/ruby.wav";
					closeScene();
				}
			}
		}.showScene(parent);
	}

	/**
	 * 無料回数と動画回数が残っていない時に表示する、ルビー消費によるヘルプの確認ダイアログ
	 */
	private void showConsumptionRubyConfirmationDialog() {
		// Confirmation shown once both free helps and video helps are used up; the only action it
		// offers is paying ev2_help_ruby_max rubies.
		new CommonWindow(rootStage, true) {
			@Override
			protected void init(Group contentLayer) {
				super.init(contentLayer);

				TextObject message = new TextObject(rootStage, 512, 64);
				message.setFont(1);
				message.setColor(Color.BLACK);
				message.setText(LocalizeHolder.INSTANCE.getText("groke_event23"), 24, 0, -1);
				this.autoDisposables.add(message);
				window.addActor(message);
				PositionUtil.setCenter(message, 0, 50);

				final int requiredRuby = SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max;
				TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				CommonSmallButton useRubyButton = new CommonSmallButton(rootStage) {
					@Override
					public void onClick() {
						// With a cost of 5 and 2 rubies owned, shortCount is 3, so a
						// ShortRubyDialog for 3 opens and this window closes with its button sound
						// cleared. With enough rubies, the help is requested and the ruby sound is
						// set before closing.
						int shortCount = requiredRuby - rootStage.gameData.coreData.ruby;
						if (shortCount > 0) {
							final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, SlotDetailDisplayBlock.this.parent.farmScene, shortCount);
							dialog.showScene(SlotDetailDisplayBlock.this.parent);
							this.se = null;
							closeScene();
						} else {
							SlotDetailDisplayBlock.this.helpByUseRuby();
							this.se = "se/ruby.wav";
							closeScene();
						}
					}
				};
				this.autoDisposables.add(useRubyButton);
				window.addActor(useRubyButton);
				useRubyButton.setScale(0.75f);
				PositionUtil.setAnchor(useRubyButton, 4, 0, 60);

				//ボタンの背景画像
				AtlasImage image = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
				image.setScale(0.75f);
				useRubyButton.imageGroup.addActor(image);
				PositionUtil.setCenter(image, 0, 2);

				//ルビーアイコン
				AtlasImage rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
						super.draw(batch, parentAlpha);
					}
				};
				rubyIcon.setScale(0.35f);
				useRubyButton.imageGroup.addActor(rubyIcon);
				PositionUtil.setCenter(rubyIcon, -15, 17);
				//ルビーコスト
				BitmapTextObject rubyCount = new BitmapTextObject(rootStage, 64, 64);
				rubyCount.setFont(2);
				rubyCount.setColor(Color.BLACK);
				rubyCount.setText(String.valueOf(requiredRuby), 30, 0, -1);
				useRubyButton.imageGroup.addActor(rubyCount);
				this.autoDisposables.add(rubyCount);
				PositionUtil.setCenter(rubyCount, 15, 17);
				//テキスト
				TextObject useRubyText = new TextObject(rootStage, 256, 64);
				useRubyText.setFont(1);
				useRubyText.setColor(Color.BLACK);
				useRubyText.setText(LocalizeHolder.INSTANCE.getText("groke_event24"), 21, 0, -1);
				useRubyButton.imageGroup.addActor(useRubyText);
				this.autoDisposables.add(useRubyText);
				PositionUtil.setCenter(useRubyText, 0, -10);

				//閉じるボタン
				CloseButton btn = new CloseButton(rootStage) {
					@Override
					public void onClick() {
						closeScene();
					}
				};
				btn.setScale(btn.getScaleX() * 0.79f);
				btn.se = null;
				window.addActor(btn);
				PositionUtil.setAnchor(btn, 18, 5, 5);
			}
		}.showScene(parent);
	}

	/**
	 * ルビーによるヘルプ
	 */
	void helpByUseRuby() {
		// Shared by both ruby paths; it passes the configured ruby cost as requestHelp's first
		// argument and false for the video flag.
		parent.requestHelp(SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max, false);
	}

	private void initCollectButton(TextureAtlas grokeAtlas) {
		collectButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				// Flow: with no slot selected nothing happens. When countShortCount reports
				// nothing missing, collection runs at once. Otherwise a shortage dialog matching
				// the slot type opens, and the collection runs from that dialog.
				final Slot selectingSlot = SlotDetailDisplayBlock.this.getShowingSlot();
				if (selectingSlot == null) {
					return;
				}
				final int shortCount = GrokeCargoSceneModel.countShortCount(selectingSlot, rootStage.gameData);
				if (shortCount <= 0) {
					SlotDetailDisplayBlock.this.parent.executeCollectSelectingSlot();
					return;
				}

				if (GrokeEventManager.isShellSlot(selectingSlot)) {//不足分が貝殻の時
					final FarmScene farmScene = SlotDetailDisplayBlock.this.parent.farmScene;
					// Receives the shell shortfall. If canPay() fails, a purchase scene opens on
					// top and this dialog stays open; on success the dialog closes before the
					// collection is run.
					final ShortShellDialog shortShellDialog = new ShortShellDialog(rootStage, farmScene, shortCount, null) {
						@Override
						protected void onClick() {
							if (!canPay()) {
								final PurchaseScene purchaseScene = new PurchaseScene(rootStage, farmScene);
								purchaseScene.showScene(this);
								return;
							}
							closeScene();
							SlotDetailDisplayBlock.this.parent.executeCollectSelectingSlot();
						}
					};
					shortShellDialog.showScene(SlotDetailDisplayBlock.this.parent);
				} else {//不足分がグロークに必要な材料の時
					final FarmScene farmScene = SlotDetailDisplayBlock.this.parent.farmScene;
					final String itemName = ItemHolder.INSTANCE.findById(selectingSlot.itemId).getName(rootStage.gameData.sessionData.lang);

					// A one-entry map from itemId to the shortfall; it is passed to the dialog and
					// also captured by getRuby() to price the missing items.
					IntIntMap shortItems = new IntIntMap();
					shortItems.put(selectingSlot.itemId, shortCount);

					final ShortItemDialog shortShellDialog = new ShortItemDialog(rootStage, farmScene, itemName, shortItems, null) {
						@Override
						protected void init(Group contentLayer) {
							super.init(contentLayer);
							//ボタンにラベルを追加する
							TextObject label = new TextObject(rootStage, 256, 32);
							this.autoDisposables.add(label);
							label.setFont(1);
							String text = LocalizeHolder.INSTANCE.getText("groke_event24");
							label.setText(text, 22, 0, Color.BLACK, -1);
							this.button.imageGroup.addActor(label);
							label.setScale(label.getScaleX() * 1.3f);
							PositionUtil.setCenter(label, 0, -13);
						}

						@Override
						protected void showTitle(String text) {
							super.showTitle(text);
							// タイトルが長い場合に横幅を縮小する
							if (this.title != null) {
								// A title wider than the window minus 130 is scaled down to fit;
								// with a 530-wide window the limit is 400, so a 500-wide title
								// gets scale 0.8.
								float renderingWidth = this.title.getRenderingSize().width;
								float maxWidth = this.window.getWidth() - 130;
								if (renderingWidth > maxWidth) {
									this.title.setScale(maxWidth / renderingWidth);
								}
							}
						}

						@Override
						protected int getRuby() {
							// Price in rubies for the missing items, computed by CalcUtil from the
							// player's level and the shortItems map.
							return CalcUtil.toRubyConsideringExtentionItem(rootStage.gameData.coreData.lv, shortItems);
						}

						@Override
						protected void onClick() {
							if (!canPay()) {
								final PurchaseScene purchaseScene = new PurchaseScene(rootStage, farmScene);
								purchaseScene.showScene(this);
								return;
							}
							closeScene();
							SlotDetailDisplayBlock.this.parent.executeCollectSelectingSlot();
						}
					};
					shortShellDialog.showScene(SlotDetailDisplayBlock.this.parent);
				}
			}
		};
		disposables.add(collectButton);
		this.addActor(collectButton);
		collectButton.setScale(0.67f);
		PositionUtil.setAnchor(collectButton, 20, -5, 5);

		//回収ボタンの籠アイコンの画像
		AtlasImage basketIcon = new AtlasImage(grokeAtlas.findRegion("groke_event_collect"));
		// The basket uses the same 1/GROKE_EVENT_SCALE factor as the background, multiplied by
		// 1.45.
		basketIcon.setScale(1.45f / TextureAtlasConstants.GROKE_EVENT_SCALE);
		collectButton.imageGroup.addActor(basketIcon);
		PositionUtil.setCenter(basketIcon, 0, 15);

		//回収ボタンのテキスト
		BoldEdgingTextObject collectLabel = new BoldEdgingTextObject(rootStage, 128, 64);
		disposables.add(collectLabel);
		collectLabel.setFont(1);
		collectLabel.setColor(Color.BLACK);
		collectLabel.setEdgeColor(Color.WHITE);
		collectLabel.setText(LocalizeHolder.INSTANCE.getText("groke_event12"), 23, 0, -1);
		collectLabel.setScale(1.5f);
		collectButton.imageGroup.addActor(collectLabel);
		PositionUtil.setCenter(collectLabel, 0, -40);
	}

	/**
	 * 無料ヘルプ回数が0の間、毎秒ヘルプ回数の表示を更新する
	 */
	@Override
	public void init() {
		// The delay-then-run pair repeats forever, so the check fires about once per second for as
		// long as this actor has the action. While free helps remain, this timer leaves the label
		// alone.
		this.addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (getRemainingFreeHelpCount() == 0) {
					updateHelpCountDisplay();
				}
			}
		}))));
	}

	public void show(Slot slot) {
		// The comparison is by reference, so passing the same Slot instance again does not refresh
		// any text, even if its values have changed.
		if (this.showingSlot == slot) {//既に表示中のスロットなら何もしない
			return;
		}
		this.showingSlot = slot;

		// The previous icon is removed on every real change, and a new GeneralIcon is built for
		// each non-null slot.
		if (this.showingItemImage != null) {
			this.showingItemImage.remove();
			this.showingItemImage = null;
		}
		// Clearing empties the texts and hides the arrow but leaves the shell row's visibility and
		// all row anchors as the last slot set them.
		if (slot == null) {
			//テキストをリセットする
			this.ownedItemCount.setText("", 1, 0, -1);
			this.requiredItemCount.setText("", 1, 0, -1);

			this.rewardPointCount.setText("", 1, 4, -1);
			this.rewardShellCount.setText("", 1, 4, -1);
			this.rewardXpCount.setText("", 1, 4, -1);
			if (this.pointUpArrow != null) {
				this.pointUpArrow.setVisible(false);
			}
			return;
		}

		//選択スロットのItemIconをセットする
		GeneralIcon.IconType iconType = GeneralIcon.IconType.ITEM;
		if (GrokeEventManager.isShellSlot(this.showingSlot)) {
			iconType = GeneralIcon.IconType.SHELL;
		}
		this.showingItemImage = new GeneralIcon(rootStage, iconType, this.showingSlot.itemId, 1.2f, true);
		this.addActor(this.showingItemImage);
		PositionUtil.setCenter(this.showingItemImage, -75, this.getItemDisplayBaseY() + 70);

		//アイテムの所持数+必要数のテキストをセットする
		this.ownedItemCount.setText(getOwnedItemCountText(rootStage.gameData, this.showingSlot), 32, 0, -1);
		this.requiredItemCount.setText("/" + this.showingSlot.itemAmount, 24, 0, -1);

		//報酬のテキスト3種をセットする
		if (parent.model.isFriendMode()) {//招待モードではポイントの文字色を変更
			rewardPointCount.setColor(GrokeEventConstants.HELP_EVENT_POINT_COLOR);
		} else {
			this.rewardPointCount.setColor(Color.BLACK);
		}
		// setText returns the text size, and [0] is the width; multiplying by the 1.5 scale gives
		// the drawn width. For example, a width of 40 draws 60 wide, so the arrow's x becomes 253
		// + 60 + 5 = 318.
		float pointTextWidth = this.rewardPointCount.setText("x" + parent.model.getEarnablePoint(this.showingSlot), 20, 4, -1)[0] * this.rewardPointCount.getScaleX();

		this.rewardShellCount.setText("x" + this.showingSlot.rewardShell, 20, 4, -1);
		this.rewardXpCount.setText("x" + this.showingSlot.rewardXp, 20, 4, -1);

		// A shell slot has no shell reward row, so that row is hidden and the point and XP rows
		// move to y 74 and 35, between the three-row positions.
		if (GrokeEventManager.isShellSlot(this.showingSlot)) {//貝殻スロット選択時、「イベントポイント」と「XP」のみ表示、表示位置 変更
			this.shellImage.setVisible(false);
			rewardShellCount.setVisible(false);

			PositionUtil.setAnchor(pointImage, 1, 45, 74);
			PositionUtil.setAnchor(xpImage, 1, 45, 35);
			PositionUtil.setAnchor(rewardPointCount, 8, 253, 69);
			PositionUtil.setAnchor(rewardXpCount, 8, 253, 31);

			//招待モードの場合のみ、上矢印もアンカー調整
			if(parent.model.isFriendMode() && this.pointUpArrow != null){
				this.pointUpArrow.setVisible(true);
				PositionUtil.setAnchor(this.pointUpArrow, 8, 253 + pointTextWidth + 5, 71);
			}
		} else {//通常スロット選択時、表示位置は初期状態
			this.shellImage.setVisible(true);
			rewardShellCount.setVisible(true);

			PositionUtil.setAnchor(pointImage, 1, 45, 93);
			PositionUtil.setAnchor(xpImage, 1, 45, 16);
			PositionUtil.setAnchor(rewardPointCount, 8, 253, 88);
			PositionUtil.setAnchor(rewardXpCount, 8, 253, 12);

			//招待モードの場合のみ、上矢印もアンカー調整
			if(parent.model.isFriendMode() && this.pointUpArrow != null){
				this.pointUpArrow.setVisible(true);
				PositionUtil.setAnchor(this.pointUpArrow, 8, 253 + pointTextWidth + 5, 90);
			}
		}
	}

	/**
	 * For a shell slot the owned amount is the player's shell balance; for any other slot it is
	 * the warehouse count of slot.itemId.
	 */
	private static String getOwnedItemCountText(GameData gameData, Slot showingSlot) {
		if (GrokeEventManager.isShellSlot(showingSlot)) {
			return String.valueOf(gameData.coreData.shell);
		} else {
			return String.valueOf(WarehouseManager.getWarehouse(gameData, showingSlot.itemId));
		}
	}

	/**
	 * Nothing happens when helpCount is null, as in friend mode. While free helps remain the label
	 * reads remaining/max, for example "2/3" with a max of 3 and one slot being helped. Once they
	 * are used up, it switches to either the ruby-and-video icons or the ruby-only icons.
	 */
	public void updateHelpCountDisplay() {
		if (this.helpCount != null) {
			int maxFreeHelpCount = parent.model.grokeEventModel.getMaxHelpCount();
			int remainingFreeHelpCount = getRemainingFreeHelpCount();
			if (remainingFreeHelpCount != 0) {//無料回数が残っているならそのHelp回数を表示する
				this.helpCount.setVisible(true);
				this.hideRubyAndVideoDisplayForHelp();
				this.hideRubyOnlyDisplayForHelp();

				String denominator = String.valueOf(maxFreeHelpCount);
				String numerator = String.valueOf(remainingFreeHelpCount);
				this.helpCount.setText(numerator + "/" + denominator, 30, 0, -1);
			} else {//無料回数が残っていない時は動画による回数が残っているか -> ruby消費でしか出来ないか
				this.helpCount.setVisible(false);
				if (parent.model.canRequestHelpWithRewardVideo(rootStage)) {//ヘルプ動画の上限に達していなければ、ルビーアイコンと動画アイコンを表示する
					this.showRubyAndVideoDisplayForHelp();
					this.hideRubyOnlyDisplayForHelp();
				} else {//ヘルプ動画回数は上限に達しているので、ルビー消費のアイコンのみを表示する
					this.showRubyOnlyDisplayForHelp();
					this.hideRubyAndVideoDisplayForHelp();
				}
			}
		}
	}

	/**
	 * Max free helps minus the slots currently being helped, clamped at 0; with a max of 3 and 5
	 * slots being helped this gives 0, not -2.
	 */
	int getRemainingFreeHelpCount() {
		int maxFreeHelpCount = parent.model.grokeEventModel.getMaxHelpCount();
		return Math.max(0, maxFreeHelpCount - parent.model.countHelpingSlot());
	}

	/**
	 * Built on first use, then only toggled visible; later calls reuse the same group.
	 */
	private void showRubyOnlyDisplayForHelp() {
		if (this.rubyOnlyDisplayForHelp == null) {
			this.rubyOnlyDisplayForHelp = new HorizontalGroup();
			this.rubyOnlyDisplayForHelp.space(5);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
			//ルビーアイコン
			AtlasImage rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			rubyIcon.setScale(0.44f);
			//HorizontalGroupでの配置用に縮小後のサイズを指定しておく
			rubyIcon.setSize(rubyIcon.getWidth() * 0.44f, rubyIcon.getHeight() * 0.44f);
			// The integer overload of setOrigin takes an Align value, and 12 is bottom | left, so
			// the scale shrinks the icon toward the corner where HorizontalGroup places it.
			rubyIcon.setOrigin(12);

			this.rubyOnlyDisplayForHelp.addActor(rubyIcon);
			{
				//ルビーアイコンと回数表示の間のスペースを作るためにGroupで入れるが、Group自体のSizeを指定しないとHorizontalGroupで入れた時の段組みがズレる
				Group textWrapper = new Group();
				TextObject consumptionRubyCount = new TextObject(rootStage, 128, 64);
				consumptionRubyCount.setFont(2);
				consumptionRubyCount.setColor(Color.BLACK);
				int[] size = consumptionRubyCount.setText(String.valueOf(SettingHolder.INSTANCE.getSetting().ev2_help_ruby_max), 40, 4, -1);
				// The wrapper takes the measured text size so HorizontalGroup can lay it out; the
				// text itself is anchored inside the wrapper.
				textWrapper.setSize(size[0], size[1]);
				textWrapper.addActor(consumptionRubyCount);
				PositionUtil.setAnchor(consumptionRubyCount, 8, 0, -2.5f);
				this.rubyOnlyDisplayForHelp.addActor(textWrapper);

			}
			// pack() sizes the group to its children, so the setCenter below centres the whole row
			// under the help button.
			this.rubyOnlyDisplayForHelp.pack();

			this.helpButton.imageGroup.addActor(this.rubyOnlyDisplayForHelp);
			PositionUtil.setCenter(this.rubyOnlyDisplayForHelp, 0, -13);
		}
		this.rubyOnlyDisplayForHelp.setVisible(true);
	}

	private void hideRubyOnlyDisplayForHelp() {
		if (this.rubyOnlyDisplayForHelp != null) {
			this.rubyOnlyDisplayForHelp.setVisible(false);
		}
	}

	/**
	 * Same lazy build as the ruby-only group, with a video icon added after the ruby icon; both
	 * are placed at the same centre, and updateHelpCountDisplay keeps at most one of them visible.
	 */
	private void showRubyAndVideoDisplayForHelp() {
		if (this.rubyAndVideoDisplayForHelp == null) {
			this.rubyAndVideoDisplayForHelp = new HorizontalGroup();
			this.rubyAndVideoDisplayForHelp.space(5);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
			//ルビーアイコン
			AtlasImage rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			rubyIcon.setScale(0.44f);
			//HorizontalGroupでの配置用に縮小後のサイズを指定しておく
			rubyIcon.setSize(rubyIcon.getWidth() * 0.44f, rubyIcon.getHeight() * 0.44f);
			rubyIcon.setOrigin(12);

			this.rubyAndVideoDisplayForHelp.addActor(rubyIcon);

			//動画アイコン
			AtlasImage videoIcon = new AtlasImage(commonAtlas.findRegion("top_button_movie")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
					super.draw(batch, parentAlpha);
				}
			};
			videoIcon.setScale(0.43f);
			//HorizontalGroupでの配置用に縮小後のサイズを指定しておく
			videoIcon.setSize(videoIcon.getWidth() * 0.43f, videoIcon.getHeight() * 0.43f);
			videoIcon.setOrigin(12);

			this.rubyAndVideoDisplayForHelp.addActor(videoIcon);
			this.rubyAndVideoDisplayForHelp.pack();

			this.helpButton.imageGroup.addActor(this.rubyAndVideoDisplayForHelp);
			PositionUtil.setCenter(this.rubyAndVideoDisplayForHelp, 0, -13);
		}
		this.rubyAndVideoDisplayForHelp.setVisible(true);
	}

	private void hideRubyAndVideoDisplayForHelp() {
		if (this.rubyAndVideoDisplayForHelp != null) {
			this.rubyAndVideoDisplayForHelp.setVisible(false);
		}
	}

	public Slot getShowingSlot() {
		return this.showingSlot;
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}
}
