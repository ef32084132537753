/*
 * AbstractButton that uses the common atlas's half-square region as its face, with a black shadow
 * at 0.55 alpha.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.quatera.moo.framework.RootStage;

public abstract class CommonButton extends AbstractButton {

    public CommonButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
        this.shadow.setColor(0, 0, 0, 0.55f);
    }

    /**
     * Static so it can run as the super call's argument, before the instance exists.
     */
    static final AtlasRegion findRegion(RootStage rs) {
        TextureAtlas atlas = rs.assetManager.get("image/common.txt", TextureAtlas.class);
        return atlas.findRegion("common_button_halfsquare2");
    }
}
