/*
 * Shows the event icon from the common atlas with a signed count to its right, at 0.66 scale and
 * ignoring touch. init builds the icon and two copies of the count, a black shadow under a white
 * label. When the actor is taken off its parent, both text objects are disposed before the parent
 * is cleared.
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

public class FlyingEventIconImage extends AbstractComponent {

    private final RootStage rootStage;
    private final int count;

    AtlasImage image;
    BitmapTextObject countText;
    BitmapTextObject countShadow;

    public FlyingEventIconImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(.66f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // scene2d passes null here when the actor is removed from its group, so removal alone
        // frees the text objects.
        if (parent == null) dispose();
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("top_button_event");
        image = new AtlasImage(region);
        addActor(image);
        image.setPosition(-4f, 0f, Align.center);


        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5f);
        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5f);

        final String text;
        // Negative counts already carry a minus sign, and zero or positive counts get a plus: 5
        // shows "+5", 0 shows "+0" and -3 shows "-3".
        if (count < 0) {
            text = Integer.toString(count);
        } else {
            text = "+" + count;
        }
        countText.setFont(2);
        countText.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setColor(0f, 0f, 0f, 1f);
        // The shadow is added first, so it draws behind the label.
        addActor(countShadow);
        addActor(countText);

        // packedWidth is an int, so halving it truncates. A 75-pixel region puts the text at 37 +
        // 4 = 41, with the shadow 3 units right and 3 units lower.
        countText.setPosition(region.packedWidth / 2 + 4f, -30f, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4f + 3f, -33f, Align.left);
    }

    @Override
    public void dispose() {
        // countText is only set in init, so removing a component that was never initialised
        // disposes nothing.
        if (countText != null) {
            Logger.debug("xp dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }

}
