/*
 * Abstract button drawn with the "common_button_square" region from the common atlas, with its
 * shadow tinted 55% black.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

public abstract class SquareButton extends AbstractButton {

    public SquareButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
        shadow.setColor(0, 0, 0, 0.55f);
    }

    /**
     * Static so the constructor can call it inside super(), before the instance exists.
     */
    static final TextureAtlas.AtlasRegion findRegion(RootStage rs) {
        return rs.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_square");
    }
}
