/*
 * Square button variant with a centered back icon, an enlarged touch area and its own dialog sound
 * effect; it stays abstract for subclasses to finish.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;

public abstract class CloseButton extends SquareButton {

    public CloseButton(RootStage rootStage) {
        super(rootStage);
        se = "se/dialog2.wav";
    }

    @Override
    public void init() {
        // super.init runs first so that imageGroup, touchArea and the button size exist before the
        // icon is placed.
        super.init();
        TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasRegion ar = atlas.findRegion("common_icon_back");
        AtlasImage icon = new AtlasImage(ar);
        // The icon ignores touches so presses reach the button beneath it.
        icon.setTouchable(Touchable.disabled);
        icon.setOrigin(Align.center);
        icon.setScale(1.5f);
        imageGroup.addActor(icon);
        icon.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        touchArea.setScale(1.33f);
    }

}
