/*
 * Toggle button that switches between a character-select mode and a destination-select mode,
 * swapping its label between two localized strings. init() builds a shadowed icon base with the
 * label centred on top, and each click calls the mode method for the current state before flipping
 * the selecting flag.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class TravelCharacterSelectButton extends CommonButton {
    /**
     * False means the label shows ep_text6 and the next click enters character-select mode.
     */
    private boolean selecting = false;

    /**
     * Label text for destination-select mode, the same text init() shows first; both runnables
     * keep size 22, colour and wrap width 250.
     */
    private final Runnable asOKLabel = new Runnable() {
        @Override
        public void run() {
            final String text = LocalizeHolder.INSTANCE.getText("ep_text6", "");
            label.setText(text, 22, 0, Color.BLACK, 250);
        }
    };

    private final Runnable asSelectLabel = new Runnable() {
        @Override
        public void run() {
            final String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
            label.setText(text, 22, 0, Color.BLACK, 250);
        }
    };

    private final TextObject label;

    public TravelCharacterSelectButton(RootStage rootStage) {
        super(rootStage);
        label = new TextObject(rootStage, 256, 64);
        se = "se/dialog1.wav";
    }

    @Override
    public void init() {
        super.init();
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base3")) {

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so the image paints over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        String text = LocalizeHolder.INSTANCE.getText("ep_text6", "");
        label.setFont(1);
        label.setText(text, 22, 0, Color.BLACK, 250);
        imageGroup.addActor(label);
        PositionUtil.setCenter(label, 0, 0);
    }

    @Override
    public void onClick() {
        if (selecting) {
            toDestinationSelectMode(asOKLabel);
        } else {
            toCharacterSelectMode(asSelectLabel);
        }
        // Flipped after the mode call, so isSelecting() still returns the previous state inside
        // toCharacterSelectMode and toDestinationSelectMode.
        selecting = !selecting;
    }

    @Override
    public void dispose() {
        label.dispose();
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Only logs in this class; onClick passes asOKLabel here, which resets the label to ep_text6
     * when run.
     */
    public void toDestinationSelectMode(Runnable onHide) {
        Logger.debug("To destination select mode");
    }

    public void toCharacterSelectMode(Runnable onHide) {
        Logger.debug("To character select mode");
    }
}
