/*
 * Shows a character with the decoration when tapped. setupImage builds, for each character link of
 * the home, a five-slot animation array in plain and flipped variants, plus an offset record.
 * setState(1, link) selects a link and starts the clock at -0.25 s. A 0.048 s action then
 * refreshes layers from the selected array and returns to state 0 half a second after the
 * animation ends. While a link is selected, draw moves the character slot by its offset and fades
 * it in and out.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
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

/**
 * 触るとキャラクターが出で来るエフェクト
 */
public class HomeAnimationDecoEffect4Image extends HomeAnimationDecoImage implements HomeEffect4Interface {
	private final TextureAtlas charaAtlas;
	private final TextureAtlas decoAtlas;
	private int state;

	Array<AnimationLink2> links;
	/**
	 * Both maps are keyed by link id. Slot positions follow layer order after the character
	 * insert, and empty slots stay null rather than being packed.
	 */
	IntMap<Animation<TextureRegion>[]> animeMap = new IntMap<>();
	IntMap<Animation<TextureRegion>[]> animeFlipMap = new IntMap<>();
	/**
	 * Each entry holds the character slot index, the x offset and the y offset, which draw uses.
	 */
	IntMap<int[]> offsetPositionMap = new IntMap<>();
	private AnimationLink2 currentLink;

	public HomeAnimationDecoEffect4Image(AssetManager assetManager, Home home) {
		super(assetManager, home);
		charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
		decoAtlas = assetManager.get(TextureAtlasConstants.HOME_DECO, TextureAtlas.class);
	}

	@Override
	public void setupImage() {
		super.setupImage();
		links = AnimationLink2Holder.INSTANCE.getCharas(home.id);
		makeAnime(animeMap, false);
		makeAnime(animeFlipMap, true);
	}

	private void makeAnime(IntMap<Animation<TextureRegion>[]> makeAnimeMap, boolean makeFlip) {
		if(links != null) {
			for(AnimationLink2 animationLink : links) {
				final Array<String[]> animeLayers = new Array<>();
				animeLayers.add(animationLink.layer1);
				animeLayers.add(animationLink.layer2);
				animeLayers.add(animationLink.layer3);
				animeLayers.add(animationLink.layer4);
				if(animationLink.chara_priority > 0) {
					if(makeFlip) {
						if(animationLink.chara_layer_flip != null) {
							// Inserting at chara_priority - 1 shifts the later layers down one
							// place. Priority 2 gives layer1, character, layer2, layer3, layer4,
							// which is five entries for the five slots.
							animeLayers.insert(animationLink.chara_priority - 1, animationLink.chara_layer_flip);
						} else {
							animeLayers.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
						}
					} else {
						animeLayers.insert(animationLink.chara_priority - 1, animationLink.chara_layer);
					}
				}

				// All layers are padded to the first non-null layer's key count times loop_num;
				// after the insert, that first layer may be the character layer.
				int frameCount = 0;
				for(final String[] keys : animeLayers) {
					if(keys != null) {
						frameCount = keys.length * animationLink.loop_num;
						break;
					}
				}
				Animation<TextureRegion>[] animes = new Animation[5];
				int index = 0;
				for(final String[] keys : animeLayers) {
					Array<TextureRegion> frames = new Array<>();
					int i = 0;
					if(keys != null && keys.length > 0) {
						// repeat the keys until frameCount frames are collected
						fill:
						while(true) {
							for(String key : keys) {
								try {
									if(key == null) {
										frames.add(null);
										continue;
									}
									AtlasRegion region;
									// Keys starting with "c" come from the character atlas with
									// that first letter dropped, so "cabc" looks up "abc". All
									// other keys use the decoration atlas.
									if(key.startsWith("c")) {
										region = charaAtlas.findRegion(key.substring(1));
									} else {
										region = decoAtlas.findRegion(key);
									}
									if(region == null) {
										Logger.debug("[ERROR] texture not found /region=" + key);
										frames.add(null);
										continue;
									}
									AtlasSprite sp = new AtlasSprite(region);
									frames.add(sp);
								} finally {
									i++;
									if(i >= frameCount) {
										break fill;
									}
								}
							}
						}

						animes[index] = new Animation<>(animationLink.anime_speed / 1000f, frames, Animation.PlayMode.NORMAL);
					}
					// index advances for null or empty layers too, so each slot keeps its layer
					// position and matches offset[0].
					index++;
				}
				makeAnimeMap.put(animationLink.id, animes);

				int[] pos = new int[3]; // 0:対象index 1:x 2:y
				// A chara_priority of 0 gives -1, which no slot index equals, so draw then applies
				// no offset or fade.
				pos[0] = animationLink.chara_priority - 1;
				pos[1] = animationLink.chara_position[0];
				pos[2] = animationLink.chara_position[1];
				offsetPositionMap.put(animationLink.id, pos);
			}
		}
	}

	@Override
	public void setState(int state, AnimationLink2 animationLink, final Runnable onFinish) {
		if(this.state != state) {
			this.state = state;
			if(animationLink != null) {
				this.currentLink = animationLink;
			} else {
				// If currentLink is null after a return to state 0, draw falls back to the base
				// drawing.
				this.currentLink = null;
			}
			clearActions();
			if(state == 0) {
				time = 0f;
				addNormalAction();
				onFinish.run();
			} else {
				// Starting at -0.25 s lets draw fade the character in, since alpha = 1 + time * 4
				// climbs from 0 to 1. refresh runs at once so frame 0 shows before the first delay
				// ends.
				time = -0.25f;
				refresh();
				addAction(createTapAction(onFinish));
				Logger.debug("tap anime start");
			}
		}
	}

	@Override
	public float getAnimationTime(AnimationLink2 animationLink) {
		// Every slot of a link shares the same frameCount and speed, so the first non-null slot
		// gives the duration. If all slots are empty, the result is 0.
		for(Animation<TextureRegion> anime : animeMap.get(animationLink.id)) {
			if(anime != null) {
				return anime.getAnimationDuration();
			}
		}
		return 0f;
	}

	@Override
	public int getState() {
		return state;
	}

	private Action createTapAction(final Runnable onFinish) {
		Action action;
		action = Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
				// With a 1.8 s duration, the tap ends once time reaches 2.3 s. draw fades the
				// character out by 2.05 s, and it stays hidden for the remaining time.
				if(time >= getAnimationTime(currentLink) + 0.5f) {
					setState(0, null, onFinish);
				}
			}
		})));
		return action;
	}

	private void refresh() {
		final Animation<TextureRegion>[] animes;
		if(isFlip) {
			if(currentLink == null) {
				return;
			}
			// The flipped arrays are used only when the link has a non-empty flipped character
			// layer. Otherwise, the plain arrays serve both directions.
			if(currentLink.chara_layer_flip != null && currentLink.chara_layer_flip.length > 0) {
				animes = animeFlipMap.get(currentLink.id);
			} else {
				animes = animeMap.get(currentLink.id);
			}
		} else {
			animes = animeMap.get(currentLink.id);
		}
		// All five slots are cleared first, so slots this link leaves empty don't keep sprites
		// from the normal loop or from an earlier link.
		for(int i = 0; i < 5; i++) {
			layers[i] = null;
		}
		for(int i = 0; i < 5; i++) {
			if(animes[i] == null) {
				continue;
			}
			TextureRegion region = animes[i].getKeyFrame(time < 0 ? 0 : time);
			if(region != null) {
				layers[i] = (AtlasSprite)region;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(currentLink == null) {
			super.draw(batch, parentAlpha);
		} else {
			final int[] offset = offsetPositionMap.get(currentLink.id);
			// Slots are drawn from last to first, so slot 0 lands on top.
			for(int i = layers.length - 1; i >= 0; i--) {
				AtlasSprite sp = layers[i];
				if(sp != null) {
					sp.setColor(getColor());
					sp.setScale(getScaleX(), getScaleY());
					sp.setOrigin(getOriginX(), getOriginY());
					// This centres the sprite on the actor's scaled width. For example, x = 100,
					// width 200 and scale 0.5 put the centre at 150, and an 80-wide sprite at
					// scale 0.5 then starts at 130.
					float x = getX() + ((getWidth() / 2) * getScaleX()) - ((sp.getWidth() / 2) * sp.getScaleX());
					float y = getY();
					if(state == 1 && i == offset[0]) {
						if(isFlip) {
							// When flipped, the horizontal offset is mirrored and the vertical
							// offset is left as is. Both offsets are multiplied by the same two
							// factors.
							x = x - (offset[1] * 0.7f * 0.73170733f);
						} else {
							x = x + (offset[1] * 0.7f * 0.73170733f);
						}
						y = y + (offset[2] * 0.7f * 0.73170733f);
						if(time < 0) {
							// For example, time -0.1 gives alpha 0.6, and anything before -0.25 is
							// clamped to 0.
							float alpha = 1f + (time * 4f);
							if(alpha < 0) {
								alpha = 0;
							}
							sp.setAlpha(alpha);
						}
						if(time > getAnimationTime(currentLink)) {
							// After the end, alpha falls by 4 per second. With a duration of 1.8
							// and a time of 1.9, alpha is 0.6.
							float alpha = 1f - ((time - getAnimationTime(currentLink)) * 4f);
							if(alpha < 0) {
								alpha = 0;
							}
							if(alpha > 1) {
								alpha = 1;
							}
							sp.setAlpha(alpha);
						}
					}
					if(currentLink.chara_layer_flip == null || currentLink.chara_layer_flip.length == 0) {
						sp.setFlip(isFlip, false);
					} else {
						// When the link has its own flipped character layer, the character slot is
						// drawn unflipped, and the other slots still follow isFlip.
						if(i == currentLink.chara_priority - 1) {
							sp.setFlip(false, false);
						} else {
							sp.setFlip(isFlip, false);
						}
					}
					sp.setPosition(x, y);
					sp.draw(batch, parentAlpha);
				}
			}
		}
	}
}
