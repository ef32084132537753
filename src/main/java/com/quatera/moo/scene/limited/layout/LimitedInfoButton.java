/*
 * Round button showing an info glyph: a shadowed base icon with a smaller i icon drawn over it.
 * Both icons sit in one group, which init scales up and places inside the inherited image group.
 * The click does nothing here; LimitedItem overrides onClick to report the click to its callback.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class LimitedInfoButton extends RoundButton {
    private final Group iconGroup = new Group();

    public LimitedInfoButton(RootStage rootStage) {
        super(rootStage);

        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

        final AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_info")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1.0f, -2.0f);
                super.draw(batch, parentAlpha);
            }
        };
        icon.setScale(icon.getScaleX() * 0.7f);
        // The group is the scaled icon size plus 10 px of padding, so both icons can be centred
        // inside it. The i icon is offset by (4, -1) from the centre.
        iconGroup.setSize(icon.getWidth() * icon.getScaleX() + 10, icon.getHeight() * icon.getScaleY() + 10);
        iconGroup.addActor(icon);
        PositionUtil.setCenter(icon, 0, 0);

        final AtlasImage iInCircle = createFunctionalIcon();
        iconGroup.addActor(iInCircle);
        PositionUtil.setCenter(iInCircle, 4, -1);
    }

    @Override
    public void init() {
        super.init();
        iconGroup.setScale(2.857142857f); // 200px / 70px
        imageGroup.addActor(iconGroup);
        PositionUtil.setCenter(iconGroup, -1, 8);
    }

    private AtlasImage createFunctionalIcon() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage i = new AtlasImage(atlas.findRegion("common_icon_i"));
        float rate = 0.68f;
        // Multiplies instead of setting, so any scale the image already had is kept.
        i.setScale(i.getScaleX() * rate);
        return i;
    }

    @Override
    public void onClick() {

    }
}
