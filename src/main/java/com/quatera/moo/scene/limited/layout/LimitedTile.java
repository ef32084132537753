/*
 * Draws a window panel. The lower half of one atlas region is stretched over the actor's bounds. A
 * 10-px-high strip from the region's top is repeated along the top edge and, flipped vertically,
 * along the bottom edge. Strips are scaled by 0.7, and the last one is cut to the remaining width.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;

public class LimitedTile extends Actor {
    private final Sprite fill;
    private final TextureRegion edgeRegion;
    private final Sprite edgeSprite;

    private static final float SPRITE_SCALE = 0.7f;
    private static final int EDGE_HIGHT = 10;

    public LimitedTile(RootStage rootStage, float w, float h) {
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class).findRegion("limit_window_tile");

        // Cell [0][0] is the top strip. The second split uses halves of originalHeight and takes
        // row 1, the lower half, as the fill.
        TextureRegion[][] tmp = region.split(region.getRegionWidth(), EDGE_HIGHT);
        edgeRegion = tmp[0][0];
        edgeSprite = new Sprite(edgeRegion);
        edgeSprite.setSize(edgeSprite.getRegionWidth() * SPRITE_SCALE, edgeSprite.getRegionHeight() * SPRITE_SCALE);

        tmp = region.split(region.getRegionWidth(), region.originalHeight / 2);

        TextureRegion tileRegion = tmp[1][0];
        fill = new Sprite(tileRegion);

        setSize(w, h);
    }

    /**
     * Final because the constructor calls it. It keeps the fill sprite stretched to the actor's
     * current size.
     */
    @Override public final void setSize(float width, float height) {
        super.setSize(width, height);
        fill.setSize(width, height);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float w = getWidth();
        float h = getHeight();
        float x = getX();
        float y = getY();
        float edgeEndX = x + w;
        float spriteW = edgeSprite.getWidth();
        fill.setPosition(x, y);
        fill.draw(batch, parentAlpha);

        // Strips are placed every spriteW from x. The loop ends once a strip would start past x +
        // w, or when the remaining width rounds to 0.
        for (int i = 0;; i++) {
            float edgeX = x + i * spriteW;
            if (edgeX <= edgeEndX) {
                if (edgeX + spriteW > edgeEndX) {
                    // The remaining width is converted back to source pixels and rounded up. For
                    // example, with w 100 and 35-px strips, strips go at 0 and 35; at 70 the
                    // remaining 30 needs ceil(30 / 0.7) = 43 source pixels, drawn 30.1 wide.
                    int edgeW = (int) Math.ceil((edgeEndX - edgeX) / SPRITE_SCALE);
                    if (edgeW <= 0) {
                        return;
                    }
                    TextureRegion[][] tmp = edgeRegion.split(edgeW, edgeRegion.getRegionHeight());
                    Sprite restSprite = new Sprite(tmp[0][0]);
                    restSprite.setSize(restSprite.getRegionWidth() * SPRITE_SCALE, restSprite.getRegionHeight() * SPRITE_SCALE);
                    restSprite.setFlip(false, false);
                    restSprite.setPosition(edgeX, y + h);
                    restSprite.draw(batch, parentAlpha);
                    restSprite.setFlip(false, true);
                    restSprite.setPosition(edgeX, y);
                    restSprite.draw(batch, parentAlpha);
                } else {
                    edgeSprite.setFlip(false, false);
                    edgeSprite.setPosition(edgeX, y + h);
                    edgeSprite.draw(batch, parentAlpha);
                    edgeSprite.setFlip(false, true);
                    edgeSprite.setPosition(edgeX, y);
                    edgeSprite.draw(batch, parentAlpha);
                }
            } else {
                return;
            }
        }
    }
}
