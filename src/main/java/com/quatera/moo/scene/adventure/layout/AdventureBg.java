/*
 * Shows the adventure map region scaled to the full game width. It also converts map positions,
 * given as int pairs with y counted downward, into coordinates with y counted upward, scaled by
 * getRatio.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.RootStage;

public class AdventureBg extends AtlasImage {
    private static final float ADVENTURE_MAP_SCALE = 0.43f;

    public AdventureBg() {
        super(0, 0);
    }

    public void init(RootStage rootStage) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/adventure_map.txt", TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = atlas.findRegion("adventure_map");
        this.updateAtlasRegion(region);
        // Scales the map so its width fills GAME_WIDTH exactly.
        final float scale = RootStage.GAME_WIDTH / this.getWidth();
        this.setScale(this.getScaleX() * scale);
    }

    Vector2 toScreenPosition(int[] jsonPosition) {
        final float ratio = getRatio();
        final float x = jsonPosition[0] * ratio;
        // Flips y: it subtracts the stored y from getHeight() / 0.43, then applies the same ratio
        // as x.
        final float y = (getHeight() / ADVENTURE_MAP_SCALE - jsonPosition[1]) * ratio;
        return new Vector2(x, y);
    }

    float getRatio() {
        // Converts map units into screen units, using GAME_WIDTH scaled by 0.43 and divided by the
        // image width.
        return RootStage.GAME_WIDTH * ADVENTURE_MAP_SCALE / getWidth();
    }
}
