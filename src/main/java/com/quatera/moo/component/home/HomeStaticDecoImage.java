/*
 * Draws a home decoration as one static sprite, taken from the decoration atlas under the name "h"
 * plus the home id. The constructor resolves the region and sizes the actor. draw copies the
 * actor's scale, origin, colour, position and flip onto the sprite.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.Logger;

public class HomeStaticDecoImage extends HomeDecoImage {
	TextureAtlas.AtlasSprite sprite;
	TextureAtlas.AtlasRegion region;

	public HomeStaticDecoImage(AssetManager assetManager, Home home) {
		super(assetManager, home);
		TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_DECO);
		final String name = "h" + home.id;
		this.region = atlas.findRegion(name);
		// A missing region is only logged: sprite stays null and draw renders nothing.
		if (this.region == null) {
			Logger.debug("[ERROR] texture not found /region=" + name);
		} else {
			this.sprite = new TextureAtlas.AtlasSprite(region);
			//幅/高さは元テクスチャのサイズを使う
			setSize(region.originalWidth, region.originalHeight);
			setScale(BASE_SCALE);
			setOrigin(1 << 2 | 1 << 3);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (sprite != null) {
			sprite.setScale(getScaleX(), getScaleY());
			// Converts the actor's origin into sprite space by the ratio of sprite size to actor
			// size; with actor width 200, origin x 100 and sprite width 150, the sprite origin x
			// is 75.
			sprite.setOrigin(sprite.getWidth() * getOriginX() / getWidth(), sprite.getHeight() * getOriginY() / getHeight());
			sprite.setColor(getColor());
			sprite.setPosition(getX(), getY());
			sprite.setFlip(isFlip, false);
			sprite.draw(batch, parentAlpha);
		}
	}
}
