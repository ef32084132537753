/*
 * Shows a fixed list of recommended users' content in the view-farm screen. The codes of the
 * recommended entries become the base class's friend list, while the entries themselves are kept
 * in a parallel array that `currentIndex` selects from, both in the same order. For each entry,
 * `updateFarm` shows either a valley with its land or a house room. The scene-switch buttons,
 * touch areas, mystery box and boss layers are hidden, so only the recommended content is shown.
 * Closing the scene, or any entry that is not house data, plays the player's own farm BGM.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.social2.RecommendDataModel;

public class FeaturedViewFarmScene extends ViewFarmScene {
    /**
     * Holds the same entries, in the same order, as the codes passed to `super`, so `currentIndex`
     * picks the matching model in `updateFarm` and `refreshBgm`.
     */
    final Array<RecommendDataModel> recommendedDataArray = new Array<>();

    public FeaturedViewFarmScene(final RootStage rootStage,
                                 final FarmScene farmScene,
                                 final Array<RecommendDataModel> recommendedDatas) {
        // A null current code and `ViewMode.ETC` are passed, so the scene is not opened on a
        // particular user.
        super(rootStage, farmScene, createFriendList(recommendedDatas), null, ViewMode.ETC);
        recommendedDataArray.addAll(recommendedDatas);
    }

    /**
     * Maps each entry to its code in input order. For example, entries [A, B] become [A.code,
     * B.code], which keeps index i in the friend list aligned with index i in
     * `recommendedDataArray`.
     */
    private static Array<String> createFriendList(Array<RecommendDataModel> userData) {
        Array<String> result = new Array<>(userData.size);
        for (RecommendDataModel data : userData) {
            result.add(data.getCode());
        }
        return result;
    }

    @Override
    protected void init(Group contentLayer) {
        super.init(contentLayer);
        farmLayer.sceneSwitchTouchAreaLayer.setVisible(false);
        farmLayer.mysteryBoxLayer.setVisible(false);
        farmLayer.bossLayer.setVisible(false);
        // With an empty list, nothing is loaded and the quest progress call is skipped.
        if (friendList.size > 0) {
            showFarm();
            QuestManager.progressQuestType30(rootStage.gameData);
        }
    }

    @Override
    protected void refreshSwitchSceneButtons() {
        showFarmButton.setVisible(false);
        showHomeButton.setVisible(false);
        showIslandButton.setVisible(false);
    }

    @Override
    protected void updateFarm() {
        // An entry that is neither valley nor house data shows nothing new.
        final RecommendDataModel recommendedDataModel = recommendedDataArray.get(currentIndex);
        if (recommendedDataModel.isMoominValleyData()) {
            final GameData valleyData = recommendedDataModel.getMoominValleyData();
            farmLayer.showUserData(valleyData);
            updateLand(valleyData);
        } else if (recommendedDataModel.isMoominHouseData()) {
            final HomeRoomData roomData = recommendedDataModel.getMoominHouseData();
            showHome(roomData);
        }
    }

    @Override
    public void onShowHomeButtonClicked() {
    }

    @Override
    public void onShowFarmButtonClicked() {
    }

    @Override
    public void onShowIslandButtonClicked() {
    }

    @Override
    public void closeScene() {
        // The player's farm BGM is restored before the base class closes the scene.
        farmScene.playFarmBgm(rootStage.gameData);
        super.closeScene();
    }

    @Override
    protected void refreshBgm() {
        final RecommendDataModel recommendDataModel = recommendedDataArray.get(currentIndex);
        if (recommendDataModel != null && recommendDataModel.isMoominHouseData()) {
            rootStage.bgmManager.play("home2");
        } else {
            farmScene.playFarmBgm(rootStage.gameData);
        }
    }
}
