/*
 * Renders a home decoration that normally shows one static sprite and, on request, plays a layered
 * tap animation built from a character atlas and a decoration atlas. setupImage must run first: it
 * sets the idle sprite and prebuilds, for each animation link, a five-slot animation array in an
 * unflipped and a flipped variant, plus a character offset. setState switches between the idle
 * state 0 and an animating state. A repeating action advances the frames through refresh and
 * returns to state 0 once the animation and a short fade have elapsed. draw composes the five
 * layers each frame.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeEffect4DecoImage extends HomeDecoImage implements HomeEffect4Interface {
	Array<AnimationLink2> links;
	/**
	 * Both maps are keyed by link id and hold five slots, one per layer; a null slot means that
	 * layer has nothing to show.
	 */
	IntMap<Animation<TextureAtlas.AtlasSprite>[]> animeMap = new IntMap<>();
	IntMap<Animation<TextureAtlas.AtlasSprite>[]> animeFlipMap = new IntMap<>();
	/**
	 * For each link id, holds the character layer's slot index, then its x and y offset as read
	 * from chara_position.
	 */
	IntMap<int[]> offsetPositionMap = new IntMap<>();
	private AnimationLink2 currentLink;

	private final TextureAtlas charaAtlas;
	private final TextureAtlas decoAtlas;

	private int state = 0;
	/**
	 * Seconds since the tap animation began; it starts negative so the character can fade in
	 * before frame time advances.
	 */
	float stateTime;
	TextureAtlas.AtlasSprite defaultImage;

	private Action currentAction;

	public HomeEffect4DecoImage(AssetManager assetManager, Home home) {
		super(assetManager, home);
		charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
		decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
	}

	@Override
	public void setupImage() {
		// The idle sprite is the region named "h" plus the home id; if that region is missing,
		// size and origin are left unchanged.
		final String decoKey = "h" + home.id;
		final TextureAtlas.AtlasRegion region = decoAtlas.findRegion(decoKey);
		if (region != null) {
			defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);
			setSize(layers[0].getWidth(), layers[0].getHeight());
			setOrigin(layers[0].getOriginX(), 0);

		}
		setScale(BASE_SCALE);
		links = AnimationLink2Holder.INSTANCE.getCharas(home.id);

		// Runtime failures are rethrown with the home id attached, so bad link data can be traced
		// to its home.
		try {
			makeAnime(animeMap, false);
			makeAnime(animeFlipMap, true);
		} catch (RuntimeException ex) {
			throw new RuntimeException("home_id=" + home.id, ex);
		}
	}

	/**
	 * For each link, builds a five-slot animation array and stores it under the link id, along
	 * with the character offset.
	 */
	private void makeAnime(IntMap<Animation<TextureAtlas.AtlasSprite>[]> makeAnimeMap, boolean makeFlip) {
		if (links != null) {
			for (AnimationLink2 animationLink : links) {
				final Array<String[]> animeLayers = new Array<>();
				animeLayers.add(animationLink.layer1);
				animeLayers.add(animationLink.layer2);
				animeLayers.add(animationLink.layer3);
				animeLayers.add(animationLink.layer4);
				// A positive chara_priority inserts the character layer at that 1-based position
				// and pushes later layers down; priority 2 gives layer1, chara, layer2, layer3,
				// layer4.
				if (animationLink.chara_priority > 0) {
					// The flipped set uses chara_layer_flip when present and otherwise reuses
					// chara_layer.
					if (makeFlip) {
						if (animationLink.chara_layer_flip != null) {
							animeLayers.insert(animationLink.chara_priority - 1, animationLink.chara_layer_flip);
						} else {
							animeLayers.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
						}
					} else {
						animeLayers.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
					}
				}
				// The frame count is the first layer's key count times loop_num; 6 keys looped 3
				// times give 18 frames. Every layer cycles its own keys until it reaches that
				// count.
				final int patternLength = animeLayers.first().length;

				final int loopNum = animationLink.loop_num;
				final int frameCount = patternLength * loopNum;

				@SuppressWarnings("unchecked")
				final Animation<TextureAtlas.AtlasSprite>[] animes = (Animation<TextureAtlas.AtlasSprite>[]) new Animation[5];
				int index = 0;
				for (final String[] keys : animeLayers) {
					final Array<TextureAtlas.AtlasSprite> frames = new Array<>();
					int frameIndex = 0;
					// A layer with no keys leaves its slot null, but index still advances so later
					// layers keep their slots.
					if (keys.length > 0) {
						// frameCount に達するまで keys を繰り返す
						while (true) {
							inside_loop:
							for (String key : keys) {
								// Null keys and keys with no matching region become null frames,
								// so each layer keeps the same frame timing.
								try {
									if (key == null) {
										frames.add(null);
										frameIndex++;
										if (frameIndex < frameCount) {
											continue inside_loop;
										} else {
											break inside_loop;
										}
									} else {
										final TextureAtlas.AtlasRegion region;
										// A leading "c" selects the character atlas and is
										// stripped from the region name.
										if (key.startsWith("c")) {
											region = charaAtlas.findRegion(key.substring(1));
										} else {
											region = decoAtlas.findRegion(key);
										}
										if (region == null) {
											Logger.debug("[ERROR] texture not found /region=" + key);
											frames.add(null);
											frameIndex++;
											if (frameIndex < frameCount) {
												continue inside_loop;
											} else {
												break inside_loop;
											}
										} else {
											TextureAtlas.AtlasSprite sp = new TextureAtlas.AtlasSprite(region);
											frames.add(sp);
											frameIndex++;
											if (frameIndex < frameCount) {
												continue inside_loop;
											} else {
												break inside_loop;
											}
										}
									}
								} catch (Throwable e) {
									frameIndex++;
									if (frameIndex < frameCount) {
										throw e;
									} else {
										break inside_loop;
									}
								}
							}
							if (frameIndex >= frameCount) {
								break;
							}
						}
						// Each layer gets its own Animation, and the index counts every layer,
						// empty ones included. anime_speed is in milliseconds, so 48 gives 0.048 s
						// per frame.
						animes[index] = new Animation<>(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
					}
					index++;
				}
				makeAnimeMap.put(animationLink.id, animes);
				final int[] pos = {animationLink.chara_priority - 1, animationLink.chara_position[0], animationLink.chara_position[1]};
				offsetPositionMap.put(animationLink.id, pos);
			}
		}
	}

	@Override
	public void setState(int state, AnimationLink2 animationLink, Runnable onFinish) {
		if (this.state == state) {
			return;
		}
		this.state = state;

		if (animationLink != null) {
			currentLink = animationLink;
		} else {
			currentLink = null;
		}
		// Returning to state 0 stops the tick action, leaves only the idle sprite in slot 0, and
		// calls onFinish, which therefore must not be null.
		if (state == 0) {
			if (currentAction != null) {
				this.removeAction(currentAction);
				currentAction = null;
			}
			layers[0] = defaultImage;
			layers[1] = layers[2] = layers[3] = layers[4] = null;
			onFinish.run();
		} else {
			// Starting at -0.25 s gives a quarter-second fade-in in draw while refresh holds frame
			// 0.
			stateTime = -0.25f;
			refresh();
			addAction(currentAction = createTapAction(onFinish));
			Logger.debug("tap anime start");
		}
	}

	@Override
	public int getState() {
		return this.state;
	}

	@Override
	public void act(float delta) {
		// Advancing stateTime here drives the frames that the tap action samples.
		this.stateTime += delta;
		super.act(delta);
	}

	/**
	 * Every 0.048 s this re-samples the frames. Once stateTime passes the animation length plus
	 * 0.5 s, it calls setState(0), which removes this action and clears currentLink.
	 */
	private Action createTapAction(Runnable onFinish) {
		final Action loop = Actions.forever(Actions.delay(0.048f,
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (currentLink != null) {
							refresh();
							if (stateTime >= getAnimationTime(currentLink) + 0.5f) {
								setState(0, null, onFinish);
							}
						}
					}
				})));
		return loop;
	}

	/**
	 * Copies the current key frame of each of the five layer animations into layers, with negative
	 * time clamped to 0, and expects currentLink to be set. NORMAL play mode holds the last frame
	 * past the end, so the layers stay visible during the fade-out.
	 */
	private void refresh() {
		Animation<TextureAtlas.AtlasSprite>[] animes;
		if (isFlip) {
			// A null or empty chara_layer_flip falls back to the unflipped set.
			if (currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length > 0) {
				animes = animeFlipMap.get(currentLink.id);
			} else {
				animes = animeMap.get(currentLink.id);
			}
		} else {
			animes = animeMap.get(currentLink.id);
		}

		for (int i = 0; i < 5; i++) {
			if (animes[i] == null) {
				layers[i] = null;
			} else {
				final TextureRegion region = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
				if (region == null) {
					layers[i] = null;
				} else {
					layers[i] = (TextureAtlas.AtlasSprite) region;
				}
			}
		}
	}

	@Override
	public float getAnimationTime(AnimationLink2 animationLink) {
		for (Animation<TextureAtlas.AtlasSprite> anime : animeMap.get(animationLink.id)) {
			if (anime != null) {
				return anime.getAnimationDuration();
			}
		}
		return 0f;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		final int[] offset = offsetPositionMap.get(currentLink != null ? currentLink.id : 0);
		// Layers are drawn from slot 4 down to 0, so slot 0 ends up on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] != null) {
				final TextureAtlas.AtlasSprite sp = layers[i];
				sp.setColor(getColor());
				// The character layer is scaled by HOMEDECO_TO_CHAR_RATIO on top of the actor
				// scale; the other layers use the actor scale alone.
				if (currentLink != null && i == currentLink.chara_priority - 1) {
					sp.setScale(getScaleX() * TextureAtlasConstants.HOMEDECO_TO_CHAR_RATIO,
							getScaleY() * TextureAtlasConstants.HOMEDECO_TO_CHAR_RATIO);
				} else {
					sp.setScale(getScaleX(), getScaleY());
				}
				sp.setOrigin(getOriginX(), getOriginY());

				// Centres the sprite horizontally on the actor's scaled width.
				float x = getX() + getWidth() / 2f * sp.getScaleX() - sp.getWidth() / 2f * sp.getScaleX();
				float y = getY();
				// In state 1 the character layer is shifted by its stored offset, and the x shift
				// is mirrored when flipped.
				if (state == 1 && i == offset[0]) {
					if (isFlip) {
						x -= offset[1] * 0.7f * 0.73170733f;
					} else {
						x += offset[1] * 0.7f * 0.73170733f;
					}
					y += offset[2] * 0.7f * 0.73170733f;

					// Fade-in uses alpha = 1 + 4 × stateTime, so -0.25 s gives 0 and -0.125 s
					// gives 0.5.
					if (stateTime < 0) {
						float alpha = 1 + (stateTime * 4f);
						if (alpha < 0) alpha = 0f;
						sp.setAlpha(alpha);
					}
					// After the animation ends, alpha drops by 4 per second: 0.125 s past the end
					// gives 0.5, and it reaches 0 at 0.25 s, before the action resets at 0.5 s.
					if (stateTime > getAnimationTime(currentLink)) {
						float alpha = 1 - ((stateTime - getAnimationTime(currentLink)) * 4f);
						if (alpha < 0) alpha = 0f;
						if (alpha > 1f) alpha = 1f;
						sp.setAlpha(alpha);
					}
				}
				// When the link has its own flipped character art, that layer is drawn unmirrored
				// and only the other layers follow isFlip.
				if (currentLink != null && currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length != 0) {
					if (i == currentLink.chara_priority - 1) {
						sp.setFlip(false, false);
					} else {
						sp.setFlip(isFlip, false);
					}
				} else {
					sp.setFlip(isFlip, false);
				}
				sp.setPosition(x, y);
				sp.draw(batch, parentAlpha);
			}
		}
	}
}
