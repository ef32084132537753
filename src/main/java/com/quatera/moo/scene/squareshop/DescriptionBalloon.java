/*
 * A balloon that draws text over a shadowed info window image and removes itself from its parent
 * when clicked. setText only stores the string; init applies it, so setText must be called before
 * init. The hasParent checks let init run more than once while adding and laying out the base and
 * text only the first time, and the text is reapplied on every init.
 */
package com.quatera.moo.scene.squareshop;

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

class DescriptionBalloon extends AbstractComponent {
    private final ClickListener removeOnClick;
    private final TextObject desc;
    private final RootStage rootStage;
    private final AtlasImage base;
    private String text;

    DescriptionBalloon(RootStage rootStage) {
        this.rootStage = rootStage;
        // Created at 0×0 with no region; the real region and size are set on the first init.
        this.base = new AtlasImage(0, 0) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        this.desc = new TextObject(rootStage, 256, 256);

        this.removeOnClick = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                DescriptionBalloon.this.remove();
            }
        };
    }

    @Override
    public void init() {
        if (!base.hasParent()) {
            addActor(base);
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            base.updateAtlasRegion(atlas.findRegion("common_window_info"));
            // The component takes the window image's size so the balloon's bounds match the
            // visible window.
            setSize(base.getWidth(), base.getHeight());
            PositionUtil.setCenter(base, 0, 0);
        }

        if (!desc.hasParent()) {
            addActor(desc);
            desc.setFont(1);
            desc.setColor(Color.BLACK);
            PositionUtil.setCenter(desc, 0, 25);
        }

        // libGDX's addListener skips a listener already registered, so repeated init does not
        // stack click handlers.
        addListener(removeOnClick);

        // Reapplied each init, so a setText between showings appears the next time the balloon is
        // initialized.
        desc.setText(text, 21, 0, 250);
    }

    @Override
    public void dispose() {
        super.dispose();
        // desc is disposed explicitly here.
        desc.dispose();
    }

    public void setText(final String text) {
        this.text = text;
    }
}
