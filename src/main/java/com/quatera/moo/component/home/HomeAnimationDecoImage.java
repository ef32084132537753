/*
 * Draws an animated home decoration from up to four layers. The constructor finds the home's
 * animation link. setupImage builds looping layer animations from the decoration atlas, sizes and
 * scales the actor from the first sprite it finds, and starts a 0.05 s action that copies each
 * layer's current frame into the inherited layers array. draw paints those sprites. time advances
 * in act and is shared with subclasses, which reset it and call addNormalAction to return from a
 * tap.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

/**
 * 装飾品アニメーション
 */
public class HomeAnimationDecoImage extends HomeDecoImage {
	private final AnimationLink2 animationLink2;

	/**
	 * Slot i holds layer i + 1. A null layer leaves its slot empty.
	 */
	protected Animation<TextureAtlas.AtlasSprite>[] animes = new Animation[4];
	protected float time;

	public HomeAnimationDecoImage(AssetManager assetManager, Home home) {
		super(assetManager, home);
		animationLink2 = AnimationLink2Holder.INSTANCE.findAnimationDeco(home.id);
	}

	@Override
	public void setupImage() {
		if(animationLink2 == null) {
			Logger.debug("[ERROR] not found animation_link2/id=" + home.id);
			return;
		}

		TextureAtlas homeAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO);
		final Array<String[]> animeLayers = new Array<>();
		animeLayers.add(animationLink2.layer1);
		animeLayers.add(animationLink2.layer2);
		animeLayers.add(animationLink2.layer3);
		animeLayers.add(animationLink2.layer4);

		TextureAtlas.AtlasSprite baseSprite = null;
		// i advances for null layers too, so the slots stay matched to layer1..layer4.
		int i = 0;
		for(final String[] strs : animeLayers) {
			if(strs != null) {
				Array<TextureAtlas.AtlasSprite> frames = new Array<>();
				for(String key : strs) {
					if(key == null) {
						frames.add(null);
						continue;
					}
					final TextureAtlas.AtlasRegion region = homeAtlas.findRegion(key);
					if(region == null) {
						Logger.debug("[ERROR] texture not found /region=" + key);
						frames.add(null);
						continue;
					}
					TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
					frames.add(sp);
					// The first sprite that loads, in layer order, sets the actor's size. Later
					// sprites are assumed to share it.
					if(baseSprite == null) {
						baseSprite = sp;
					}
				}
				// A layer of only null or missing keys still gets an animation. Its null frames
				// leave that slot of layers empty.
				if(frames.size > 0) {
					animes[i] = new Animation<>(animationLink2.anime_speed / 1000f, frames, Animation.PlayMode.LOOP);
				}
			}
			i++;
		}
		// If no sprite loaded, the actor is not sized or scaled and no frame-update action is
		// started.
		if(baseSprite != null) {
			refresh();
			final float scale = 7f / TextureAtlasConstants.SCALE * 60f / 82f;
			setSize(baseSprite.getWidth(), baseSprite.getHeight());
			setScale(scale);
			// The bottom-centre origin makes scaling pivot on the base of the decoration.
			setOrigin(Align.bottom);
			addNormalAction();
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		time += delta;
	}

	private void refresh() {
		int i;
		// The loop clears up to slot 4 but fills only slots 0..3. A fifth slot set by a subclass
		// is wiped here.
		for(i = 0; i < 5; i++) {
			layers[i] = null;
		}
		// refresh fills layers right away, so the first draw has images before the 0.05 s action
		// first fires.
		for(i = 0; i < 4; i++) {
			if(animes[i] == null) {
				continue;
			}
			TextureAtlas.AtlasSprite sp = animes[i].getKeyFrame(time);
			if(sp != null) {
				layers[i] = sp;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Slots are drawn from last to first, so slot 0 is painted on top.
		for(int i = layers.length - 1; i >= 0; i--) {
			TextureAtlas.AtlasSprite sp = layers[i];
			if(sp != null) {
				// Each shared sprite is reset to the actor's scale, origin, colour, position and
				// flip just before drawing, because other users may have changed it.
				sp.setScale(getScaleX(), getScaleY());
				sp.setOrigin(getOriginX(), getOriginY());
				sp.setColor(getColor());
				sp.setPosition(getX(), getY());
				sp.setFlip(isFlip, false);
				sp.draw(batch, parentAlpha);
			}
		}
	}

	/**
	 * addNormalAction shows frame 0 at once and then, every 0.05 s, the frame for the current
	 * time. LOOP mode wraps the time back to the start, so this runs until clearActions.
	 */
	protected void addNormalAction() {
		int i;
		for(i = 0; i < 5; i++) {
			layers[i] = null;
		}
		for(i = 0; i < 4; i++) {
			if(animes[i] == null) {
				continue;
			}
			TextureRegion region = animes[i].getKeyFrame(0);
			if(region != null) {
				layers[i] = (TextureAtlas.AtlasSprite) region;
			}
		}
		addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
			@Override
			public void run() {
				int i;
				for(i = 0; i < 5; i++) {
					layers[i] = null;
				}
				for(i = 0; i < 4; i++) {
					if(animes[i] == null) {
						continue;
					}
					TextureRegion region = animes[i].getKeyFrame(time);
					if(region != null) {
						layers[i] = (TextureAtlas.AtlasSprite) region;
					}
				}
			}
		}))));
	}
}
