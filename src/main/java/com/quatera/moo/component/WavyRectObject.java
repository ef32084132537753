/*
 * Draws a resizable window frame from the common window tile in nine pieces: 10 px corners at
 * fixed size, four edges repeated along each side without stretching, and a center stretched over
 * the interior. init() cuts the pieces and attaches an inner RenderingGroup that does the drawing,
 * tinted with this component's color. The size setters keep this actor and the rendering group the
 * same size and never below 20 by 20. That keeps the interior width and height used in drawing
 * from going negative.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.framework.RootStage;

public class WavyRectObject extends AbstractComponent {
    /**
     * Inner actor that draws the frame; it must exist before any setSize call, including the one
     * in the constructor.
     */
    final RenderingGroup renderingGroup;
    AtlasSprite top, bottom, left, right;
    AtlasSprite topLeft, topRight, bottomLeft, bottomRight;
    AtlasSprite center;
    /**
     * Length in texture pixels of the edge pieces: the region size minus the two 10 px margins.
     * The draw loops step by these amounts.
     */
    int stretchRegW, stretchRegH;
    Color color = Color.WHITE;
    private final RootStage rootStage;

    public WavyRectObject(final RootStage rootStage) {
        renderingGroup = new RenderingGroup(this);
        this.rootStage = rootStage;
        this.setSize(90, 90);
    }

    @Override
    public void init() {
        final TextureAtlas.AtlasRegion base = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_tile");
        final Texture tex = base.getTexture();
        final int regX = base.getRegionX();
        final int regY = base.getRegionY();
        final int regW = base.getRegionWidth();
        final int regH = base.getRegionHeight();
        // The 10 px border on every side becomes the corners and edges, so the tile must be larger
        // than 20 px in each direction.
        this.stretchRegW = regW - 20;
        this.stretchRegH = regH - 20;

        // Region y grows downward in texture space, so regY is the top row and regY + regH - 10
        // starts the bottom strip.
        top = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX + 10, regY, stretchRegW, 10));
        bottom = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX + 10, regY + regH - 10, stretchRegW, 10));
        left = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX, regY + 10, 10, stretchRegH));
        right = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX + regW - 10, regY + 10, 10, stretchRegH));

        center = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX + 10, regY + 10, regW - 20, regH - 20));

        topLeft = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX, regY, 10, 10));
        topRight = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX + regW - 10, regY, 10, 10));
        bottomLeft = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX, regY + regH - 10, 10, 10));
        bottomRight = new AtlasSprite(new TextureAtlas.AtlasRegion(tex, regX + regW - 10, regY + regH - 10, 10, 10));

        this.addActor(renderingGroup);
        // Neither the frame nor its rendering group can be hit by touches.
        this.setTouchable(Touchable.disabled);
    }

    /**
     * Clamps each side to at least 20 px, the room the two 10 px corners need, and copies the size
     * to the rendering group; setWidth and setHeight below apply the same rule.
     */
    @Override
    public void setSize(final float width, final float height) {
        float finalW = width;
        float finalH = height;
        if (finalW < 20) {
            finalW = 20;
        }
        if (finalH < 20) {
            finalH = 20;
        }
        super.setSize(finalW, finalH);
        this.renderingGroup.setSize(finalW, finalH);
    }

    @Override
    public void setWidth(float width) {
        if (width < 20) {
            width = 20;
        }
        super.setWidth(width);
        this.renderingGroup.setWidth(width);
    }

    @Override
    public void setHeight(float height) {
        if (height < 20) {
            height = 20;
        }
        super.setHeight(height);
        this.renderingGroup.setHeight(height);
    }

    class RenderingGroup extends Actor {
        private final WavyRectObject parent;

        public RenderingGroup(final WavyRectObject parent) {
            this.parent = parent;
        }

        @Override
        public void draw(final Batch batch, final float parentAlpha) {
            // Interior span between the corners; at the 20 px minimum it is 0, and no edge tiles
            // are drawn.
            final float W = this.getWidth() - 20;
            final float H = this.getHeight() - 20;
            final Color color = parent.getColor();

            // Fresh copies each frame, so cropping the last tile does not change the stored top
            // and bottom sprites.
            AtlasSprite topSp = new AtlasSprite(top);
            AtlasSprite bottomSp = new AtlasSprite(bottom);
            topSp.setColor(color);
            bottomSp.setColor(color);
            float offset = 0;
            float len = W;
            // Example: width 90 gives W 70, and with stretchRegW 30, tiles at offsets 0 and 30 are
            // drawn in full. The tile at 60 is cropped to 10, and len then reaches -20, which ends
            // the loop.
            while (len > 0) {
                if (W < stretchRegW + offset) {
                    final float lastW = W - offset;
                    // The region width is truncated to an int while the drawn size keeps the
                    // float, so a fractional remainder stretches slightly; 10.5 draws a 10 px
                    // region 10.5 px wide.
                    topSp.setRegionWidth((int) lastW);
                    bottomSp.setRegionWidth((int) lastW);
                    topSp.setSize(lastW, topSp.getHeight());
                    bottomSp.setSize(lastW, topSp.getHeight());
                }
                topSp.setPosition(getX() + 10 + offset, getY() + getHeight() - 10);
                bottomSp.setPosition(getX() + 10 + offset, getY());
                topSp.draw(batch, parentAlpha);
                bottomSp.draw(batch, parentAlpha);
                len -= stretchRegW;
                offset += stretchRegW;
            }

            AtlasSprite leftSp = new AtlasSprite(left);
            AtlasSprite rightSp = new AtlasSprite(right);
            leftSp.setColor(color);
            rightSp.setColor(color);
            offset = 0.0f;
            len = H;
            while (len > 0) {
                if (H < stretchRegH + offset) {
                    final float lastH = H - offset;
                    // For the last vertical tile the region start moves down by the unused height,
                    // keeping the lower lastH rows of the side strip. That tile is the top-most
                    // piece, since the loop places tiles upward from the bottom corner.
                    leftSp.setRegion(leftSp.getRegionX(),
                            (int) (leftSp.getRegionY() + (stretchRegH - lastH)),
                            leftSp.getRegionWidth(),
                            (int) lastH);
                    rightSp.setRegion(rightSp.getRegionX(),
                            (int) (rightSp.getRegionY() + (stretchRegH - lastH)),
                            rightSp.getRegionWidth(),
                            (int) lastH);
                    leftSp.setSize(leftSp.getWidth(), lastH);
                    rightSp.setSize(rightSp.getWidth(), lastH);
                }

                leftSp.setPosition(getX(), getY() + 10 + offset);
                rightSp.setPosition(getX() + getWidth() - 10, getY() + 10 + offset);
                leftSp.draw(batch, parentAlpha);
                rightSp.draw(batch, parentAlpha);
                len -= stretchRegH;
                offset += stretchRegH;
            }

            // The center is stretched over the whole interior instead of tiled.
            center.setColor(color);
            center.setPosition(getX() + 10, getY() + 10);
            center.setSize(getWidth() - 20, getHeight() - 20);
            center.draw(batch, parentAlpha);

            // Each corner keeps its native 10 by 10 size and fills the square that the edge pieces
            // leave open at that corner.
            topLeft.setColor(color);
            topLeft.setPosition(getX(), getY() + getHeight() - 10);
            topLeft.draw(batch, parentAlpha);

            topRight.setColor(color);
            topRight.setPosition(getX() + getWidth() - 10, getY() + getHeight() - 10);
            topRight.draw(batch, parentAlpha);

            bottomLeft.setColor(color);
            bottomLeft.setPosition(getX(), getY());
            bottomLeft.draw(batch, parentAlpha);


            bottomRight.setColor(color);
            bottomRight.setPosition(getX() + getWidth() - 10, getY());
            bottomRight.draw(batch, parentAlpha);
        }

    }
}
