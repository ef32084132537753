/*
 * Places a deco that never moves: transforms are off for the group, and the image is positioned
 * directly at the tile anchor.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * 動かないデコ。変形を切り、位置とスケールを画像へ直接反映する
 */
public class StaticDecoObject extends DecoObject {

    public StaticDecoObject(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
        setTransform(false);
    }

    @Override
    public void setTilePosition(int tx, int ty) {
        super.setTilePosition(tx, ty);
        float offsetY = 0;
        // Only grid_position 1 is offset; e.g. a 200-high image on a size-2 tile gives 2*60*0.7 =
        // 84, so it drops (200-84)/2 = 58.
        if (shop.grid_position == 1) {
            // 画像の高さとマスの大きさの差の半分だけ下げる
            offsetY = -(decoImage.getHeight() - (shop.size * 60 * 0.7f)) / 2;
        }
        decoImage.setPosition(xy[0], xy[1] + offsetY, Align.bottom);
    }
}
