/*
 * Starts the story tied to a newly reached level. dispatch reads the level's tutorial_story_id and
 * picks a path. Some ids call farm scene tutorials directly, and id 6 starts the limited story at
 * once. Ids 18 and 30, and any other id that has scripts, build a Runnable that adds a
 * StoryTalkLayer and starts StoryManager with a listener. storyStartInternal then runs that
 * Runnable at once. If the home screen is up and the story belongs to room 0, it instead hands the
 * Runnable to the home scene to run on return to the farm.
 */
package com.quatera.moo.scene.levelup.script;

import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;

public class LevelUpStoryDispatcher {
    private final RootStage rootStage;
    private final FarmScene farmScene;

    public LevelUpStoryDispatcher(final FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    public void dispatch(int lv) {
        final Level level = LevelHolder.INSTANCE.findById(lv);
        switch (level.tutorial_story_id) {
            case 0:
                // ルーレットチュートリアル
                farmScene.startRouletteTicketTutorial();
                break;
            case 1:
                // このストーリーはここで開始しない
                break;
            case 2:
                // tutorial step2
                farmScene.startTutorial2();
                break;
            // Starts immediately, without the home-screen check that ids 18, 30 and the default
            // path go through.
            case 6:
                startLimitedStory(level);
                break;
            case 18:
                startAdventureStory(level);
                break;
            case 30:
                startSquareDecoStory(level);
                break;
            default:
                // An id without scripts is only logged and nothing starts; ids 18 and 30 do not
                // make this check.
                if(StoryScriptHolder.INSTANCE.findByStoryId(level.tutorial_story_id).size == 0) {
                    Logger.debug("StoryScript not found id:" + level.tutorial_story_id);
                } else {
                    startCommonStory(level.tutorial_story_id);
                }
                break;
        }
    }

    private void startLimitedStory(final Level level) {
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        farmScene.contentLayer.addActor(storyTalkLayer);
        LimitedScriptListener listener = new LimitedScriptListener(farmScene);
        farmScene.storyManager.start(storyTalkLayer, level.tutorial_story_id, listener);
    }

    private void startAdventureStory(final Level level) {
        // Needs at least one script for this id, since libGDX Array.first throws
        // IllegalStateException on an empty array. Only this first script's room_id decides
        // between the home and farm paths.
        final StoryScript story = StoryScriptHolder.INSTANCE.findByStoryId(level.tutorial_story_id).first();

        // Built now but possibly run later, after the home scene closes; the talk layer is created
        // only when it runs.
        Runnable execFarm = new Runnable() {
            @Override
            public void run() {
                final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(storyTalkLayer);

                AdventureScriptListener listener = new AdventureScriptListener(farmScene);
                farmScene.storyManager.start(storyTalkLayer, level.tutorial_story_id, listener);
            }
        };
        storyStartInternal(story, execFarm);
    }

    private void startSquareDecoStory(final Level level) {
        final StoryScript story = StoryScriptHolder.INSTANCE.findByStoryId(level.tutorial_story_id).first();

        Runnable execFarm = new Runnable() {
            @Override
            public void run() {
                final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(storyTalkLayer);
                // Progress is stored under tutorial_story_id.
                farmScene.storyManager.start(storyTalkLayer, level.tutorial_story_id, new StoryManager.ScriptListener() {
                    @Override
                    public void init() {
                        Logger.debug("story init");
                        UserDataManager.setStoryProgress(rootStage.gameData, level.tutorial_story_id, 1);
                    }

                    @Override
                    public void onProgram(StoryScript script) {
                        // Any program step, whatever its target id, sets progress straight to 100
                        // and advances.
                        UserDataManager.setStoryProgress(rootStage.gameData, level.tutorial_story_id, 100);
                        farmScene.storyManager.nextAction();
                    }

                    @Override
                    public void onComplete() {
                        Logger.debug("story onComplete");
                        // After the story ends, the square deco layer sets up its tutorial arrow.
                        farmScene.farmLayer.squareDecoLayer.initTutorialArrow();
                    }
                });
            }
        };
        storyStartInternal(story, execFarm);
    }

    private void startCommonStory(final int storyId) {
        // Same one-script precondition; here it is met because dispatch checked this id's scripts
        // first.
        final StoryScript story = StoryScriptHolder.INSTANCE.findByStoryId(storyId).first();
        Runnable execFarm = new Runnable() {
            @Override
            public void run() {
                final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
                farmScene.contentLayer.addActor(storyTalkLayer);
                farmScene.storyManager.start(storyTalkLayer, storyId, new StoryManager.ScriptListener() {
                    @Override
                    public void init() {
                        Logger.debug("story init");
                        UserDataManager.setStoryProgress(rootStage.gameData, storyId, 1);
                    }

                    @Override
                    public void onProgram(StoryScript script) {
                        UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
                        farmScene.storyManager.nextAction();
                    }

                    @Override
                    public void onComplete() {
                        // Completion only logs, because the program step has already set progress
                        // to 100.
                        Logger.debug("story onComplete");
                    }
                });
            }
        };
        storyStartInternal(story, execFarm);
    }

    private void storyStartInternal(StoryScript story, Runnable runnable) {
        // Only room_id 0 is routed through the home scene; any other room runs at once even while
        // home is showing.
        if (isHomeShow(farmScene) && story.room_id == 0) {
            Logger.debug("LVUP story - home => farm/story_id=" + story.story_id);
            // home画面からfarm画面へstoryで遷移させるなら
            farmScene.homeScene.setOnReturnFarm(runnable);
            // useAnimation is cleared before closeScene, so the flag is already off when the close
            // begins.
            farmScene.homeScene.useAnimation = false;
            farmScene.homeScene.closeScene();
        } else {
            Logger.debug("LVUP story - farm/story_id=" + story.story_id);
            // farm画面上ですぐにstoryを開始するなら
            runnable.run();
        }
    }

    private boolean isHomeShow(FarmScene farmScene) {
        // Home counts as showing while homeIconLayer is set; null means the farm view is active.
        return farmScene.iconLayer.homeIconLayer != null;
    }

}
