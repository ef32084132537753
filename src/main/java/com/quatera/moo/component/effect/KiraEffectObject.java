/*
 * Plays a looping sparkle built from every "kira" region in the effect atlas, shown through one
 * AtlasImage child. init builds the sprites, the animation and the child, and sets this group's
 * size. act then advances a local clock and swaps the child's sprite whenever the key-frame index
 * changes, so init must run before the first act.
 */
package com.quatera.moo.component.effect;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.TextureAtlasConstants;

public class KiraEffectObject extends AbstractComponent {
	private final AssetManager assetManager;

	private AtlasImage kiraAnime;
	private Animation<TextureAtlas.AtlasSprite> animation;
	private Array<TextureAtlas.AtlasSprite> sprites = new Array<>();

	private float time = 0;
	private int index;

	public KiraEffectObject(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	@Override
	public void init() {
		Array<TextureAtlas.AtlasRegion> regions = assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class).findRegions("kira");
		for(TextureAtlas.AtlasRegion region : regions) {
			TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
			sprites.add(sp);
		}

		// At 0.15 s per frame in LOOP mode, four regions would give a 0.6 s cycle, and
		// getKeyFrameIndex wraps back to 0 after each cycle.
		animation = new Animation<>(0.15f,sprites, Animation.PlayMode.LOOP);
		kiraAnime = new AtlasImage(sprites.first());
		addActor(kiraAnime);
		kiraAnime.setOrigin(Align.bottomLeft);
		// With f = 0.80 / EFFECT_SCALE, a 100-wide sprite is resized to 100 * f, and the group
		// takes that same size.
		kiraAnime.setScale(0.80f / TextureAtlasConstants.EFFECT_SCALE);
		kiraAnime.setSize(kiraAnime.getWidth() * kiraAnime.getScaleX(), kiraAnime.getHeight() * kiraAnime.getScaleY());
		this.setSize(kiraAnime.getWidth(), kiraAnime.getHeight());
		// The centre origin is set after sizing, so the group scales and rotates about the middle
		// of the scaled image.
		setOrigin(Align.center);
		setTouchable(Touchable.disabled);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		time += delta;
		// index starts at 0, which matches the first sprite, so updateAtlasSprite is only called
		// when the frame really changes.
		if(index != animation.getKeyFrameIndex(time)) {
			index = animation.getKeyFrameIndex(time);
			kiraAnime.updateAtlasSprite(sprites.get(index));
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
