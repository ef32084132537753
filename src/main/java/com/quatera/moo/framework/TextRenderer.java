/*
 * Contract for drawing a string into a Pixmap at a given size, color, font and alignment, with
 * font and alignment chosen by the constants below.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

public interface TextRenderer {
	int FONT_SYSTEM = 0;
	int FONT_NUKAMISO =1;
	int FONT_JOSEFIN =2;

	int ALIGN_CENTER = 0;
	int ALIGN_TOP = 1;
	int ALIGN_BOTTOM = 2;
	int ALIGN_LEFT = 4;
	int ALIGN_RIGHT = 8;

	void drawText(Pixmap pix, String str,
				  float fontSize, Color color, int font, int align, int margin_v,
				  int[] textSize);
}
