/*
 * Listener for the limited story, tracking progress under StoryId.LIMITED. init records 1 and
 * locks farm touch, steps 10, 20, 30 and 100 each record their own number, and completion unlocks
 * touch. Step 10 makes the limited button on the farm icon layer blink and points an arrow at it.
 * Step 100 decides whether the blink stays, flags save data and advances the story.
 */
package com.quatera.moo.scene.levelup.script;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;

class LimitedScriptListener implements StoryManager.ScriptListener {

    private final RootStage rootStage;
    private final FarmScene farmScene;

    public LimitedScriptListener(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        Logger.debug("limited story init");
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.LIMITED, 1);
        farmScene.setFarmTouchEnabled(false);
    }

    @Override
    public void onProgram(StoryScript script) {
        // Unlisted target ids are ignored, and the story is not advanced from here.
        switch (script.target_id) {
            case 10:
                progress10(script);
                break;
            case 20:
                progress20(script);
                break;
            case 30:
                progress30(script);
                break;
            case 100:
                progress100(script);
                break;
        }
    }

    @Override
    public void onComplete() {
        Logger.debug("limited story onComplete");
        farmScene.setFarmTouchEnabled(true);
    }

    private void progress10(StoryScript script) {
        Logger.debug("story progress10");
        farmScene.iconLayer.farmIconLayer.limitedButton.setBlink(true);
        Group target = farmScene.iconLayer.farmIconLayer.limitedButton;
        Group wrapper = new Group();
        // The overlay takes no touches, so taps reach the limited button beneath it.
        wrapper.setTouchable(Touchable.disabled);
        wrapper.setSize(target.getWidth(), target.getHeight());
        target.addActor(wrapper);
        PositionUtil.setCenter(wrapper, 0, 0);
        farmScene.storyManager.addArrow(wrapper);
        // The arrow's bottom-centre point goes at (90, 100), the same placement the adventure
        // story uses.
        farmScene.storyManager.currentArrow.setPosition(90, 100, Align.bottom);
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.LIMITED, 10);
    }

    /**
     * Steps 20 and 30 only record progress; they do not call nextAction.
     */
    private void progress20(StoryScript script) {
        Logger.debug("story progress20");
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.LIMITED, 20);
    }

    private void progress30(StoryScript script) {
        Logger.debug("story progress30");
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.LIMITED, 30);
    }

    private void progress100(StoryScript script) {
        Logger.debug("story progress100");
        // The blink stays on until every roulette has been displayed; for example, with one still
        // unseen the button keeps blinking after the story ends.
        if (RouletteManager.isAllRoulettesDisplayed(rootStage.gameData)) {
            farmScene.iconLayer.farmIconLayer.limitedButton.setBlink(false);
        } else {
            farmScene.iconLayer.farmIconLayer.limitedButton.setBlink(true);
        }
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.LIMITED, 100);
        // Progress and the save flag are set before nextAction advances the story.
        rootStage.gameData.sessionData.isModifySaveData = true;
        farmScene.storyManager.nextAction();
    }
}
