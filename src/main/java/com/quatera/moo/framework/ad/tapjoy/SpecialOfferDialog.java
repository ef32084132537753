/*
 * Builds a dialog advertising a Tapjoy special offer, with localized title and body, an accept
 * button, a countdown to the offer's end, and a close button. init adds the widgets after the base
 * dialog is set up, and showTitle and showContent replace the base text placement with their own
 * layout and a fade-in. The accept button shows the offer when the Tapjoy manager already has one,
 * otherwise requests one, and closes the dialog either way. While the offer plays, a loading layer
 * covers the stage and music is paused until the dismiss callback undoes both on the game thread.
 */
package com.quatera.moo.framework.ad.tapjoy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.ShadowUtils;

public class SpecialOfferDialog extends CommonMessageDialog {

  public SpecialOfferDialog(RootStage rootStage) {
    // getTitle and getContent are static because they run inside the super(...) argument list,
    // before this instance exists.
    super(rootStage, getTitle(), getContent(), true);
  }

  private static String getTitle() {
    return LocalizeHolder.INSTANCE.getText("rw_text7", "");
  }

  private static String getContent() {
    return LocalizeHolder.INSTANCE.getText("rw_text8", "");
  }

  @Override
  protected void init(Group g) {
    super.init(g);

    CommonButton cb = new CommonButton(rootStage) {
      @Override
      public void onClick() {
        // With an offer ready it is shown. Otherwise one is requested, so a later open of this
        // dialog can find it.
        if (rootStage.environment.getTapjoyManager().hasSpecialOffer()) {
          rootStage.loadingLayer.setVisible(true);
          rootStage.bgmManager.pause();
          // addAction here belongs to the button, so the ad call runs 0.1 s later through the
          // button's actions, while closeScene below runs at once.
          addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
              showDisplayAd();
            }
          })));
        } else {
          rootStage.environment.getTapjoyManager().requestSpecialOffer();
        }
        // The dialog closes whether the offer was shown or only requested.
        SpecialOfferDialog.this.closeScene();
      }
    };
    window.addActor(cb);
    PositionUtil.setCenter(cb, 0, -100);
    // The button grows 1.35x overall. Image and shadow are stretched a further 1.2x vertically,
    // and the touch area 1.6x tall and 1.2x wide, so taps register beyond the visible edge.
    cb.setScale(cb.getScaleX() * 1.35f);
    cb.image.setScaleY(cb.image.getScaleY() * 1.2f);
    cb.shadow.setScaleY(cb.shadow.getScaleY() * 1.2f);
    cb.touchArea.setScaleY(cb.touchArea.getScaleY() * 1.6f);
    cb.touchArea.setScaleX(cb.touchArea.getScaleX() * 1.2f);
    cb.se = "";
    PositionUtil.setCenter(cb.image, 0, 0);
    // The shadow sits 7 px right of and 7 px below the centered image.
    PositionUtil.setCenter(cb.shadow, 7, -7);

    TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
    AtlasImage title = new AtlasImage(atlas.findRegion("common_icon_base6")) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        // The shadow is drawn before the image itself so it appears beneath it.
        ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 3f, -2f);
        super.draw(batch, parentAlpha);
      }
    };
    cb.imageGroup.addActor(title);
    PositionUtil.setCenter(title, 0, 4);
    TextObject okText = new TextObject(rootStage, 256, 32);
    autoDisposables.add(okText);
    cb.imageGroup.addActor(okText);
    okText.setFont(1);
    okText.setText(LocalizeHolder.INSTANCE.getText("rw_text9", ""), 20, 0, -1);
    okText.setColor(Color.BLACK);
    okText.setScale(1.2f);
    PositionUtil.setCenter(okText, 0, 0);

    // One dark red is shared by the label and the timer so the pair reads as a single line.
    Color time = new Color(0.67843137f, 0.07450981f, 0.12156863f, 1);
    TextObject remaining = new TextObject(rootStage, 256, 32);
    autoDisposables.add(remaining);
    window.addActor(remaining);
    remaining.setFont(1);
    String rem = LocalizeHolder.INSTANCE.getText("w_remaining");
    // setText returns measurements; element 0 is used as the rendered width for the layout below.
    int remW = remaining.setText(rem, 27, 0, -1)[0];
    remaining.setColor(time);
    BitmapTextObject timeText = new BitmapTextObject(rootStage, 256, 32);
    window.addActor(timeText);
    timeText.setColor(time);
    // "00:00" is only measured so the timer has a width before refresh sets the real text.
    int timeTextW = timeText.setText("00:00", 27, 0, -1)[0];
    // Each item is pushed off center by half the other's width plus 4 px, leaving an 8 px gap.
    // With remW 100 and timeTextW 60, the label centers at -34 (spanning -84..16) and the timer at
    // 54 (spanning 24..84).
    PositionUtil.setCenter(remaining, -timeTextW / 2f - 4, -20);
    PositionUtil.setCenter(timeText, remW / 2f + 4, -20);

    final Runnable refresh = new Runnable() {
      @Override
      public void run() {
        // The offer ends DISPLAY_DURATION, one hour, after start_showing;
        // DatetimeUtils.formatRestTime turns that end time into the displayed text.
        long endAt = rootStage.gameData.userData.special_offer_data.start_showing + TapjoyLogic.DISPLAY_DURATION;
        String msg = DatetimeUtils.formatRestTime(endAt);
        timeText.setText(msg, 27, 0, -1);
      }
    };
    // Running refresh once immediately replaces the placeholder before the first one-second tick.
    refresh.run();
    // The timer is refreshed every second for as long as the dialog's actions run.
    addAction(Actions.forever(Actions.delay(1, Actions.run(refresh))));

    CloseButton closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        SpecialOfferDialog.this.closeScene();
      }
    };
    closeButton.setScale(closeButton.getScaleX() * 0.79f);
    closeButton.se = null;
    window.addActor(closeButton);
    // The close button is anchored to the window's top-right corner, offset 5 px on each axis.
    PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
  }

  @Override
  protected void showTitle(String titleText) {
    // The title starts fully transparent and fades in over 0.3 s, 40 px below the window's top
    // center.
    title = new TextObject(rootStage, 1024, 64);
    title.setFont(1);
    title.setText(titleText, 22, 0, com.badlogic.gdx.graphics.Color.BLACK, -1);
    autoDisposables.add(title);
    title.getColor().a = 0;
    window.addActor(title);
    PositionUtil.setAnchor(title, Align.top, 0, -40);

    title.addAction(Actions.fadeIn(.3f, Interpolation.fade));

  }

  @Override
  protected void showContent(String contentText) {
    content = new TextObject(rootStage, 1024, 256);
    content.setFont(1);
    content.setText(contentText, 20, 5, com.badlogic.gdx.graphics.Color.BLACK, -1);
    autoDisposables.add(content);
    content.getColor().a = 0;
    window.addActor(content);
    // Content is offset (280, -120) from the top anchor and fades in the same way as the title.
    PositionUtil.setAnchor(content, Align.top, 280, -120);
    content.addAction(Actions.fadeIn(.3f, Interpolation.fade));
  }

  /**
   * Both callbacks pass their work to runGameThread before touching game data or actors.
   * onContentShow ends the showing period and starts the cooldown; onContentDismiss hides the
   * loading layer and resumes the music that onClick paused.
   */
  private void showDisplayAd() {
    rootStage.environment.getTapjoyManager().showSpecialOffer(new TapjoyManager.SpecialOfferCallback() {
      @Override
      public void onContentShow() {
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            Logger.debug("SpecialOfferCallback onContentShow");
            TapjoyLogic.endShowingSpecialOffer(rootStage.gameData);
          }
        });
      }

      @Override
      public void onContentDismiss() {
        rootStage.environment.runGameThread(new Runnable() {
          @Override
          public void run() {
            Logger.debug("SpecialOfferCallback onContentDismiss");
            rootStage.loadingLayer.setVisible(false);
            rootStage.bgmManager.resume();
          }
        });
      }
    });

  }
}
