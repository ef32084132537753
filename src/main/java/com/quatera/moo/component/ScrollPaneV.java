/*
 * Builds a vertical-only scroll pane whose scroll bar fades out and whose knob is a fixed-size,
 * rotated atlas sprite. The knob is drawn twice, first as a dark offset shadow and then normally.
 * The constructor sets up scrolling, fading and the style. getAtlasImageArrows lazily builds two
 * bobbing arrow images whose visibility follows the pane's vertical scroll percentage on every
 * act. The arrows are returned to the caller and are not added to any actor here.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * 縦方向のスクロールバー
 */
public class ScrollPaneV extends ScrollPane {
    /**
     * Null until the first getAtlasImageArrows call; after that the same two-element array is
     * returned on every call.
     */
    private AtlasImage[] arrows2;
    private final RootStage root;
    private final Sprite sprite;

    public ScrollPaneV(final RootStage root, final Actor actor) {
        super(actor);
        this.root = root;
        // The x flag true disables horizontal scrolling; the y flag false keeps vertical scrolling
        // enabled.
        setScrollingDisabled(true, false);

        setFadeScrollBars(true);
        setScrollBarPositions(true, true);
        setScrollbarsOnTop(true);
        setVariableSizeKnobs(false);
        // The bars fade out over 1 second after a 0.2 second delay without scrolling.
        setupFadeScrollBars(1, 0.2f);

        final ScrollPaneStyle style = new ScrollPaneStyle();
        final TextureAtlas.AtlasRegion region = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_bar_scroll");
        sprite = new Sprite(region);
        // Rotating 90 degrees swaps the region's on-screen width and height, so the size below
        // uses height for width and width for height.
        sprite.rotate90(true);
        float scale = 0.77f;
        // For example, a 20x100 region gives a sprite about 77 wide and 15.4 high.
        sprite.setSize(region.getRegionHeight() * scale, region.getRegionWidth() * scale);

        // Because variable-size knobs are off, the knob keeps getMinHeight, the sprite height;
        // draw ignores the width and height it is given.
        style.vScrollKnob = new BaseDrawable() {
            @Override
            public float getMinHeight() {
                return sprite.getHeight();
            }

            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                Color col = batch.getColor();
                // Shadow pass: black at 0.6 alpha multiplied by the batch colour, offset 3 right
                // and 2 down.
                sprite.setColor(new Color(0, 0, 0, 0.6f).mul(col));
                sprite.setPosition(x + 3, y - 2);
                sprite.draw(batch);
                // Resets the tint to the batch colour for the normal pass at the knob position.
                sprite.setColor(col);
                sprite.setPosition(x, y);
                sprite.draw(batch);
            }
        };

        setStyle(style);
    }

    /**
     * Returns the cached pair so repeated calls do not create new images or stack more actions.
     */
    public AtlasImage[] getAtlasImageArrows() {
        if (arrows2 != null) {
            return arrows2;
        }

        arrows2 = new AtlasImage[2];

        final float scale = 0.8f;
        AtlasImage image;
        {
            final TextureAtlas.AtlasRegion region = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_scroll");
            image = new AtlasImage(region) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    float per = ScrollPaneV.this.getScrollPercentY();
                    // The up arrow is hidden at the top (percent 0); NaN is treated the same way,
                    // so it is also hidden then.
                    if (per == 0 || Float.isNaN(per)) {
                        setVisible(false);
                    } else {
                        setVisible(true);
                    }
                }

                @Override
                public void draw(Batch batch, float a) {
                    ShadowUtils.drawShadow(this, sprite, batch, a, 0.55f, 2, -2);
                    super.draw(batch, a);
                }
            };
            image.setScale(scale);
            image.setRotation(-90);
            // Loops forever: 8 up, then 8 back, 0.5 s each, so the image returns to its start
            // every second.
            image.addAction(Actions.forever(Actions.sequence(
                    Actions.moveBy(0, 8, 0.5f, Interpolation.pow2),
                    Actions.moveBy(0, -8, 0.5f, Interpolation.pow2)
            )));
            arrows2[0] = image;
        }
        {
            final int valY = 8;
            final TextureAtlas.AtlasRegion sticker = root.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_scroll");
            // Copies the region before flipping, because findRegion hands back the atlas's own
            // region and flipping it would also flip the first arrow.
            TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(sticker);
            region.flip(true, false);
            image = new AtlasImage(region) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    float per = ScrollPaneV.this.getScrollPercentY();
                    // The second arrow is hidden at the bottom (percent 1) or on NaN.
                    if (per == 1 || Float.isNaN(per)) {
                        setVisible(false);
                    } else {
                        setVisible(true);
                    }
                }

                @Override
                public void draw(Batch batch, float a) {
                    ShadowUtils.drawShadow(this, sprite, batch, a, 0.55f, 2, -2);
                    super.draw(batch, a);
                }
            };
            image.setScale(scale);
            image.setRotation(-90);
            // Mirrors the first arrow's motion: down first, then back up.
            image.addAction(Actions.forever(Actions.sequence(
                    Actions.moveBy(0, -valY, 0.5f, Interpolation.pow2),
                    Actions.moveBy(0, valY, 0.5f, Interpolation.pow2)
            )));
            arrows2[1] = image;
        }
        return arrows2;
    }
}
