/*
 * Shows the SP ticket exchange screen and runs each exchange through a confirmation dialog, a
 * server-side ticket consume and a result dialog. The constructor loads a platform-specific shop
 * atlas and builds the tab content with an exchanger callback, and init then lays out the
 * background, a scroll pane holding that content, and the header and footer widgets. Pressing
 * exchange in the confirmation dialog blocks input and hands success and failure callbacks to
 * SPTicketManager. Each callback first hides the loading layer; success refreshes counts and shows
 * a bonus dialog, while failure shows a network error dialog that returns to the title. dispose
 * unloads the atlas and disposes the tab content.
 */
package com.quatera.moo.scene.purchase.spticket;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.SPTicketManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.exchange.ExchangeTabContent;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;

import java.util.TimeZone;

/**
 * SP チケットの交換画面を表示する
 */
public class SPTicketExchangeScene extends SceneObject {
	/**
	 * Passed on to the bonus dialog shown after a successful exchange.
	 */
	private final FarmScene farmScene;

	/**
	 * Supplies itemId for the owned-ticket count and endDate for the footer text, and is the
	 * default model for single-argument exchanges.
	 */
	private final SPTicketModel model;
	/**
	 * Built in the constructor, so it exists before init. It also supplies the selected deco image
	 * shown in both dialogs.
	 */
	private final ExchangeTabContent exchangeTabContent;
	/**
	 * Loaded in the constructor and unloaded in dispose, so the two calls must stay paired on the
	 * same set.
	 */
	private final ResourceManager.TextureAtlasSet atlasSet;
	private ScrollPaneH scroll;

	/**
	 * Set to true by the failure callback just before the network error dialog opens.
	 */
	protected boolean hasError = false;
	/**
	 * Assigned only in initNumberOfPossessions, so update must not run before init.
	 */
	private TextObject spticketCountLabel;

	/**
	 * Always throws, so the scene can only be built through the four-argument constructor.
	 */
	public SPTicketExchangeScene(RootStage rootStage) {
		super(rootStage);
		throw new IllegalStateException("Should use SPTicketExchangeScene(RootStage, SPTicketModel, boolean)");
	}

	public SPTicketExchangeScene(RootStage rootStage, FarmScene farmScene, SPTicketModel model, boolean canExchange) {
		super(rootStage);
		this.farmScene = farmScene;
		this.model = model;
		if(Gdx.app.getType() == Application.ApplicationType.iOS) {
			atlasSet = ResourceManager.TextureAtlasSet.SHOP_IOS;
		} else {
			atlasSet = ResourceManager.TextureAtlasSet.SHOP_ANDROID;
		}
		ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);

		// The exchanger reads exchangeTabContent only when called, so creating it before that
		// field is assigned works as long as the content does not call exchange during its own
		// construction.
		SPTicketExchanger exchanger = createExchanger();
		exchangeTabContent = new ExchangeTabContent(rootStage, model, exchanger, canExchange);
	}

	// === チケット交換処理 ===

	private SPTicketExchanger createExchanger() {
		// The one-argument overload delegates to the two-argument one using this scene's model.
		return new SPTicketExchanger() {
			@Override
			public void exchange(SPTicketTradeItemModel tradeItemModel) {
				exchange(model, tradeItemModel);
			}

			@Override
			public void exchange(final SPTicketModel spticketModel, final SPTicketTradeItemModel tradeItemModel) {
				// Both callbacks are built before the dialog opens, and each is already wrapped so
				// that it runs through the loading layer's hideWaitTime.
				Runnable onSuccess = createOnSuccessRunnable(tradeItemModel);
				Runnable onFailure = createOnFailureRunnable();
				ExchangeConfirmationDialog dialog = new ExchangeConfirmationDialog(rootStage, exchangeTabContent.getSelectingDecoImage()) {
					@Override
					protected void onExchangeButtonClick() {
						// 画面操作を無効にする
						rootStage.loadingLayer.showAndInitWaitMode();
						rootStage.loadingLayer.showNoTips();
						// チケットの消費を実行するようマネージャに伝える
						SPTicketManager.startSPTicketConsume(rootStage);

						// Completes asynchronously, and success or failure is reported later
						// through the runnables.
						SPTicketManager.consumeForExchange(rootStage, spticketModel, tradeItemModel, onSuccess, onFailure);

						// The dialog closes itself right after dispatching the request, while the
						// loading layer stays up behind it.
						closeSe = null;
						closeScene();
					}
				};
				dialog.showScene(SPTicketExchangeScene.this);
			}
		};
	}

	/**
	 * Consume completion is reported before update, so the refreshed count label reads the
	 * warehouse after the exchange.
	 */
	private Runnable createOnSuccessRunnable(final SPTicketTradeItemModel tradeItemModel) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Logger.debug("SP チケットの交換に成功しました");
				// チケット消費を完了させます
				// マネージャに消費成功を伝えます
				SPTicketManager.completeSPTicketConsume(rootStage);

				// SP チケットの数表示を更新
				update();

				rootStage.seManager.play("se/kira.wav");

				BonusDialog dialog = createBonusDialog(tradeItemModel);
				dialog.showScene(SPTicketExchangeScene.this);
			}
		};
		return wrapRunnableInHideWaitTimeRunnable(runnable);
	}

	/**
	 * Passes the callback to hideWaitTime instead of running it directly, so the callback runs
	 * only through the loading layer's hide step.
	 */
	private Runnable wrapRunnableInHideWaitTimeRunnable(final Runnable runnable) {
		Runnable runnableWrapper = new Runnable() {
			@Override
			public void run() {
				rootStage.loadingLayer.hideWaitTime(runnable);
			}
		};
		return runnableWrapper;
	}

	private Runnable createOnFailureRunnable() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Logger.debug("SP チケットの交換に失敗しました");
				// Recorded before the dialog so the scene's error state is set even if the dialog
				// is dismissed at once.
				hasError = true;
				NetworkErrorDialog dialog = createNetworkErrorDialog();
				dialog.showScene(SPTicketExchangeScene.this);
			}

			private NetworkErrorDialog createNetworkErrorDialog() {
				NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
					@Override
					public void dispose() {
						super.dispose();
						// Animation is turned off so the scene closes immediately before the game
						// goes back to the title screen.
						SPTicketExchangeScene.this.useAnimation = false;
						SPTicketExchangeScene.this.closeScene();
						rootStage.goToTitle();
					}
				};
				return dialog;
			}
		};

		return wrapRunnableInHideWaitTimeRunnable(runnable);
	}

	// === 交換完了ダイアログの表示処理 ===

	private BonusDialog createBonusDialog(final SPTicketTradeItemModel tradeItemModel) {
		// The result dialog always lists exactly one row: the traded deco and its amount.
		Array<BonusItemRow> items = Array.with(new BonusItemRow() {
			@Override
			public Actor getIconImage(RootStage rootStage) {
				return exchangeTabContent.getSelectingDecoImage();
			}

			@Override
			public int getId() {
				return tradeItemModel.decoId;
			}

			@Override
			public int getInfoRewardTypeId() {
				// The reward type id is the deco id, matching the DECO reward type returned below.
				return tradeItemModel.decoId;
			}

			@Override
			public int getInfoRewardType() {
				return InfoData.RewardType.DECO;
			}

			@Override
			public int getRewardCount() {
				return tradeItemModel.amount;
			}

			@Override
			public String getBonusTitle() {
				// Title and note are empty; the dialog's title and label are set in init instead.
				return "";
			}

			@Override
			public String getBonusNote() {
				return "";
			}
		});

		return new BonusDialog(rootStage, items, farmScene, true) {
			@Override
			protected void init(Group contentLayer) {
				super.init(contentLayer);

				title.setText(LocalizeHolder.INSTANCE.getText("spticket_trade7"), 34, 0, Color.BLACK, -1);
				label.setText(LocalizeHolder.INSTANCE.getText("spticket_trade8"), 24, 0, Color.BLACK, -1);

				// アイコンの高さを 120 に合わせる
				iconImage.setScale(120 / iconImage.getHeight());
				countLabel.moveBy(0, -15);
			}
		};
	}

	// === シーン初期化 ===

	public void update() {
		updateCountLabel();
		exchangeTabContent.update();
	}

	private void updateCountLabel() {
		int count = WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);

		String text = LocalizeHolder.INSTANCE.getText("spticket_trade5", count);
		spticketCountLabel.setText(text, 20, 0, Color.BLACK, -1);
	}

	@Override
	protected void init(Group contentLayer) {
		// Blocks until queued assets finish loading, so the components built below can use them.
		rootStage.assetManager.finishLoading();

		initBg();

		// Added after the background and before the widgets below, so it draws between them. It
		// covers the full game size and is centred.
		scroll = new ScrollPaneH(rootStage, exchangeTabContent);
		scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(scroll);
		PositionUtil.setAnchor(scroll, Align.center, 0, 0);

		// 各種コンポーネントを作成
		initTitle();
		initHelpInfoButton();
		initCloseButton();
		initEndDate();
		initNumberOfPossessions();
	}

	private void initBg() {
		CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SP_TICKET);
		autoDisposables.add(bg);
		contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
	}

	private void initTitle() {
		TextObject title = new TextObject(rootStage, 512, 32);
		title.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("spticket_trade1");
		title.setText(text, 29, 0, Color.WHITE, -1);
		contentLayer.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -23);
		autoDisposables.add(title);
	}

	private void initHelpInfoButton() {
		String helpUrl = SPTicketManager.getHelpUrl(rootStage);
		HelpInfoButton btn = new HelpInfoButton(rootStage, this, helpUrl);
		contentLayer.addActor(btn);
		btn.setScale(btn.getScaleX() * 0.9f);
		// The offset is negated to push the button down, clear of the corner inset.
		float yPos = - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(btn, Align.topRight, -112, yPos);
		autoDisposables.add(btn);
	}

	private void initCloseButton() {
		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				onClickCloseButton();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		contentLayer.addActor(btn);
		// A 5-unit margin from the top-right corner, plus the device corner inset.
		float xPos = -5f - PositionUtil.IPhoneX.getCornerOffsetX();
		float yPos = -5f - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(btn, Align.topRight, xPos, yPos);
		autoDisposables.add(btn);
	}

	public void onClickCloseButton() {
		closeScene();
	}

	private void initEndDate() {
		final int TEXT_WIDTH = 512;
		final int TEXT_HEIGHT = 64;
		final float FONTSIZE = 20f;

		TextObject to = new TextObject(rootStage, TEXT_WIDTH, TEXT_HEIGHT);
		String text = LocalizeHolder.INSTANCE.getText("spticket_trade2");
		to.setFont(1);
		to.setText(text, FONTSIZE, 0, Color.BLACK, -1);
		contentLayer.addActor(to);
		PositionUtil.setAnchor(to, Align.bottom, -150, 25);
		autoDisposables.add(to);

		TextObject to1 = new TextObject(rootStage, TEXT_WIDTH, TEXT_HEIGHT);
		TimeZone timeZone = rootStage.environment.getTimeZone();
		// endDate is in seconds and is cast to long before multiplying, because a value like
		// 1,700,000,000 times 1000 would overflow an int.
		text = LocalizeHolder.INSTANCE.getText("spticket_trade3", DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, (long)model.endDate * 1000));
		to1.setFont(1);
		to1.setText(text, FONTSIZE, 0, Color.BLACK, -1);
		contentLayer.addActor(to1);
		PositionUtil.setAnchor(to1, Align.bottom, -150, 0);
		autoDisposables.add(to1);
	}

	private void initNumberOfPossessions() {
		final int TEXT_WIDTH = 512;
		final int TEXT_HEIGHT = 64;
		final float FONTSIZE = 20f;

		TextObject to = new TextObject(rootStage, TEXT_WIDTH, TEXT_HEIGHT);
		String text = LocalizeHolder.INSTANCE.getText("spticket_trade4") + " : ";
		to.setFont(1);
		// The returned array's first element is the rendered text width, used to place the count
		// label after this caption.
		int[] rederedSize = to.setText(text, FONTSIZE, 0, Color.BLACK, -1);
		contentLayer.addActor(to);
		PositionUtil.setAnchor(to, Align.bottom, 150, 10);
		autoDisposables.add(to);

		spticketCountLabel = new TextObject(rootStage, TEXT_WIDTH, TEXT_HEIGHT);
		int count = WarehouseManager.getWarehouse(rootStage.gameData, model.itemId);
		text = LocalizeHolder.INSTANCE.getText("spticket_trade5", count);
		spticketCountLabel.setFont(1);
		spticketCountLabel.setText(text, FONTSIZE, 0, Color.BLACK, -1);
		contentLayer.addActor(spticketCountLabel);
		// Shifts the count right by half the caption width plus a 20-unit gap. For example, a
		// 200-wide caption gives an x offset of 150 + 100 + 20 = 270.
		PositionUtil.setAnchor(spticketCountLabel, Align.bottom, 150 + rederedSize[0] / 2 + 20, 10);
		autoDisposables.add(spticketCountLabel);
	}

	// === その他のライフサイクル ===

	@Override
	protected void dispose() {
		// Frees the atlas loaded in the constructor and the tab content, which are not in
		// autoDisposables.
		ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
		exchangeTabContent.dispose();
	}

	// === 内部クラス ===

	public interface SPTicketExchanger {
		void exchange(SPTicketTradeItemModel tradeItemModel);
		void exchange(SPTicketModel model, SPTicketTradeItemModel tradeItemModel);
	}

	/**
	 * Confirmation dialog with a close button, an exchange button and the deco image. Subclasses
	 * decide what pressing exchange does.
	 */
	private static abstract class ExchangeConfirmationDialog extends CommonMessageDialog {
		private final Actor image;

		public ExchangeConfirmationDialog(
				RootStage rootStage,
				Actor image
		) {
			// Uses the localized default title, empty body text and the mini window layout.
			this(rootStage, LocalizeHolder.INSTANCE.getText("spticket_trade9"), "", true, image);
		}

		public ExchangeConfirmationDialog(
				RootStage rootStage,
				String titleText,
				String contentText,
				boolean isMiniWindow,
				Actor image
		) {
			super(rootStage, titleText, contentText, isMiniWindow);
			this.image = image;
		}

		@Override
		protected void init(Group contentLayer) {
			super.init(contentLayer);
			CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			autoDisposables.add(btn);
			btn.setScale(btn.getScaleX() * 0.79f);
			// Clearing se on this close button mirrors the scene, which clears closeSe before
			// closing the dialog.
			btn.se = null;
			window.addActor(btn);
			PositionUtil.setAnchor(btn, Align.topRight, 5, 5);

			CommonButton btn1 = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					onExchangeButtonClick();
				}
			};
			autoDisposables.add(btn1);
			window.addActor(btn1);
			btn1.setScale(0.66f);
			PositionUtil.setAnchor(btn1, Align.bottom, 0, 70);

			// The exchange button's face is the common_icon_base4 region of the common atlas, with
			// the localized label centred on it.
			TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_base4");
			AtlasImage image = new AtlasImage(region);
			btn1.imageGroup.addActor(image);
			PositionUtil.setCenter(image, 0, 0);

			TextObject label = new TextObject(rootStage, 256, 64);
			autoDisposables.add(label);
			label.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("spticket_trade10");
			label.setText(text, 35, 0, Color.BLACK, -1);
			btn1.imageGroup.addActor(label);
			PositionUtil.setCenter(label, 0, 0);

			// 画像の高さを 120 に合わせる
			this.image.setScale(120 / this.image.getHeight());
			window.addActor(this.image);
			PositionUtil.setCenter(this.image, 0, 20);
		}

		protected abstract void onExchangeButtonClick();
	}
}
