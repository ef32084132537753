/*
 * Builds the result dialog shown when a character quest spot completes, and hands control onward
 * when it closes. init loads the result atlas and settles the spot model through applyQuestResult.
 * It then stacks a background, a tinted copy, decorations, a localized message, the reward view
 * and a receive button into one centered group. The ranking-event check made in init decides both
 * whether an event badge with a point count is drawn and whether closeScene plays the point
 * effect. Closing passes control to the bonus item scene when the model has a bonus, otherwise to
 * a ticket tutorial or the spot's own close after a delay; dispose unloads the atlas that init
 * loaded.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.CharaQuestSpot;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;

public class CharacterQuestResultScene extends SceneObject {

    private final CharaQuestSpot cqSpot;
    private final AdventureScene scene;
    private Group dialog;
    /**
     * Kept as a field because closeScene starts its flying animation and takes the event effect's
     * start position from its image.
     */
    private CharaQuestReward reward;
    /**
     * Captured once in init and read again in closeScene, so the badge shown and the point effect
     * played on close follow the same check.
     */
    private boolean earnedRankingEventPoint;

    public CharacterQuestResultScene(AdventureScene scene, RootStage rootStage, CharaQuestSpot cqSpot) {
        super(rootStage);
        this.scene = scene;
        this.cqSpot = cqSpot;
    }

    @Override
    protected void init(Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
        // finishLoading blocks until queued assets are loaded; the get calls below rely on this,
        // since the libGDX AssetManager throws for assets that are not yet loaded.
        rootStage.assetManager.finishLoading();

        // The quest is paid, rewarded and cleared as soon as the scene initializes, before any
        // view exists or the button is pressed.
        applyQuestResult();

        // Sampled against the current wall-clock time, only this once.
        earnedRankingEventPoint = RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis())
                == RankingEventManager.RankingEventStatus.EVENT;
        dialog = new Group();
        contentLayer.addActor(dialog);

        TextObject text;
        TextureAtlas.AtlasRegion region;
        TextureAtlas textureAtlas;
        {
            rootStage.assetManager.finishLoading();
            textureAtlas = rootStage.assetManager.get("image/travel_illust_back1.txt", TextureAtlas.class);//bg
            region = textureAtlas.getRegions().first();
            AtlasImage back = new AtlasImage(region);
            // Multiplies the scale by about 1.0213, so a 600-pixel-wide region at scale 1 draws
            // about 612.8 wide.
            back.setScale(back.getScaleX() * 0.48f / 0.47f);
            // The dialog's size comes only from the scaled background, so the anchors below and
            // the height check at the end measure against the background, not the decorations.
            dialog.setSize(back.getWidth() * back.getScaleX(), back.getHeight() * back.getScaleY());
            PositionUtil.setCenter(dialog, 0, 0);
            dialog.addActor(back);
            PositionUtil.setCenter(back, 0, 0);

            // Redraws the background region through the single-color shader at 40% alpha as a
            // light overlay.
            AtlasImage light = new AtlasImage(region) {
                private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The color is forced on every draw, so any color or alpha action set on this
                    // actor is overwritten.
                    this.setColor(1, 1, 1, 0.4f);
                    batch.setShader(shader);
                    super.draw(batch, parentAlpha);
                    // Restores the batch's default shader so actors drawn afterwards are not
                    // tinted.
                    batch.setShader(null);
                }
            };
            light.setScale(light.getScaleX() * 0.48f / 0.47f);
            dialog.addActor(light);
            PositionUtil.setCenter(light, 0, 0);
        }

        {
            textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            region = textureAtlas.findRegion("LvUP_illust_flower1");
            AtlasImage leftFlower = new AtlasImage(region);
            leftFlower.setScale(leftFlower.getScaleX() * 0.7f);
            dialog.addActor(leftFlower);
            PositionUtil.setAnchor(leftFlower, 10, -25, 8);

            AtlasImage rightFlower = new AtlasImage(region);
            // Mirrored copy of the left flower region, scaled the same.
            rightFlower.setFlip(true);
            rightFlower.setScale(rightFlower.getScaleX() * 0.7f);
            dialog.addActor(rightFlower);
            PositionUtil.setAnchor(rightFlower, 18, 25, 8);

            AtlasImage rightBottomFlower = new AtlasImage(textureAtlas.findRegion("LvUP_illust_flower2"));
            rightBottomFlower.setScale(rightBottomFlower.getScaleX() * 0.7f);
            dialog.addActor(rightBottomFlower);
            PositionUtil.setAnchor(rightBottomFlower, 20, 25, -23);

            AtlasImage chara = new AtlasImage(textureAtlas.findRegion("LvUP_illust_chara"));
            chara.setScale(chara.getScaleX() * 0.7f);
            dialog.addActor(chara);
            PositionUtil.setAnchor(chara, 12, -45, -23);
        }

        {//text
            text = new TextObject(rootStage, 512, 64);
            autoDisposables.add(text);
            text.setFont(1);
            // The message key is filled with the quest character's name in the session language.
            String str = LocalizeHolder.INSTANCE.getText("adventure2_text4",
                    CharaHolder.INSTANCE.findById(cqSpot.model.adventure2.chara_id).getName(rootStage.gameData.sessionData.lang));
            text.setText(str, 30, 0, Color.BLACK, -1);
            dialog.addActor(text);
            PositionUtil.setAnchor(text, 1, 0, 180);
        }

        {
            // The reward view is 350 by 250; the event flag decides where it sits.
            reward = new CharaQuestReward(rootStage, cqSpot.model.rewardModel, 350, 250, scene.farmScene);
            dialog.addActor(reward);
            autoDisposables.add(reward);
            if (earnedRankingEventPoint) {
                // With the event active, the reward moves 140 left and the event badge takes the
                // mirrored spot 140 right, with its point number below it.
                PositionUtil.setAnchor(reward, 1, -140, 20);
                TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage eventAnchor = new AtlasImage(atlas.findRegion("top_button_event")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
                        super.draw(batch, parentAlpha);
                    }
                };
                dialog.addActor(eventAnchor);
                PositionUtil.setAnchor(eventAnchor, 1, 140, 20);

                TextObject eventText = new TextObject(rootStage, 128, 128);
                eventText.setFont(2);
                eventText.setColor(Color.BLACK);
                // The same getter is called again in closeScene to size the point effect.
                eventText.setText(String.valueOf(AdventureDataManager.getEarnableRankingEventPointAtTime()), 35, 0, -1);
                dialog.addActor(eventText);
                autoDisposables.add(eventText);
                PositionUtil.setAnchor(eventText, 1, 140, -60);
            } else {
                PositionUtil.setAnchor(reward, 1, 0, 20);
            }
        }

        {
            // Widens the button image and its shadow by 1.2 horizontally, then re-centers them,
            // with the shadow offset by (7, -7).
            CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    super.init();
                    image.setScaleX(image.getScaleX() * 1.2f);
                    shadow.setScaleX(shadow.getScaleX() * 1.2f);
                    PositionUtil.setCenter(image, 0, 0);
                    PositionUtil.setCenter(shadow, 7, -7);
                }

                @Override
                public void onClick() {
                    // Pressing the button is the path into closeScene.
                    CharacterQuestResultScene.this.closeScene();
                }
            };
            dialog.addActor(button);
            autoDisposables.add(button);
            button.setDefaultScale(0.9f);
            {
                textureAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
                AtlasImage icon = new AtlasImage(textureAtlas.findRegion("common_icon_base6")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(icon);
                PositionUtil.setCenter(icon, 0, 4);
                icon.setScale(icon.getScaleX() * 0.77f);

                text = new TextObject(rootStage, 256, 64);
                autoDisposables.add(text);
                text.setFont(1);
                String str = LocalizeHolder.INSTANCE.getText("w_receive");
                text.setText(str, 36, 0, Color.BLACK, -1);
                button.imageGroup.addActor(text);

                PositionUtil.setCenter(text, 0, 0);
            }
            PositionUtil.setCenter(button, 0, -158);
        }

        // 画面の高さに収まらない場合は縮小する
        float maxDialogViewHeight = RootStage.GAME_HEIGHT - 50;
        // For example, a limit of 590 and a dialog 620 high give a scale of 590 / 620, about
        // 0.952; shorter dialogs keep their scale.
        if (dialog.getHeight() > maxDialogViewHeight) {
            dialog.setScale(maxDialogViewHeight / dialog.getHeight());
        }

        // The success sound plays once the dialog is fully built.
        rootStage.seManager.play("se/success1.mp3");
    }

    /**
     * Applies the model's four steps in order: payment, reward, bonus, and finally the switch to
     * the clear state.
     */
    private void applyQuestResult() {
        cqSpot.model.pay();
        cqSpot.model.getReward();
        cqSpot.model.getBonus();
        cqSpot.model.toClearState();
    }

    @Override
    protected void dispose() {
        // Releases the atlas set loaded at the start of init.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
    }

    @Override
    public void closeScene() {
        // Set before super.closeScene runs, so the base close sees animation turned off.
        useAnimation = false;
        super.closeScene();
        // The reward flies toward the farm scene after this dialog has begun closing.
        reward.flyingReward(rootStage, cqSpot.scene.farmScene);

        if (earnedRankingEventPoint) {
            // Converts the reward image's position to stage coordinates, truncated to int, as the
            // start point of the event point effect.
            Vector2 vec2 = new Vector2(reward.image.getX(), reward.image.getY());
            reward.image.localToStageCoordinates(vec2);

            int point = AdventureDataManager.getEarnableRankingEventPointAtTime();
            rootStage.effectLayer.showGetEventPoint(cqSpot.scene.farmScene, point, (int) vec2.x, (int) vec2.y, 0.75f);
        }

        // ボーナスがある場合
        if (cqSpot.model.bonusModel != null) {
            CharacterQuestBonusItemScene dialog = new CharacterQuestBonusItemScene(scene, rootStage, cqSpot);
            dialog.showScene(scene);
        } else {
            scene.touchArea.setVisible(true);
            // Non-deco rewards wait 1.5 seconds before the follow-up step, while deco rewards run
            // it at once; the touch area is re-enabled immediately in both cases.
            float delay = 1.5f;
            if (cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.DECO) {
                delay = 0;
            }
            rootStage.fadeLayer.addAction(Actions.sequence(
                    Actions.delay(delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The ticket tutorial starts only for a roulette-ticket reward while
                            // the roulette-ticket story progress is not 100; for example, progress
                            // 0 starts it, and any other reward type closes the spot.
                            if (cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET &&
                                    UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GET_ROULETTE_TICKET) != 100) {
                                cqSpot.startTicketTutorial();
                            } else {
                                cqSpot.close();
                            }
                        }
                    })
            ));
        }
    }
}
