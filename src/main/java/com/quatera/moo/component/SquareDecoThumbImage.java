/*
 * Group fixed at 720x720 that shows the thumbnail for a square id, centred on its bottom edge. An
 * unknown id, where the lookup returns null, falls back to id 101. The region name is built from
 * the resolved id, and colour changes are forwarded to the image.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.SquareShop;
import com.quatera.moo.entity.staticdata.SquareShopHolder;

public class SquareDecoThumbImage extends Group {
    /**
     * Id shown when findById returns null for the requested id.
     */
    private final int BLANK_SQUARE_ID = 101;
    private final AssetManager assetManager;
    AtlasImage image;
    SquareShop currentSquareShop;

    public SquareDecoThumbImage(final AssetManager assetManager, final int squareId) {
        this.assetManager = assetManager;
        setSize(720, 720);
        currentSquareShop = SquareShopHolder.INSTANCE.findById(squareId);
        if (currentSquareShop == null) {
            currentSquareShop = SquareShopHolder.INSTANCE.findById(BLANK_SQUARE_ID); // 不明なsquareIdの場合は空の景観を表示する
        }
        TextureAtlas ta = assetManager.get(TextureAtlasConstants.SQUARE_DECO_THUMB, TextureAtlas.class);
        // For example, id 5 becomes "s5-thumb".
        String name = String.format("s%d-thumb", currentSquareShop.id);
        image = new AtlasImage(ta.findRegion(name));
        image.setScale(12f / TextureAtlasConstants.SCALE_DL1);
        addActor(image);
        // Bottom origin and bottom-centre placement keep the scaled image standing on the group's
        // bottom edge at its horizontal middle.
        image.setOrigin(Align.bottom);
        image.setPosition(getWidth() / 2, 0, Align.bottom);
    }

    @Override
    public void setColor(final Color color) {
        // Both setColor overrides also tint the image, so an RGB change reaches it as well as
        // alpha.
        super.setColor(color);
        image.setColor(color);
    }

    @Override
    public void setColor(final float r, final float g, final float b, final float a) {
        super.setColor(r, g, b, a);
        image.setColor(r, g, b, a);
    }
}
