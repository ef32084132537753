/*
 * A tab button on the purchase screen that owns the horizontally scrolling content shown when the
 * tab is active. init draws the tab icon and, for the ticket-trade tab, may attach a new-lineup
 * badge. getScroll builds the content once through createWidget, which returns either a recycle
 * panel or a row of item actors made from the entries in model.items. The remove methods delete a
 * matching entry from that shared model list and then call resetScroll, so the item actors are
 * rebuilt to match the model. A click either opens the expansion shop scene or reports a tab
 * switch to the callback; select and unselect drive the ticket-trade tutorial and lineup check.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.moo.scene.purchase.PurchaseCallback;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.recycle.layout.RecycleTab;
import com.quatera.moo.scene.purchase.recycle.model.RecyclableDecoType;

public class PurchaseTab extends CommonSmallButton {
	public BadgeObject badge;
	private final PurchaseScene parent;
	private final PurchaseTabModel model;
	private final PurchaseCallback purchaseCallback;
	/**
	 * Holds the item actors built by createHorizontalItemGroup, in display order; it stays empty
	 * for the recycle tab, whose content is a RecycleTab instead.
	 */
	private final Array<PurchaseItem> items = new Array<>(true, 512, PurchaseItem.class);
	private TicketTradeLineupButton lineupButton;
	private ScrollPaneH scroll;
	private AtlasImage blinkImage;
	/**
	 * Extra objects disposed together with the tab; init adds the badge here whether or not the
	 * badge was attached to the icon.
	 */
	private Array<Disposable> disposables = new Array<>();

	public PurchaseTab(final PurchaseScene parent, final RootStage rootStage, final PurchaseTabModel model, final PurchaseCallback purchaseCallback) {
		super(rootStage);
		this.parent = parent;
		this.model = model;
		this.purchaseCallback = purchaseCallback;
		se = "se/select.wav";
	}

	@Override
	public void init() {
		super.init();
		final TextureAtlas atlas = rootStage.assetManager.get(this.model.findAtlasName(), TextureAtlas.class);
		final AtlasImage img = new AtlasImage(atlas.findRegion(model.type.getIconKey())) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
						0.55f, 2f, -3f);
				super.draw(batch, parentAlpha);
			}
		};
		// Limits the icon to 85 units of height, e.g. a 170-high region gets scale 0.5; shorter
		// regions keep their own size.
		if (img.getHeight() > 85) {
			img.setScale(85.f / img.getHeight());
		}

		imageGroup.addActor(img);
		PositionUtil.setAnchor(img, 1, 0, 3);

		badge = new BadgeObject(this.rootStage);
		// The badge is shown only on the ticket-trade tab, once its tutorial is finished and a new
		// lineup exists; in every other case it is created but never added.
		if (this.model.type == PurchaseTabModel.TabType.TICKET_TRADE && !TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData)) {
			if (TicketTradeManager.isNewLineup(rootStage.gameData.userData)) {
				badge.setScale(0.5f);
				imageGroup.addActor(badge);
				PositionUtil.setAnchor(badge, 2, 50, 30);
				final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
				final AtlasImage icon = new AtlasImage(common.findRegion("top_icon_bikkuri"));
				icon.setScale(2.3f);
				badge.addActor(icon);
				PositionUtil.setCenter(icon, 0, 0);
			}
		}
		disposables.add(badge);
	}

	@Override
	public void dispose() {
		// Item actors are disposed first, then the extra disposables, and the list is cleared so a
		// later resetScroll does not dispose them twice.
		for (PurchaseItem item : items) {
			item.dispose();
		}
		for (Disposable disposeable : disposables) {
			disposeable.dispose();
		}
		items.clear();
	}

	@Override
	public void onClick() {
		Logger.debug(this.model.type.name());
		// The expansion shop tab does not switch tabs here; it opens a separate scene with the
		// purchase scene as its parent.
		if (this.model.type == PurchaseTabModel.TabType.EXPANSION_ITEM_SHOP) {
			final ExpansionItemShopScene expansionItemShopScene = new ExpansionItemShopScene(rootStage, this.parent.farmScene);
			expansionItemShopScene.showScene(this.parent);
		} else {
			this.purchaseCallback.onTabSwitch(this);
		}
	}

	/**
	 * Built on the first call and cached; after that, the content inside the pane changes only
	 * through resetScroll.
	 */
	public ScrollPaneH getScroll() {
		if (this.scroll != null) {
			return this.scroll;
		}
		final Group g = createWidget();
		this.scroll = new ScrollPaneH(this.rootStage, g);
		this.scroll.setWidth(RootStage.GAME_WIDTH);
		this.scroll.setHeight(g.getHeight());
		return this.scroll;
	}

	/**
	 * Does nothing before getScroll has been called. Old items are detached and disposed before
	 * createWidget refills the items list.
	 */
	private void resetScroll() {
		if (this.scroll != null) {
			this.scroll.clearChildren();
			for (PurchaseItem item : this.items) {
				item.remove();
				item.dispose();
			}
			this.items.clear();
			final Group g = createWidget();
			this.scroll.setActor(g);
			this.scroll.setWidth(RootStage.GAME_WIDTH);
			this.scroll.setHeight(g.getHeight());
		}
	}

	private Group createWidget() {
		// The recycle tab uses the FARM category while the farm scene shows the Moomin valley and
		// the HOME category otherwise; all other tab types get the item row.
		return this.model.type == PurchaseTabModel.TabType.RECYCLE ?
				this.parent.farmScene.isShowingMoominValley() ? new RecycleTab(this.rootStage, RecyclableDecoType.RecyclableDecoTypeCategory.FARM, this.purchaseCallback)
						: new RecycleTab(this.rootStage, RecyclableDecoType.RecyclableDecoTypeCategory.HOME, this.purchaseCallback)
				: createHorizontalItemGroup();
	}

	private Group createHorizontalItemGroup() {
		final Group g = new Group();
		g.setHeight(RootStage.GAME_HEIGHT - 158 - 18);
		// The leading margin is 90 when the first item is a ticket trade and 40 otherwise.
		if (this.model.items.size != 0 && this.model.items.get(0).type == PurchaseItemModel.Type.TICKET_TRADE) {
			g.setWidth(90);
		} else {
			g.setWidth(40);
		}

		if (RootStage.isIPhoneX) {
			g.sizeBy(20, 0);
		}
		// Each item widens the group by its own width, sits flush with the new right edge, is
		// centred vertically, and is followed by an 80-unit gap. Example without iPhone X: start
		// 40, items 200 and 150 wide give x = 40 and x = 320, width 550, and after the final -40 a
		// width of 510.
		for (PurchaseItemModel itemModel : this.model.items) {
			PurchaseItem item = null;
			switch (itemModel.type) {
				case WELCOME:
					item = new WelcomePackageItem(this.rootStage, itemModel, this.purchaseCallback);
					break;
				case SHELL:
				case RUBY:
					item = new PurchaseItem(this.rootStage, itemModel, this.purchaseCallback);
					break;
				case TICKET_TRADE:
					item = new TicketTradeItem(this.rootStage, this.model.currentInfoWindow, itemModel, this.purchaseCallback);
					break;
				case LIMITED_PACKAGE:
					item = new LimitedPackageItem(this.rootStage, itemModel, this.purchaseCallback);
					break;
				case SP_TICKET:
					item = new SPTicketExchangeItem(this.rootStage, itemModel, this.purchaseCallback);
					break;
			}
			this.items.add(item);
			g.addActor(item);
			g.sizeBy(item.getWidth(), 0);
			item.setX(g.getWidth() - item.getWidth());
			item.setY(g.getHeight() / 2 - item.getHeight() / 2);
			g.sizeBy(80, 0);
		}

		// Cuts the last gap from 80 to 40; on iPhone X the full 80 stays, on top of the 20 added
		// to the leading margin.
		if (!RootStage.isIPhoneX) {
			g.sizeBy(-40, 0);
		}
		return g;
	}

	public PurchaseTabModel.TabType getType() {
		return this.model.type;
	}

	public void removeWelcomePackage() {
		removeItemAndScroll(PurchaseItemModel.Type.WELCOME);
	}

	/**
	 * The loop stops right after the removal, so only the first match is taken out and the array
	 * is not iterated further after being modified.
	 */
	private void removeItemAndScroll(PurchaseItemModel.Type type) {
		for (PurchaseItemModel item : this.model.items) {
			if (item.type == type) {
				this.model.items.removeValue(item, true);
				resetScroll();
				break;
			}
		}
	}

	/**
	 * Matches on both type and entity id, so other limited packages stay in the list.
	 */
	public void removeLimitdPackage(int id) {
		for (PurchaseItemModel item : this.model.items) {
			if (item.type == PurchaseItemModel.Type.LIMITED_PACKAGE && item.entity.getId() == id) {
				this.model.items.removeValue(item, true);
				resetScroll();
				break;
			}
		}
	}

	public void removeSPTicket(int id) {
		for (PurchaseItemModel item : this.model.items) {
			if (item.type == PurchaseItemModel.Type.SP_TICKET && item.entity.getId() == id) {
				this.model.items.removeValue(item, true);
				resetScroll();
				break;
			}
		}
	}

	/**
	 * Created once and cached, so repeated calls return the same button.
	 */
	public TicketTradeLineupButton createLineUpButton() {
		if (this.lineupButton != null) {
			return this.lineupButton;
		}
		this.lineupButton = new TicketTradeLineupButton(this.parent, this.rootStage);
		return lineupButton;
	}

	@Override
	public void select() {
		super.select();
		// Entering the ticket-trade tab while its tutorial is unfinished asks the callback to
		// start tutorial 34.
		if (this.model.type == PurchaseTabModel.TabType.TICKET_TRADE) {
			if (TicketTradeManager.hasNotFinishedTutorial(rootStage.gameData)) {
				this.purchaseCallback.onRequestToStartTutorial(34);
			}
		}
	}

	@Override
	public void unselect() {
		super.unselect();
		// Leaving the ticket-trade tab marks the lineup as checked, then refreshes each item so it
		// reflects the new state.
		if (this.model.type == PurchaseTabModel.TabType.TICKET_TRADE) {
			TicketTradeManager.checkedLineup(this.rootStage.gameData.sessionData, this.rootStage.gameData.userData);
			for (PurchaseItem item : this.items) {
				item.refresh();
			}
		}
	}

	/**
	 * The overlay is built on the first call; later calls only toggle its visibility.
	 */
	public void setBlink(boolean blink) {
		if (this.blinkImage == null) {
			setupBlinkImage();
		}
		this.blinkImage.setVisible(blink);
	}

	private void setupBlinkImage() {
		final TextureAtlas commonAtlas = this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		this.blinkImage = new AtlasImage (commonAtlas.findRegion("common_button_halfsquare1")) {
			@Override
			public void draw (Batch batch, float parentAlpha) {
				// Draws with the single-colour shader and then resets the batch shader to null, so
				// actors drawn afterwards use the default shader.
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		// Copies the icon group's scale, origin and position so the overlay lines up with the
		// button art.
		this.blinkImage.setScale(this.imageGroup.getScaleX(), this.imageGroup.getScaleY());
		this.blinkImage.setOrigin(this.imageGroup.getOriginX(), this.imageGroup.getOriginY());
		this.blinkImage.setPosition(this.imageGroup.getX(), this.imageGroup.getY());
		this.blinkImage.setColor(Color.WHITE);
		// Fades alpha from 0.85 to 0.1 and back, 0.5 s each way, repeating every second.
		this.blinkImage.addAction(Actions.forever(Actions.sequence(
				Actions.alpha(0.85f, 0.5f, Interpolation.fade),
				Actions.alpha(0.1f, 0.5f, Interpolation.fade)
		)));
		this.imageGroup.addActor(this.blinkImage);
		PositionUtil.setAnchor(this.blinkImage, 1, 0, 0);
	}

	public PurchaseTabModel createTabModel() {
		return new PurchaseTabModel(this.rootStage.gameData, this.model.type);
	}

	/**
	 * Fills the new model from the IAP manager, builds a replacement tab, detaches this tab from
	 * its parent, shrinks the new tab to 0.66 of its scale and selects it. The returned tab is not
	 * added to any parent here.
	 */
	public PurchaseTab refreshTab(PurchaseTabModel model, PurchaseCallback purchaseCallback) {
		model.setUpItems(rootStage.environment.getIapManager());
		final PurchaseTab newTab = new PurchaseTab(this.parent, this.rootStage, model, purchaseCallback);

		remove();
		newTab.setScale(newTab.getScaleX() * 0.66f);
		newTab.select();

		return newTab;
	}

	public void removeIcons() {
		for (PurchaseItem item : this.items) {
			item.removePresentIcon();
			item.removeSalePercentageIcon();
		}
	}
}
