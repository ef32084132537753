/*
 * Draws one 250×350 shop tile for an expansion item: the item icon, an info marker with a plus
 * label, the name, a shell price icon with a shadow, the price, and the owned count. init builds
 * these actors, then calls updatePrice and installs a click listener. updatePrice needs the text
 * objects made in init, and it is the only place that sets isEnabled. A click calls onClick while
 * the tile is enabled; otherwise it passes the shell shortage to onShort, and subclasses supply
 * both hooks.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.WarehouseManager;

public abstract class ExpansionItem extends AbstractComponent {
  private final RootStage rootStage;
  private final Item item;
  TextObject nameText;
  TextObject countText;
  BitmapTextObject priceText;
  BitmapTextObject plusText;
  /**
   * Written only by updatePrice; the click handler reads it to choose between onClick and onShort.
   */
  boolean isEnabled;

  public ExpansionItem(RootStage rootStage, Item item) {
    this.rootStage = rootStage;
    this.item = item;
    // Set before init, because every position in init is relative to getWidth and getHeight, so
    // the tile center is (125, 175).
    setSize(250, 350);
  }

  @Override
  public void init() {
    {
      TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
      final String name = "item" + item.id;
      TextureAtlas.AtlasRegion region = atlas.findRegion(name);
      AtlasImage icon = new AtlasImage(region);
      addActor(icon);
      icon.setScale(0.9F);
      icon.setPosition(this.getWidth() / 2, this.getHeight() / 2 + 40, Align.center);
    }

    {
      TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
      final String name = "common_icon_info";
      TextureAtlas.AtlasRegion region = atlas.findRegion(name);
      AtlasImage icon = new AtlasImage(region);
      addActor(icon);
      icon.setScale(0.9F);
      icon.setPosition(this.getWidth() / 2 + 70, this.getHeight() / 2 + 100, Align.center);
    }

    {
      plusText = new BitmapTextObject(rootStage, 64, 32);
      addActor(plusText);
      // Placed 5 px right of the info icon at the same height, so the label sits on the marker.
      plusText.setPosition(this.getWidth() / 2 + 75, this.getHeight() / 2 + 100, Align.center);
      final String text = LocalizeHolder.INSTANCE.getText("sh_text14", "");
      plusText.setText(text, 28, 0, Color.BLACK, -1);
    }

    {
      nameText = new TextObject(rootStage, 256, 32);
      final String text = item.getName(rootStage.gameData.sessionData.lang);
      nameText.setFont(1);
      nameText.setText(text, 26, Align.center, -1);
      addActor(nameText);
      nameText.setPosition(this.getWidth() / 2, this.getHeight() / 2 - 60, Align.center);
    }

    {
      TextureAtlas.AtlasRegion ar = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_money1");
      AtlasImage icon = new AtlasImage(ar);
      // The first copy is tinted black at half alpha and offset 2 px right and down; it is added
      // before the second copy, so it is drawn behind it as a shadow.
      icon.setColor(0, 0, 0, 0.5F);
      icon.setScale(0.34F);
      addActor(icon);
      icon.setPosition(82, getHeight() / 2 - 90 - 2, Align.center);

      AtlasImage icon2 = new AtlasImage(ar);
      icon2.setScale(0.34F);
      addActor(icon2);
      icon2.setPosition(80, getHeight() / 2 - 90, Align.center);
    }

    {
      priceText = new BitmapTextObject(rootStage, 128, 32);
      addActor(priceText);
      priceText.setPosition(this.getWidth() / 2 + 50, this.getHeight() / 2 - 90, Align.center);
    }

    {
      countText = new TextObject(rootStage, 256, 32);
      addActor(countText);
      countText.setFont(1);
      countText.setPosition(this.getWidth() / 2, this.getHeight() / 2 - 160, Align.center);
    }

    // Fills in the price, the enabled state and the count now that the text objects exist.
    updatePrice();

    // The listener is created with button 0, so only primary clicks or touches respond.
    addListener(new ClickListener(0) {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (isEnabled) {
          onClick();
        } else {
          final int price = ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData);
          final int current = rootStage.gameData.coreData.shell;
          // Price 300 with 120 shells gives -180, so onShort receives 180; when the tile is
          // disabled only because of the 999 cap, the value passed is zero or negative.
          final int shell = current - price;
          onShort(-shell);
        }
      }
    });
  }

  public void updatePrice() {
    final String priceText = Integer.toString(ExpansionItemShopLogic.getExpansionItemPrice(rootStage.gameData));
    this.priceText.setText(priceText, 26, 4, -1);
    // The enabled state is recomputed from the current shells and stock, so callers need to call
    // this again after a purchase.
    if (ExpansionItemShopLogic.isEnabledItem(rootStage.gameData, item)) {
      this.priceText.setColor(1, 1, 1, 1);
      isEnabled = true;
    } else {
      // A fixed tint marks the price as unavailable.
      this.priceText.setColor(new Color(-1071176449));
      isEnabled = false;
    }

    // The owned count is shown through the localized "sh_text13" template.
    int count = WarehouseManager.getWarehouse(rootStage.gameData, item.id);
    String countValue = Integer.toString(count);
    final String text = LocalizeHolder.INSTANCE.getText("sh_text13", countValue);
    countText.setText(text, 23, Align.center, -1);
  }

  @Override
  public void dispose() {
    nameText.dispose();
    countText.dispose();
  }

  public abstract void onClick();

  public abstract void onShort(int shortage);
}
