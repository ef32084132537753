/*
 * Draws a fixed-size badge: a background icon chosen by BackgroundMode, scaled up and centred,
 * with a centred bitmap text label over it. The background is built in init, so the badge shows
 * nothing before init runs. updateText can be called every frame, because it only re-lays out the
 * label when the string changes.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class BadgeObject extends AbstractComponent {
    /**
     * Each mode picks its own icon region from the same common atlas, which must already be loaded
     * in the asset manager.
     */
    public static enum BackgroundMode {
        NORMAL() {
            @Override
            TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage) {
                return ((TextureAtlas) (rootStage.assetManager.get("image/common.txt"))).findRegion("shop_icon_new2");
            }
        },
        SOCIAL_HELP() {
            @Override
            TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage) {
                return ((TextureAtlas) (rootStage.assetManager.get("image/common.txt"))).findRegion("common_icon_socialnew");
            }
        };

        abstract TextureAtlas.AtlasRegion getBackgroundAtlasRegion(RootStage rootStage);
    }

    private final RootStage rootStage;
    private final BitmapTextObject label;
    /**
     * Last text sent to the label; null input is stored as empty, so a later null or empty call
     * compares equal and is skipped.
     */
    String currentText = "";
    private final BackgroundMode backgroundMode;

    public BadgeObject(RootStage rootStage) {
        this(rootStage, BackgroundMode.NORMAL);
    }

    public BadgeObject(RootStage rootStage, BackgroundMode backgroundMode) {
        this.rootStage = rootStage;
        this.label = new BitmapTextObject(rootStage, 128, 64);
        this.backgroundMode = backgroundMode;
    }

    @Override
    public void init() {
        setSize(108.8f, 108.8f);
        TextureAtlas.AtlasRegion region = backgroundMode.getBackgroundAtlasRegion(rootStage);
        AtlasImage image = new AtlasImage(region);
        addActor(image);
        image.setScale(2.5f);
        image.setPosition(56, 52, Align.center);
        addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    public void updateText(String text) {
        if (text == null) {
            text = "";
        }
        if (!text.equals(currentText)) {
            // Font size 60, align 0 (centred both ways under BitmapTextObject's flags) and width
            // -1 (no wrapping). Re-centring follows because the label's laid-out size changed.
            label.setText(text, 60, 0, Color.WHITE, -1);
            PositionUtil.setCenter(label, 0, 0);
            currentText = text;
        }
    }

    @Override
    public void dispose() {
        this.label.dispose();
    }
}
