/*
 * Displays a level badge: a shadowed base image from the common atlas with a white, edged text
 * label centered on it. The label is built in the constructor; init adds the base and sizes the
 * component to it, and setLevelText then updates the label.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class LevelDisplay extends AbstractComponent {

    private final RootStage rootStage;
    private final BoldEdgingTextObject levelTextObject;

    public LevelDisplay(RootStage rootStage) {
        this.rootStage = rootStage;
        levelTextObject = new BoldEdgingTextObject(rootStage, 128, 64);
        levelTextObject.setColor(Color.WHITE);
        // libGDX reads this int as packed RGBA8888, so the low byte sets the edge's alpha.
        levelTextObject.setEdgeColor(new Color(0x276471BF));
    }

    @Override
    public void init() {
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_lv_base")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(base);
        // The component takes the base image's size, so centering both children lines the label up
        // on the base.
        setSize(base.getWidth(), base.getHeight());
        PositionUtil.setCenter(base, 0, 0);

        addActor(levelTextObject);
        PositionUtil.setCenter(levelTextObject, 0, 0);
    }

    public void setLevelText(String levelText) {
        // The label is drawn at size 37.
        levelTextObject.setText(levelText, 37, 0, -1);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the label after the parent's own cleanup.
        levelTextObject.dispose();
    }
}
