/*
 * Shows a language notice as a message dialog whose body is one localized picture and whose only
 * control is a shrunken OK button that closes the scene. init loads a dedicated atlas
 * synchronously, chooses the picture from the session language, and builds the button from that
 * atlas and the shared common atlas. dispose unloads the dedicated atlas again, so the load in
 * init and the unload in dispose must stay paired.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

class LangAlertDialog extends CommonMessageDialog {
    public LangAlertDialog(final RootStage rootStage) {
        super(rootStage, "", "", false);
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.LANG_ALERT);
        // finishLoading blocks until the queued atlas is ready; without it the get call below
        // would find the asset not yet loaded.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/lang_alert.txt", TextureAtlas.class);

        String key;
        // Only JA picks the Japanese picture; every other language falls back to the English one.
        switch (rootStage.gameData.sessionData.lang) {
            case JA:
                key = "common_language_pop";
                break;
            default:
                key = "common_language_pop_en";
                break;
        }

        AtlasImage img = new AtlasImage(atlas.findRegion(key));
        window.addActor(img);
        img.setScale(img.getScaleX() * 0.9f);
        PositionUtil.setAnchor(img, Align.top, 0, -65.0f);

        CommonButton btn = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                LangAlertDialog.this.closeScene();
            }
        };
        window.addActor(btn);
        btn.setScale(1f);

        float scaleX = 0.65f, scaleY = 0.8f;
        // Shrinks the button to 65% width and 80% height, e.g. 200x100 becomes 130x80; the group
        // size and the child scales get the same factors so image, shadow and touch area keep
        // matching.
        btn.setSize(btn.getWidth() * scaleX, btn.getHeight() * scaleY);
        btn.imageGroup.setSize(btn.imageGroup.getWidth() * scaleX, btn.imageGroup.getHeight() * scaleY);
        btn.image.setScale(btn.image.getScaleX() * scaleX, btn.image.getScaleY() * scaleY);
        btn.shadow.setScale(btn.shadow.getScaleX() * scaleX, btn.shadow.getScaleY() * scaleY);
        btn.touchArea.setScale(btn.touchArea.getScaleX() * scaleX, btn.touchArea.getScaleY() * scaleY);
        PositionUtil.setCenter(btn.imageGroup, 0.0f, 0.0f);
        PositionUtil.setCenter(btn.image, 0.0f, 0.0f);
        // After rescaling, the shadow sits 5 right of and 5 below the centre.
        PositionUtil.setCenter(btn.shadow, 5.0f, -5.0f);
        PositionUtil.setCenter(btn.touchArea, 0.0f, 0.0f);

        PositionUtil.setAnchor(btn, Align.bottom, -4.0f, 65.0f);

        // This atlas is not loaded here, so it must already be in the asset manager when the
        // dialog opens.
        TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage img1 = new AtlasImage(common.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float alpha) {
                // The shadow is drawn before the image so the icon base covers it.
                ShadowUtils.drawShadow(this, this.sprite, batch, alpha, 0.66f, 2.0f, -1.0f);
                super.draw(batch, alpha);
            }
        };
        btn.imageGroup.addActor(img1);
        img1.setScale(img1.getScaleX() * 0.63f);
        PositionUtil.setCenter(img1, 0.0f, 3.0f);

        AtlasImage img2 = new AtlasImage(atlas.findRegion("common_butt_OK"));
        btn.imageGroup.addActor(img2);
        PositionUtil.setCenter(img2, 0.0f, 3.0f);
    }

    @Override
    public void dispose() {
        super.dispose();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.LANG_ALERT);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
    }
}
