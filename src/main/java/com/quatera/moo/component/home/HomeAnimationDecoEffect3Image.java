/*
 * Adds a tap animation on top of the looping decoration. setupImage loads the home's tap link into
 * tapAnimes. setState(1) resets the shared clock and starts an action that copies each tap layer's
 * current frame into layers every 0.05 s. When layer 0 runs out, the action returns the object to
 * state 0, which restores the normal loop and runs onFinish. time is advanced by the base act and
 * reset on each state change.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeAnimationDecoEffect3Image extends HomeAnimationDecoImage implements HomeEffect3Interface {
	private final TextureAtlas decoAtlas;
	/**
	 * There are five slots, but makeAnime fills at most four. It packs layers with keys from slot
	 * 0 upward, so a slot's position is not always its layer number.
	 */
	Animation<TextureAtlas.AtlasSprite>[] tapAnimes = new Animation[5];
	private int state;
	TextureAtlas.AtlasSprite baseSprite = null;

	private Action currentAction;
	int frameCount;

	public HomeAnimationDecoEffect3Image(AssetManager assetManager, Home home) {
		super(assetManager, home);
		this.decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
	}

	private Action createTapAction(final Runnable onFinish) {
		Action action;
		action = Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
			@Override
			public void run() {
				for(int i = 0; i < 5; i++) {
					if(tapAnimes[i] == null) {
						layers[i] = null;
						continue;
					}
					// In NORMAL mode, getKeyFrame past the end returns the last frame, so the
					// final image holds until the end check below fires.
					TextureRegion region = tapAnimes[i].getKeyFrame(time);
					if(region == null) {
						layers[i] = null;
					} else {
						layers[i] = (TextureAtlas.AtlasSprite) region;
					}
				}
				// Layer 0 sets the tap length; a home with no tap link has no tapAnimes[0] and
				// ends at once.
				if(tapAnimes[0] == null || time >= tapAnimes[0].getAnimationDuration()) {
					// The action is removed before setState(0), which in turn clears actions, adds
					// the normal loop and then runs onFinish.
					removeAction(currentAction);
					currentAction = null;
					setState(0, onFinish);
				}
			}
		})));
		return action;
	}

	@Override
	public void setupImage() {
		super.setupImage();
		AnimationLink2 tapAnimeationlink = AnimationLink2Holder.INSTANCE.findTap(home.id);
		if(tapAnimeationlink != null) {
			makeAnime(tapAnimeationlink, tapAnimes);
		}
	}

	@Override
	public void setState(int state, final Runnable onFinish) {
		// A call with the current state does nothing. A second tap while one is playing neither
		// restarts it nor runs that call's onFinish.
		if(this.state != state) {
			this.state = state;
			clearActions();
			if(state == 0) {
				time = 0;
				addNormalAction();
				onFinish.run();
			} else {
				time = 0;
				addAction(currentAction = createTapAction(onFinish));
				Logger.debug("tap anime start");
			}
		}
	}

	@Override
	public int getState() {
		return state;
	}

	private void makeAnime(AnimationLink2 animationLink2, Animation[] tapAnimes) {
		final Array<String[]> animeLayers = new Array<>();
		animeLayers.add(animationLink2.layer1);
		animeLayers.add(animationLink2.layer2);
		animeLayers.add(animationLink2.layer3);
		animeLayers.add(animationLink2.layer4);

		// Every layer gets this many frames. For example, 6 keys in layer1 with loop_num 3 gives
		// 18 frames, and a 4-key layer cycles its keys until it also reaches 18.
		frameCount = animeLayers.first().length * animationLink2.loop_num;

		int index = 0;
		for(final String[] keys : animeLayers) {
			Array<TextureRegion> frames = new Array<>();
			int i = 0;
			if(keys.length > 0) {
				// repeat the keys until frameCount frames are collected
				fill:
				while(true) {
					for(String key : keys) {
						try {
							if(key == null) {
								frames.add(null);
								continue;
							}
							AtlasRegion region = decoAtlas.findRegion(key);
							if(region == null) {
								Logger.debug("[ERROR] texture not found /region=" + key);
								frames.add(null);
							} else {
								AtlasSprite sp = new AtlasSprite(region);
								frames.add(sp);
							}
						} finally {
							// The counter runs in finally, so null keys and missing regions, which
							// add a null frame and continue, still count and keep all layers
							// aligned.
							i++;
							if(i >= frameCount) {
								break fill;
							}
						}
					}
				}
				// anime_speed is in milliseconds per frame. With 100 and 18 frames, the tap lasts
				// 1.8 s.
				tapAnimes[index] = new Animation<>(animationLink2.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
				index++;
			}
		}
	}
}
