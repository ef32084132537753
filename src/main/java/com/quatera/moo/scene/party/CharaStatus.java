/*
 * Builds a small header for one party character showing a heart icon and the progress as "n/100".
 * When the character is a heart-up event target, it also colors the label and adds an event icon
 * and an up arrow. The constructor fixes progress and event-target status once, from the game data
 * and the current time. init lays out the children from those values, and the show/hide methods
 * later toggle only the event markers, so init must run before them.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EventIcon;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.EventManager;

/**
 * 進行状況とイベント対象を示すヘッダー
 */
public class CharaStatus extends AbstractComponent {
  private final PartyScene parent;

  private final int progress;
  private final boolean isEventTarget;
  private EventIcon eventIcon;
  private AtlasImage eventUpArrow;

  /**
   * @param parent 親
   * @param chara  対象charaの{@link Chara}
   */
  public CharaStatus(final PartyScene parent, final Chara chara) {
    this.parent = parent;
    // Progress is read once here, so later changes in the game data are not reflected in this
    // header.
    this.progress = CollectionManager.getCharaProgressInStatus(parent.rootStage.gameData, chara.id);
    final long now = System.currentTimeMillis();
    isEventTarget = EventManager.isPartyHeartUpTarget(parent.rootStage.gameData, chara, now);
  }

  @Override
  public void init() {
    setSize(150, 35);

    final TextureAtlas atlas = parent.rootStage.assetManager.get("image/common.txt");
    final TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_smallheart");
    final AtlasImage heart = new AtlasImage(region);
    heart.setScale(0.7f);
    addActor(heart);
    // The x offset grows by 7 for each digit short of three, matching the space padding of %3d
    // below: progress 7 gives 14, 42 gives 7 and 100 gives 0.
    PositionUtil.setAnchor(heart, Align.left, (3 - String.valueOf(progress).length()) * 7, 2);

    EdgingTextObject label = new EdgingTextObject(parent.rootStage, 128, 64);
    // The parent scene takes over disposal of the label.
    parent.addAutoDisposables(label);
    label.setFont(2);
    label.setEdgeColor(Color.WHITE);
    final String text = String.format("%3d/100", progress);
    Color color = Color.BLACK;
    if (isEventTarget) {
      color = new Color(0x0f6bb9ff);
    }
    label.setText(text, 26, 0, color, -1);
    addActor(label);
    PositionUtil.setCenter(label, 0, 0);

    eventIcon = new EventIcon(parent.rootStage);
    parent.addAutoDisposables(eventIcon);
    eventIcon.setScale(0.6f);
    addActor(eventIcon);
    PositionUtil.setAnchor(eventIcon, Align.bottomRight, -95, 110);
    // Non-target characters start hidden here and the show/hide methods below never change them.
    eventIcon.setVisible(isEventTarget);

    TextureAtlas commonAtlas = parent.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    eventUpArrow = new AtlasImage(commonAtlas.findRegion("common_icon_up"));
    eventUpArrow.setScale(0.6f);
    addActor(eventUpArrow);
    PositionUtil.setAnchor(eventUpArrow, Align.right, -12, 5);
    eventUpArrow.setVisible(isEventTarget);
  }

  /**
   * イベントターゲットの場合のみ、イベントアイコンと矢印を表示する。
   */
  public void showEventIconIfEventTarget() {
    if (isEventTarget) {
      eventIcon.setVisible(true);
      eventUpArrow.setVisible(true);
    }
  }

  /**
   * イベントターゲットの場合のみ、イベントアイコンと矢印を非表示にする。
   */
  public void hideEventIconIfEventTarget() {
    if (isEventTarget) {
      eventIcon.setVisible(false);
      eventUpArrow.setVisible(false);
    }
  }
}
