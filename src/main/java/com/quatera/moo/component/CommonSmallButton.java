/*
 * AbstractButton that uses the common atlas's other half-square region, with a black shadow at
 * 0.55 alpha and drawn at twice the scale it starts with.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.quatera.moo.framework.RootStage;

public abstract class CommonSmallButton extends AbstractButton {

    public CommonSmallButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
        this.shadow.setColor(0, 0, 0, 0.55f);
        // Doubles whatever scale the base constructor left.
        this.setScale(this.getScaleX() * 2);
    }

    /**
     * Static so the region can be looked up inside the super call, before the instance exists.
     */
    static final AtlasRegion findRegion(RootStage rs) {
        TextureAtlas atlas = rs.assetManager.get("image/common.txt", TextureAtlas.class);
        return atlas.findRegion("common_button_halfsquare1");
    }
}
