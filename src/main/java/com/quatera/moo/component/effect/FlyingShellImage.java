/*
 * Shows the money1 icon from the common atlas with a signed count beside it, at 0.66 scale and
 * ignoring touch. init builds the icon, then a white count label over a black shadow copy that is
 * shifted 3 units right and down. When the actor is removed from its parent, both text objects are
 * disposed.
 */
package com.quatera.moo.component.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class FlyingShellImage extends AbstractComponent {

    private final RootStage rootStage;
    private final int count;

    AtlasImage image;
    BitmapTextObject countText;
    BitmapTextObject countShadow;

    public FlyingShellImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(.66f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // Removing the actor from a group calls setParent with null, so removal is when the text
        // objects are freed.
        if (parent == null) dispose();
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_money1");
        image = new AtlasImage(region);
        addActor(image);
        image.setPosition(-4f, 0f, Align.center);


        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5f);
        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5f);

        final String text;
        // A plus is prefixed only when count is zero or positive, since negatives already print
        // with a minus: 4 shows "+4" and -4 shows "-4".
        if (count < 0) {
            text = Integer.toString(count);
        } else {
            text = "+" + count;
        }
        countText.setFont(2);
        countText.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setColor(0f, 0f, 0f, 1f);
        // The shadow goes in first so the white label draws over it.
        addActor(countShadow);
        addActor(countText);

        // packedWidth halves with truncation: a 65-pixel icon places the text at 32 + 4 = 36 and
        // the shadow at 39.
        countText.setPosition(region.packedWidth / 2 + 4f, -30f, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4f + 3f, -33f, Align.left);
    }

    @Override
    public void dispose() {
        // Nothing is disposed if init has not yet created countText.
        if (countText != null) {
            Logger.debug("xp dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }

}
