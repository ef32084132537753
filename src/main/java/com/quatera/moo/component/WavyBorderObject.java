/*
 * Draws a rectangle made of a solid fill and a repeating strip along its top edge, or along its
 * bottom edge when the sprite is flipped vertically. The strip is the first six pixel rows of the
 * common window tile, shown at 0.7 scale and tiled across the width. The last tile is cropped
 * through getEdgeSprite() so it ends at the right side. Both strip and fill take the actor's
 * color.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.RootStage;

public class WavyBorderObject extends Actor {
    private static final float SPRITE_SCALE = 0.7f;
    private static final int EDGE_HIGHT = 6;
    private final Sprite sprite;
    private Sprite edgeSprite;
    private final TextureRegion region;
    private final FillRectObject fill = new FillRectObject(1f, 1f, 1f, 1f);

    public WavyBorderObject(final RootStage rootStage, final float w, final float h) {
        // The height must exceed the scaled strip height, 0.7 × 6 = 4.2, so the fill height set in
        // setSize() stays positive.
        assert h > SPRITE_SCALE * EDGE_HIGHT;

        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion tr = atlas.findRegion("common_window_tile");
        final int width = tr.getRegionWidth();
        final TextureRegion[][] trs = tr.split(width, EDGE_HIGHT);
        region = trs[0][0];
        // sprite is assigned before the setSize() call below, which reads its height.
        this.sprite = new Sprite(region);
        this.sprite.setSize(sprite.getRegionWidth() * SPRITE_SCALE, sprite.getRegionHeight() * SPRITE_SCALE);
        this.setSize(w, h);
    }

    /**
     * The fill covers the height left after the strip, so strip and fill together span exactly the
     * actor's height.
     */
    @Override
    public final void setSize(final float width, final float height) {
        super.setSize(width, height);
        fill.setSize(width, height - sprite.getHeight());
    }

    public void setFlip(final boolean h, final boolean v) {
        sprite.setFlip(h, v);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        final float w = this.getWidth();
        final float x = this.getX();
        final float endX = x + w;
        final float y = this.getY();
        final Color color = this.getColor();
        sprite.setColor(color);

        final float spriteX;
        final float spriteY;
        // When flipped vertically the strip sits at the bottom with the fill just above it;
        // otherwise the fill is at the bottom with the strip on top.
        if (sprite.isFlipY()) {
            spriteX = x - 1;
            spriteY = y;

            fill.setPosition(x, sprite.getHeight() + y);
        } else {
            spriteX = x - 1;
            spriteY = y + fill.getHeight();

            fill.setPosition(x, y);
        }

        final float spriteW = sprite.getWidth();
        // Example: x 0, width 100, scaled tile 14. Full tiles start at -1, 13 and on up to 83. The
        // tile at 97 would end at 111, so a cropped edge of ceil(3 / 0.7) = 5 texture px, drawn
        // 3.5 px wide, goes there instead. The next start, 111, ends the loop.
        for (int i = 0; (spriteX + spriteW * i) <= endX; i++) {
            if ((spriteX + spriteW * i + spriteW) > endX) {
                final float rest = endX - (spriteX + spriteW * i);
                final Sprite sp = this.getEdgeSprite(rest, spriteX + spriteW * i, spriteY);
                sp.draw(batch, parentAlpha);
            } else {
                this.sprite.setPosition(spriteX + spriteW * i, spriteY);
                this.sprite.draw(batch, parentAlpha);
            }
        }
        this.fill.setColor(color);
        this.fill.draw(batch, parentAlpha);
    }

    private Sprite getEdgeSprite(final float rest, final float x, final float y) {
        // The edge sprite is cut once and cached, and cut again only when the remaining width
        // changes. Its position, color and flip are refreshed on every call.
        // Converts the remaining width back to texture pixels. For example, 7 px remaining / 0.7 =
        // 10 px of region.
        final int edgeWidth = (int) Math.ceil(rest / SPRITE_SCALE);
        if (edgeSprite == null || edgeSprite.getRegionWidth() != edgeWidth) {
            // The first split cell keeps the leftmost edgeWidth pixels at full height, which match
            // the start of a full tile.
            final TextureRegion[][] split = region.split(edgeWidth, region.getRegionHeight());
            edgeSprite = new Sprite(split[0][0]);
            edgeSprite.setSize(edgeSprite.getRegionWidth() * SPRITE_SCALE, edgeSprite.getRegionHeight() * SPRITE_SCALE);
        }
        edgeSprite.setPosition(x, y);
        edgeSprite.setColor(sprite.getColor());
        edgeSprite.setFlip(sprite.isFlipX(), sprite.isFlipY());
        return edgeSprite;
    }
}
