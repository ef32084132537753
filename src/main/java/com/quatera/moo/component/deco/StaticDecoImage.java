/*
 * Shows a decoration as a single sprite whose atlas region is named by the shop id. Each transform
 * setter forwards the new origin, scale, colour, position or flip to that sprite, so draw only has
 * to paint it. setupImage must run before transforms are applied; until then, or when no region
 * matches, the sprite slot is null and the setters only update the actor.
 */
package com.quatera.moo.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Shop;

public class StaticDecoImage extends DecoImage {

	public StaticDecoImage(AssetManager assetManager, Shop shop) {
		super(assetManager, shop);
	}

	@Override
	public void setupImage() {
		String decoKey = Integer.toString(this.shop.id);
		AtlasRegion region = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion(decoKey);
		// A missing region leaves layers[0] null and the actor size unchanged, so draw paints
		// nothing.
		if (region != null) {
			this.layers[0] = new AtlasSprite(region);
			this.setSize(this.layers[0].getWidth() * BASE_SCALE, this.layers[0].getHeight() * BASE_SCALE);
		}
		// Called after the sprite exists so the overridden setScale copies BASE_SCALE into it.
		this.setScale(BASE_SCALE);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (layers[0] != null) {
			// Uses the sprite's own stored transform; nothing is recomputed here.
			layers[0].draw(batch, parentAlpha);
		}
	}

	@Override
	public void setOriginY(float originY) {
		super.setOriginY(originY);
		if (layers[0] != null)
			layers[0].setOrigin(this.getOriginX(), this.getOriginY());
	}

	@Override
	public void setOriginX(float originX) {
		super.setOriginX(originX);
		if (layers[0] != null)
			layers[0].setOrigin(this.getOriginX(), this.getOriginY());
	}

	@Override
	public void setOrigin(float originX, float originY) {
		super.setOrigin(originX, originY);
		if (layers[0] != null)
			layers[0].setOrigin(this.getOriginX(), this.getOriginY());
	}

	@Override
	public void setOrigin(int alignment) {
		super.setOrigin(alignment);
		if (layers[0] != null)
			layers[0].setOrigin(this.getOriginX(), this.getOriginY());
	}

	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		if (layers[0] != null)
			layers[0].setScale(this.getScaleX(), this.getScaleY());
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		super.setScale(scaleX, scaleY);
		if (layers[0] != null)
			layers[0].setScale(this.getScaleX(), this.getScaleY());
	}

	@Override
	public void setScaleX(float scaleX) {
		super.setScaleX(scaleX);
		if (layers[0] != null)
			layers[0].setScale(this.getScaleX(), this.getScaleY());
	}

	@Override
	public void setScaleY(float scaleY) {
		super.setScaleY(scaleY);
		if (layers[0] != null)
			layers[0].setScale(this.getScaleX(), this.getScaleY());
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		if (layers[0] != null)
			layers[0].setColor(color);
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		if (layers[0] != null)
			layers[0].setColor(r, g, b, a);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		if (layers[0] != null) {
			// Horizontal centring matches Func4DecoImage.draw: actor x plus half its scaled width
			// minus half the sprite's scaled width, e.g. x 10, width 100, scale 0.5, sprite width
			// 120, sprite scale 0.5 gives 10+25-30 = 5. It uses the current scale and width, so a
			// later scale change does not move the sprite until the next position call.
			float wx = this.getX() + (this.getWidth() / 2f) * this.getScaleX() - (layers[0].getWidth() / 2f) * layers[0].getScaleX();
			float wy = this.getY();
			layers[0].setPosition(wx, wy);
		}
	}

	@Override
	public void setPosition(float x, float y, int alignment) {
		// The base class first resolves the alignment into the actor's bottom-left x and y, then
		// the same centring applies.
		super.setPosition(x, y, alignment);
		if (layers[0] != null) {
			float wx = this.getX() + (this.getWidth() / 2f) * this.getScaleX() - (layers[0].getWidth() / 2f) * layers[0].getScaleX();
			float wy = this.getY();
			layers[0].setPosition(wx, wy);
		}
	}

	@Override
	public void setX(float x) {
		super.setX(x);
		if (layers[0] != null) {
			float wx = this.getX() + (this.getWidth() / 2f) * this.getScaleX() - (layers[0].getWidth() / 2f) * layers[0].getScaleX();
			layers[0].setX(wx);
		}
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		if (layers[0] != null) {
			// Only the bottom edge is matched; the sprite is not centred vertically.
			float wy = this.getY();
			layers[0].setY(wy);
		}
	}

	@Override
	public void setFlip(boolean isFlip) {
		// Flips horizontally only.
		this.isFlip = isFlip;
		if (this.layers[0] != null) {
			this.layers[0].setFlip(isFlip, false);
		}
	}

	@Override
	public boolean isFlip() {
		return isFlip;
	}
}
