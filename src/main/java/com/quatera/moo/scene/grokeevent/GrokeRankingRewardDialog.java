/*
 * Shows the player's ranking result and reward items in a window, and claims those rewards from
 * the server. init loads its atlas set and lays out the window, rank text, reward row and two
 * buttons, and both buttons call receive. When the claim succeeds, refreshInfo sends the save data
 * and then closes the dialog. When the claim fails, both this dialog and the parent event scene
 * close, and a network error dialog sends the player to the title once it is dismissed. The event
 * id and rank come from the parent scene's model.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.component.RewardComponent;
import com.quatera.moo.scene.grokeevent.model.GrokeEventModel;

public class GrokeRankingRewardDialog extends SceneObject {
    /**
     * Sized to the scaled window and centred on it, this group holds everything except the window
     * and its shadow, so its children's PositionUtil offsets are measured from the window.
     */
    protected Group content = new Group();
    private final GrokeEventModel info;
    final GrokeEventScene parentScene;
    /**
     * setupItems renders one RewardComponent per entry, in array order.
     */
    private final Array<GrokeEventModel.GrokeEventRankinReward> rewards;

    public GrokeRankingRewardDialog(RootStage rootStage, GrokeEventScene parent, Array<GrokeEventModel.GrokeEventRankinReward> rewards) {
        super(rootStage);
        this.info = parent.eventModel;
        this.parentScene = parent;
        this.rewards = rewards;
    }

    @Override
    protected void init(Group contentLayer) {
        // finishLoading blocks until the queued set is loaded, so the four atlases can be fetched
        // by path.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_RANKING_REWARD);
        rootStage.assetManager.finishLoading();

        TextureAtlas common = rootStage.assetManager.get("image/common.txt");
        TextureAtlas event = rootStage.assetManager.get("image/event.txt");
        TextureAtlas limiteve_incentive_base = rootStage.assetManager.get("image/limiteve_incentive_base.txt");
        TextureAtlas window = rootStage.assetManager.get("image/sale_window.txt");

        AtlasImage saleWindowImage = new AtlasImage(window.findRegion("sale_window"));
        AtlasImage saleWindowShadow = new AtlasImage(window.findRegion("sale_window"));
        saleWindowShadow.setColor(0, 0, 0, 0.5f);

        contentLayer.addActor(saleWindowShadow);
        contentLayer.addActor(saleWindowImage);
        // Here the shadow sits 10 right of and 10 below the image ((10, -30) against (0, -20)),
        // and both are scaled to 95%.
        PositionUtil.setCenter(saleWindowShadow, 10, -30);
        PositionUtil.setCenter(saleWindowImage, 0, -20);

        saleWindowShadow.setScale(0.95f);
        saleWindowImage.setScale(0.95f);

        // Width and height are multiplied by the scale because setScale leaves an actor's reported
        // size unchanged; a 900-wide window gives an 855-wide content group.
        content.setSize(saleWindowImage.getWidth() * saleWindowImage.getScaleX(),
                saleWindowImage.getHeight() * saleWindowImage.getScaleY());
        contentLayer.addActor(content);
        PositionUtil.setCenter(content, 0, -20);

        AtlasImage incentiveImage = new AtlasImage(limiteve_incentive_base.findRegion("limiteve_incentive_base"));
        AtlasImage incentiveShadow = new AtlasImage(limiteve_incentive_base.findRegion("limiteve_incentive_base"));
        incentiveShadow.setColor(0, 0, 0, 0.5f);
        content.addActor(incentiveShadow);
        content.addActor(incentiveImage);
        PositionUtil.setCenter(incentiveShadow, 3, -3);
        PositionUtil.setCenter(incentiveImage, 0, 0);
        incentiveShadow.setScale(0.66f);
        incentiveImage.setScale(0.66f);

        // A language suffix is added to the region name, which picks the Japanese or the English
        // title texture.
        final AtlasImage titleImage = new AtlasImage(event.findRegion(getLangResourceName("limiteve_tex05")));
        titleImage.setScale(0.8f);
        content.addActor(titleImage);
        PositionUtil.setCenter(titleImage, 0, 150);

        // A rank below 1 is treated as no rank and shown as ---, while rank 12 appears as 12
        // inside the ranking_event19 text.
        String rank = "---";
        if (info.getMyRank() >= 1) {
            rank = Integer.toString(info.getMyRank());
        }
        String text = LocalizeHolder.INSTANCE.getText("ranking_event19", rank);
        TextObject rankTextObject = new TextObject(rootStage, 128, 32);
        autoDisposables.add(rankTextObject);
        rankTextObject.setColor(Color.BLACK);
        rankTextObject.setFont(1);
        rankTextObject.setText(text, 28f, 0, 100);
        this.content.addActor(rankTextObject);
        PositionUtil.setCenter(rankTextObject, 0, 70);

        //獲得したアイテム
        setupItems(common);

        text = LocalizeHolder.INSTANCE.getText("ranking_event16", "");
        BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 512, 32);
        autoDisposables.add(textObject);
        textObject.setColor(0.2509804f, 0.53333336f, 0.7764706f, 1);
        textObject.setEdgeColor(Color.WHITE);
        textObject.setFont(1);
        textObject.setText(text, 24f, 1, -1);
        this.content.addActor(textObject);
        PositionUtil.setCenter(textObject, 0, -165);

        // OKボタン
        CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                receive();
            }
        };
        this.content.addActor(btn);
        PositionUtil.setCenter(btn, 0, -220);
        btn.setScale(0.75f);
        AtlasImage iconImage = new AtlasImage(common.findRegion("common_icon_base1"));
        iconImage.setScale(0.93f);
        btn.imageGroup.addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 3);
        text = LocalizeHolder.INSTANCE.getText("button_ok", "");
        TextObject okTextObject = new TextObject(rootStage, 128, 32);
        autoDisposables.add(okTextObject);
        okTextObject.setFont(1);
        okTextObject.setColor(Color.BLACK);
        okTextObject.setText(text, 24f, 0, -1);
        btn.imageGroup.addActor(okTextObject);
        PositionUtil.setCenter(okTextObject, 0, 3);

        // The close button also calls receive, so dismissing the window still claims the rewards;
        // its scale becomes 79% of its current value.
        CloseButton cancelBtn =new CloseButton(rootStage){
            @Override
            public void onClick() {
                receive();
            }
        };
        cancelBtn.setScale(cancelBtn.getScaleX() * 0.79f);
        cancelBtn.se = null;
        this.content.addActor(cancelBtn);
        PositionUtil.setAnchor(cancelBtn, Align.topRight, 7, 10);
    }

    /**
     * Adds one RewardComponent per reward, spaced 5 apart. pack sizes the group to its children so
     * the centring below uses the real row width. An empty array leaves an empty row.
     */
    private void setupItems(TextureAtlas common) {
        final HorizontalGroup items = new HorizontalGroup();
        items.space(5);
        this.content.addActor(items);

        for (GrokeEventModel.GrokeEventRankinReward reward : rewards) {
            items.addActor(new RewardComponent(rootStage, reward));
        }
        items.pack();
        PositionUtil.setCenter(items, 0, -50);
    }

    /**
     * The loading layer is shown before the request so the wait screen covers it. Both callbacks
     * move their work onto the game thread with runGameThread before touching scenes or the
     * loading layer.
     */
    protected void receive() {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        GrokeEventDataManager.receiveRankingReward(rootStage, info.getEventId(), new GrokeEventDataManager.Callback<GrokeEventReceiveRes>() {
            @Override
            public void onSuccess(GrokeEventReceiveRes result) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshInfo();
                    }
                });
            }

            @Override
            public void onError() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both this dialog and the parent scene close without animation and the
                        // wait screen is hidden. The queued error dialog's dispose then calls
                        // goToTitle.
                        useAnimation = false;
                        closeScene();
                        parentScene.useAnimation = false;
                        parentScene.closeScene();
                        rootStage.loadingLayer.hideWaitTime(null);
                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                rootStage.goToTitle();
                            }
                        };
                        dialog.showQueue();
                    }
                });
            }
        });
    }

    /**
     * Marks the save data as modified and sends it. On success the wait screen hides and its
     * completion callback closes the dialog. On failure the wait screen hides and a network error
     * dialog is shown, but this dialog is not closed on that path.
     */
    protected void refreshInfo() {
        rootStage.gameData.sessionData.isModifySaveData = true;
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                closeScene();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                                dialog.showQueue();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Unloads only the atlas set loaded in this dialog's init; the parent scene's set stays
     * loaded.
     */
    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.GROKE_RANKING_REWARD);
    }

    /**
     * Empty, so the back action does nothing here and the dialog closes only through the paths
     * started by receive.
     */
    @Override
    protected void onBack() {

    }

    /**
     * Appends _ja when the session language is Lang.JA and _en for any other language, so
     * limiteve_tex05 becomes limiteve_tex05_ja or limiteve_tex05_en.
     */
    protected String getLangResourceName(String key) {
        return rootStage.gameData.sessionData.lang == Lang.JA ? key + "_ja" : key + "_en";
    }
}
