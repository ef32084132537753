/*
 * Abstract window that offers two ways to pay for something: spend a fixed number of rubies or
 * watch a reward video whose plays are limited. The constructors only store settings; init builds
 * the title, the two buttons, a remaining-plays label and a close button inside window. Subclasses
 * supply the two click callbacks, which run right after this dialog's closeScene call. The video
 * button checks availability when clicked and, if none is left, opens VideoUnavailableDialog on
 * top and leaves this dialog open.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ICountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class SelectRubyOrVideoDialog extends CommonWindow {
    /**
     * Red tint for the ruby price when the player holds fewer rubies than rubyAmount.
     */
    private static final Color SHORT_COLOR = new Color(0.7529412f, 0.14901961f, 0.14117648f, 1f);
    protected TextObject title;
    protected CommonSmallButton useRubyButton;
    protected CommonSmallButton watchVideoButton;
    private final ICountLimitedRewardVideoManager countLimitedVideoManager;
    private final int rubyAmount;
    private final String titleText;
    private final String remainCountTextKey;

    public SelectRubyOrVideoDialog(final RootStage rootStage, final ICountLimitedRewardVideoManager countLimitedVideoManager, final int rubyAmount, final String titleText) {
        // Uses "trade_text18" as the localisation key for the remaining-plays text.
        this(rootStage, countLimitedVideoManager, rubyAmount, titleText, "trade_text18");
    }

    public SelectRubyOrVideoDialog(final RootStage rootStage, final ICountLimitedRewardVideoManager countLimitedVideoManager, final int rubyAmount, final String titleText, final String remainCountTextKey) {
        super(rootStage, true);
        this.countLimitedVideoManager = countLimitedVideoManager;
        this.rubyAmount = rubyAmount;
        this.titleText = titleText;
        this.remainCountTextKey = remainCountTextKey;
    }

    @Override
    protected void init(Group content) {
        // Runs the parent setup first; every actor below is attached to window or to a button's
        // imageGroup.
        super.init(content);
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");

        // タイトル
        title = new TextObject(rootStage, 1024, 128);
        autoDisposables.add(title);
        title.setFont(1);
        // The title wraps at 80% of the window width.
        title.setText(titleText, 24f, 0, Color.BLACK, (int)(window.getWidth() * 0.8f));
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, 0);
        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

        // ルビーを使うボタン
        useRubyButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // Closes before the callback, so the subclass acts with this dialog already
                // closing.
                SelectRubyOrVideoDialog.this.closeScene();
                SelectRubyOrVideoDialog.this.onClickUseRubyButton();
            }
        };
        autoDisposables.add(useRubyButton);
        window.addActor(useRubyButton);
        useRubyButton.setScale(0.75f);
        // The ruby button sits 115 left of centre and the video button 115 right of it, both 60
        // above the bottom.
        PositionUtil.setAnchor(useRubyButton, Align.bottom, -115, 60);

        AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base6"));
        base.setScale(0.75f);
        useRubyButton.imageGroup.addActor(base);
        PositionUtil.setCenter(base, 0, 2);

        AtlasImage ruby = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
            @Override
            public void draw(Batch batch, float a) {
                ShadowUtils.drawShadow(this, sprite, batch, a, 0.5f, 2, -1);
                super.draw(batch, a);
            }
        };
        ruby.setScale(0.35f);
        useRubyButton.imageGroup.addActor(ruby);
        PositionUtil.setCenter(ruby, -15, 17);

        BitmapTextObject count = new BitmapTextObject(rootStage, 64, 64);
        count.setFont(2);
        // The colour is chosen once at init. For example, 30 held and a price of 50 shows "50" in
        // red; 50 held shows it in black.
        if (rootStage.gameData.coreData.ruby < rubyAmount) {
            count.setColor(SHORT_COLOR);
        } else {
            count.setColor(Color.BLACK);
        }


        count.setText(String.valueOf(rubyAmount), 30, 0, -1);
        useRubyButton.imageGroup.addActor(count);
        autoDisposables.add(count);
        PositionUtil.setCenter(count, 15, 17);

        TextObject useText = new TextObject(rootStage, 256, 64);
        useText.setFont(1);
        useText.setColor(Color.BLACK);
        useText.setText(LocalizeHolder.INSTANCE.getText("trade_text16"), 21f, 0, -1);
        useRubyButton.imageGroup.addActor(useText);
        autoDisposables.add(useText);
        PositionUtil.setCenter(useText, 0, -10);

        // 残り回数用テキスト
        TextObject remainCountText = new TextObject(rootStage, 256, 64);
        remainCountText.setFont(1);
        remainCountText.setColor(Color.BLACK);
        // The remaining count is read once here, so the label does not change while the dialog
        // stays open.
        int remaining = countLimitedVideoManager.getRemainingPlayableCounts(rootStage);
        // The count is passed to the localised string as its format argument.
        String text = LocalizeHolder.INSTANCE.getText(remainCountTextKey, remaining);
        remainCountText.setText(text, 17f, 0, -1);
        autoDisposables.add(remainCountText);
        window.addActor(remainCountText);
        PositionUtil.setCenter(remainCountText, 120, -35);

        // おうえんCMを見るボタン
        watchVideoButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // Availability is checked at click time, not at init, so it reflects any change
                // since the dialog opened.
                if (!countLimitedVideoManager.isAvailable(SelectRubyOrVideoDialog.this.rootStage)){
                    // This dialog stays open; the unavailable notice is shown with this dialog
                    // passed to showScene.
                    SelectRubyOrVideoDialog.this.showVideoUnavailableDialog();
                } else {
                    SelectRubyOrVideoDialog.this.closeScene();
                    // Runs only when a video is available, after closing this dialog.
                    SelectRubyOrVideoDialog.this.onClickWatchVideoButton();
                }
            }
        };
        autoDisposables.add(watchVideoButton);
        window.addActor(watchVideoButton);
        watchVideoButton.setScale(0.75f);
        PositionUtil.setAnchor(watchVideoButton, Align.bottom, 115, 60);

        AtlasImage base2 = new AtlasImage(commonAtlas.findRegion("common_icon_base9"));
        base2.setScale(0.75f);
        watchVideoButton.imageGroup.addActor(base2);
        PositionUtil.setCenter(base2, 0, 2);

        AtlasImage video = new AtlasImage(commonAtlas.findRegion("top_button_movie")) {
            @Override
            public void draw(Batch batch, float a) {
                ShadowUtils.drawShadow(this, sprite, batch, a, 0.5f, 2, -1);
                super.draw(batch, a);
            }
        };
        video.setScale(0.35f);
        watchVideoButton.imageGroup.addActor(video);
        PositionUtil.setCenter(video, 0, 18);

        TextObject useText2 = new TextObject(rootStage, 256, 64);
        useText2.setFont(1);
        useText2.setColor(Color.BLACK);
        useText2.setText(LocalizeHolder.INSTANCE.getText("trade_text17"), 21f, 0, -1);
        watchVideoButton.imageGroup.addActor(useText2);
        autoDisposables.add(useText2);
        PositionUtil.setCenter(useText2, 0, -10);

        // 閉じるボタン
        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                SelectRubyOrVideoDialog.this.closeScene();
            }
        };
        // Multiplies the close button's current scale rather than setting an absolute scale.
        close.setScale(close.getScaleX() * 0.79f);
        close.se = null;
        window.addActor(close);
        // Anchored to the top-right corner, pushed 5 outward on each axis.
        PositionUtil.setAnchor(close, Align.topRight, 5, 5);
    }

    private void showVideoUnavailableDialog() {
        new VideoUnavailableDialog(rootStage).showScene(this);
    }

    /**
     * Called after the dialog closes when the player chooses to pay with rubies.
     */
    protected abstract void onClickUseRubyButton();

    /**
     * Called after the dialog closes, and only when the video manager reported a video available
     * at click time.
     */
    protected abstract void onClickWatchVideoButton();
}
