/*
 * Builds the cell models for the limited-pack screen from the session's coordinate packs, keeping
 * only those that HomeLimitedLogic reports as held. It also hands off the recording of which packs
 * have been displayed.
 */
package com.quatera.moo.scene.home_limited.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;

public class HomeLimitedModel {
    private GameData gameData;

    public HomeLimitedModel(GameData gameData) {
        this.gameData = gameData;
    }

    /**
     * The result keeps the session order and always has at least one entry.
     */
    public Array<CellModel> createCellModels() {
        final Array<CoordinatePack> packs = gameData.sessionData.coordinatePacks;
        final Array<CellModel> models = new Array<>(true, packs.size, CellModel.class);
        // One timestamp serves the whole loop, so every pack is judged against the same instant.
        final long now = System.currentTimeMillis();
        for (CoordinatePack pack : packs) {
            if (!HomeLimitedLogic.isHeld(pack, now)) {
                continue;
            }
            final CellModel model = new CellModel(gameData, pack);
            models.add(model);
        }
        // 生成されたCellModelが無い場合ダミーを1つ表示する
        if (models.size == 0) {
            final CellModel dummyModel = new CellModel(gameData, new CoordinatePack());
            models.add(dummyModel);
        }
        return models;
    }

    public void updateDisplayedPacks() {
        HomeLimitedLogic.updateNewCoordinatePacks(gameData);
    }
}
