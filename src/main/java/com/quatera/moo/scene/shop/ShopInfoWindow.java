/*
 * A clickable info panel: a shadowed background image with a text object centered 25 units above
 * the middle. A click anywhere on the panel runs the Runnable given to the constructor. The text
 * is empty until updateText renders a string in font 1 at size 21, black, with width 250. dispose
 * releases only the text object.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ShopInfoWindow extends AbstractComponent {
    private final TextObject desc;

    public ShopInfoWindow(final RootStage rootStage, final Runnable onClick) {
        // The text object is created first but added after the image, so it draws on top of the
        // background.
        desc = new TextObject(rootStage, 256, 256);

        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("common_window_info")) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, +5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        // The panel takes the image's unscaled size, which is the area the click listener covers.
        setSize(img.getWidth(), img.getHeight());
        addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        addActor(desc);
        PositionUtil.setCenter(desc, 0, 25);
        addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                onClick.run();
            }
        });
    }

    @Override
    public void init() {

    }

    public void updateText(final String text) {
        // The font is set on every call before setText, so the first call fully configures the
        // text object.
        desc.setFont(1);
        desc.setText(
                text,
                21,
                0,
                Color.BLACK,
                250
        );
    }

    @Override
    public void dispose() {
        // Only the text object is disposed here, since it is the only resource this class creates.
        desc.dispose();
    }
}
