/*
 * Builds the confirmation window for buying one expansion item: a title with the item name, a
 * close button, the item icon over a faint copy of itself, and a large buy button. The buy button
 * holds a background, a shell icon with a shadow, the price and a label. Pressing it calls the
 * abstract onSuccess, while the close button only closes the scene. The price is read once in init
 * and is not refreshed while the window is open.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class ExpansionItemShopConfirmDialog extends CommonWindow {
  private final Item item;

  public ExpansionItemShopConfirmDialog(RootStage rootStage, Item item) {
    super(rootStage, true);
    this.item = item;
  }

  @Override
  protected void init(Group contentLayer) {
    super.init(contentLayer);

    {
      final String itemName = item.getName(rootStage.gameData.sessionData.lang);
      final String text = LocalizeHolder.INSTANCE.getText("sh_text9", itemName);
      TextObject text_title = new TextObject(rootStage, 512, 32);
      text_title.setFont(1);
      text_title.setText(text, 27, 0, Color.BLACK, -1);
      contentLayer.addActor(text_title);
      // Registered in the window's autoDisposables, like the label on the buy button below.
      autoDisposables.add(text_title);
      PositionUtil.setAnchor(text_title, Align.center, 0, 100);
    }

    CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        closeScene();
      }
    };

    // Shrinks the close button to 79% of its current scale on both axes.
    closeButton.setScale(closeButton.getScaleX() * 0.79F);
    contentLayer.addActor(closeButton);
    PositionUtil.setAnchor(closeButton, Align.center, 280, 150);

    {
      final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
      final String name = "item" + item.id;
      TextureAtlas.AtlasRegion region = atlas.findRegion(name);
      // This copy is drawn first at half alpha and 2 px to the right, and the full icon is then
      // added over it.
      AtlasImage shadow = new AtlasImage(region);
      contentLayer.addActor(shadow);
      shadow.setScale(0.75F);
      PositionUtil.setAnchor(shadow, Align.center, 2, 0);
      shadow.setColor(1, 1, 1, 0.5F);

      AtlasImage icon = new AtlasImage(region);
      contentLayer.addActor(icon);
      icon.setScale(0.75F);
      PositionUtil.setAnchor(icon, Align.center, 0, 0);
    }


    // This button confirms the purchase: it calls onSuccess.
    CommonButton closeNegativeButton = new CommonButton(rootStage) {
      @Override
      public void onClick() {
        onSuccess();
      }
    };

    // Stretched 1.5 wide and 1.75 tall, which the text scales further down are built to match.
    closeNegativeButton.setScale(closeNegativeButton.getScaleX() * 1.5f, closeNegativeButton.getScaleY() * 1.75f);
    contentLayer.addActor(closeNegativeButton);
    PositionUtil.setAnchor(closeNegativeButton, Align.center, 0, -120);

    {
      TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");

      AtlasImage backGroundImg = new AtlasImage(atlas.findRegion("common_icon_base6"));
      closeNegativeButton.imageGroup.addActor(backGroundImg);
      PositionUtil.setCenter(backGroundImg, 0, 0);
      backGroundImg.setScale(1.1f, 0.8f);
    }

    {
      TextureAtlas.AtlasRegion ar = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_money1");
      AtlasImage shadow = new AtlasImage(ar);
      shadow.setColor(0, 0, 0, 0.5F);
      shadow.setScale(0.5F);
      closeNegativeButton.imageGroup.addActor(shadow);
      // The shadow sits 2 px right of and 2 px below the icon added after it.
      PositionUtil.setCenter(shadow, -50 + 2, 20 - 2);

      AtlasImage icon = new AtlasImage(ar);
      icon.setScale(0.5F);
      closeNegativeButton.imageGroup.addActor(icon);
      PositionUtil.setCenter(icon, -50, 20);
    }

    {
      final BitmapTextObject priceText = new BitmapTextObject(rootStage, 128, 32);
      // Reads the price at the moment the dialog opens.
      final String price = Integer.toString(ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData));
      priceText.setText(price, 26, 4, Color.BLACK, -1);
      closeNegativeButton.imageGroup.addActor(priceText);
      // 1.25 × 1.5 and 1.0714285 × 1.75 are both 1.875, so, combined with the button's 1.5 × 1.75
      // stretch, the price is scaled evenly.
      priceText.setScale(1.25F, 1.0714285F);
      PositionUtil.setCenter(priceText, 60, 20);
    }

    {
      final String text = LocalizeHolder.INSTANCE.getText("sh_text7", "");
      TextObject text_title = new TextObject(rootStage, 256, 32);
      text_title.setFont(1);
      text_title.setText(text, 27, 0, Color.BLACK, -1);
      // Widens the label by 1.75 / 1.5, which matches the button's uneven stretch in the same way
      // as the price text.
      text_title.setScaleX(text_title.getScaleX() * 1.75F / 1.5f);
      closeNegativeButton.imageGroup.addActor(text_title);
      autoDisposables.add(text_title);
      PositionUtil.setAnchor(text_title, Align.center, 0, -20);
    }
  }

  public abstract void onSuccess();
}
