/*
 * Renders one string with a bitmap font as a scene2d actor. setText fetches a font by size, lays
 * the text out into a pooled GlyphLayout and works out draw offsets from alignment, size, origin
 * and scale. Every scale, origin or size change recomputes those offsets, and scale changes also
 * redo the layout. draw reapplies color and scale to the font and rebuilds its cache each frame.
 * Before the first setText there is no font or layout, so drawing is skipped and the overrides
 * only update the actor.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.quatera.moo.framework.RootStage;

public class BitmapTextObject extends Actor implements Disposable {
    private float drawOffsetX;
    private float drawOffsetY;
    private BitmapFont font;
    private GlyphLayout layout;

    private String text = "";
    private int start = 0;
    private int end = 0;
    private int targetWidth = -1;
    private int halign = Align.left;
    private boolean wrap = false;

    /**
     * The font's own scale at the moment setText fetched it; actor scale is multiplied on top, so
     * font scale 0.5 with actor scale 2 draws at 1.
     */
    private float fontScale = 1f;

    private final RootStage rootStage;

    public BitmapTextObject(RootStage rootStage, int w, int h) {
        this.rootStage = rootStage;
        setSize(w, h);
        // Not touchable, so taps reach the actors beneath the text.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (font != null) {
            Color color = getColor();
            font.setColor(color);
            font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
            float x = getX() + drawOffsetX;
            float y = getY() + drawOffsetY;

            BitmapFontCache cache = font.getCache();
            // The cache is cleared and refilled every frame from this object's text, color and
            // scale, instead of keeping what setText prepared.
            cache.clear();
            cache.addText(text, x, y, start, end, targetWidth, halign, wrap);
            cache.draw(batch, color.a * parentAlpha);
        }
    }

    @Override
    public void dispose() {
    }

    //////////
    // scale系
    //////////
    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        if (layout != null) {
            // The layout is redone at the new scale because getDrawOffsetY depends on
            // layout.height.
            font.getData().setScale(fontScale * scaleX, fontScale * scaleY);
            layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    public void setScale(float scaleXY) {
        super.setScale(scaleXY);
        if (layout != null) {
            font.getData().setScale(fontScale * scaleXY);
            layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (layout != null) {
            font.getData().setScale(fontScale * scaleX, fontScale * getScaleY());
            layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        if (layout != null) {
            font.getData().setScale(fontScale * getScaleX(), fontScale * scaleY);
            layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    public void scaleBy(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);
        if (layout != null) {
            font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
            layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    public void scaleBy(float scale) {
        super.scaleBy(scale);
        if (layout != null) {
            font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
            layout.setText(font, text, start, end, getColor(), targetWidth, halign, wrap, null);
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    //////////
    // origin系
    //////////
    @Override
    public void setOrigin(int alignment) {
        super.setOrigin(alignment);
        if (layout != null) {
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        if (layout != null) {
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    public void setOriginX(float originX) {
        super.setOriginX(originX);
        if (layout != null) {
            drawOffsetX = getDrawOffsetX();
        }
    }

    @Override
    public void setOriginY(float originY) {
        super.setOriginY(originY);
        if (layout != null) {
            drawOffsetY = getDrawOffsetY();
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (layout != null) {
            drawOffsetX = getDrawOffsetX();
            drawOffsetY = getDrawOffsetY();
        }
    }

    private float getDrawOffsetX() {
        float origin = getOriginX();
        float scale = getScaleX();
        // Shifts the text so scaling appears to pivot on the origin; originX 10 at scale 2 gives
        // -10.
        float offset = -(origin * scale - origin);
        if ((halign & Align.right) != 0) {
            // With no wrap width, the glyph layout aligns relative to x itself: right-aligned text
            // ends at x and centred text straddles x. Adding the scaled width, or half of it,
            // moves the text to the actor's right edge or centre.
            offset += getWidth() * scale;
        } else if ((halign & Align.left) == 0) { // Center
            offset += getWidth() * scale / 2;
        }
        return offset;
    }

    private float getDrawOffsetY() {
        float origin = getOriginY();
        float scale = getScaleY();
        // The cache draws from the top of the text, so starting at layout.height puts the text's
        // bottom on the actor's bottom edge.
        float offset = layout.height - (origin * scale - origin);
        if ((halign & Align.top) != 0) {
            offset += getHeight() * scale - layout.height;
        } else if ((halign & Align.bottom) == 0) { // Center
            // Centre example: height 64, scale 1 and layout.height 40 give 40 + 32 - 20 = 52, so
            // the text spans 12 to 52.
            offset += getHeight() * scale / 2 - layout.height / 2;
        }
        return offset;
    }

    public void setFont(int font) {
    }

    public int[] setText(String text, int size, int align, Color color, int width) {
        // The font comes from the manager by size. text must not be null, because its length sets
        // the end of the drawn range.
        this.font = rootStage.bitmapFontManager.get(size);
        this.fontScale = font.getScaleX();

        this.text = text;
        this.end = text.length();
        this.targetWidth = width > 0 ? width : 0;

        // 引数alignは独自のフラグ: 4=左, 8=右, 2=下, 1=上
        this.halign = Align.center;
        if ((align & 4) != 0) {
            this.halign = Align.left;
        } else if ((align & 8) != 0) {
            this.halign = Align.right;
        }

        if ((align & 2) != 0) {
            this.halign |= Align.bottom;
        } else if ((align & 1) != 0) {
            this.halign |= Align.top;
        }

        // A positive width both sets the wrap width and turns wrapping on; zero or negative turns
        // both off.
        wrap = width > 0;
        setColor(color);

        if (layout == null) {
            // The layout is taken from the pool once and reset on later calls rather than obtained
            // again.
            layout = Pools.obtain(GlyphLayout.class);
        } else {
            layout.reset();
        }

        font.getCache().clear();
        font.getData().setScale(fontScale * getScaleX(), fontScale * getScaleY());
        layout.setText(font, text, start, end, color, targetWidth, halign, wrap, null);
        drawOffsetX = getDrawOffsetX();
        drawOffsetY = getDrawOffsetY();

        // Returns the laid-out text size truncated to ints, so 120.7 by 40.2 becomes {120, 40}.
        return new int[]{(int) layout.width, (int) layout.height};
    }

    public int[] setText(String text, int size, int align, int width) {
        // Keeps the actor's current color.
        return setText(text, size, align, getColor(), width);
    }
}
