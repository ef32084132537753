/*
 * Button built from the common_button_next region of the image/common.txt atlas. The region is
 * fetched from the asset manager inside the super call, through a static method, because no
 * instance field exists yet. setFlip mirrors image and shadow horizontally together and records
 * the flag for isFlip.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.quatera.moo.framework.RootStage;

public abstract class ArrowButton extends AbstractButton {

    private boolean flip;

    public ArrowButton(RootStage rootStage) {
        super(rootStage, findRegion(rootStage));
    }

    @Override
    public void init() {
        super.init();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        image.setFlip(flip);
        shadow.setFlip(flip);
    }

    public boolean isFlip() {
        return flip;
    }

    final static AtlasRegion findRegion(RootStage rs) {
        TextureAtlas atlas = rs.assetManager.get("image/common.txt", TextureAtlas.class);
        return atlas.findRegion("common_button_next");
    }
}
