/*
 * Shows a reward popup for a character quest spot's bonus, then on dismissal flies the reward to
 * the farm and hands off to either a ticket tutorial or the spot's own close. init loads the
 * result atlas synchronously and stacks a stretched background, two mirrored flower ornaments, a
 * shadowed base with a sparkle effect and a heading, a decoration plate holding the
 * CharaQuestReward, and a receive button whose click closes the popup. closeScene locks the
 * adventure scene through its touchArea, starts the flying-reward animation and schedules the
 * follow-up on the root fade layer after a delay chosen by reward type. dispose releases the atlas
 * loaded in init.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.CharaQuestSpot;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;

public class CharacterQuestBonusItemScene extends CommonWindow {
    private Group dialog;
    /**
     * Stays null until init builds it; closeScene dereferences it, so closeScene must only run
     * after init.
     */
    private CharaQuestReward bonus = null;
    private final CharaQuestSpot cqSpot;
    private AdventureScene scene;

    public CharacterQuestBonusItemScene(final AdventureScene scene, RootStage rootStage, final CharaQuestSpot cqSpot) {
        super(rootStage);
        this.cqSpot = cqSpot;
        this.scene = scene;
    }

    @SuppressWarnings("Duplicates")
    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        dialog = new Group();
        // The inner area is 78% of the window's width and 75% of its height; the background below
        // is stretched to fill it exactly.
        dialog.setSize((window.getWidth()) * 0.78f, (window.getHeight()) * 0.75f);
        window.addActor(dialog);
        PositionUtil.setCenter(dialog, -5, 0);

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
        // Synchronous load, so atlases loaded with this set can be read on the next lines right
        // away.
        rootStage.assetManager.finishLoading();
        TextureAtlas firstcamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);
        TextureAtlas ROU = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
        {
            AtlasImage img = new AtlasImage(ROU.findRegion("roulette_popup_bg"));
            dialog.addActor(img);
            // Each axis is scaled separately so the image fills the dialog exactly, without
            // keeping its aspect ratio; for example, a 100-wide region in a 400-wide dialog gets
            // an x scale of 4.
            img.setScale(dialog.getWidth() / (img.getWidth()),
                    dialog.getHeight() / (img.getHeight()));
            PositionUtil.setCenter(img, 0, 10);
        }
        {
            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            // Both flowers use the same region; the second is flipped and anchored on the opposite
            // side so the pair mirrors each other.
            TextureAtlas.AtlasRegion region = common.findRegion("LvUP_illust_flower1");
            {
                AtlasImage img = new AtlasImage(region);
                img.setScale(img.getScaleX() * 0.75f);
                dialog.addActor(img);
                PositionUtil.setAnchor(img, 10, -25, 8);
            }
            {
                AtlasImage img = new AtlasImage(region);
                img.setFlip(true);
                img.setScale(img.getScaleX() * 0.75f);
                dialog.addActor(img);
                PositionUtil.setAnchor(img, 18, 25, 8);
            }
        }
        {
            TextureAtlas.AtlasRegion region = firstcamp.findRegion("firstcamp_pop_base");
            AtlasImage img = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the image itself, so it lands underneath.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5f, -4f);
                    super.draw(batch, parentAlpha);
                }
            };
            // Scaled unevenly, to 80% of its width and 45% of its height, to form a flat base.
            img.setScale(img.getScaleX() * 0.8f, img.getScaleY() * 0.45f);
            window.addActor(img);
            PositionUtil.setAnchor(img, 2, 0, 0);
        }
        {
            KiraEffectObject eff = new KiraEffectObject(rootStage.assetManager);
            eff.setScale(eff.getScaleX() * 1.2f, eff.getScaleY() * 0.9f);
            window.addActor(eff);
            // Registered for automatic disposal, like the other children that hold resources.
            autoDisposables.add(eff);
            PositionUtil.setAnchor(eff, 2, 0, 20);
        }
        {
            TextObject to = new TextObject(rootStage, 512, 32);
            autoDisposables.add(to);
            to.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("adventure2_text3");
            to.setText(text, 34, 0, Color.BLACK, -1);
            window.addActor(to);
            PositionUtil.setAnchor(to, 2, 0, -50);

        }
        {
            TextureAtlas.AtlasRegion region = firstcamp.findRegion("firstcamp_pop_deco_base");
            AtlasImage img = new AtlasImage(region) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5f, -4f);
                    super.draw(batch, parentAlpha);
                }
            };
            img.setScale(img.getScaleX() * 0.5f);
            window.addActor(img);
            PositionUtil.setAnchor(img, 1, 0, 0);
        }
        {
            // Shows the spot's bonus model, not its main reward, in a 400 by 230 area. It is kept
            // in a field because closeScene later animates it.
            bonus = new CharaQuestReward(rootStage, cqSpot.model.bonusModel, 400, 230, scene.farmScene);
            window.addActor(bonus);
            autoDisposables.add(bonus);
            PositionUtil.setAnchor(bonus, 1, 0, 5);
        }
        {
            CommonSmallButton btn = new CommonSmallButton(rootStage) {
                @Override
                public void init() {
                    // Runs the parent setup first, then widens the button image and its shadow by
                    // 20% and re-centres each, with the shadow offset by (7, -7).
                    super.init();
                    image.setScaleX(image.getScaleX() * 1.2f);
                    shadow.setScaleX(shadow.getScaleX() * 1.2f);
                    PositionUtil.setCenter(image, 0, 0);
                    PositionUtil.setCenter(shadow, 7, -7);
                }

                @Override
                public void onClick() {
                    // Closing the popup is what starts the reward flight and the follow-up in
                    // closeScene.
                    closeScene();
                }
            };
            window.addActor(btn);
            btn.setDefaultScale(0.9f);
            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            {
                AtlasImage img = new AtlasImage(common.findRegion("common_icon_base6")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                        super.draw(batch, parentAlpha);
                    }
                };
                btn.imageGroup.addActor(img);
                PositionUtil.setCenter(img, 0, 0);
                img.setScale(img.getScaleX() * 0.77f);
            }
            {
                TextObject to = new TextObject(rootStage, 256, 64);
                autoDisposables.add(to);
                to.setFont(1);
                String text = LocalizeHolder.INSTANCE.getText("w_receive");
                to.setText(text, 36, 0, Color.BLACK, -1);
                btn.imageGroup.addActor(to);
                PositionUtil.setCenter(to, 0, 0);
            }
            // Places the receive button 158 units below the window centre.
            PositionUtil.setCenter(btn, 0 - 0, -158);
        }
        rootStage.seManager.play("se/success1.mp3");
    }

    @Override
    public void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
    }


    @Override
    public void closeScene() {
        // Clears useAnimation before the parent close runs.
        useAnimation = false;
        super.closeScene();

        // Shows the adventure scene's touch catcher, which also hides its close button, so the
        // player can neither tap nor leave while the reward flies.
        scene.touchArea.setVisible(true);
        // The reward flies toward the farm scene reached through the spot's own scene.
        bonus.flyingReward(rootStage, cqSpot.scene.farmScene);

        // The follow-up waits 1.5 s for the reward flight, unless the main reward is a decoration,
        // in which case it runs at once; a roulette ticket reward, for example, still waits 1.5 s.
        float delay = 1.5f;
        if (cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.DECO) {
            delay = 0;
        }
        // Scheduled on the root fade layer rather than on this window, which has just been closed.
        rootStage.fadeLayer.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // A roulette ticket reward starts the ticket tutorial until story 19 is finished
                        if ((cqSpot.model.rewardModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET ||
                                cqSpot.model.bonusModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET) &&
                                        UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GET_ROULETTE_TICKET) != 100) {
                            // A ticket in either the main reward or the bonus counts toward
                            // starting the tutorial.
                            cqSpot.startTicketTutorial();
                        } else {
                            // Every other case, including a ticket once the ticket story is at
                            // 100, closes the spot directly.
                            cqSpot.close();
                        }
                    }
                })
        ));

    }
}
