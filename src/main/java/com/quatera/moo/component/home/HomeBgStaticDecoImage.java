/*
 * Shows one fixed region for a HomeBg. tab_number chooses the atlas and the region name, and draw
 * copies the actor's transform onto the sprite each frame.
 */
package com.quatera.moo.component.home;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.framework.Logger;

public class HomeBgStaticDecoImage extends HomeBgDecoImage {
	AtlasSprite sprite;

	public HomeBgStaticDecoImage(AssetManager assetManager, HomeBg homeBg) {
		super(assetManager, homeBg);

		String name;
		AtlasRegion region;
		float scale = HomeDecoImage.BASE_SCALE;
		// Tab 2 uses the wallpaper atlas with a "wallpaper_bgh" prefix and HOME_SCALE; tab 3 and
		// every other value use "bgh" in their own atlas with BASE_SCALE.
		switch(homeBg.tab_number) {
		case 2: { // wallpaper
			TextureAtlas atlas = assetManager.get("image/home_wallpaper_roll.txt");
			name = "wallpaper_bgh" + homeBg.id;
			region = atlas.findRegion(name);
			scale = HomeDecoImage.HOME_SCALE;
			break;
		}
		case 3: { // window
			TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_WINDOW);
			name = "bgh" + homeBg.id;
			region = atlas.findRegion(name);
			break;
		}
    	default: {
    		TextureAtlas atlas = assetManager.get(TextureAtlasConstants.HOME_BG);
    		name = "bgh" + homeBg.id;
    		region = atlas.findRegion(name);
    		break;
    	}
		}

		// A missing region leaves sprite null and the size zero, so draw does nothing.
		if (region == null) {
			Logger.debug("[ERROR] texture not found /region=" + name);
		} else {
			sprite = new AtlasSprite(region);
			setSize(sprite.getWidth(), sprite.getHeight());
			setScale(scale);
			setOrigin(Align.bottomLeft);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (sprite != null) {
			sprite.setScale(this.getScaleX(), this.getScaleY());
			// The actor origin is scaled by sprite size over actor size; the sizes match after
			// construction, but if the actor width became 200 with a sprite width of 100, an
			// originX of 50 maps to 25.
			sprite.setOrigin(sprite.getWidth() * this.getOriginX() / this.getWidth(),
					sprite.getHeight() * this.getOriginY() / this.getHeight());
			sprite.setColor(this.getColor());
			sprite.setPosition(this.getX(), this.getY());
			sprite.setFlip(isFlip, false);
			sprite.draw(batch, parentAlpha);
		}
	}

}
