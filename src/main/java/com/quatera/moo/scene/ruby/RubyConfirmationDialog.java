/*
 * Builds a message dialog that waits briefly and then fades in a three-row ruby breakdown:
 * purchased, free and total, each row a left-aligned header beside its value, followed by a gray
 * two-line note. The delayed action added in init triggers showContent, which reads the current
 * CoreData at that moment. Every text goes through makeTextObject, so each one starts transparent,
 * fades in and is added to autoDisposables.
 */
package com.quatera.moo.scene.ruby;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * ルビーの内訳を表示するダイアログ。
 */
public abstract class RubyConfirmationDialog extends MessageDialog {
  private static final int TEXT_SIZE_M = 30;
  private static final int TEXT_SIZE_S = 20;
  private static final int HEADER_OFFSET_X = -140;
  private static final int VALUE_OFFSET_X = -40;
  private static final Color TEXT_COLOR = Color.BLACK;

  /**
   * One action per dialog instance; it waits 0.42 seconds after being added and then builds the
   * content.
   */
  private final Action showTextAction = Actions.delay(0.42f, Actions.run(new Runnable() {
    @Override
    public void run() {
      showContent();
    }
  }));

  public RubyConfirmationDialog(RootStage rootStage) {
    super(rootStage, LocalizeHolder.INSTANCE.getText("op_text10"), "");
  }

  @Override
  protected void init(Group contentLayer) {
    super.init(contentLayer);
    addAction(showTextAction);
  }

  private void showContent() {
    final CoreData core = rootStage.gameData.coreData;
    final String ko = LocalizeHolder.INSTANCE.getText("w_number");
    final String text1 = LocalizeHolder.INSTANCE.getText("op_text11", "");
    TextObject to = makeTextObject(text1, TEXT_SIZE_M, Align.left, TEXT_COLOR);
    contentLayer.addActor(to);
    // Rows sit at y offsets 70, 30 and -10, 40 apart; headers use x -140 and values x -40, so each
    // value lines up to the right of its header.
    PositionUtil.setCenter(to, HEADER_OFFSET_X, 70);

    // Purchased rubies are the total minus the free ones, clamped at 0; for example ruby 50 and
    // freeRuby 80 shows 0 rather than -30.
    int purchased = Math.max(core.ruby - core.freeRuby, 0);
    // %4d right-aligns the number in at least four characters, so 7 becomes three spaces then 7,
    // keeping the value column lined up.
    final String text2 = String.format("%4d", purchased) + ko;
    to = makeTextObject(text2, TEXT_SIZE_M, Align.left, TEXT_COLOR);
    contentLayer.addActor(to);
    PositionUtil.setCenter(to, VALUE_OFFSET_X, 70);

    final String text3 = LocalizeHolder.INSTANCE.getText("op_text12", "");
    to = makeTextObject(text3, TEXT_SIZE_M, Align.left, TEXT_COLOR);
    contentLayer.addActor(to);
    PositionUtil.setCenter(to, HEADER_OFFSET_X, 30);

    final String text4 = String.format("%4d", core.freeRuby) + ko;
    to = makeTextObject(text4, TEXT_SIZE_M, Align.left, TEXT_COLOR);
    contentLayer.addActor(to);
    PositionUtil.setCenter(to, VALUE_OFFSET_X, 30);

    final String text5 = LocalizeHolder.INSTANCE.getText("op_text13", "");
    to = makeTextObject(text5, TEXT_SIZE_M, Align.left, TEXT_COLOR);
    contentLayer.addActor(to);
    PositionUtil.setCenter(to, HEADER_OFFSET_X, -10);

    final String text6 = String.format("%4d", core.ruby) + ko;
    to = makeTextObject(text6, TEXT_SIZE_M, Align.left, TEXT_COLOR);
    contentLayer.addActor(to);
    PositionUtil.setCenter(to, VALUE_OFFSET_X, -10);

    final String text7 = LocalizeHolder.INSTANCE.getText("op_text14") + "\n" +
        LocalizeHolder.INSTANCE.getText("op_text15");
    to = makeTextObject(text7, TEXT_SIZE_S, 0, Color.GRAY);
    contentLayer.addActor(to);
    PositionUtil.setCenter(to, 0, -80);
  }

  private TextObject makeTextObject(final String text, final int textSize, final int align, final Color color) {
    TextObject to = new TextObject(rootStage, 512, 64);
    to.setFont(1);
    to.setText(text, textSize, align, color, -1);
    // Alpha starts at 0 so the fadeIn below animates from fully transparent over 0.3 seconds.
    to.getColor().a = 0f;
    to.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    autoDisposables.add(to);
    return to;
  }
}
