/*
 * Builds and runs the reward dialog shown when a quest at a nyoro island spot finishes. init loads
 * the result atlas set and stacks a scaled background, a translucent single-colour copy of it,
 * decorations, a localized message, the reward panel and a receive button into one group, then
 * shrinks that group if it is too tall. Clicking the button starts the reward's flying animation,
 * hides this scene and reopens the adventure scene's touch area. After a 1.5 second delay the
 * scene either closes or, for a first roulette ticket, closes only when the ticket tutorial ends.
 * dispose unloads the atlas set that init loaded.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.CharaQuestReward;
import com.quatera.moo.scene.adventure.layout.NyoroIslandQuestSpot;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;
import com.quatera.moo.scene.adventure.model.CharaQuestRewardModel;

public class NyoroIslandQuestResultScene extends SceneObject {

    /**
     * Owning adventure scene: its farmScene is handed to the reward panel, and its touchArea is
     * made visible again on receive.
     */
    private final AdventureScene scene;
    private Group dialog;
    final NyoroIslandQuestSpot nyoroSpot;
    private CharaQuestReward reward;

    @SuppressWarnings("WeakerAccess")
    public NyoroIslandQuestResultScene(AdventureScene scene, RootStage rootStage, NyoroIslandQuestSpot nyoroSpot) {
        super(rootStage);
        this.scene = scene;
        this.nyoroSpot = nyoroSpot;
    }

    @Override
    protected void init(Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
        // Blocks until every queued asset, including the atlas set just requested, has finished
        // loading, so the get calls below have loaded atlases to return.
        rootStage.assetManager.finishLoading();

        dialog = new Group();
        {
            contentLayer.addActor(dialog);
        }
        rootStage.assetManager.finishLoading();
        TextureAtlas.AtlasRegion region;
        final TextureAtlas bgAtlas = rootStage.assetManager.get("image/travel_illust_back1.txt", TextureAtlas.class);
        region = bgAtlas.getRegions().first();
        final AtlasImage bg = new AtlasImage(region);
        // Multiplies the current scale by 0.48 / 0.47, about 1.021, so a scale of 1 becomes
        // roughly 1.021; bg2 gets the same factor so the two layers line up.
        bg.setScale(bg.getScaleX() * 0.48f / 0.47f);
        // The dialog takes the scaled background's size, so the corner anchors used for the
        // decorations below are measured against the background's visible bounds.
        dialog.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleY());
        PositionUtil.setCenter(dialog, 0, 0);
        {
            dialog.addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);
        }
        // Second copy of the same region, drawn through the single-colour shader at alpha 0.4 over
        // the first; setColor runs on every draw, so any colour set on it elsewhere is
        // overwritten.
        final AtlasImage bg2 = new AtlasImage(region) {
            private final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();

            @Override
            public void draw(Batch batch, float parentAlpha) {
                setColor(1f, 1f, 1f, 0.4f);
                batch.setShader(shader);
                super.draw(batch, parentAlpha);
                // Restores the default shader so actors drawn after this one in the same batch are
                // not tinted.
                batch.setShader(null);
            }
        };
        bg2.setScale(bg2.getScaleX() * 0.48f / 0.47f);
        {
            dialog.addActor(bg2);
            PositionUtil.setCenter(bg2, 0, 0);
        }
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        region = atlas.findRegion("LvUP_illust_flower1");
        final AtlasImage flower1 = new AtlasImage(region);
        flower1.setScale(flower1.getScaleX() * 0.7f);
        {
            dialog.addActor(flower1);
            PositionUtil.setAnchor(flower1, Align.topLeft, -25, 8);
        }
        final AtlasImage flower2 = new AtlasImage(region);
        // Mirrored copy of flower1, anchored to the opposite top corner with the opposite x
        // offset.
        flower2.setFlip(true);
        flower2.setScale(flower2.getScaleX() * 0.7f);
        {
            dialog.addActor(flower2);
            PositionUtil.setAnchor(flower2, Align.topRight, 25, 8);
        }
        final AtlasImage flower3 = new AtlasImage(atlas.findRegion("LvUP_illust_flower2"));
        flower3.setScale(flower3.getScaleX() * 0.7f);
        {
            dialog.addActor(flower3);
            PositionUtil.setAnchor(flower3, Align.bottomRight, 25, -23);
        }
        final AtlasImage lvupChara = new AtlasImage(atlas.findRegion("LvUP_illust_chara"));
        lvupChara.setScale(lvupChara.getScaleX() * 0.7f);
        {
            dialog.addActor(lvupChara);
            PositionUtil.setAnchor(lvupChara, Align.bottomLeft, -45, -23);
        }
        final TextObject to = new TextObject(rootStage, 512, 64);
        autoDisposables.add(to);
        {
            to.setFont(1);
            // The message takes the helping character's name in the session language, from the
            // current quest phase.
            String text = LocalizeHolder.INSTANCE.getText("adventure2_text4",
                    nyoroSpot.nyoroQuestPhase.getHelpingChara().getName(rootStage.gameData.sessionData.lang));
            to.setText(text, 30, 0, Color.BLACK, -1);
            dialog.addActor(to);
            PositionUtil.setAnchor(to, Align.center, 0, 180);
        }
        // Reward panel for the current phase's reward item; it keeps the farm scene for the later
        // flying animation, and its model is read again on receive.
        reward = new CharaQuestReward(rootStage, nyoroSpot.nyoroQuestPhase.getRewardItem(),
                350, 250, scene.farmScene);
        {
            dialog.addActor(reward);
            PositionUtil.setAnchor(reward, Align.center, 0, 20);
        }
        // Widens the button image and its shadow by 1.2 on x only, then recentres them, with the
        // shadow offset by 7 and -7.
        final CommonSmallButton btn = new CommonSmallButton(rootStage) {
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
                onReceiveButtonClicked();
            }
        };
        {
            dialog.addActor(btn);
            btn.setDefaultScale(0.9f);
        }
        final TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // Draws a shadow with ShadowUtils before the icon itself, so the shadow sits underneath
        // it.
        final AtlasImage base = new AtlasImage(atlas1.findRegion("common_icon_base6")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        {
            // Added to the button's imageGroup, like the label below, so both belong to the button
            // itself rather than to the dialog.
            btn.imageGroup.addActor(base);
            PositionUtil.setCenter(base, 0, 4);
            base.setScale(base.getScaleX() * 0.77f);
        }

        final TextObject to1 = new TextObject(rootStage, 256, 64);
        autoDisposables.add(to1);
        {
            to1.setFont(1);
            String text = LocalizeHolder.INSTANCE.getText("w_receive");
            to1.setText(text, 36, 0, Color.BLACK, -1);
            btn.imageGroup.addActor(to1);
            PositionUtil.setCenter(to1, 0, 0);
        }

        PositionUtil.setCenter(btn, 0, -158);
        // Scales the whole dialog down when it is taller than the game height minus 50: for
        // example, a 1000 high dialog with a 900 limit gets scale 0.9; shorter dialogs keep their
        // scale.
        float maxDialogViewHeight = RootStage.GAME_HEIGHT - 50f;
        if (dialog.getHeight() > maxDialogViewHeight) {
            float dialogScale = maxDialogViewHeight / dialog.getHeight();
            dialog.setScale(dialogScale);
        }
        rootStage.seManager.play("se/success1.mp3");
    }

    void onReceiveButtonClicked() {
        useAnimation = false;
        reward.flyingReward(rootStage, nyoroSpot.scene.farmScene);
        // Captured in a final local so the delayed runnable can read the reward type after this
        // method returns.
        final CharaQuestRewardModel rewardModel = reward.model;
        this.setVisible(false);
        scene.touchArea.setVisible(true);
        // Closing is deferred 1.5 seconds through an action on fadeLayer, while this scene is
        // already hidden.
        rootStage.fadeLayer.addAction(Actions.sequence(
                Actions.delay(1.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        boolean gotFirstTicket;
                        // Counts as the first ticket only when the reward is a roulette ticket and
                        // the GET_ROULETTE_TICKET progress is anything other than 100.
                        if (rewardModel.reward_item_type == CharaQuestRewardType.ROULETTE_TICKET && UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GET_ROULETTE_TICKET) != 100) {
                            gotFirstTicket = true;
                        } else {
                            gotFirstTicket = false;
                        }
                        if (gotFirstTicket) {
                            // closeScene is passed as the tutorial's completion callback, so the
                            // scene closes only after the tutorial ends.
                            nyoroSpot.startTicketTutorial(new Runnable() {
                                @Override
                                public void run() {
                                    closeScene();
                                }
                            });
                        } else {
                            closeScene();
                        }
                    }
                })
        ));
    }

    @Override
    protected void onBack() {

    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE_RESULT);
    }
}
