/*
 * Non-touchable group holding the nyoroboat image from the object atlas, with a constant sort
 * value of 0.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;

public class NyoroShipObject extends Group {
    public NyoroShipObject(RootStage rootStage) {
        super();
        this.setTouchable(Touchable.disabled);
        final TextureAtlas objects = rootStage.assetManager.get("image/object.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(objects.findRegion("nyoroboat"));
        addActor(image);
        // No size is set on the group, so getWidth() is 0 and the image's bottom centre sits at
        // the group origin.
        image.setPosition(getWidth() / 2F, 0, Align.bottom);
    }

    public int getSortValue() {
        return 0;
    }

}
