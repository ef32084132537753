/*
 * Shows an item's icon from the item atlas with a signed count beside it, at 0.6 scale and
 * ignoring touch. init looks up the region from the item id, then stacks a black-tinted shadow
 * copy under the white count text. Removal from the parent disposes both text objects, and the
 * item's name is logged when that happens.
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
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class FlyingItemImage extends AbstractComponent {

    private final RootStage rootStage;
    private final Item item;
    private final int count;

    AtlasImage image;
    BitmapTextObject countText;
    BitmapTextObject countShadow;

    public FlyingItemImage(RootStage rootStage, Item item, int count) {
        this.rootStage = rootStage;
        this.item = item;
        this.count = count;
        setOrigin(Align.center);
        setScale(.6f);
        setTouchable(Touchable.disabled);
    }

    @Override
    protected void setParent(Group parent) {
        // Removing the actor from its group passes null here, so the text objects are freed at
        // that point.
        if (parent == null) dispose();
        super.setParent(parent);
    }

    @Override
    public void init() {
        final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
        // The region name is "item" followed by the id, so item 12 uses "item12".
        final TextureAtlas.AtlasRegion region = itemAtlas.findRegion("item" + item.id);
        image = new AtlasImage(region);
        addActor(image);
        image.setPosition(-4f, 0f, Align.center);


        // The text surfaces here are 64 by 32, half the width used by the other flying counters.
        countText = new BitmapTextObject(rootStage, 64, 32);
        countText.setScale(1.5f);
        countShadow = new BitmapTextObject(rootStage, 64, 32);
        countShadow.setScale(1.5f);

        final String text;
        // Zero and positive counts get a leading plus, giving "+0" or "+7", while negative counts
        // keep their own minus, as in "-2".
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

        // Integer halving of packedWidth: an 80-pixel icon puts the text at 40 + 4 = 44, and the
        // shadow sits 3 right and 3 below it.
        countText.setPosition(region.packedWidth / 2 + 4f, -30f, Align.left);
        countShadow.setPosition(region.packedWidth / 2 + 4f + 3f, -33f, Align.left);
    }

    @Override
    public void dispose() {
        // Skips disposal when init never ran, since countText is still null then.
        if (countText != null) {
            Logger.debug("item dispose/" + item.name_ja);
            countText.dispose();
            countShadow.dispose();
        }
    }

}
