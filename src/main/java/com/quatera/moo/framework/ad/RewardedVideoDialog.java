/*
 * Offers the player a rewarded video for rubies. Clicking the button checks availability, then
 * shows the loading layer, pauses BGM and asks RewardedVideoManager to play the video. Results
 * come back through RewardedVideoCallbackImpl: a client-side reward adds rubies, records the watch
 * time, saves and queues VideoRewardReceiveDialog. A server-side reward only records and saves.
 * Dismissal or a load failure hides the loading layer, resumes BGM and closes this dialog.
 */
package com.quatera.moo.framework.ad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;

public class RewardedVideoDialog extends CommonMessageDialog {
    private final FarmScene farmScene;

    public RewardedVideoDialog(RootStage rootStage, FarmScene farmScene) {
        // Title and content come from static helpers because nothing on the instance is usable
        // before the super constructor returns.
        super(rootStage, getTitle(), getContent(), true);
        this.farmScene = farmScene;
    }

    private static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("rw_text4", "");
    }

    private static String getContent() {
        final int value = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
        // The configured ruby amount is passed as the argument of the rw_text5 text.
        return LocalizeHolder.INSTANCE.getText("rw_text5", value);
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);

        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_money2"));
        window.addActor(img);
        img.setScale(img.getScaleX() * 0.7f);
        PositionUtil.setAnchor(img, 1, 0, 5);

        // The amount label appears only when the client grants the reward; in server-side mode
        // only the icon is shown.
        if (rootStage.environment.getRewardedVideoManager().isClientSideReward()) {
            BitmapTextObject bto = new BitmapTextObject(rootStage, 32, 32);
            window.addActor(bto);
            bto.setText(Integer.toString(SettingHolder.INSTANCE.getSetting().reward_video_ruby), 30, 0, -1);
            bto.setColor(Color.BLACK);
            PositionUtil.setAnchor(bto, 1, 0, -35);
        }

        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // Availability is checked at click time, not when the dialog is built.
                if (isVideoUnavailableOnTheMain()) {
                    showVideoUnavailableDialog();
                } else {
                    // The loading layer and paused BGM are restored only by
                    // didDismissRewardedVideo or didFailToLoadRewardedVideo, not by the reward
                    // callbacks.
                    rootStage.loadingLayer.setVisible(true);
                    rootStage.bgmManager.pause();
                    // The video call runs 0.1 s later from this button's action queue, so it fires
                    // only while the button is on a stage that is acting.
                    addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            RewardedVideoManager manager = rootStage.environment.getRewardedVideoManager();
                            manager.showRewardedVideo(new RewardedVideoCallbackImpl());
                        }
                    })));
                }
            }
        };
        window.addActor(button);
        PositionUtil.setCenter(button, 0, -100);
        button.setScale(button.getScaleX() * 1.35f);
        button.image.setScaleY(button.image.getScaleY() * 1.2f);
        button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
        // The touch area is stretched more than the image, 1.6 against 1.2 vertically, so the tap
        // target is larger than what is drawn.
        button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
        button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
        button.se = "";
        PositionUtil.setCenter(button.image, 0, 0);
        PositionUtil.setCenter(button.shadow, 7, -7);

        final TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        AtlasImage img1 = new AtlasImage(atlas1.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn before the sprite so that it ends up underneath it.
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
        final String text = LocalizeHolder.INSTANCE.getText("rw_text6", "");
        to.setText(text, 20f, 0, -1);
        to.setColor(Color.BLACK);
        to.setScale(1.5f);
        PositionUtil.setCenter(to, 0, 0);

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                RewardedVideoDialog.this.closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * 0.79f);
        btn.se = null;
        window.addActor(btn);
        PositionUtil.setAnchor(btn, 18, 5, 5);
    }

    private boolean isVideoUnavailableOnTheMain() {
        RewardedVideoManager manager = rootStage.environment.getRewardedVideoManager();

        return !manager.isAvailableOnTheMain();
    }

    private void showVideoUnavailableDialog() {
        new VideoUnavailableDialog(rootStage).showScene(this);
    }

    /**
     * Message dialog built from rw_text10 and rw_text11. Its content text starts at alpha 0 and
     * fades in over 0.3 s, and onOk runs no code.
     */
    private class InboxDialog extends MessageDialog {
        public InboxDialog(RootStage rootStage) {
            super(rootStage, LocalizeHolder.INSTANCE.getText("rw_text10"), LocalizeHolder.INSTANCE.getText("rw_text11"), true);
        }

        @Override
        protected void showContent(String text) {
            content = new TextObject(rootStage, 512, 256);
            content.setFont(1);
            content.setText(text, 21.3f, 5, Color.BLACK, -1);
            autoDisposables.add(content);
            content.getColor().a = 0;
            window.addActor(content);
            PositionUtil.setAnchor(content, 2, 21f, -110f);
            content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
        }

        @Override
        public void onOk() {
        }
    }

    /**
     * Each callback defers its work through environment.runGameThread, so gameData and the actors
     * are changed on that thread whatever thread the ad layer calls from.
     */
    private class RewardedVideoCallbackImpl implements RewardedVideoManager.RewardedVideoCallback {
        @Override
        public void onClientSideRewarded(final String adNetworkName) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Complete rewarded video. Receive rewards on a client.");

                    final int reward = SettingHolder.INSTANCE.getSetting().reward_video_ruby;
                    ApiCause cause = new ApiCause(ApiCause.CauseType.REWARDED_VIDEO, adNetworkName);
                    // Rubies are granted here, tagged with the ad network name;
                    // VideoRewardReceiveDialog only shows the effect and adds nothing.
                    UserDataManager.addRuby(rootStage.gameData, reward, cause);

                    // The watch time is stamped before sendSaveData, so the save carries both the
                    // rubies and the timestamp.
                    RewardedVideoManager.Logic.updateLastWatchRewardedVideo(rootStage.gameData);
                    rootStage.saveDataManager.sendSaveData(rootStage);

                    new VideoRewardReceiveDialog(rootStage, farmScene).showQueue();
                }
            });
        }

        @Override
        public void onServerSideRewarded(final String adNetworkName) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Complete rewarded video. A coupon will come into Mailbox.");

                    // No rubies are added on this path; only the watch time is recorded and saved.
                    RewardedVideoManager.Logic.updateLastWatchRewardedVideo(rootStage.gameData);
                    rootStage.saveDataManager.sendSaveData(rootStage);
                }
            });
        }

        @Override
        public void didDismissRewardedVideo() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Dismiss rewarded video");
                    rootStage.loadingLayer.setVisible(false);
                    rootStage.bgmManager.resume();

                    closeScene();
                }
            });
        }

        @Override
        public void didFailToLoadRewardedVideo() {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Failed to load rewarded video");
                    rootStage.loadingLayer.setVisible(false);
                    rootStage.bgmManager.resume();

                    closeScene();
                }
            });
        }
    }
}
