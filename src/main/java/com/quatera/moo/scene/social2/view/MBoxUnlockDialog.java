/*
 * Builds a modal window that offers to unlock a treasure box either by spending rubies or, while
 * today's count-limited reward video still has plays left, by watching a video. init reads the
 * remaining play count to choose both the message text and the button layout. With plays left, two
 * buttons sit side by side and a remaining-count caption is shown; otherwise the ruby button is
 * centered alone. The ruby button and the default watch-video handler close the window without its
 * close animation, and the ruby path then calls the abstract onClickedUseRubyButton. The main
 * status layer is shown once the open animation finishes and hidden when the close animation
 * starts.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class MBoxUnlockDialog extends CommonWindow {
    /**
     * Chooses which treasure image region is drawn; see getKey.
     */
    private final boolean rare;

    public MBoxUnlockDialog(final RootStage rootStage, final boolean rare) {
        super(rootStage);
        this.rare = rare;
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        // Only a count above zero enables the video path; zero or a negative count gives the
        // ruby-only layout.
        final boolean availableRewardVideo =
                CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.getRemainingTodaysPlayableCounts(rootStage) > 0;
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2);
        final TextureAtlas.AtlasRegion region = atlas.findRegion(getKey(rare));

        final AtlasImage treasureImage = new AtlasImage(region);
        contentLayer.addActor(treasureImage);
        // The scale is 0.85 divided by the atlas scale constant; for example, a constant of 0.5
        // gives a scale of 1.7.
        treasureImage.setScale(0.85f / TextureAtlasConstants.SOCIAL2_SCALE);
        PositionUtil.setCenter(treasureImage, 0, 0);

        final BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 1024, 128);
        to.setColor(Color.BLACK);
        to.setEdgeColor(Color.WHITE);
        autoDisposables.add(to);
        to.setFont(1);
        // The same flag picks the message here and the button layout below, so the text always
        // matches the buttons shown.
        if (availableRewardVideo) {
            to.setText(LocalizeHolder.INSTANCE.getText("s_text29"), 24, 0, -1);
        } else {
            to.setText(LocalizeHolder.INSTANCE.getText("s_text25"), 24, 0, -1);
        }
        contentLayer.addActor(to);
        PositionUtil.setAnchor(to, 1, 0, 130);

        // The ruby button is always created, and its caption also depends on the flag; it is
        // placed afterwards because its x depends on whether a second button shares the row.
        final CommonSmallButton useRubyButton = createUseRubyButton(availableRewardVideo);
        if (availableRewardVideo) {
            // The two buttons sit at x -140 and +140, symmetric about the center, on the same row
            // at y -150.
            PositionUtil.setAnchor(useRubyButton, 1, -140, -150);

            final CommonSmallButton watchVideoButton = createWatchVideoButton();
            PositionUtil.setAnchor(watchVideoButton, 1, 140, -150);

            final TextObject consumeRubyText = new TextObject(rootStage, 256, 64);
            consumeRubyText.setFont(1);
            consumeRubyText.setColor(Color.BLACK);
            // The count is read again here instead of reusing the boolean, because the caption
            // shows the actual number of plays left.
            final int availableCount = CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.getRemainingTodaysPlayableCounts(rootStage);
            final String text = LocalizeHolder.INSTANCE.getText("s_text32", availableCount);
            consumeRubyText.setText(text, 19, 0, -1);
            autoDisposables.add(consumeRubyText);
            this.contentLayer.addActor(consumeRubyText);
            PositionUtil.setCenter(consumeRubyText, 150, -85);

        } else {
            PositionUtil.setAnchor(useRubyButton, 1, 0, -150);
        }

        // The close button keeps useAnimation unchanged, so it closes with the normal animation,
        // unlike the two action buttons.
        final CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                MBoxUnlockDialog.this.closeScene();
            }
        };
        // Shrinks relative to the button's current scale rather than setting an absolute value.
        close.setScale(close.getScaleX() * 0.75f);
        contentLayer.addActor(close);
        PositionUtil.setAnchor(close, 1, 370, 200);

    }

    /**
     * Returns "treasure4" for a rare box and "treasure2" otherwise.
     */
    private String getKey(final boolean rare) {
        return rare ? "treasure4" : "treasure2";
    }

    /**
     * Builds the ruby button on contentLayer and stacks inside it a base icon, a money icon, the
     * price and a caption whose text depends on whether the video option is offered.
     */
    private CommonSmallButton createUseRubyButton(final boolean availableRewardVideo) {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                // useAnimation is cleared before closeScene so the close skips its animation; the
                // subclass callback runs only after closeScene has been called.
                MBoxUnlockDialog.this.useAnimation = false;
                MBoxUnlockDialog.this.closeScene();
                MBoxUnlockDialog.this.onClickedUseRubyButton();
            }
        };
        autoDisposables.add(btn);
        contentLayer.addActor(btn);
        btn.setScale(0.9f);

        final AtlasImage btnImage = new AtlasImage(common.findRegion("common_icon_base6"));
        btn.imageGroup.addActor(btnImage);
        PositionUtil.setCenter(btnImage, 0, 2);
        btnImage.setScale(0.75f);

        final AtlasImage image = new AtlasImage(common.findRegion("common_icon_money2"));
        image.setScale(0.4f);
        btn.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, 1, -20, 15);

        // The price comes from the shared settings, so a box_open_ruby of 50 shows as "50".
        final String text = Integer.toString(SettingHolder.INSTANCE.getSetting().box_open_ruby);
        final TextObject to = new TextObject(rootStage, 128, 32);
        to.setFont(2);
        autoDisposables.add(to);
        to.setText(text, 24, 4, Color.BLACK, -1);
        btn.imageGroup.addActor(to);
        to.setScale(1.25f);
        PositionUtil.setCenter(to, 85, 12);

        final TextObject to1 = new TextObject(rootStage, 256, 64);
        autoDisposables.add(to1);
        to1.setFont(1);
        if (availableRewardVideo) {
            to1.setText(LocalizeHolder.INSTANCE.getText("s_text30", ""), 22, 0, Color.BLACK, -1);
        } else {
            to1.setText(LocalizeHolder.INSTANCE.getText("s_text26", ""), 22, 0, Color.BLACK, -1);
        }

        btn.imageGroup.addActor(to1);
        PositionUtil.setCenter(to1, 0, -12.5f);
        return btn;
    }

    /**
     * Builds the video button with a fixed caption; clicking delegates to
     * onClickedWatchVideoButton, which subclasses may override.
     */
    private CommonSmallButton createWatchVideoButton() {
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final CommonSmallButton watchVideoButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                MBoxUnlockDialog.this.onClickedWatchVideoButton();
            }
        };
        autoDisposables.add(watchVideoButton);
        contentLayer.addActor(watchVideoButton);
        watchVideoButton.setScale(0.9f);

        final AtlasImage image = new AtlasImage(common.findRegion("common_icon_base9"));
        image.setScale(0.75f);
        watchVideoButton.imageGroup.addActor(image);
        PositionUtil.setCenter(image, 0, 2);

        final AtlasImage videoIcon = new AtlasImage(common.findRegion("top_button_movie")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the icon, so the icon is painted on top of it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2f, -1);
                super.draw(batch, parentAlpha);
            }
        };
        videoIcon.setScale(0.4f);
        watchVideoButton.imageGroup.addActor(videoIcon);
        PositionUtil.setCenter(videoIcon, 0, 18);

        final TextObject useRubyText = new TextObject(rootStage, 256, 64);
        useRubyText.setFont(1);
        useRubyText.setColor(Color.BLACK);
        useRubyText.setText(LocalizeHolder.INSTANCE.getText("s_text31"), 22, 0, -1);
        watchVideoButton.imageGroup.addActor(useRubyText);
        autoDisposables.add(useRubyText);
        PositionUtil.setCenter(useRubyText, 0, -12.5f);
        return watchVideoButton;
    }

    protected void showVideoUnavailableDialog() {
        // Opens the unavailable-video dialog, passing this window to showScene.
        new VideoUnavailableDialog(rootStage).showScene(this);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        rootStage.mainStatusLayer.setVisible(true);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.mainStatusLayer.setVisible(false);
    }

    /**
     * The default handler only closes the window without its animation; it does not play a video
     * itself.
     */
    public void onClickedWatchVideoButton() {
        useAnimation = false;
        closeScene();
    }

    /**
     * Called after the ruby button has already closed the window.
     */
    public abstract void onClickedUseRubyButton();
}
