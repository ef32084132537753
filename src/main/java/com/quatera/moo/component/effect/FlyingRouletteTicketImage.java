/*
 * Shows the roulette ticket icon from the common atlas with a signed count beside it, at 0.66
 * scale and ignoring touch. init draws a black shadow copy of the count behind a white one, offset
 * down and to the right. Detaching from the parent disposes both text objects.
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

public class FlyingRouletteTicketImage extends AbstractComponent {

    private final RootStage rootStage;
    private final int count;

    AtlasImage image;
    BitmapTextObject countText;
    BitmapTextObject countShadow;

    public FlyingRouletteTicketImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(.66f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // scene2d calls this with null on removal, so dispose runs as the actor leaves its group.
        if (parent == null) dispose();
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_ticket");
        image = new AtlasImage(region);
        addActor(image);
        image.setPosition(-4f, 0f, Align.center);


        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5f);
        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5f);

        final String text;
        // Only non-negative counts need a plus added, because Integer.toString already prefixes
        // negatives with a minus: 3 becomes "+3" and -3 stays "-3".
        if (count < 0) {
            text = Integer.toString(count);
        } else {
            text = "+" + count;
        }
        countText.setFont(2);
        countText.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setColor(0f, 0f, 0f, 1f);
        // Adding the shadow before the label keeps it underneath when the group draws its children
        // in order.
        addActor(countShadow);
        addActor(countText);

        // packedWidth / 2 is integer division, so a 61-pixel ticket gives 30 + 4 = 34 for the text
        // and 37 for its shadow.
        countText.setPosition(region.packedWidth / 2 + 4f, -30f, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4f + 3f, -33f, Align.left);
    }

    @Override
    public void dispose() {
        // countText is null until init, so an uninitialised component has nothing to dispose.
        if (countText != null) {
            Logger.debug("rouletteTicket dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }

}
