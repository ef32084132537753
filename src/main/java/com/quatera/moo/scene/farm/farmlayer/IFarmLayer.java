/*
 * Shared contract through which other code refreshes a farm layer, updates its characters, and
 * reads its scene, characters and position calculator. It also lets that code apply a scale
 * change.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;

/**
 * 谷・島のレイヤー共通のインターフェース（StoryManagerはこれを通してキャラ・スケールを扱う）
 */
public interface IFarmLayer {
    void refresh();

    void updateFarmChara();

    FarmScene getFarmScene();

    Array<FarmChara> getFarmCharas();

    PositionUtil.PositionCalculator getPositionCalculator();

    void setFarmScale(float scale, float startScale, float startX, float startY);
}
