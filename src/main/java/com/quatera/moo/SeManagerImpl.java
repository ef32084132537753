/*
 * Plays sound effects by asset name, skipping an empty name or a disabled SE setting. Sounds are
 * fetched from the asset manager on first use and cached by name. Each play first stops playing
 * instances of that sound, so an effect does not overlap itself.
 */
package com.quatera.moo;

import com.badlogic.gdx.audio.Sound;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SeManager;

import java.util.HashMap;
import java.util.Map;

class SeManagerImpl implements SeManager {

    private final RootStage rootStage;
    private final Map<String, Sound> seMap = new HashMap<String, Sound>();

    public SeManagerImpl(final RootStage rootStage) {
        this.rootStage = rootStage;
    }


    @Override
    public void play(final String seName) {
        if (seName == null || seName.isEmpty()) {
            return;
        }
        if (rootStage.gameData.localSaveData.setting_data.se == false) {
            return;
        }

        final Sound sound = getSound(seName);
        if (sound != null) {
            sound.stop();
            sound.play(1.0f, 1.0f, 0);
        }
    }

    private Sound getSound(final String key) {
        if (seMap.containsKey(key) == false) {
            // The first lookup for a key stores whatever the asset manager returns; later calls
            // reuse it without asking again.
            seMap.put(key, rootStage.assetManager.get(key, Sound.class));
        }
        return seMap.get(key);
    }
}
