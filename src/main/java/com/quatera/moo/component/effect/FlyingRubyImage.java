/*
 * Shows the money2 icon from the common atlas with a signed count beside it, ignoring touch. The
 * whole group is drawn at 0.66 scale and the icon is scaled again to 0.6 inside it. init layers a
 * black shadow copy under the white count text, and removal from the parent disposes both.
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

public class FlyingRubyImage extends AbstractComponent {

    private final RootStage rootStage;
    private final int count;

    private AtlasImage image;
    private BitmapTextObject countText;
    private BitmapTextObject countShadow;

    public FlyingRubyImage(RootStage rootStage, int count) {
        this.rootStage = rootStage;
        this.count = count;
        setOrigin(Align.center);
        setScale(.66f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // Null arrives here when the actor is removed from its group, which triggers disposal of
        // the text objects.
        if (parent == null) dispose();
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
        final TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_money2");
        image = new AtlasImage(region);
        // This scales only the icon, so the drawn icon ends up at 0.66 × 0.6, about 0.4 of its
        // region size.
        image.setScale(.6f);
        addActor(image);
        image.setPosition(-4f, 0f, Align.center);


        countText = new BitmapTextObject(rootStage, 128, 32);
        countText.setScale(1.5f);
        countShadow = new BitmapTextObject(rootStage, 128, 32);
        countShadow.setScale(1.5f);

        final String text;
        // The sign is explicit either way: 10 shows "+10", 0 shows "+0", and -10 keeps its own
        // minus.
        if (count < 0) {
            text = Integer.toString(count);
        } else {
            text = "+" + count;
        }
        countText.setFont(2);
        countText.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setText(text, 35, 4, Color.WHITE, -1);
        countShadow.setColor(0f, 0f, 0f, 1f);
        addActor(countShadow);
        addActor(countText);

        // The offset uses the unscaled packedWidth halved in integer arithmetic, so a 100-pixel
        // region puts the text at 54 and the shadow at 57.
        countText.setPosition(region.packedWidth / 2 + 4f, -30f, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4f + 3f, -33f, Align.left);
    }

    @Override
    public void dispose() {
        // Guards against disposing before init has created the text objects.
        if (countText != null) {
            Logger.debug("ruby dispose");
            countText.dispose();
            countShadow.dispose();
        }
    }

}
