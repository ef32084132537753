/*
 * Draws a treasure-box image chosen by MBoxMode, with a four-frame sparkle looping on top. Both
 * images are centered in a 1×1, non-touchable group and scaled by 1 / SOCIAL2_SCALE. setMode swaps
 * only the box region in place while the sparkle action keeps running, and the stored mode lets
 * getMode report the current choice.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * モードに応じた宝箱の画像とキラキラのアニメーションを表示します。
 */
public class MBoxImage extends Group {

  private MBoxMode mode;
  private final AtlasImage treasureImage;
  private final RootStage rootStage;

  public MBoxImage(RootStage rootStage, MBoxMode mode) {
    this.rootStage = rootStage;
    this.mode = mode;

    this.setSize(1, 1);
    // Disabled touch keeps this group and its children from receiving touch events.
    this.setTouchable(Touchable.disabled);

    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);
    TextureAtlas.AtlasRegion region = atlas.findRegion(this.getKey(mode));
    treasureImage = new AtlasImage(region);

    this.addActor(treasureImage);
    treasureImage.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
    PositionUtil.setCenter(treasureImage, 0, 0);

    // キラキラのアニメーション
    final TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[4];

    // The sparkle frames are looked up by a shared prefix with suffixes 1 to 4.
    for (int index = 0; index < 4; index++) {
      String key = "social_eggeffe-" + (index + 1);
      regions[index] = atlas.findRegion(key);
    }

    final AtlasImage kira = new AtlasImage(regions[0]);
    this.addActor(kira);
    kira.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
    PositionUtil.setCenter(kira, 0, 0);

    // Each frame shows for 0.15 s, so one full cycle takes 0.6 s, and forever repeats it with no
    // end.
    this.addAction(Actions.forever(Actions.sequence(
            Actions.run(new Runnable() {
              @Override
              public void run() {
                kira.updateAtlasRegion(regions[0]);
              }
            }),
            Actions.delay(0.15f),
            Actions.run(new Runnable() {
              @Override
              public void run() {
                kira.updateAtlasRegion(regions[1]);
              }
            }),
            Actions.delay(0.15f),
            Actions.run(new Runnable() {
              @Override
              public void run() {
                kira.updateAtlasRegion(regions[2]);
              }
            }),
            Actions.delay(0.15f),
            Actions.run(new Runnable() {
              @Override
              public void run() {
                kira.updateAtlasRegion(regions[3]);
              }
            }),
            Actions.delay(0.15f)
    )));
  }

  /**
   * Scale and centering are reapplied after the region swap, because the new region may differ in
   * size.
   */
  public void setMode(MBoxMode mode) {
    this.mode = mode;

    TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);
    TextureAtlas.AtlasRegion region = atlas.findRegion(this.getKey(mode));
    treasureImage.updateAtlasRegion(region);
    treasureImage.setScale(1f / TextureAtlasConstants.SOCIAL2_SCALE);
    PositionUtil.setCenter(treasureImage, 0, 0);
  }

  public MBoxMode getMode() {
    return mode;
  }

  /**
   * Any mode not listed, including NORMAL, maps to treasure1.
   */
  private String getKey(MBoxMode mode) {
    String key;

    switch (mode) {
    case NORMAL_LOCK:
      key = "treasure2";
      break;
    case RARE:
      key = "treasure3";
      break;
    case RARE_LOCK:
      key = "treasure4";
      break;
    default:
      key = "treasure1";
      break;
    }

    return key;
  }

  /**
   * 宝箱のモードです。
   */
  public enum MBoxMode {
    /**
     * 通常です。
     */
    NORMAL,
    /**
     * 通常（ロック）です。
     */
    NORMAL_LOCK,
    /**
     * レアです。
     */
    RARE,
    /**
     * レア（ロック）です。
     */
    RARE_LOCK
  }
}
