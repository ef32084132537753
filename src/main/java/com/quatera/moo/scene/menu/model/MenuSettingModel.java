/*
 * Forwards menu setting switches to persistence. Each update method passes the GameData held since
 * construction, the caller's SaveDataManager and the new on/off state to the matching
 * UserDataManager setter. Beyond that GameData reference the class keeps no state, so what is
 * saved, and when, is decided in UserDataManager.
 */
package com.quatera.moo.scene.menu.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.UserDataManager;

public class MenuSettingModel {
    private final GameData gameData;

    public MenuSettingModel(GameData gameData) {
        this.gameData = gameData;
    }

    /**
     * The SaveDataManager is a per-call argument rather than a field, so each caller supplies the
     * one that persists the change.
     */
    public void updateBgm(boolean isOn, SaveDataManager saveDataManager) {
        UserDataManager.setBgm(gameData, saveDataManager, isOn);
    }

    public void updateSe(boolean isOn, SaveDataManager saveDataManager) {
        UserDataManager.setSe(gameData, saveDataManager, isOn);
    }

    public void updateFinishNotification(boolean isOn, SaveDataManager saveDataManager) {
        UserDataManager.setFinishNotification(gameData, saveDataManager, isOn);
    }

    public void updateStartNotification(boolean isOn, SaveDataManager saveDataManager) {
        UserDataManager.setStartNotification(gameData, saveDataManager, isOn);
    }

    public void updateEventNotification(boolean isOn, SaveDataManager saveDataManager) {
        UserDataManager.setEventNotification(gameData, saveDataManager, isOn);
    }
}
