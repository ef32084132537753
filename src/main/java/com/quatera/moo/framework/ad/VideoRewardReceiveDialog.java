/*
 * Window shown after a client-side rewarded video, with a heading, ruby icon and amount, a note
 * and a button. The rubies have already been added by the callback, so the button only plays the
 * get-ruby effect over farmScene at the screen centre and then closes the window. onBack is
 * overridden with no body.
 */
package com.quatera.moo.framework.ad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

/**
 * 動画を視聴した時に出るダイアログ
 */
public class VideoRewardReceiveDialog extends CommonWindow {
    /**
     * Passed to showGetRuby as the scene the effect plays over.
     */
    final FarmScene farmScene;

    public VideoRewardReceiveDialog(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, true);
        this.farmScene = farmScene;
    }

    @Override
    protected void onBack() {
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        {
            TextObject note = new TextObject(rootStage, 1024, 32);
            autoDisposables.add(note);
            window.addActor(note);
            note.setFont(1);
            note.setText(LocalizeHolder.INSTANCE.getText("rw_text10"), 18F * 1.5f, 0, -1);
            note.setColor(Color.BLACK);
            PositionUtil.setAnchor(note, 2, 0, -55);
        }

        {
            //get ruby icon + number
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_money2"));
            window.addActor(img);
            img.setScale(img.getScaleX() * 0.7f);
            PositionUtil.setAnchor(img, 1, 0, 60);

            BitmapTextObject bto = new BitmapTextObject(rootStage, 32, 32);
            window.addActor(bto);
            // The amount is read again from settings here, matching what was granted as long as
            // reward_video_ruby has not changed in between.
            bto.setText(Integer.toString(SettingHolder.INSTANCE.getSetting().reward_video_ruby), 30, 0, -1);
            bto.setColor(Color.BLACK);
            PositionUtil.setAnchor(bto, 1, 0, 20);
        }

        {
            //note
            TextObject note = new TextObject(rootStage, 1024, 64);
            autoDisposables.add(note);
            window.addActor(note);
            note.setFont(1);
            note.setText(LocalizeHolder.INSTANCE.getText("rw_text13"), 16F, 0, 450);
            note.setColor(Color.BLACK);
            PositionUtil.setAnchor(note, 1, 0, -30);
        }

        // Sized and decorated the same way as the watch button in RewardedVideoDialog.
        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                //finish 報酬受け取り

                //ruby計算処理
                final int addRuby = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
                // Only plays the effect, starting from the centre of the game area (both halves
                // use integer division); the balance was updated when the reward callback ran.
                rootStage.effectLayer.showGetRuby(farmScene, addRuby, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f);

                closeScene();
            }
        };
        window.addActor(button);
        PositionUtil.setAnchor(button, 1, 0, -100);
        button.setScale(button.getScaleX() * 1.35f);
        button.image.setScaleY(button.image.getScaleY() * 1.2f);
        button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
        button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
        button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
        button.se = "";
        PositionUtil.setCenter(button.image, 0, 0);
        PositionUtil.setCenter(button.shadow, 7, -7);

        final TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage img1 = new AtlasImage(atlas1.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        button.imageGroup.addActor(img1);
        PositionUtil.setCenter(img1, 0, 4);

        TextObject to = new TextObject(rootStage, 128, 32);
        autoDisposables.add(to);
        button.imageGroup.addActor(to);
        to.setFont(1);
        final String text = LocalizeHolder.INSTANCE.getText("rw_text12");
        to.setText(text, 20f, 0, -1);
        to.setColor(Color.BLACK);
        to.setScale(1.5f);
        PositionUtil.setCenter(to, 0, 0);
    }

}
