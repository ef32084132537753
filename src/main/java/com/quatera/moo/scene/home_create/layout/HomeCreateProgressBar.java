/*
 * Builds a level progress bar from the home-create atlas, stacking three centred layers in this
 * order: a half-transparent copy of the bar, the parent's fill bar, and the frame. Because
 * addActor order sets drawing order, the frame is drawn over both bars.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.ProgressBar;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class HomeCreateProgressBar extends ProgressBar {
    public HomeCreateProgressBar(RootStage rootStage, float startProgress) {
        super(rootStage, startProgress);
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        AtlasImage frame = new AtlasImage(atlas.findRegion("create_lv_bar_base"));
        // The component takes the frame's size, so every layer is centred on the frame.
        setSize(frame.getWidth(), frame.getHeight());
        AtlasImage img = new AtlasImage(atlas.findRegion("create_lv_bar", 2));
        Color c = img.getColor();
        // Only alpha is changed, which dims this background copy to half opacity.
        img.setColor(c.r, c.g, c.b, 0.5f);
        addActor(img);
        PositionUtil.setCenter(img, 0, 0);
        bar.updateAtlasRegion(atlas.findRegion("create_lv_bar", 1));
        addActor(bar);
        // The width scales with startProgress, for example 0.25 of a 200-wide bar gives 50.
        localRect.setSize(bar.getWidth() * startProgress, bar.getHeight());
        PositionUtil.setCenter(bar, 0, 0);
        addActor(frame);
        PositionUtil.setCenter(frame, 0, 0);
    }
}
