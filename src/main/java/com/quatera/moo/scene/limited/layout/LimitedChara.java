/*
 * Shows a looping character animation built from every atlas region that matches the model's image
 * key. Time advances in act only while the component is visible. A repeating action checks that
 * time every 0.05 s and swaps the image's region when the key frame index changes. Because
 * super.act is also skipped while hidden, that checking pauses too.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

public class LimitedChara extends AbstractComponent {
    private final RootStage rootStage;
    private final LimitedModelInterface model;
    private Animation<TextureAtlas.AtlasSprite> animation;
    private AtlasImage charaAnime;
    private float time;
    private int frameIndex;

    public LimitedChara(RootStage rootStage, LimitedModelInterface model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        final TextureAtlas limitCharaAtlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

        final Array<TextureAtlas.AtlasSprite> frames = new Array<TextureAtlas.AtlasSprite>();
        final Array<TextureAtlas.AtlasRegion> regions = limitCharaAtlas.findRegions(model.getCharaImageKey());
        for (final TextureAtlas.AtlasRegion atlasRegion : regions) {
            frames.add(new TextureAtlas.AtlasSprite(atlasRegion));
        }
        // Each frame lasts 0.2 s and LOOP wraps the index. With 4 frames, a time of 0.9 s gives
        // index 4, which wraps to 0.
        animation = new Animation<TextureAtlas.AtlasSprite>(0.2f, frames, Animation.PlayMode.LOOP);
        charaAnime = new AtlasImage(frames.first());
        charaAnime.setScale(0.66f);
        addActor(charaAnime);
        PositionUtil.setAnchor(charaAnime, 12, 0, 0);

        this.addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // frameIndex starts at 0, matching the first frame already shown. It indexes
                // regions, which are in the same order as frames.
                if (frameIndex != animation.getKeyFrameIndex(time)) {
                    frameIndex = animation.getKeyFrameIndex(time);
                    charaAnime.updateAtlasRegion(regions.get(frameIndex));
                }
            }
        }))));
    }

    @Override
    public void act(float delta) {
        if (isVisible()) {
            time += delta;
            // Resets the accumulated time to 0 instead of letting it saturate.
            if (Float.MAX_VALUE <= time) {
                time = 0;
            }
            super.act(delta);
        }
    }

    @Override
    public void dispose() {
        clearActions();
    }
}
