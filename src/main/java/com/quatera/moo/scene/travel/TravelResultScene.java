/*
 * Shows the reward dialog at the end of a trip and grants those rewards. The constructor builds
 * the model and starts loading the trip's background atlas. init() waits for that load, then lays
 * out the background, decorations, a centred row of Icon groups (one per reward that is present)
 * and a receive button. The button and the back action both run onReceive(). It first calls
 * receive() to apply the reward through the model, either directly or after an EventScene when a
 * goal is reached, then queues get-effects on the effect layer one second apart. dispose()
 * releases the background atlas loaded in the constructor.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.event.EventScene;
import com.quatera.moo.scene.farm.EffectLayer;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.ranking.RankingEventScene;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;
import com.quatera.moo.scene.travel.model.TravelResultModel;

class TravelResultScene extends SceneObject {

    private final TravelResultModel model;
    private final ResourceManager.TextureAtlasSet bg;
    private final FarmScene farmScene;

    /**
     * Holds the follow-up scene chosen by receive(), or null when receive() picked none; it is
     * only assigned, never shown, by this class.
     */
    SceneObject eventScene = null;

    /**
     * Only queues the background atlas here; init() calls finishLoading() before fetching it, and
     * dispose() unloads the same set, so both depend on bg being set in this constructor.
     */
    public TravelResultScene(RootStage rootStage, FarmScene farmScene, int exploreId, TravelReward reward) {
        super(rootStage);
        model = new TravelResultModel(rootStage.gameData, exploreId, reward);
        bg = TravelLogic.getBgAtlasName(model.explore);
        ResourceManager.INSTANCE.loadTextureAtlas(bg);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group contentLayer) {
        final Group dialog = new Group();
        contentLayer.addActor(dialog);

        // ################## 旅背景 ##################
        rootStage.assetManager.finishLoading();
        // Only the first asset of the set and the first region of that atlas are used as the
        // background.
        final TextureAtlas bgAtlas = rootStage.assetManager.get(bg.assetNames[0], TextureAtlas.class);
        final TextureAtlas.AtlasRegion region = bgAtlas.getRegions().first();
        final AtlasImage img = new AtlasImage(region);
        // Scales by 0.48/0.47 (about 1.021); the dialog size on the next line is taken from the
        // scaled image, so every anchor below is relative to the drawn background's bounds.
        img.setScale(img.getScaleX() * 0.48f / 0.47f);
        dialog.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
        PositionUtil.setCenter(dialog, 0, 0);
        dialog.addActor(img);
        PositionUtil.setCenter(img, 0, 0);

        // 背景の裏影
        final AtlasImage img2 = new AtlasImage(region) {
            private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

            @Override
            public void draw(Batch batch, float parentAlpha) {
                setColor(1f, 1f, 1f, 0.4f);
                batch.setShader(shader);
                super.draw(batch, parentAlpha);
                // Restores the batch's default shader so actors drawn after this one are not
                // tinted.
                batch.setShader(null);
            }
        };
        dialog.addActor(img2);
        // Uses the same 0.48/0.47 factor as the background so both copies cover the same area.
        img2.setScale(img2.getScaleX() * 0.48f / 0.47f);
        PositionUtil.setCenter(img2, 0, 0);

        // ################## 花3つ ##################
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        TextureAtlas.AtlasRegion region2 = atlas.findRegion("LvUP_illust_flower1");
        AtlasImage image2 = new AtlasImage(region2);
        image2.setScale(image2.getScaleX() * 0.7f);
        dialog.addActor(image2);
        // The offsets push each decoration past the dialog corner; the top-right one reuses this
        // region flipped to mirror it.
        PositionUtil.setAnchor(image2, Align.topLeft, -25, 8);

        image2 = new AtlasImage(region2);
        image2.setFlip(true);
        image2.setScale(image2.getScaleX() * 0.7f);
        dialog.addActor(image2);
        PositionUtil.setAnchor(image2, Align.topRight, 25, 8);

        image2 = new AtlasImage(atlas.findRegion("LvUP_illust_flower2"));
        image2.setScale(image2.getScaleX() * 0.7f);
        dialog.addActor(image2);
        PositionUtil.setAnchor(image2, Align.bottomRight, 25, -23);

        image2 = new AtlasImage(atlas.findRegion("LvUP_illust_chara"));
        image2.setScale(image2.getScaleX() * 0.7f);
        dialog.addActor(image2);
        PositionUtil.setAnchor(image2, Align.bottomLeft, -45, -23);

        final TextObject rewardObject = new TextObject(rootStage, 256, 32);
        // Registered in autoDisposables so the text texture is released with the scene.
        autoDisposables.add(rewardObject);
        rewardObject.setFont(1);
        String text = LocalizeHolder.INSTANCE.getText("ep_text12", "");
        rewardObject.setText(text, 29, 0, Color.BLACK, -1);
        dialog.addActor(rewardObject);
        PositionUtil.setAnchor(rewardObject, Align.top, 0, -50);

        final TextObject itemObject = new TextObject(rootStage, 512, 32);
        autoDisposables.add(itemObject);
        itemObject.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("ep_text7", "");
        itemObject.setText(text, 24, 0, Color.BLACK, -1);
        dialog.addActor(itemObject);
        PositionUtil.setAnchor(itemObject, Align.top, 0, -100);

        // Starts at 2 because the shell and dinner-item icons are always shown; each check below
        // adds one only for a positive value, matching the if-blocks that place icons, so the last
        // placed icon has current == rewardCount - 1.
        int rewardCount = 2;

        if (model.reward.xp > 0) rewardCount++;
        if (model.reward.ruby > 0) rewardCount++;
        if (model.reward.expansion > 0) rewardCount++;
        if (model.reward.egg > 0) rewardCount++;
        if (model.reward.material > 0) rewardCount++;
        if (model.reward.islandExpansion > 0) rewardCount++;
        if (model.reward.eventPoint > 0) rewardCount++;

        int current = 0;
        final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

        //-- 報酬
        // 貝殻
        Icon icon = new Icon(commonAtlas.findRegion("common_icon_money1"), model.reward.shell);
        dialog.addActor(icon);

        // Centres the row on the dialog with icons 90 wide plus a 10 gap. With rewardCount 3:
        // rewardCount / 2 is 1 and the second term is 0, giving x = -100, 0, 100. With 4: (current
        // - 2) * 100 + 45 gives -155, -55, 45, 145.
        float x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
        PositionUtil.setAnchor(icon, Align.center, x, 0);
        current++;

        // XP
        if (model.reward.xp > 0) {
            icon = new Icon(commonAtlas.findRegion("common_icon_XP"), model.reward.xp);
            dialog.addActor(icon);

            x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
            PositionUtil.setAnchor(icon, Align.center, x, 0);
            current++;
        }

        // ルビー
        if (model.reward.ruby > 0) {
            icon = new Icon(commonAtlas.findRegion("common_icon_money2"), model.reward.ruby);
            dialog.addActor(icon);

            x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
            PositionUtil.setAnchor(icon, Align.center, x, 0);
            current++;
        }

        // ディナーアイテム
        icon = new Icon(itemAtlas.findRegion("item" + model.explore.reward_dinner_item_id), model.reward.dinnerItemAmount);
        dialog.addActor(icon);
        icon.image.setScale(icon.image.getScaleX() * 0.7f);
        x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
        PositionUtil.setAnchor(icon, Align.center, x, 0);
        current++;

        // 素材アイテム
        if (model.reward.material > 0) {
            // The material value serves both as the item id in the region name and as the presence
            // flag; the amount shown is always 1. The same holds for the expansion, egg and
            // island-expansion blocks.
            icon = new Icon(itemAtlas.findRegion("item" + model.reward.material), 1);
            dialog.addActor(icon);
            icon.image.setScale(icon.image.getScaleX() * 0.7f);
            x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
            PositionUtil.setAnchor(icon, Align.center, x, 0);
            current++;
        }

        // 農場拡張アイテム
        if (model.reward.expansion > 0) {
            icon = new Icon(itemAtlas.findRegion("item" + model.reward.expansion), 1);
            dialog.addActor(icon);
            icon.image.setScale(icon.image.getScaleX() * 0.7f);
            x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
            PositionUtil.setAnchor(icon, Align.center, x, 0);
            current++;
        }

        // 卵アイテム
        if (model.reward.egg > 0) {
            icon = new Icon(itemAtlas.findRegion("item" + model.reward.egg), 1);
            dialog.addActor(icon);
            icon.image.setScale(icon.image.getScaleX() * 0.7f);
            x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
            PositionUtil.setAnchor(icon, Align.center, x, 0);
            current++;
        }

        // 島拡張アイテム
        if (model.reward.islandExpansion > 0) {
            icon = new Icon(itemAtlas.findRegion("item" + model.reward.islandExpansion), 1);
            dialog.addActor(icon);
            icon.image.setScale(icon.image.getScaleX() * 0.7f);
            x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
            PositionUtil.setAnchor(icon, Align.center, x, 0);
            current++;
        }

        // イベントポイント
        if (model.reward.eventPoint > 0) {
            // Event points are placed last, so current is not advanced afterwards.
            icon = new Icon(commonAtlas.findRegion("top_button_event"), model.reward.eventPoint);
            dialog.addActor(icon);

            x = (current - rewardCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (rewardCount % 2 - 1) / 2;
            PositionUtil.setAnchor(icon, Align.center, x, 0);
        }

        // ボタン
        final CommonSmallButton btn = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();
                // Widens the button and its shadow by 1.2 and re-centres both, keeping the shadow
                // 7 right and 7 down.
                image.setScaleX(image.getScaleX() * 1.2f);
                shadow.setScaleX(shadow.getScaleX() * 1.2f);
                PositionUtil.setCenter(image, 0, 0);
                PositionUtil.setCenter(shadow, 7, -7);

                // In the tutorial the button stays untouchable until, after 1.5 seconds, the story
                // manager advances; only then does the sequence re-enable touch, so the story step
                // runs before the player can press it.
                if (farmScene.isTutorial()) {
                    setTouchable(Touchable.disabled);
                    addAction(
                            Actions.sequence(
                                    Actions.delay(1.5f, Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            farmScene.storyManager.next();
                                        }
                                    })),
                                    Actions.touchable(Touchable.enabled)));
                }
            }

            @Override
            public void onClick() {
                Logger.debug("Receive");
                // Rewards are applied and their effects queued before the scene closes.
                onReceive();
                closeScene();
            }
        };
        dialog.addActor(btn);
        btn.setDefaultScale(0.9f);

        // ボタン背景
        final TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final AtlasImage img3 = new AtlasImage(atlas1.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Draws a shadow at 0.55 alpha offset 2 right and 2 down before the image itself.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        // Added to the button's imageGroup so the plate and label scale and move together with the
        // button image.
        btn.imageGroup.addActor(img3);
        PositionUtil.setCenter(img3, 0, 4);
        img3.setScale(img3.getScaleX() * 0.77f);

        // ボタンテキスト
        final TextObject itemObject2 = new TextObject(rootStage, 256, 64);
        autoDisposables.add(itemObject2);
        itemObject2.setFont(1);
        text = LocalizeHolder.INSTANCE.getText("w_receive", "");
        itemObject2.setText(text, 36, 0, Color.BLACK, -1);
        btn.imageGroup.addActor(itemObject2);
        PositionUtil.setCenter(itemObject2, 0, 0);

        // ボタンの位置
        PositionUtil.setCenter(btn, 0, -158);
        // Fits the dialog into the game height minus 50; for example a dialog 600 high with a
        // limit of 550 gets scale 550/600, about 0.917. Smaller dialogs keep scale 1.
        final int maxDialogViewHeight = RootStage.GAME_HEIGHT - 50;
        if (dialog.getHeight() > maxDialogViewHeight) {
            dialog.setScale(maxDialogViewHeight / dialog.getHeight());
        }

        // The success sound plays once, when the dialog is built.
        rootStage.seManager.play("se/success1.mp3");
    }

    @Override
    protected void dispose() {
        // Balances the loadTextureAtlas call made in the constructor.
        ResourceManager.INSTANCE.unloadTextureAtlas(bg);
    }

    @Override
    protected void onBack() {
        // Backing out grants the rewards just as the button does, so the reward is received on
        // either path.
        onReceive();
        super.onBack();
    }

    private void onReceive() {
        // receive() runs first so the model has applied the reward before the effects show it.
        receive();
        final EffectLayer effectLayer = rootStage.effectLayer;
        float delay = 0;
        // Half the game size, so each effect starts from the screen centre.
        final int SCREEN_WIDTH = RootStage.GAME_WIDTH / 2;
        final int SCREEN_HEIGHT = RootStage.GAME_HEIGHT / 2;

        // Each effect shown adds one second to the delay of the next. With XP and ruby present: XP
        // at 0, shell at 1, dinner item at 2, ruby at 3. The order differs from the icon row.
        if (model.reward.xp > 0) {
            effectLayer.showGetXp(farmScene, model.reward.xp, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
            delay += 1f;
        }
        effectLayer.showGetShell(farmScene, model.reward.shell, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
        delay += 1f;
        effectLayer.showGetItem(farmScene, model.explore.reward_dinner_item_id, model.reward.dinnerItemAmount, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
        delay += 1f;
        if (model.reward.material > 0) {
            effectLayer.showGetItem(farmScene, model.reward.material, 1, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
            delay += 1f;
        }
        if (model.reward.expansion > 0) {
            effectLayer.showGetItem(farmScene, model.reward.expansion, 1, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
            delay += 1f;
        }
        if (model.reward.egg > 0) {
            effectLayer.showGetItem(farmScene, model.reward.egg, 1, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
            delay += 1f;
        }
        if (model.reward.islandExpansion > 0) {
            effectLayer.showGetItem(farmScene, model.reward.islandExpansion, 1, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
            delay += 1f;
        }
        if (model.reward.ruby > 0) {
            effectLayer.showGetRuby(farmScene, model.reward.ruby, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
            delay += 1f;
        }
        if (model.reward.eventPoint > 0) {
            effectLayer.showGetEventPoint(farmScene, model.reward.eventPoint, SCREEN_WIDTH, SCREEN_HEIGHT, delay);
        }
    }

    //受け取り処理
    private void receive() {
        // When the goal is reached the model's receive() is deferred to
        // TravelEventCallback.onFinish(), after the event scene finishes; otherwise it runs now
        // and a ranking scene may follow.
        if (model.isAchieveGoal()) {
            eventScene = new EventScene(rootStage, farmScene, new TravelEventCallback(), model.reward.eventPoint);
            eventScene.useAnimation = false;
        } else {
            model.receive(farmScene.isTutorial());
            // Called right after the model records the reward, on this path and in the callback.
            rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
            if (model.isCompleteRankingEventMilestone()) {
                eventScene = new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT);
            }
        }
    }

    private void showCollectionScene() {
        // Shows the met character from the reward. The main status bar is hidden once the show
        // animation completes and restored when the close animation runs, where the tutorial story
        // also advances.
        final CollectionScene scene = new CollectionScene(rootStage, Array.with(model.reward.meet), farmScene) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                farmScene.mainStatus.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                farmScene.mainStatus.setVisible(true);
                if (farmScene.isTutorial()) {
                    farmScene.storyManager.nextAction();
                }
            }
        };
        // Animation is turned off and the scene is queued rather than shown at once.
        scene.useAnimation = false;
        scene.showQueue();
    }

    public boolean isGrokeSlot() {
        // Delegates to the model.
        return model.isGrokeSlot();
    }

    /**
     * Fixed 90 by 100 cell: the reward image sits 20 above centre and its amount is anchored to
     * the bottom edge.
     */
    private class Icon extends Group {
        private final AtlasImage image;

        public Icon(TextureAtlas.AtlasRegion region, int amount) {
            setSize(90, 100);
            image = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // Same shadow as the button plate but offset 3 instead of 2.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -3f);
                    super.draw(batch, parentAlpha);
                }
            };
            image.setScale(image.getScaleX() * 0.7f);
            addActor(image);
            PositionUtil.setAnchor(image, Align.center, 0, 20);

            final BitmapTextObject numTextObject = new BitmapTextObject(rootStage, 128, 32);
            // The number text is registered with the outer scene's autoDisposables, so it is freed
            // with the scene rather than with this group.
            autoDisposables.add(numTextObject);
            numTextObject.setFont(2);
            numTextObject.setText(Integer.toString(amount), 30, 0, Color.BLACK, -1);
            addActor(numTextObject);
            PositionUtil.setAnchor(numTextObject, Align.bottom, 0, 0);
        }
    }

    private class TravelEventCallback implements EventManager.EventCallback {
        @Override
        public void onFinish() {
            // Applies the reward once the event scene reports it has finished. The collection
            // scene is shown only when character progress is complete; this path does not check
            // the ranking milestone.
            model.receive(farmScene.isTutorial());
            rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
            if (model.isCharaProgressComplete()) {
                showCollectionScene();
            }
        }
    }
}
