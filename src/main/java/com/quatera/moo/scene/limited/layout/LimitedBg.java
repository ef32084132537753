/*
 * Builds the limited-scene backdrop as one game-sized component. A grid of copies of one
 * background tile, scaled to 0.66, covers the area. Three more atlas images are then layered over
 * it in the order they are added, so the last one added draws on top.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class LimitedBg extends AbstractComponent {

    private final RootStage rootStage;

    public LimitedBg(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        // The step between tiles equals the scaled tile size, and the positions below are
        // multiplied by 0.99, so neighbours overlap slightly. For example, with a 300-px tile the
        // step is 198 and the second tile sits at 196.02.
        final float interval = 0.66f;
        float h = 0;
        float w = 0;
        final TextureAtlas.AtlasRegion region2 = atlas.findRegion("limit_bg01");
        // Both loops test with <=, so the last row and column may extend past the game edge
        // instead of leaving a gap. w goes back to 0 after each row.
        while (h <= RootStage.GAME_HEIGHT) {
            while (w <= RootStage.GAME_WIDTH) {
                final AtlasImage img1 = new AtlasImage(region2);
                img1.setScale(0.66f);
                this.addActor(img1);
                PositionUtil.setAnchor(img1, 12, w * 0.99f, h * 0.99f);
                w += region2.getRegionWidth() * interval;
            }
            h += region2.getRegionHeight() * interval;
            w = 0;
        }
        final AtlasImage img3 = new AtlasImage(atlas.findRegion("limit_bg03"));
        img3.setScale(0.66f);
        this.addActor(img3);
        PositionUtil.setAnchor(img3, 10, 0, -70);

        final AtlasImage img4 = new AtlasImage(atlas.findRegion("limit_bg04"));
        img4.setScale(0.66f);
        this.addActor(img4);
        PositionUtil.setAnchor(img4, 18, 0, -50);

        final AtlasImage img2 = new AtlasImage(atlas.findRegion("limit_bg02"));
        // The scale is chosen so this image's width fills the game width, whatever the source
        // width is.
        final float scale = RootStage.GAME_WIDTH / img2.getWidth();
        img2.setScale(scale);
        this.addActor(img2);
        PositionUtil.setAnchor(img2, 2, 0, 0);
    }
}
