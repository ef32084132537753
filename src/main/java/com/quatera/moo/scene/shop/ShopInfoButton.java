/*
 * An abstract round button that shows an info icon. Subclasses supply onClick, and ShopItem does
 * so by forwarding to its callback. On init it adds a nested icon group to the button's image
 * group and sets the OK sound effect. It then folds the button's current scale into its size and
 * moves the origin to the bottom left corner, so layouts such as a HorizontalGroup see the real
 * footprint. The icon group ignores touches, so taps fall through to the button.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class ShopInfoButton extends RoundButton {
    public ShopInfoButton(final RootStage rootStage) {
        super(rootStage);
    }

    @Override
    public void init() {
        super.init();

        final Actor iconImage = new InfoIcon(rootStage);
        // The inner image is scaled by 0.7, so the combined scale is 0.7 × 20/7 = 2.0. The info
        // circle is drawn at twice its atlas size.
        iconImage.setScale(20f / 7f);
        imageGroup.addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 2);

        // This sound is played by the base button.
        se = "se/ok_mes.wav";

        // The scaled dimensions become the size. With a scale of 2 and a width of 40, the reported
        // width becomes 80.
        setSize(
                getWidth() * getScaleX(),
                getHeight() * getScaleY()
        );
        setOrigin(Align.bottomLeft);
    }

    private static class InfoIcon extends Group {
        InfoIcon(final RootStage rootStage) {
            // Touches are disabled so they reach the enclosing button instead of this group.
            setTouchable(Touchable.disabled);
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            {
                final AtlasImage img = new AtlasImage(commonAtlas.findRegion("common_icon_info")) {
                    @Override
                    public void draw(final Batch batch, final float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                img.setScale(img.getScaleX() * 0.7f);
                // The group is 10 units wider and taller than the scaled circle, which leaves a 5
                // unit margin when the circle is centered.
                setSize(
                        img.getWidth() * img.getScaleX() + 10,
                        img.getHeight() * img.getScaleY() + 10
                );
                addActor(img);
                PositionUtil.setCenter(img, 0, 0);
            }

            {
                final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_i"));
                img.setScale(img.getScaleX() * 0.68f);
                addActor(img);
                // The letter image is centered 4 units right and 1 down from the circle's center.
                PositionUtil.setCenter(img, 4, -1);
            }
        }
    }
}
