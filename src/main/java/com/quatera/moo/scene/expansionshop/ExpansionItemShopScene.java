/*
 * Shows a shop screen with one clickable tile per expansion-type item, laid out in a
 * bottom-aligned horizontal row, and handles buying those items. The constructor loads the shop
 * texture atlas synchronously, and dispose unloads it. init builds the background, the title, the
 * close button and the row. When a tile is clicked, a confirm dialog opens. On success it records
 * the purchase, deducts shells from the farm status, plays a get-item effect, closes this scene,
 * opens the success dialog and then refreshes the price on every tile. A tile's onShort opens a
 * dialog that shows a shell amount next to a money icon.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;

public class ExpansionItemShopScene extends SceneObject {
	TextObject title;

	/**
	 * Keeps the same tiles that are added to the row, so refreshAllPrice can reach each of them
	 * after a purchase.
	 */
	Array<ExpansionItem> expansionItems = new Array<>();
	private final FarmScene farmScene;
	public ExpansionItemShopScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.EXPANSION_ITEM_SHOP);
		// Blocks until the queued atlas is loaded, so the regions are available when init builds
		// the tiles.
		rootStage.assetManager.finishLoading();
		useAnimation = false;
	}

	@Override
	protected void init(Group contentLayer) {
		initBg(contentLayer);
		title = new TextObject(rootStage, 512, 32);
		autoDisposables.add(title);
		final String name = LocalizeHolder.INSTANCE.getText("sh_text8", "");
		title.setFont(1);
		title.setText(name, 26, 1, -1);
		contentLayer.addActor(title);
		title.setPosition(getWidth() / 2f + 20, contentLayer.getHeight() - 40, Align.center);

		final CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				ExpansionItemShopScene.this.closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);

		contentLayer.addActor(btn);
		// Insets the close button 5 units from the top-right corner, plus the device's corner
		// offset, so it clears rounded screen corners.
		final float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
		final float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(btn, Align.top | Align.right, xPos, yPos);

		final HorizontalGroup2 group = new HorizontalGroup2();
		group.space(10f);
		group.align(Align.bottom);

		final Array<Item> items = ItemHolder.INSTANCE.findByType(Item.ItemType.EXPANSION);
		for(Item item:items) {
			ExpansionItem ei = new ExpansionItem(rootStage, item) {
				@Override
				public void onClick() {
					ExpansionItemShopConfirmDialog confirm = new ExpansionItemShopConfirmDialog(ExpansionItemShopScene.this.rootStage, item) {
						@Override
						public void onSuccess() {
							// The price is read before buyExpansionItem runs. The shell deduction
							// therefore uses the price in effect when the player confirmed, even
							// if recording the purchase changes what getExpansionItemPrice
							// returns.
							final int price = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData);
							ExpansionItemShopLogic.buyExpansionItem(rootStage.gameData, item);
							ExpansionItemShopScene.this.farmScene.mainStatus.addShell(-price);
							final float x = rootStage.effectLayer.getWidth() / 2;
							final float y = rootStage.effectLayer.getHeight() / 2;
							rootStage.effectLayer.showGetItem(ExpansionItemShopScene.this.farmScene, item.id, 1, x, y, 1f);
							useAnimation = false;
							closeScene();
							final ExpansionItemShopSuccessDialog success = new ExpansionItemShopSuccessDialog(rootStage, item);
							success.showScene(ExpansionItemShopScene.this);
							// Runs after the scene is closed, so every tile's price reflects the
							// updated game data.
							ExpansionItemShopScene.this.refreshAllPrice();

						}
					};
					confirm.showScene(ExpansionItemShopScene.this);
				}

				@Override
				public void onShort(final int shell) {
					String dialogTitle = LocalizeHolder.INSTANCE.getText("sh_text11", "");
					String dialogContent = LocalizeHolder.INSTANCE.getText("sh_text12", "");
					ObjectMap<AtlasRegion, Integer> iconMap = new ObjectMap<>();
					final AtlasRegion region;
					{
						final TextureAtlas ta = ExpansionItemShopScene.this.rootStage.assetManager.get("image/common.txt");
						region = ta.findRegion("common_icon_money1");
					}
					// Maps the single money icon to the shell amount that the tile reports through
					// onShort.
					iconMap.put(region, shell);

					final IconNumDialog dialog = new IconNumDialog(ExpansionItemShopScene.this.rootStage, dialogTitle, dialogContent, iconMap) {
						@Override
						protected void showIcons() {
							super.showIcons();
							// Shifts the window's last child 50 units below centre once the base
							// icons are laid out.
							PositionUtil.setCenter(window.getChildren().items[window.getChildren().size - 1], 0, -50);
						}
					};
					dialog.showScene(ExpansionItemShopScene.this);
				}
			};
			group.addActor(ei);
			autoDisposables.add(ei);
			expansionItems.add(ei);
		}

		contentLayer.addActor(group);
		// Forces a layout so that getPrefWidth and getPrefHeight account for every tile added
		// above.
		group.invalidate();
		group.setSize(group.getPrefWidth(), group.getPrefHeight());
		PositionUtil.setAnchor(group, Align.center, 0, 0);

		final float maxItemGroupHeight = RootStage.GAME_HEIGHT - 150;
		// Shrinks the row to fit when it is taller than the game height minus 150. For example, a
		// row 700 high with a limit of 490 gets scale 0.7 and is then anchored 85 units above the
		// bottom instead of at the centre.
		if (group.getHeight() > maxItemGroupHeight) {
			group.setScale(maxItemGroupHeight / group.getHeight());
			PositionUtil.setAnchor(group, Align.bottom, 0, +85);
		}
	}

	@Override
	protected void dispose() {
		// Balances the atlas load done in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.EXPANSION_ITEM_SHOP);
	}

	private void initBg(Group contentLayer) {
		final CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SHOP);
		autoDisposables.add(bg);
		this.contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
	}

	private RepeatAction createCloudAction(final AtlasImage img, final float duration, final int yOffset) {
		return Actions.forever(Actions.sequence(
				Actions.moveTo(-img.getWidth() * img.getScaleX(), img.getY(), duration, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						PositionUtil.setAnchor(img, Align.right, img.getWidth() * img.getScaleY(), yOffset);
					}
				}),
				Actions.delay(1)
		));
	}

	/**
	 * Asks each stored tile to recompute its displayed price.
	 */
	private void refreshAllPrice() {
		for (ExpansionItem ei : expansionItems) {
			ei.updatePrice();
		}
	}

}
