/*
 * A farm character that converts between positions and tiles using the island's coordinate system
 * instead of the valley's, by returning the island position calculator to the base class.
 */
package com.quatera.moo.scene.farm.nyoro.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;

/**
 * ニョロ島にいるキャラ。位置は島の座標系で扱う
 */
public class IslandChara extends FarmChara {

    public IslandChara(AssetManager assetManager, int charaId) {
        super(assetManager, charaId);
    }

    @Override
    protected PositionUtil.PositionCalculator getPositionCalculator() {
        return PositionUtil.NyoroIsland.INSTANCE;
    }
}
