/*
 * Runs the adventure map screen opened over the farm. The constructor starts the island quest when
 * it is ready, then builds the model, the layer, the scroll pane, the close button and a
 * full-screen touch catcher. init loads the adventure atlas, fades the layer in over a placeholder
 * background and may start a one-time scene tutorial. The touch catcher and the close button are
 * coupled: showing the catcher hides the button, and onBack acts only while the button is visible,
 * so any step that shows the catcher also blocks leaving. Closing gives the farm back its music
 * and shop badge, and dispose releases the atlas loaded in init.
 */
package com.quatera.moo.scene.adventure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.layout.AdventureBg;
import com.quatera.moo.scene.adventure.layout.AdventureLayer;
import com.quatera.moo.scene.adventure.layout.MissionMessage;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.model.AdventureModel;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;

public class AdventureScene extends SceneObject {

    public final AdventureModel model;
    public final FarmScene farmScene;
    public final AdventureLayer layer;
    public final ScrollPane scroll;
    private final CloseButton closeButton;
    public final Actor touchArea;

    public AdventureScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        // Runs before AdventureModel is built from the same game data, so the model sees the state
        // as it is after this call.
        AdventureCharaQuestDataManager.startNyoroNyoroIslandQuestIfReady(rootStage.gameData);
        model = new AdventureModel(rootStage.gameData);
        layer = new AdventureLayer(this);

        // Created empty here; the layer is set as its content only in init.
        scroll = new ScrollPane(null);
        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Invisible actor that catches touches while shown; its visibility is kept the inverse of
        // the close button's, so showing it also removes the way out of the scene.
        touchArea = new Actor() {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                closeButton.setVisible(!visible);
            }
        };
    }

    @Override
    protected void init(final Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE);
        // Blocks until the queued atlas is loaded, so its textures are ready before anything below
        // is built.
        rootStage.assetManager.finishLoading();

        final AdventureBg bg = new AdventureBg();
        bg.init(rootStage);
        contentLayer.addActor(bg);
        PositionUtil.setAnchor(bg, 4, 0, 0);

        scroll.setActor(layer);
        autoDisposables.add(layer);
        contentLayer.addActor(scroll);
        scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        scroll.setOverscroll(false, false);
        // The layer starts hidden and fully transparent. After 0.08 s it is shown and its camera
        // updated, then it fades in over 0.1 s, and only then is the background removed, so the
        // screen is never blank during the switch.
        layer.setVisible(false);
        layer.setColor(new Color(1, 1, 1, 0));
        layer.addAction(Actions.sequence(
                Actions.delay(0.08f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        layer.setVisible(true);
                        layer.camera.update();
                    }
                }),
                Actions.fadeIn(0.1f),
                Actions.removeActor(bg)
        ));

        // Shrinks the close button to 79% of its current scale; its corner anchor offsets are
        // pulled in further by the device corner offsets.
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        contentLayer.addActor(closeButton);
        autoDisposables.add(closeButton);
        PositionUtil.setAnchor(closeButton, 18, -5 - PositionUtil.IPhoneX.getCornerOffsetX(), -5 - PositionUtil.IPhoneX.getCornerOffsetY());

        contentLayer.addActor(touchArea);
        touchArea.setSize(getWidth(), getHeight());
        // Starting hidden, through the override above, leaves the close button visible.
        touchArea.setVisible(false);
        rootStage.bgmManager.play("event");
        // In tutorial mode the farm's story manager moves on to its next step as soon as this
        // scene is set up.
        if (model.isTutorial()) {
            farmScene.storyManager.nextAction();
        }
        // The scene-only tutorial runs only while the main adventure story has no progress and the
        // scene tutorial is not yet marked 100, which its onComplete sets.
        if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.ADVENTURE) <= 0
                && UserDataManager.getStoryProgress(rootStage.gameData, StoryId.ADVENTURE_SCENE_ONLY) != 100) {
            startAdventureSceneTutorial();
        }
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ADVENTURE);
    }

    @Override
    protected void onBack() {
        // Back is ignored while the close button is hidden, that is, while touchArea is up.
        if (closeButton.isVisible()) {
            super.onBack();
        }
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // The farm's music replaces the event track that init started.
        farmScene.playFarmBgm(rootStage.gameData);
        farmScene.iconLayer.showShopBadge();
    }

    /**
     * Shows a mission message for the given adventure and keeps the scene locked behind touchArea
     * until the player taps to dismiss it.
     */
    public void showMissionMessage(final Adventure adventure) {
        touchArea.setVisible(true);
        final MissionMessage m = new MissionMessage(rootStage, adventure);
        autoDisposables.add(m);
        contentLayer.addActor(m);
        PositionUtil.setAnchor(m, 4, 0, 10);
        m.show(new Runnable() {
            @Override
            public void run() {
                Logger.debug("MissionMessage shown");
                // The dismiss listener is attached only once the show animation finishes, so a tap
                // during that animation does nothing.
                touchArea.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Only the first pointer or the mouse dismisses. Listeners are cleared
                        // first, so further taps during the hide animation cannot start a second
                        // hide.
                        if (event.getPointer() <= 0) {
                            touchArea.clearListeners();
                            m.hide(new Runnable() {
                                @Override
                                public void run() {
                                    // Hiding the catcher brings the close button back.
                                    touchArea.setVisible(false);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void startAdventureSceneTutorial() {
        // The talk layer goes on the farm scene's content layer, and the story runs through the
        // farm's story manager.
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        farmScene.contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, StoryId.ADVENTURE_SCENE_ONLY,
                new StoryManager.ScriptListener() {
                    @Override
                    public void init() {
                        Logger.debug("storyId=21 story init");
                    }

                    @Override
                    public void onProgram(StoryScript script) {
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("storyId=21 story init");
                        // Setting progress to 100 keeps init from starting this tutorial again.
                        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.ADVENTURE_SCENE_ONLY, 100);
                    }
                });
    }

}
