/*
 * Plays a one-shot sparkle burst and then removes itself from its parent. init expands the twelve
 * "kirakira" regions into a 144-entry frame list and wraps the first one in an AtlasImage child.
 * act advances a local clock and swaps the child's region on each frame change until the animation
 * is finished.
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

public class KiraKiraEffectObject extends AbstractComponent {
	private final RootStage rootStage;

	private AtlasImage kirakirAnime;
	private Animation<TextureAtlas.AtlasRegion> animation;
	private Array<TextureAtlas.AtlasRegion> regions = new Array<>();

	private float time = 0;
	private int index;

	private static final float SCALE = 1.5f;

	public KiraKiraEffectObject(RootStage rootStage) {
		this.rootStage = rootStage;
		time = 0f;
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);
		// Each numbered region 1..12 is added 12 times, which gives 144 entries. At 0.010 s each,
		// that is 1.44 s in total, and each distinct image stays up for about 0.12 s.
		for(int i = 1; i <= 12; i++) {
			mulAddRegion(atlas.findRegion("kirakira", i), 12);
		}
		// NORMAL mode plays only once, so isAnimationFinished turns true once time passes the 1.44
		// s total.
		animation = new Animation<>(0.010f, regions, Animation.PlayMode.NORMAL);
		kirakirAnime = new AtlasImage(regions.first());
		addActor(kirakirAnime);
		kirakirAnime.setOrigin(Align.bottomLeft);
		kirakirAnime.setScale(KiraKiraEffectObject.SCALE / TextureAtlasConstants.EFFECT_SCALE);
		// Only the group is resized here. The child keeps its unscaled size and is drawn scaled up
		// from its bottom-left origin.
		setSize(kirakirAnime.getWidth() * kirakirAnime.getScaleX(), kirakirAnime.getHeight() * kirakirAnime.getScaleY());
		setOrigin(Align.center);
		setTouchable(Touchable.disabled);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		time += delta;
		// The finished check comes first, so the effect is removed instead of holding the last
		// frame.
		if(animation.isAnimationFinished(time)) {
			this.remove();
		} else if(index != animation.getKeyFrameIndex(time)) {
			index = animation.getKeyFrameIndex(time);
			kirakirAnime.updateAtlasRegion(regions.get(index));
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Adding the same region reference several times stretches how long it shows without creating
	 * new objects.
	 */
	private void mulAddRegion(TextureAtlas.AtlasRegion region, int times) {
		for(int i = 1; i <= times; i++) {
			regions.add(region);
		}
	}
}
