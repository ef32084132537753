/*
 * Draws one atlas region as a scene2d actor whose size is the region's original, unpacked size,
 * and applies the packer's trim offset itself at draw time so the offset follows the actor's
 * scale; flip flags set between frames reach the sprite on the next draw.
 */
package com.quatera.moo.scene.warehouse.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class SpriteRegionObject extends Actor {
	public AtlasSprite sprite;
	private final float offsetX;
	private final float offsetY;

	protected boolean vflip;
	protected boolean flip;
	protected boolean currentFlip;

	/** パック後のテクスチャの幅 */
	int basePackW;
	/** パック後のテクスチャの高さ */
	int basePackH;
	float baseW;
	float baseH;

	public SpriteRegionObject(AtlasRegion ar) {
		offsetX = ar.offsetX;
		offsetY = ar.offsetY;
		setSize(ar.originalWidth,ar.originalHeight);
		setTouchable(Touchable.disabled);

		basePackW = ar.packedWidth;
		basePackH = ar.packedHeight;
		baseW     = getWidth();
		baseH     = getHeight();
		// オフセットは描画時に自前で反映するので、オフセットなしのAtlasRegionを新しく生成する
		AtlasRegion nar = new AtlasRegion(ar);
		nar.offsetX = 0;
		nar.offsetY = 0;
		sprite = new AtlasSprite(nar);
	}

	public void setVFlip(boolean isFlip){
		this.vflip = isFlip;
	}

	public boolean isVFlip(){
		return vflip;
	}

	public void setFlip(boolean isEnabled){
		this.flip = isEnabled;
	}

	public boolean isFlip(){
		return flip;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// Sprite.flip toggles rather than sets, so each axis is flipped only when the sprite's
		// current state differs from its flag.
		if(flip){
			if(!sprite.isFlipX()){
				sprite.flip(true, false);
			}
		}else{
			if(sprite.isFlipX()){
				sprite.flip(true, false);
			}
		}

		if(vflip){
			if(!sprite.isFlipY()){
				sprite.flip(false, true);
			}
		}else{
			if(sprite.isFlipY()){
				sprite.flip(false, true);
			}
		}

		float x = getX();
		float y = getY();
		sprite.setColor(getColor());
		sprite.setScale(getScaleX(), getScaleY());
		// With the origin at the bottom-left, scaling grows the image away from the actor's
		// position and the offset is scaled to match: offsetX 10, scaleX 2 and x 100 put the
		// sprite at x 120.
		sprite.setOrigin(0.0f, 0.0f);
		sprite.setPosition(offsetX*getScaleX() + x, offsetY*getScaleY() + y);
		sprite.draw(batch, getColor().a * parentAlpha);
	}

	/**
	 * テクスチャの範囲とサイズを元のサイズに対する指定倍率に変更します。
	 * @param scaleX
	 * @param scaleY
	 */
	public void setTextureRegionSize(float scaleX,float scaleY){
		// Crops the region to a fraction of its packed size, truncated to whole pixels (packed
		// width 101 at scale 0.5 gives 50), and sizes the sprite from the original size.
		float newW = basePackW * scaleX;
		float newH = basePackH * scaleY;
		sprite.setRegionWidth((int)newW);
		sprite.setRegionHeight((int)newH);
		sprite.setSize(baseW * scaleX, baseH * scaleY);
	}

}
