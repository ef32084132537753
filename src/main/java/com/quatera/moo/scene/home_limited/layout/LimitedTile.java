/*
 * Draws a panel of any size: a tile texture stretched over the actor's bounds, with a thin edge
 * strip repeated along its top and bottom. The constructor cuts both pieces out of one atlas
 * region. draw lays the strip out piece by piece and trims the last piece so it ends at the right
 * side.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.RootStage;

public class LimitedTile extends Actor {
	private static final float SPRITE_SCALE = 0.7f;
	private static final int EDGE_HIGHT = 10;
	private final Sprite fill;
	private final Sprite edgeSprite;
	private final TextureRegion edgeRegion;

	public LimitedTile(RootStage rootStage, float w, float h) {
		final TextureAtlas.AtlasRegion tr = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class).findRegion("set_window_tile");
		final int width = tr.getRegionWidth();
		// split returns tiles by row. Row 0, column 0 is the top 10 pixels across the full region
		// width, which becomes the edge strip.
		final TextureRegion[][] trs = tr.split(width, EDGE_HIGHT);
		edgeRegion = trs[0][0];

		edgeSprite = new Sprite(edgeRegion);
		edgeSprite.setSize(edgeSprite.getRegionWidth() * SPRITE_SCALE,
				edgeSprite.getRegionHeight() * SPRITE_SCALE);

		// Halving by originalHeight and taking row 1 gives the lower half of the region as the
		// fill.
		final TextureRegion tileRegion = tr.split(width, tr.originalHeight / 2)[1][0];
		fill = new Sprite(tileRegion);

		// This must run after fill is assigned, because the overridden setSize also resizes fill.
		this.setSize(w, h);
	}

	@Override
	public final void setSize(float width, float height) {
		super.setSize(width, height);
		fill.setSize(width, height);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float width = this.getWidth();
		float height = this.getHeight();
		float x = this.getX();
		float y = this.getY();
		float endX = x + width;

		// タイル
		final float spriteW = edgeSprite.getWidth();
		fill.setPosition(x, y);
		fill.draw(batch, parentAlpha);

		// 縁
		for (int i = 0; x + i * spriteW <= endX; i++) {
			final float d = x + i * spriteW;
			// 中途半端な末尾タイルなら自前でスプライトを用意
			if (d + spriteW > endX) {
				// A partial last piece converts the remaining width back to texture pixels. With a
				// 100 px region, spriteW is 70; with 60 px left, ceil(60 / 0.7) = 86 pixels are
				// drawn at 60.2 wide.
				final int regionW = (int) Math.ceil((endX - d) / SPRITE_SCALE);
				// Zero occurs when the previous piece ended exactly at endX.
				if (regionW <= 0) break;
				final TextureRegion[][] split = edgeRegion.split(regionW, edgeRegion.getRegionHeight());
				final Sprite restSprite = new Sprite(split[0][0]);
				restSprite.setSize(restSprite.getRegionWidth() * SPRITE_SCALE,
						restSprite.getRegionHeight() * SPRITE_SCALE);
				restSprite.setFlip(false, false);
				// The top copy sits just above the actor's bounds at y + height, and the
				// vertically flipped copy lines the bottom at y.
				restSprite.setPosition(d, y + height);
				restSprite.draw(batch, parentAlpha);
				restSprite.setFlip(false, true);
				restSprite.setPosition(d, y);
				restSprite.draw(batch, parentAlpha);
			} else {
				edgeSprite.setFlip(false, false);
				edgeSprite.setPosition(d, y + height);
				edgeSprite.draw(batch, parentAlpha);
				edgeSprite.setFlip(false, true);
				edgeSprite.setPosition(d, y);
				edgeSprite.draw(batch, parentAlpha);
			}
		}
	}
}
