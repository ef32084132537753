/*
 * A shop dialog that shows reward banners. It loads the reward banner atlas synchronously, then
 * builds the window background, base and ribbon. About 0.1 seconds later it adds the texts and the
 * banners. On iOS it shows one banner image; on other platforms it lays out one image per model
 * key in a row. Opening the dialog marks the banner as shown in the model, and disposing the
 * dialog unloads the atlas it loaded.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.shop.model.RewardBannerDialogModel;

public class RewardBannerDialog extends CommonWindow {
    private final RewardBannerDialogModel model;

    public RewardBannerDialog(final RootStage rootStage) {
        super(rootStage, true);
        // The model reads from and writes to the shared game data. That is how
        // setRewardBannerShown below takes effect outside this dialog.
        this.model = new RewardBannerDialogModel(rootStage.gameData);
    }

    @Override
    protected void init(final Group contentLayer) {
        // finishLoading blocks until every queued asset is loaded. The assetManager.get calls that
        // follow, and the ones in the delayed block, rely on the atlases already being resident.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.REWARD_BANNER);
        rootStage.assetManager.finishLoading();
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas roulette = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

        // The base window setup runs before any actor is added to window here.
        super.init(contentLayer);

        {
            final AtlasImage img = new AtlasImage(roulette.findRegion("roulette_popup_bg"));
            window.addActor(img);
            // Scales are multiplied by the current scale rather than assigned, so any scale the
            // image already had is kept.
            img.setScale(img.getScaleX() * 0.57f);
            PositionUtil.setCenter(img, -3, -3);
        }
        {
            final AtlasImage img = new AtlasImage(roulette.findRegion("roulette_popup_base"));
            window.addActor(img);
            img.setScale(img.getScaleX() * 0.6f);
            PositionUtil.setCenter(img, -3, -4);
        }
        {
            final TextureAtlas.AtlasRegion region = common.findRegion("common_window_ribon");
            final AtlasImage img = new AtlasImage(region) {
                @Override
                public void draw(final Batch batch, final float parentAlpha) {
                    // The shadow is drawn before super.draw, so the sprite paints over it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            window.addActor(img);
            PositionUtil.setAnchor(img, Align.top, 0, 30);
            img.setScale(img.getScaleX() * 0.56f);
        }

        // The texts and banners are built in a delayed action, one tenth of a second later. Until
        // it runs, the dialog shows only its frame and the close button.
        addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                {
                    final TextObject to = new TextObject(rootStage, 128, 64);
                    // Each text object is added to autoDisposables. This class disposes none of
                    // them itself.
                    autoDisposables.add(to);
                    window.addActor(to);
                    to.setFont(1);
                    String text = LocalizeHolder.INSTANCE.getText("rw_text1");
                    to.setText(text, 42, Align.bottom, -1);
                    to.setColor(new Color(0.75294118f, 0.15294118f, 0.14117648f, 1));
                    PositionUtil.setAnchor(to, Align.top, -102, 17);
                }

                {
                    final TextObject to = new TextObject(rootStage, 512, 32);
                    autoDisposables.add(to);
                    window.addActor(to);
                    to.setFont(1);
                    String text = LocalizeHolder.INSTANCE.getText("rw_text2");
                    to.setText(text, 29, Align.bottom, -1);
                    to.setColor(Color.BLACK);
                    PositionUtil.setAnchor(to, Align.top, 178, -3);
                }

                {
                    // The suffix is shared by both platform branches. On iOS it completes the
                    // single region key; on other platforms it is appended to every key.
                    final String suffix = model.getKeySuffix();
                    final float scale = 0.68f;
                    // Any platform other than iOS takes the default branch, including desktop.
                    switch (Gdx.app.getType()) {
                        case iOS: {
                            final TextureAtlas rewardIos = rootStage.assetManager.get("image/reward_ios.txt", TextureAtlas.class);
                            final String key = "reward_banner" + suffix;
                            final AtlasImage image = new AtlasImage(rewardIos.findRegion(key)) {
                                @Override
                                public void draw(final Batch batch, final float parentAlpha) {
                                    ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2f, -2);
                                    super.draw(batch, parentAlpha);
                                }
                            };
                            window.addActor(image);
                            image.setScale(scale);
                            PositionUtil.setCenter(image, 0, 2);
                        }
                        break;
                        default: {
                            final TextureAtlas rewardAndroid = rootStage.assetManager.get("image/reward_android.txt", TextureAtlas.class);
                            final String[] keys = model.getKeys();
                            for (int i = 0; i < keys.length; i++) {
                                final String key = keys[i];
                                final AtlasImage image = new AtlasImage(rewardAndroid.findRegion(key + suffix));
                                window.addActor(image);
                                image.setScale(scale);
                                final float w = image.getWidth() * scale;
                                // lay the banners out in a row centered on the window
                                final float offsetX = (i - keys.length / 2) * (8 + w) - (keys.length % 2 - 1) * w / 2 - 3;
                                // Worked example with three keys and w = 100: offsetX comes out as
                                // -111, -3 and 105. Because keys.length / 2 is integer division,
                                // index 1 is the middle one. Neighbours sit 108 apart (an 8 gap
                                // plus the width), and every banner is shifted 3 to the left.
                                PositionUtil.setCenter(image, offsetX, 2);
                            }
                        }
                        break;
                    }
                }

                {
                    final EdgingTextObject to = new EdgingTextObject(rootStage, 512, 128);
                    autoDisposables.add(to);
                    window.addActor(to);
                    to.setFont(1);
                    String text = LocalizeHolder.INSTANCE.getText("rw_text3");
                    to.setText(text, 22, 0, 512);
                    to.setColor(Color.BLACK);
                    to.setEdgeColor(Color.WHITE);
                    PositionUtil.setCenter(to, 0, -105);
                }
            }
        })));

        final CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // The close button is the only way this dialog is closed in the shown code.
                closeScene();
            }
        };
        // The close button is shrunk to 0.375 and then anchored 23 and 15 units from the top right
        // corner.
        close.setScale(0.375f);
        window.addActor(close);
        PositionUtil.setAnchor(close, Align.topRight, 23, 15);

        // The banner is recorded as shown as soon as the dialog is built, whether or not the user
        // waits for the delayed contents.
        model.setRewardBannerShown();
    }

    @Override
    public void dispose() {
        super.dispose();
        // This unloads the atlas set loaded at the start of init, so each init must be matched by
        // one dispose.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.REWARD_BANNER);
    }
}
