/*
 * Provides a small round info button. Tapping it opens a message dialog over the inbox that shows
 * the localized text for the key the button was given. Its face is an info icon with a drop
 * shadow, with an "i" glyph stacked on it at the centre.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.info.InfoScene;

public class InfoButton extends RoundButton {

    private final InfoScene infoScene;
    private final String messageKey;

    public InfoButton(RootStage stage, InfoScene infoScene, String messageKey) {
        super(stage);
        this.infoScene = infoScene;
        this.messageKey = messageKey;
    }

    @Override
    public void init() {
        super.init();
        TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // The whole button is drawn at 0.3 scale, while the two images inside it are doubled.
        setScale(0.3f);
        AtlasImage iconInfoCommonButton = new AtlasImage(commonAtlas.findRegion("common_icon_info")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the icon itself, so it ends up underneath it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
                super.draw(batch, parentAlpha);
            }
        };
        iconInfoCommonButton.setScale(2f);
        imageGroup.addActor(iconInfoCommonButton);
        PositionUtil.setCenter(iconInfoCommonButton, 0, 0);

        AtlasImage commonIconI = new AtlasImage(commonAtlas.findRegion("common_icon_i"));
        commonIconI.setScale(2f);
        imageGroup.addActor(commonIconI);
        PositionUtil.setCenter(commonIconI, 0, 0);
    }

    @Override
    public void onClick() {
        String message = LocalizeHolder.INSTANCE.getText(messageKey);
        MessageDialog dialog = new MessageDialog(rootStage, "", message, true) {
            @Override
            public void onOk() {
                // OK closes the dialog itself.
                closeScene();
            }

            @Override
            protected void showContent(String message) {
                // Centres the content on its own origin and raises it 25 units above where
                // MessageDialog places it.
                super.showContent(message);
                content.setOrigin(Align.center);
                content.moveBy(0, 25);
            }
        };
        // The dialog is shown over the inbox scene that was passed in.
        dialog.showScene(infoScene);
    }
}
