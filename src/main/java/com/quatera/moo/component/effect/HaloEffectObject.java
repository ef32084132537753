/*
 * Loops the halo frames of the effect atlas on an actor that ignores touch and is sized to its
 * scaled first frame. init builds the frames at 0.1 seconds each in LOOP mode and shows the first
 * one. act adds each delta to a clock and swaps the region only when the key frame changes. The
 * effect never removes itself.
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

public class HaloEffectObject extends AbstractComponent {
    private static final float SCALE = 2f;
    private final RootStage rootStage;
    private AtlasImage currentImage;
    private Animation<TextureAtlas.AtlasRegion> animation;
    private Array<TextureAtlas.AtlasRegion> regions;
    private float time;
    private int index;

    public HaloEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
        time = 0f;
    }

    @Override
    public void init() {
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        // An empty result from findRegions makes regions.first() throw on the next lines.
        regions = atlas.findRegions("halo");
        // In LOOP mode the frame index wraps: with eight regions, time 0.85 gives frame 8, which
        // wraps to 0.
        animation = new Animation<>(.1f, regions, Animation.PlayMode.LOOP);
        currentImage = new AtlasImage(regions.first());
        addActor(currentImage);

        currentImage.setOrigin(Align.bottomLeft);
        currentImage.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);
        setSize(currentImage.getWidth() * currentImage.getScaleX(), currentImage.getHeight() * currentImage.getScaleY());
        // Centred only after setSize, so the origin follows the scaled size instead of a zero
        // size.
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        // index starts at 0 to match the region init shows, so a change of region needs a real
        // change of frame.
        if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            currentImage.updateAtlasRegion(regions.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
