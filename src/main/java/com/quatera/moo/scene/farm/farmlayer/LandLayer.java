/*
 * Bare scene2d group that keeps the root stage for subclasses and adds no children or behaviour
 * itself.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.RootStage;

/**
 * 地面に置くデコ（priority 1）と畑の土を載せるレイヤー
 */
public class LandLayer extends Group {
    protected final RootStage rootStage;

    public LandLayer(RootStage rootStage) {
        this.rootStage = rootStage;
    }
}
