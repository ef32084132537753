/*
 * Shows a shadowed arrow image that bobs forever inside a group sized to the scaled image, with
 * the group's rotation origin at its centre. init serves as a reset on every attach and builds the
 * image only once, reading the tutorial atlas from the asset manager at that moment, so that atlas
 * must already be loaded by the first attach.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * Tutorial pointer. The arrow points down at whatever lies below the group's bottom centre and
 * bobs along its own axis, so a rotated arrow (180 points up) still bobs toward its target. The
 * image is made when the arrow is first attached, since story managers make their arrow before the
 * tutorial atlas is needed.
 */
public class TutorialArrow extends AbstractComponent {
    /**
     * The arrow image is drawn at half size, and the group's size is derived from this factor.
     */
    private static final float SCALE = 0.5f;

    private final RootStage rootStage;
    private AtlasImage arrow;

    public TutorialArrow(RootStage rootStage) {
        this.rootStage = rootStage;
        // The arrow only points; taps go to the target under it.
        setTouchable(Touchable.disabled);
    }

    /**
     * Runs on every attach: the one arrow of a story manager is reused, so what the last target
     * changed (hidden, turned, a pending show) is reset.
     */
    @Override
    public void init() {
        // Clears only the group's own actions, such as a pending show; the bobbing action lives on
        // the child image and keeps running.
        clearActions();
        setVisible(true);
        setRotation(0);
        if (arrow != null) {
            return;
        }
        final TextureAtlas atlas = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
        arrow = new AtlasImage(atlas.findRegion("tutori_icon_arrow")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the image so the arrow sits on top of it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
                super.draw(batch, parentAlpha);
            }
        };
        arrow.setScale(SCALE);
        // Scaling from the bottom-left corner keeps the shrunken image at the group's origin,
        // matching the group size set next.
        arrow.setOrigin(Align.bottomLeft);
        setSize(arrow.getWidth() * SCALE, arrow.getHeight() * SCALE);
        setOrigin(Align.center);
        addActor(arrow);
        // Moves 20 up and back over 0.8 s; being on the child, the motion follows the group's
        // rotation.
        arrow.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, 20, 0.4f, Interpolation.sineOut),
                Actions.moveBy(0, -20, 0.4f, Interpolation.sineIn))));
    }
}
