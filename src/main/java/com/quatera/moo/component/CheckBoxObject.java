/*
 * Two-state toggle built from two stacked images from the firstcamp atlas, with only one visible
 * at a time. init loads that atlas itself and dispose unloads it, so each init should be paired
 * with one dispose. setSelected and isSelected rely on init having run first.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.quatera.moo.framework.RootStage;

public class CheckBoxObject extends AbstractComponent {
    AtlasImage inImage;
    AtlasImage outImage;
    RootStage rootStage;

    protected boolean selected;

    public CheckBoxObject(RootStage root) {
        rootStage = root;
    }

    @Override
    public void init() {
        rootStage.assetManager.load("image/firstcamp.txt", TextureAtlas.class);
        // finishLoading blocks until the atlas is loaded, so the get on the next line finds it.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt");
        AtlasRegion regionIn = atlas.findRegion("sale_button_in");
        AtlasRegion regionOut = atlas.findRegion("sale_button_out");

        inImage = new AtlasImage(regionIn);
        outImage = new AtlasImage(regionOut);

        // Both images share this size, taken from the "in" image.
        setSize(inImage.getWidth(), inImage.getHeight());

        addActor(inImage);
        addActor(outImage);

        setSelected(false);
    }

    /**
     * Selected shows the "in" image and hides "out"; unselected does the reverse.
     */
    public void setSelected(boolean isSelect) {
        this.selected = isSelect;
        if (isSelect) {
            inImage.setVisible(true);
            outImage.setVisible(false);
        } else {
            inImage.setVisible(false);
            outImage.setVisible(true);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void dispose() {
        rootStage.assetManager.unload("image/firstcamp.txt");
    }
}
