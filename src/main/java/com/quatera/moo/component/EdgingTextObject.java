/*
 * Draws text with an outline: the text sprite is drawn four times through a single-colour shader,
 * shifted left, right, down and up in the edge colour, and then once more in the actor colour on
 * top. setText records the font size because the shift distance grows with it.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.RootStage;

/**
 * 文字をふちどる
 */
public class EdgingTextObject extends TextObject {
    /**
     * Last size passed to setText; it stays 0 until then, which puts the edge copies right under
     * the text.
     */
    float size; //大きさ
    /**
     * Set only by the width and height constructor, which creates its own Pixmap.
     */
    protected boolean pmapDispose;
    private Color edgeColor = Color.BLACK; //ふちの色
    /**
     * Unit offsets scaled by size * 0.066 in draw; size 20 gives 1.32 pixels.
     */
    protected float edgePositions[][] = new float[][]{new float[]{-1f, 0f}, new float[]{1f, 0f}, new float[]{0f, -1f}, new float[]{0f, 1f}};

    public EdgingTextObject(final RootStage rootStage, final Pixmap pmap) {
        super(rootStage, pmap);
    }

    public EdgingTextObject(final RootStage rootStage, final int pmapWidth, final int pmapHeight) {
        this(rootStage, new Pixmap(pmapWidth, pmapHeight, Pixmap.Format.Alpha));
        this.pmapDispose = true;
    }

    @Override public int[] setText(final String text, final float size, final int vAlign, final int maxWidth) {
        this.size = size;
        return super.setText(text, size, vAlign, maxWidth);
    }

    @Override public int[] setText(final String text, final float size, final int vAlign, final Color bkgColor, final int maxWidth) {
        this.size = size;
        return super.setText(text, size, vAlign, bkgColor, maxWidth);
    }

    public void setEdgeColor(final Color color) {
        this.edgeColor = color;
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        batch.setShader(ShaderProgramHolder.getSingleColorShader());
        textSprite.setScale(getScaleX(), getScaleY());
        textSprite.setOrigin(getOriginX(), getOriginY());
        textSprite.setRotation(getRotation());
        textSprite.setColor(edgeColor);
        // The edge opacity is the edge colour's alpha times the actor's alpha.
        textSprite.setAlpha(edgeColor.a * getColor().a);
        final float positionSize = this.size * 0.066f;
        for (final float[] xy : edgePositions) {
            //ふちをかく
            textSprite.setPosition(getX() + xy[0] * positionSize, getY() + xy[1] * positionSize);
            textSprite.draw(batch, parentAlpha);
        }
        //文字をかく
        textSprite.setPosition(getX(), getY());
        textSprite.setColor(getColor());
        textSprite.draw(batch, parentAlpha);
        // Puts the batch back on its default shader for later actors.
        batch.setShader(null);
    }
}
