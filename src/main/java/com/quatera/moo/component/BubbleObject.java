/*
 * Speech-bubble actor: a nine-patch body plus a pointer tail, each drawn twice, first as a black
 * half-transparent shadow and then as the visible image, in that child order so shadows sit
 * underneath. sizeChanged stretches both bodies to the group size and places the tail from the
 * stored position, then setShadowOffset re-places the shadows against the visible parts.
 * setPointerPosition and every resize go through that same path.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;

public class BubbleObject extends Group {
    public RootStage rootStage;

    private Image sBg;
    private Image sPoint;
    Image bg;
    Image point;

    float position;

    private float sOffsetX = 0;
    private float sOffsetY = 0;
    TextureRegion info2;

    public BubbleObject(RootStage rs) {
        this.rootStage = rs;
        TextureAtlas ta = rs.assetManager.get("image/product.txt", TextureAtlas.class);
        TextureRegion info1 = ta.findRegion("product_window_infomation1");
        this.info2 = ta.createSprite("product_window_infomation2");

        // The nine-patch keeps 59 px left, 52 px right, 40 px top and 40 px bottom unstretched, so
        // the corners keep their shape when the bubble is resized.
        NinePatch np = new NinePatch(info1, 59, 52, 40, 40);
        sBg = new Image(np);
        sPoint = new Image(info2);
        bg = new Image(np);
        point = new Image(info2);
        // Shadow tint is black at half the visible image's alpha; setColor later changes only the
        // visible images, so the shadows keep this tint.
        sBg.setColor(new Color(0, 0, 0, bg.getColor().a * 0.5f));
        sPoint.setColor(new Color(0, 0, 0, point.getColor().a * 0.5f));
        sOffsetX = 5;
        sOffsetY = -5;
        setShadowOffset(sOffsetX, sOffsetY);

        point.setScale(1.1f);
        sPoint.setScale(1.1f);

        addActor(sBg);
        addActor(sPoint);
        addActor(bg);
        addActor(point);

        this.setSize(400, 150);
        sizeChanged();
    }

    @Override
    protected void sizeChanged() {
        bg.setSize(getWidth(), getHeight());
        sBg.setSize(getWidth(), getHeight());

        // position is an offset of the pointer from the bubble's horizontal center
        float x = getWidth() / 2 - 5 + position;
        final float y = 15 - 4.083f;
        // A non-negative offset anchors the tail's top-right corner at x with the shared region
        // unflipped; a negative one anchors its top-left corner with the region mirrored. The flip
        // checks leave the region in one known state however often this runs.
        if (position >= 0) {
            if (this.info2.isFlipX()) {
                this.info2.flip(true, false);
            }
            point.setPosition(x, y, Align.topRight);
        } else {
            if (!this.info2.isFlipX()) {
                this.info2.flip(true, false);
            }
            point.setPosition(x, y, Align.topLeft);
        }
        // The tail has just moved, so its shadow must be re-placed to stay at the offset.
        setShadowOffset(sOffsetX, sOffsetY);
    }

    public void setPointerPosition(float position) {
        this.position = position;
        sizeChanged();
    }

    /**
     * Only detaches the tail images; position is kept, and sizeChanged still places the detached
     * tail.
     */
    public void removePointer() {
        removeActor(point);
        removeActor(sPoint);
    }

    public float getPosition() {
        return position;
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
        bg.setColor(color);
        point.setColor(color);
    }

    /**
     * Shadows copy the visible parts' current coordinates, so this must run after bg and point are
     * placed; the constructor's (5, -5) puts them 5 px right and 5 px down.
     */
    public void setShadowOffset(float sOffsetX, float sOffsetY) {
        this.sOffsetX = sOffsetX;
        this.sOffsetY = sOffsetY;
        sBg.setPosition(bg.getX() + sOffsetX, bg.getY() + sOffsetY);
        sPoint.setPosition(point.getX() + sOffsetX, point.getY() + sOffsetY);
    }
}
