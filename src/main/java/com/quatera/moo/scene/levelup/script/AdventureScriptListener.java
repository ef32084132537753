/*
 * Listener for the adventure story. init records progress 1 and locks farm touch, each program
 * step is routed by target id, and completion unlocks touch. Step 10 makes the adventure button
 * blink and points an arrow at it. Step 100 removes the arrow, stops the blink, flags save data as
 * modified and advances the story. Each step writes its own number as the ADVENTURE progress.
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
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;

class AdventureScriptListener implements StoryManager.ScriptListener {

    private final RootStage rootStage;
    private final FarmScene farmScene;

    AdventureScriptListener(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    @Override
    public void init() {
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.ADVENTURE, 1);
        farmScene.setFarmTouchEnabled(false);
    }

    @Override
    public void onProgram(StoryScript script) {
        // Target ids other than 10 and 100 are ignored, and the story is not advanced from here.
        switch (script.target_id) {
            case 10:
                progress10(script);
                break;
            case 100:
                progress100(script);
                break;
        }
    }

    @Override
    public void onComplete() {
        farmScene.setFarmTouchEnabled(true);
    }

    private void progress10(StoryScript script) {
        Logger.debug("story progress10");
        farmScene.iconLayer.adventureButton.setBlink(true);
        Group target = farmScene.iconLayer.adventureButton;
        Group wrapper = new Group();
        // The overlay group takes no touches, so taps on it fall through to the button it sits in.
        wrapper.setTouchable(Touchable.disabled);
        wrapper.setSize(target.getWidth(), target.getHeight());
        target.addActor(wrapper);
        PositionUtil.setCenter(wrapper, 0, 0);
        farmScene.storyManager.addArrow(wrapper);
        // Puts the arrow's bottom-centre point at (90, 100).
        farmScene.storyManager.currentArrow.setPosition(90, 100, Align.bottom);
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.ADVENTURE, 10);
    }

    private void progress100(StoryScript script) {
        Logger.debug("story progress100");
        farmScene.storyManager.removeArrow();
        farmScene.iconLayer.adventureButton.setBlink(false);
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.ADVENTURE, 100);
        // Progress is stored and the save flag set before nextAction moves the story on.
        rootStage.gameData.sessionData.isModifySaveData = true;
        farmScene.storyManager.nextAction();
    }

}
