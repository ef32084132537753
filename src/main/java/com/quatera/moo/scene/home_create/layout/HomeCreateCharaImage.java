/*
 * Plays a looping frame animation. The constructor turns each chara_animation entry into an atlas
 * sprite, act advances the elapsed time and picks the current frame, and draw renders that frame
 * using the actor's position, origin and scale. The actor's size comes from the first frame.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.CreateType;

public class HomeCreateCharaImage extends Actor {
	private TextureAtlas.AtlasSprite layer1;
	private Array<TextureAtlas.AtlasSprite> sprites = new Array<TextureAtlas.AtlasSprite>();
	private Array<TextureAtlas.AtlasSprite> currentSprite;
	private Animation<TextureAtlas.AtlasSprite> anime;
	private float time;

	public HomeCreateCharaImage(AssetManager assetManager, CreateType createType) {
		TextureAtlas atlas = assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		for (String imgName : createType.chara_animation) {
			// Each entry is split at its last underscore: "walk_3" looks up region "walk" with
			// index 3.
			int index = Integer.parseInt(imgName.substring(imgName.lastIndexOf("_") + 1, imgName.length()));
			imgName = imgName.substring(0, imgName.lastIndexOf("_"));
			sprites.add(new TextureAtlas.AtlasSprite(atlas.findRegion(imgName, index)));
		}

		currentSprite = sprites;
		layer1 = sprites.first();
		setSize(layer1.getWidth(), layer1.getHeight());
		setOrigin(Align.center);

		// anime_speed is in hundredths of a second per frame, so 10 gives 0.1 s per frame.
		anime = new Animation<>(createType.anime_speed / 100f, sprites);
		anime.setPlayMode(Animation.PlayMode.LOOP);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (anime != null) {
			time += delta;
			// LOOP mode wraps the time, so the index always stays within the sprite list.
			layer1 = currentSprite.get(anime.getKeyFrameIndex(time));
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (layer1 != null) {
			// setScale(float) applies the actor's X scale to both axes of the sprite.
			layer1.setScale(getScaleX());
			layer1.setPosition(getX(), getY());
			layer1.setOrigin(getOriginX(), getOriginY());
			layer1.draw(batch, parentAlpha);
		}
	}
}
