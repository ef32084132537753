/*
 * Builds bitmap fonts from one TrueType file at a few fixed base sizes, caches each font by its
 * base size, and returns a cached font scaled to the requested size. Each font is generated on its
 * first request and contains only the listed characters. All cached fonts and the generator are
 * released together in dispose.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;

public class BitmapFontManager implements Disposable {
	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+-/!?:()%.,*×";

	private static final String JOSEFIN_SLAB_BOLD_TTF = "JosefinSlab-Bold.ttf";
	/**
	 * This list must stay in ascending order, because get takes the first entry that is not
	 * smaller than the request.
	 */
	private static final int[] FONT_SIZE_LIST = { 32, 42, 64 };

	private final IntMap<BitmapFont> map = new IntMap<>();
	private final FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
			Gdx.files.internal(JOSEFIN_SLAB_BOLD_TTF));
	private FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();

	public BitmapFontManager() {
		param.characters = BitmapFontManager.CHARACTERS;
	}

	public BitmapFont get(final int size) {
		if (size > 0) {
			// pick the smallest prepared size that fits, falling back to the largest
			int baseSize = FONT_SIZE_LIST[FONT_SIZE_LIST.length - 1];
			for (final int fontSize : FONT_SIZE_LIST) {
				if (size <= fontSize) {
					baseSize = fontSize;
					break;
				}
			}

			BitmapFont font = map.get(baseSize);
			if (font == null) {
				this.param.size = baseSize;
				font = this.generator.generateFont(this.param);
				font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				map.put(baseSize, font);
			}

			// A request of 50 maps to base 64 at scale 0.78125, and a request of 80 maps to base
			// 64 at scale 1.25. The scale is set on the shared cached font, so it applies to every
			// caller holding that base size.
			final float scale = (float) size / baseSize;
			font.getData().setScale(scale);
			return font;
		} else {
			return null;
		}
	}

	@Override
	public void dispose() {
		generator.dispose();
		for (final IntMap.Entry<BitmapFont> entry : this.map) {
			entry.value.dispose();
		}
	}
}
