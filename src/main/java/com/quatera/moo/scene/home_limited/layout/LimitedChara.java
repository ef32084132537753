/*
 * Plays a looping sprite animation for one character, built from every region of the limited atlas
 * that shares the given key. init builds the frames and an image, then a repeating action polls
 * the animation clock that act advances and swaps the image's region whenever the frame index
 * changes. dispose stops that polling.
 */
package com.quatera.moo.scene.home_limited.layout;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class LimitedChara extends AbstractComponent {
	private final RootStage rootStage;
	private final String key;

	private Animation<TextureAtlas.AtlasSprite> animation;
	private float time;
	/**
	 * The frame currently shown, compared on each poll so the image region is replaced only when
	 * the animation moves on.
	 */
	private int frameIndex;

	public LimitedChara(RootStage rootStage, String key) {
		this.rootStage = rootStage;
		this.key = key;
	}

	@Override
	public void init() {
		TextureAtlas limitAtlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

		Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
		Array<TextureAtlas.AtlasRegion> regions = limitAtlas.findRegions(key);
		for (TextureAtlas.AtlasRegion region : regions) {
			sprites.add(new TextureAtlas.AtlasSprite(region));
		}
		// Each frame lasts 0.2 s and LOOP wraps around: with three regions, time 0.45 gives index
		// 2 and time 0.65 gives index 0.
		animation = new Animation<>(0.2f, sprites, Animation.PlayMode.LOOP);
		// The key must match at least one region, because the first sprite becomes the initial
		// image.
		final AtlasImage img = new AtlasImage(sprites.first());
		img.setScale(0.66f);
		this.addActor(img);
		PositionUtil.setAnchor(img, Align.bottomLeft, 0, 0);
		// Polling every 0.05 s checks four times per 0.2 s frame, so a frame change shows at most
		// 0.05 s late.
		addAction(forever(delay(0.05f, run(new Runnable() {
			@Override
			public void run() {
				if (frameIndex != animation.getKeyFrameIndex(time)) {
					frameIndex = animation.getKeyFrameIndex(time);
					img.updateAtlasRegion(regions.get(frameIndex));
				}
			}
		}))));
	}

	@Override
	public void act(float delta) {
		if (this.isVisible()) {
			// Restarts the clock instead of letting it grow past the float range.
			if (time > Float.MAX_VALUE - delta) {
				time = 0;
			} else {
				time += delta;
			}
			// The clock and the polling action both pause while the character is hidden.
			super.act(delta);
		}
	}

	@Override
	public void dispose() {
		this.clearActions();
	}
}
