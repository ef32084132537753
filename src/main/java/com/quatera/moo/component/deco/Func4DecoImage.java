/*
 * Draws a decoration as up to five stacked sprite layers whose content depends on a numeric state:
 * 0 shows the locked image, 2 loops up to four layer animations, 3 plays a one-shot start
 * animation with a character layer, and other values show one or two default images. setupImage
 * must run first, because it builds every sprite and animation from the function-deco and
 * animation-link data for the shop. setState picks the layers and resets stateTime, and act
 * advances stateTime. A repeating action swaps in the current key frames about every 0.033 s, and
 * draw paints the layers with the character offset and fade.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.Logger;

public class Func4DecoImage extends DecoImage implements DecoState {

	/** アニメ画像(レイヤー毎) */
	Animation<AtlasSprite>[] animes = new Animation[4];

	/** 状態3(起動時)アニメ画像 */
	Animation<AtlasSprite>[] startAnimes = new Animation[5];

	/** デフォルト画像 */
	AtlasSprite defaultImage;

	/**
	 * Second default layer; stays null when the atlas has no region for default_asset_file2.
	 */
	AtlasSprite defaultImage2;

	/** 未開放画像 */
	AtlasSprite disabledImage;

	/** 状態毎の経過ステート時間 */
	float stateTime;

	private final TextureAtlas decoAtlas;
	private final TextureAtlas charaAtlas;

	public Func4DecoImage(AssetManager assetManager, Shop shop) {
		super(assetManager, shop);
		this.decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
		this.charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
		this.func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);

		// Refreshes the layer slots from the current state's animations every 0.033 s; a negative
		// stateTime is clamped to 0, so the start animation holds its first frame during the
		// fade-in.
		this.addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {

			@Override
			public void run() {
				switch (state) {
				case 2:
					for (int i = 0; i < 4; i++) {
						layers[i] = null;
						if (animes[i] == null) {
							layers[i] = null;
						} else {
							TextureRegion region = animes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
							layers[i] = (AtlasSprite) region;
						}
					}
					break;
				case 3:
					// Unlike state 2, this covers five slots so the inserted character layer is
					// included.
					for (int i = 0; i < 5; i++) {
						if (startAnimes[i] == null) {
							layers[i] = null;
						} else {
							TextureRegion region = startAnimes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
							if(region==null){
								layers[i] = null;
							}else{
								layers[i] = (AtlasSprite) region;
							}
						}
					}
					break;
				}
			}
		}))));
	}

	@Override
	public void setupImage() {
		String decoKey;
		AtlasRegion region;


		// 画像(disabled)のセット
		decoKey = this.func.disabled_file;
		region = decoAtlas.findRegion(decoKey);
		this.disabledImage = new AtlasSprite(region);

		// 画像(default)のセット
		decoKey = this.func.default_asset_file1.toLowerCase().replace(".png", "");
		region = decoAtlas.findRegion(decoKey);
		this.defaultImage = new AtlasSprite(region);

		decoKey = this.func.default_asset_file2.toLowerCase().replace(".png", "");
		region = decoAtlas.findRegion(decoKey);
		if(region != null) {
			this.defaultImage2 = new AtlasSprite(region);
		}


		// 画像(通常時LOOP)のセットアップ
		AnimationLink animationLink = AnimationLinkHolder.INSTANCE.findActiveFunc(this.shop.id, 0);

		// Slot i reads layer1..layer4; null entries and names missing from the atlas become null
		// frames, so that layer draws nothing for that frame while frame timing is kept.
		for (int i = 0; i < 4; i++) {
			String[] strs;
			switch (i) {
			case 1:
				strs = animationLink.layer2;
				break;
			case 2:
				strs = animationLink.layer3;
				break;
			case 3:
				strs = animationLink.layer4;
				break;
			default:
				strs = animationLink.layer1;
			}

			Array<AtlasSprite> layerList = new Array<>();
			if (strs != null) {
				TextureAtlas atlas = null;
				for (String str : strs) {
					if (str == null) {
						layerList.add(null);
						continue;
					}
					// A leading "c" selects the character atlas and is stripped from the region
					// name.
					if (str.startsWith("c")) {
						atlas = charaAtlas;
						str = str.substring(1);
					} else {
						atlas = decoAtlas;
					}
					AtlasRegion atlasRegion = atlas.findRegion(str);
					if (atlasRegion == null) {
						layerList.add(null);
					} else {
						AtlasSprite layer = new AtlasSprite(atlasRegion);
						layerList.add(layer);
					}
				}
			}

			if (layerList.size > 0) {
				// anime_speed is milliseconds per frame, e.g. 100 gives 0.1 s per frame.
				animes[i] = new Animation<>(animationLink.anime_speed / 1000f, layerList, PlayMode.LOOP);
			}
		}



		// 画像(起動時)のセットアップ
		animationLink = AnimationLinkHolder.INSTANCE.findStartFunc(this.shop.id, 0);

		Array<String[]> startLayers = new Array<>();
		startLayers.add(animationLink.layer1);
		startLayers.add(animationLink.layer2);
		startLayers.add(animationLink.layer3);
		startLayers.add(animationLink.layer4);

		// キャラクター画像の挿入(必ず1個分を前提とする)
		if (animationLink.chara_priority > 0) {
			// chara_priority is 1-based, e.g. 2 inserts the character layer at index 1 and shifts
			// layer2..layer4 down one slot.
			startLayers.insert(animationLink.chara_priority-1, animationLink.chara_layer);
		}

		// 最大のフレーム数の設定
		int frameSize = startLayers.first().length * animationLink.loop_num;


		// frameSize is the length of whichever list is first after insertion times loop_num, and
		// every layer is padded to it by cycling its entries; e.g. 6 frames with loop_num 2 gives
		// 12, so a 4-entry layer plays 1,2,3,4 three times.
		int f = 0;
		for(String[] strs : startLayers) {
			int i = 0;
			try{
				Array<AtlasSprite> layerList = new Array();
				if (strs != null && strs.length != 0) {

					// 最大フレーム数に達するまでレイヤーの画像を繰り返し並べる
					fill:
					while (true) {
						for (String str : strs) {
							try {
								if (str == null) {
									layerList.add(null);
									if(++i >= frameSize) {
										break fill;
									}
									continue;
								}

								if (str.startsWith("c")) {
									region = charaAtlas.findRegion(str.substring(1));
								} else {
									region = decoAtlas.findRegion(str);
								}
								if (region == null) {
									layerList.add(null);
									if(++i >= frameSize) {
										break fill;
									}
								} else {
									layerList.add(new AtlasSprite(region));
									if(++i >= frameSize) {
										break fill;
									}
								}
							} catch (Throwable e) {
								// A failure on the final frame ends the fill quietly; earlier
								// failures propagate after the frame is counted.
								if(++i >= frameSize) {
									break fill;
								}
								throw e;
							}
						}
					}
				}
				if (layerList.size > 0) {
					startAnimes[f] = new Animation<>(animationLink.anime_speed / 1000f, layerList, PlayMode.NORMAL);
				}
			} finally {
				// Advancing f in finally keeps startAnimes indices aligned with startLayers
				// positions.
				f++;
			}
		}



		// 状態:0 未解禁
		layers[0] = disabledImage;
		// Size and origin come from the disabled sprite, so all states share its footprint.
		this.setSize(this.layers[0].getWidth() * BASE_SCALE, this.layers[0].getHeight() * BASE_SCALE);
		this.setOrigin(this.layers[0].getOriginX(), this.layers[0].getOriginY());
		this.setScale(BASE_SCALE);
	}

	private int state;

	@Override
	public void setState(GameData gameData, int state) {
		// Setting the same state again returns early, so a running start animation is not
		// restarted.
		if (this.state == state) {
			return;
		}
		this.state = state;

		if (this.state == 3) {
			// Starting 0.25 s early gives the character layer a fade-in: draw computes alpha =
			// stateTime*4+1, so -0.25 gives 0 and -0.125 gives 0.5.
			this.stateTime = -0.25f;
		} else {
			this.stateTime = 0;
		}

		switch (state) {
		case 0: // 未解禁
			this.layers[0] = disabledImage;
			this.layers[4] = this.layers[3] = this.layers[2] = this.layers[1] = null;
			break;

		case 2: // 通常時
			for (int i = 0; i < 4; i++) {
				Animation<AtlasSprite> anime = animes[i];
				if (anime == null) {
					layers[i] = null;
				} else {
					layers[i] = anime.getKeyFrame(0);
				}
			}
			this.layers[4] = null;
			break;

		case 3: // 起動時
			AnimationLink animationLink = AnimationLinkHolder.INSTANCE.findStartFunc(this.shop.id, 0);
			offsetPosition[0] = animationLink.chara_position[0];
			offsetPosition[1] = animationLink.chara_position[1];
			// charaIndex and offsetPosition are read only by draw while the state is 3.
			charaIndex = animationLink.chara_priority - 1;
			Logger.debug("state set 3/offset = " + offsetPosition[0] + "," + offsetPosition[1]);
			for (int i = 0; i < 5; i++) {
				layers[i] = null;
				Animation<AtlasSprite> anime = startAnimes[i];
				if (anime != null) {
					layers[i] = anime.getKeyFrame(0);
				}
			}
			break;

		default: // デフォルト画像
			this.layers[0] = defaultImage;
			this.layers[1] = defaultImage2;
			this.layers[4] = this.layers[3] = this.layers[2] = null;
			break;
		}
	}

	public int getState() {
		return state;
	}

	@Override
	public void act(float delta) {
		// stateTime is advanced before super.act so the refresh action sees the new time.
		this.stateTime += delta;
		super.act(delta);
	}

	float[] offsetPosition = new float[2];

	int charaIndex = -1;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Drawing from the highest index down puts layer 0 on top.
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] != null) {
				AtlasSprite sp = layers[i];
				sp.setColor(this.getColor());
				sp.setScale(this.getScaleX(), this.getScaleY());
				sp.setOrigin(this.getOriginX(), this.getOriginY());

				// Centres the sprite horizontally on the actor's scaled width; bottom edges align.
				float x = this.getX() + (this.getWidth() / 2f) * this.getScaleX() - (sp.getWidth() / 2f) * sp.getScaleX();

				float y = this.getY();

				if(state == 3) {
					// キャラクターレイヤーの位置補正とフェードイン・アウト
					if (i == charaIndex) {
						x += offsetPosition[0]*0.7f;
						y += offsetPosition[1]*0.7f;

						if (stateTime < 0) {
							float alpha = stateTime * 4 + 1;
							if (alpha < 0) {
								alpha = 0;
							}
							sp.setAlpha(alpha);
						}

						if (stateTime > this.getAnimationTime()) {
							// After the animation ends the character fades out over 0.25 s, e.g.
							// 0.1 s past the end gives alpha 0.6.
							float alpha = 1 - (stateTime - this.getAnimationTime()) * 4;
							if (alpha < 0) {
								alpha = 0;
							}
							if (alpha > 1) {
								alpha = 1;
							}
							sp.setAlpha(alpha);
						}

					}
				}

				sp.setFlip(this.isFlip, false);
				sp.setPosition(x, y);
				sp.draw(batch, parentAlpha);
			}
		}
	}

	public float getAnimationTime() {
		// Duration of the first start animation, i.e. its frame count times anime_speed/1000.
		Animation<AtlasSprite> anime = startAnimes[0];
		return anime.getAnimationDuration();
	}
}
