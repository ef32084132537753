/*
 * Scatters six butterfly images from the effect atlas over the valley, each flapping by squashing
 * its width and wandering in random hops that chain forever. Frames are reused in turn when the
 * atlas has fewer than six, and with none the layer stays empty. Each hop picks a target near the
 * current spot, flips the image when the target lies to the right, glides there, pauses, then
 * schedules the next hop.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * 谷をひらひら飛ぶちょうちょ（エフェクトのアトラスの butterfly）
 */
public class ButterflyLayer extends Group {
    private static final int COUNT = 6;
    private final RootStage rootStage;

    public ButterflyLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        setTouchable(Touchable.disabled);
        final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        final Array<TextureAtlas.AtlasRegion> regions = atlas.findRegions("butterfly");
        if (regions.size == 0) return;
        for (int i = 0; i < COUNT; i++) {
            // Frames are used in turn: with 4 regions, butterflies 4 and 5 reuse regions 0 and 1.
            final AtlasImage butterfly = new AtlasImage(regions.get(i % regions.size));
            butterfly.setScale(TextureAtlasConstants.EFFECT_SCALE);
            butterfly.setOrigin(butterfly.getWidth() / 2, butterfly.getHeight() / 2);
            addActor(butterfly);
            butterfly.setPosition(randomX(), randomY());
            // 羽ばたき
            butterfly.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(TextureAtlasConstants.EFFECT_SCALE * 0.3f, TextureAtlasConstants.EFFECT_SCALE, 0.15f),
                    Actions.scaleTo(TextureAtlasConstants.EFFECT_SCALE, TextureAtlasConstants.EFFECT_SCALE, 0.15f))));
            // Started after the flap, the hop runs alongside it on the same image.
            fly(butterfly);
        }
    }

    private static float randomX() {
        // Start spots keep 1000 from each side and 500 from top and bottom, inside the 500 and 300
        // margins that fly clamps to.
        return MathUtils.random(1000f, PositionUtil.MoominValley.FARM_SIZE_WIDTH - 1000f);
    }

    private static float randomY() {
        return MathUtils.random(500f, PositionUtil.MoominValley.FARM_SIZE_HEIGHT - 500f);
    }

    private void fly(final AtlasImage butterfly) {
        // Each hop moves up to 400 across and 250 up or down, clamped so the target keeps at least
        // 500 and 300 from the edges.
        final float x = MathUtils.clamp(butterfly.getX() + MathUtils.random(-400f, 400f), 500f, PositionUtil.MoominValley.FARM_SIZE_WIDTH - 500f);
        final float y = MathUtils.clamp(butterfly.getY() + MathUtils.random(-250f, 250f), 300f, PositionUtil.MoominValley.FARM_SIZE_HEIGHT - 300f);
        // Flip is true only for a target to the right; a purely vertical hop leaves it false.
        butterfly.setFlip(x > butterfly.getX());
        butterfly.addAction(Actions.sequence(
                Actions.moveTo(x, y, MathUtils.random(3f, 6f), Interpolation.sine),
                Actions.delay(MathUtils.random(0f, 1.5f)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fly(butterfly);
                    }
                })));
    }
}
