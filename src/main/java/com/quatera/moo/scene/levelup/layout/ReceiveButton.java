/*
 * A receive button made of a base icon and the localized "w_receive" label, which runs the handler
 * it was given when clicked. The label text object is kept in autoDisposables and released in
 * dispose().
 */
package com.quatera.moo.scene.levelup.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class ReceiveButton extends CommonButton {

  private final Array<Disposable> autoDisposables = new Array<>();

  /**
   * Called by onClick; the constructor does not check it for null.
   */
  private final Runnable handler;

  public ReceiveButton(RootStage rootStage, final Runnable handler) {
    super(rootStage);
    this.handler = handler;
  }

  @Override
  public void init() {
    super.init(); // 基底クラスの初期化
    setScale(0.65625f, 0.8125f); // ボタンのサイズ指定

    TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    AtlasImage image = new AtlasImage(common.findRegion("common_icon_base6"));
    // This scale sits inside the button's own scale of 0.65625 x 0.8125, so the two multiply.
    image.setScale(0.95f, 0.8f);
    imageGroup.addActor(image);
    PositionUtil.setAnchor(image, 1, 0, 0);

    TextObject object = new TextObject(rootStage, 512, 64);
    object.setFont(1);
    object.setText(localizedText("w_receive"), 34, 0, Color.BLACK, -1);
    autoDisposables.add(object);

    final float MAX_WIDTH = 32f;
    // Widens the label horizontally by 32 / 26, about 1.23 times.
    object.setScaleX(object.getScaleX() * MAX_WIDTH / (MAX_WIDTH - 6f));
    object.setColor(0, 0, 0, 1f);
    // Disabled so taps on the label reach the button and still trigger onClick.
    object.setTouchable(Touchable.disabled);
    imageGroup.addActor(object);
    PositionUtil.setCenter(object, 0, 0);
  }

  private String localizedText(final String id) {
    return LocalizeHolder.INSTANCE.getText(id);
  }

  @Override
  public void onClick() {
    handler.run();
  }

  @Override
  public void dispose() {
    // Releases only the text objects added during init.
    for (Disposable d : autoDisposables) {
      d.dispose();
    }
  }
}
