/*
 * Renders a string into a pixmap as one alpha byte per pixel, using Android text layout. Each call
 * clears a shared 1024×1024 bitmap and lays the text out with StaticLayout in the selected
 * typeface. It draws the text in opaque white at a spot set by the alignment bits. It then copies
 * the alpha channel of a pixmap-sized window of that bitmap into the pixmap's buffer. The bitmap,
 * canvas, paint and pixel array are reused by every call, and dispose releases the bitmap.
 */
package com.quatera.moo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.moo.framework.TextRenderer;

import java.nio.ByteBuffer;

public class TextRendererImpl implements TextRenderer {
	/**
	 * Scratch surface shared by all calls; its 1024 size is the fixed extent that the centering
	 * and right-alignment math below measures against.
	 */
	Bitmap bmp = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_4444);
	int[] pixels = new int[1024 * 1024];
	Canvas canvas = new Canvas(bmp);
	Rect rect = new Rect();
	TextPaint paint = new TextPaint();
	Layout.Alignment ali = Layout.Alignment.ALIGN_CENTER;
	private AndroidLauncher androidLauncher;

	public TextRendererImpl(AndroidLauncher androidLauncher){
		this.androidLauncher = androidLauncher;
		this.numamisoFace = Typeface.createFromAsset(androidLauncher.getAssets(),"nukamiso__beta08.ttf");
		this.josefinFace = Typeface.createFromAsset(androidLauncher.getAssets(),"JosefinSlab-Bold.ttf");
	}
	private Typeface numamisoFace;
	private Typeface josefinFace;

	@Override
	public void drawText(Pixmap pixmap, String text, float size, Color color, int width, int align,int font,int[] renderingSize) {
		final int w = pixmap.getWidth();
		final int h = pixmap.getHeight();
		// A negative width means the text wraps at the full 1024 bitmap width.
		if(width < 0) {
			width = 1024;
		}
		// align bits: 1 = top, 2 = bottom, 4 = left, 8 = right
		int startX = ((align & ALIGN_LEFT) == 0)? (((align & ALIGN_RIGHT) != 0)? (1024-w):(512-w/2)):0;
		int startY = ((align & ALIGN_TOP) == 0)? (((align & ALIGN_BOTTOM) != 0)? (1024-h):(512-h/2)):0;

		canvas.save();
		// The bitmap still holds the previous call's text, so it is cleared to transparent first.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// Opaque white, because only the alpha byte of each pixel is copied out below.
		paint.setColor(-1);
		paint.setAntiAlias(true);
		paint.setTextSize(size); // ここでサイズを指定する
		switch(font){
			case FONT_NUKAMISO:{paint.setTypeface(numamisoFace);break;}//ぬかみそだと指定する
			case FONT_JOSEFIN:{paint.setTypeface(josefinFace);break;}
			default:{paint.setTypeface(null);break;}//デフォルトだと指定する
		}
		ali = Layout.Alignment.ALIGN_CENTER;
		if((align & ALIGN_LEFT) != 0) {
			ali = Layout.Alignment.ALIGN_NORMAL;
		} else if((align & ALIGN_RIGHT) != 0) {
			ali = Layout.Alignment.ALIGN_OPPOSITE;
		}

		// Wraps at width with 1.15 line spacing and no extra spacing added.
		StaticLayout sl = new StaticLayout(text, paint, width, ali, 1.15f , 0.0f, false);

		float tx = 0;
		float ty = 0;
		if ((align & ALIGN_TOP) == 0) {
			if((align & ALIGN_BOTTOM) != 0) {
				ty = h - sl.getHeight();
			} else {
				// Integer halves: for example, h = 100 and a 40 px layout give ty = 30, and
				// Josefin at size 40 adds 4 more.
				ty = h / 2 - sl.getHeight() / 2;
				if (font == FONT_JOSEFIN){ty += 0.1f*size;}//Josefinフォントの際にのみ、Y座標を少しだけ下にずらして中央に調整
			}
		}

		if ((align & ALIGN_LEFT) == 0) {
			if((align & ALIGN_RIGHT) != 0) {
				tx = 1024 - width;
			} else {
				// Centers the layout box on the bitmap's midline, where the read window is also
				// centered; with width 1024, tx is 0.
				tx = 512 - width / 2;
			}
		}

		canvas.translate(tx,ty);
		sl.draw(canvas);
		// renderingSize must hold two entries: the unwrapped single-line text width and the
		// wrapped layout height.
		renderingSize[0] = (int)StaticLayout.getDesiredWidth(text,paint);
		renderingSize[1] = sl.getHeight();
		// Undoes the translate so the next call draws from the origin again.
		canvas.restore();
		if((align & ALIGN_LEFT) != 0) {
			ali = Layout.Alignment.ALIGN_NORMAL;
		} else if((align & ALIGN_RIGHT) != 0) {
			ali = Layout.Alignment.ALIGN_OPPOSITE;
		}
		// The read window starts at column startX; centered with w = 200, that is 512 - 100 = 412,
		// and right-aligned it would be 1024 - 200 = 824.
		ByteBuffer buf = pixmap.getPixels();
		buf.rewind();
		// the text is already placed vertically within the pixmap's height, so rows are read from the top
		bmp.getPixels(pixels, 0, w, startX, 0, w, h);
		// Takes bits 24 to 31 of each ARGB int, writing w*h alpha bytes in row order from the
		// start of the buffer.
		for(int y = 0; y < w*h; y++) {
			int argb = pixels[y];
    		buf.put((byte) ((argb >> 24) & 0xFF));
		}
		buf.rewind();
	}

	/**
	 * The shared bitmap cannot be drawn into after this.
	 */
	public void dispose() {
		bmp.recycle();
	}

}
