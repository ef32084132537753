/*
 * Plays the flare frames of the effect atlas once on an actor that ignores touch, then removes
 * itself. init loads the frames and sizes the component to its scaled first frame. act advances a
 * clock, swaps the shown region whenever the key frame changes, and removes the actor once the
 * last frame has run out.
 */
package com.quatera.moo.component.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.RootStage;

public class FlareEffectObject extends AbstractComponent {
    private static final float SCALE = 1f;
    private final RootStage rootStage;
    private AtlasImage currentImage;
    private Animation<TextureAtlas.AtlasRegion> animation;
    private Array<TextureAtlas.AtlasRegion> regions;
    private float time;
    private int index;

    public FlareEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
        time = 0f;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        // findRegions gives an empty array when no flare region exists, and regions.first() below
        // then throws.
        regions = atlas.findRegions("flare");
        animation = new Animation<>(.12f, regions, Animation.PlayMode.NORMAL);
        currentImage = new AtlasImage(regions.first());
        addActor(currentImage);

        currentImage.setOrigin(Align.bottomLeft);
        currentImage.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);
        setSize(currentImage.getWidth() * currentImage.getScaleX(), currentImage.getHeight() * currentImage.getScaleY());
        // This comes after setSize because the centre origin is computed from the current size.
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        // In NORMAL mode at 0.12 seconds a frame, five regions finish once time reaches 0.6
        // seconds.
        if (animation.isAnimationFinished(time)) {
            remove();
        } else if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            currentImage.updateAtlasRegion(regions.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
