/*
 * Plain group holding the root stage for subclasses; it adds no behaviour of its own.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.RootStage;

/**
 * デコとキャラを奥行き順に並べるレイヤー
 */
public class DecoLayer extends Group {
    protected final RootStage rootStage;

    public DecoLayer(RootStage rootStage) {
        this.rootStage = rootStage;
    }
}
