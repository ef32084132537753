/*
 * Draws a field's soil as a separate actor, so it can sit in a lower layer than the deco that owns
 * the tile; it builds its own image from the tile's deco id and flip flag.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.PositionUtil;

/**
 * 畑の土（地面レイヤーに置き、作物やキャラより下に描く）。位置は畑のデコと同じタイルの足元
 */
public class HatakeImage extends Actor {
    private final DecoImage image;
    private final TileData td;

    public HatakeImage(AssetManager assetManager, TileData td) {
        this.td = td;
        image = DecoImage.create(assetManager, td.id);
        image.setFlip(td.is_flip);
    }

    public void setTilePosition(int tx, int ty) {
        // The deco's own position is reused only while the deco exists and still sits on the
        // requested tile; otherwise the plain farm grid position is computed.
        if (td.deco != null && td.x == tx && td.y == ty) {
            // 畑のデコと同じ足元（島でも同じになる）
            setPosition(td.deco.getX(), td.deco.getY());
        } else {
            final float[] pos = PositionUtil.getFarmPosition(tx, ty);
            setPosition(pos[0], pos[1]);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only the actor's alpha is copied to the image, and the image is re-anchored at its
        // bottom centre every frame.
        image.setPosition(getX(), getY(), Align.bottom);
        image.getColor().a = getColor().a;
        image.draw(batch, parentAlpha);
    }
}
