/*
 * Builds a round button whose icon depends on the ChangeLandManager.LandType given at
 * construction, and which plays a confirmation sound. A private enum maps each supported land type
 * to a factory that builds a shadowed icon from the common atlas. The constructor picks the
 * factory, and init adds the icon it builds to the button's image group.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.ShadowUtils;

public abstract class LandButton extends RoundButton {

    /**
     * Each constant builds a new icon actor on every call. The icon draws its shadow before the
     * sprite, so the shadow sits underneath.
     */
    private enum LandTypePresentation {
        NORMAL {
            @Override
            public Actor getIconImage(AssetManager assetManager) {
                TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage normalLandButtonIcon = new AtlasImage(commonAtlas.findRegion("common_icon_land")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                return normalLandButtonIcon;
            }
        }, SNOW {
            @Override
            public Actor getIconImage(AssetManager assetManager) {
                TextureAtlas commonAtlas = assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage snowLandButtonIcon = new AtlasImage(commonAtlas.findRegion("common_icon_land2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                return snowLandButtonIcon;
            }
        };

        /**
         * Only NORMAL and SNOW have a presentation; any other land type maps to null.
         */
        public static LandTypePresentation valudOf(ChangeLandManager.LandType landType) {
            return (landType == ChangeLandManager.LandType.NORMAL)
                    ? NORMAL : (landType == ChangeLandManager.LandType.SNOW)
                       ? SNOW : null;
        }

        public abstract Actor getIconImage(AssetManager assetManager);
    }

    private final LandTypePresentation landTypePresentation;

    public LandButton(RootStage rootStage, ChangeLandManager.LandType landType) {
        super(rootStage);
        landTypePresentation = LandTypePresentation.valudOf(landType);
    }

    @Override
    public void init() {
        super.init();
        
        // The asset manager's get requires image/common.txt to be loaded before init runs.
        Actor iconImage = landTypePresentation.getIconImage(rootStage.assetManager);
        imageGroup.addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 2);
        
        se = "se/ok_mes.wav";
        
        // Folds the current scale into the size so that the button's bounds match what is drawn,
        // and anchors scaling at the bottom-left corner.
        setSize(getWidth() * getScaleX(), getHeight() * getScaleY());
        setOrigin(Align.bottomLeft);
    }
}
