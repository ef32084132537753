/*
 * Window listing island treasures over the farm scene. Init hides the farm's buttons and status,
 * loads the treasure atlas synchronously, and builds a shadowed window holding a title, an
 * obtained-out-of-total count, a display of the selected treasure and an icon list. Picking an
 * icon forwards that treasure to the display, and the first treasure in the list's current order
 * is shown at start. Back is ignored while the block layer is visible; dispose restores the farm's
 * buttons and status and unloads the atlas.
 */
package com.quatera.moo.scene.nyoroisland.treasure;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.IslandTreasureManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.nyoroisland.treasure.component.SelectingTreasureIconDisplay;
import com.quatera.moo.scene.nyoroisland.treasure.component.TreasureIconList;

public class TreasureListScene extends SceneObject {

    /**
     * Set by the icon list's onSelected override and once more at the end of init.
     */
    SelectingTreasureIconDisplay selectingTreasureIconDisplay;
    TreasureIconList treasureIconList;
    private Group window;

    public final FarmScene farmScene;

    public TreasureListScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group contentLayer) {
        farmScene.iconLayer.showButtons(false);
        farmScene.mainStatus.setVisible(false);
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.POSSESSION_TREASURES);
        // finishLoading blocks until every queued asset is loaded, so the treasure textures are
        // ready for the components built below.
        rootStage.assetManager.finishLoading();

        //Background
        window = new Group();
        contentLayer.addActor(window);

        // Not loaded here; get throws if this atlas is not already in the asset manager.
        TextureAtlas atlas = rootStage.assetManager.get("image/event_window.txt");
        AtlasImage background = new AtlasImage(atlas.findRegion("event_window")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so it sits beneath the window image.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        background.setScale(1);

        window.addActor(background);
        // Sizing the window to the background makes the anchors below relative to the background's
        // bounds.
        window.setSize(background.getWidth() * 1, background.getHeight() * 1);
        PositionUtil.setCenter(background, 0, 0);
        PositionUtil.setCenter(window, 0, -20);

        // On short screens the whole window is scaled down to leave 50 units of height. Example:
        // with GAME_HEIGHT 640 the limit is 590, so a 700-high window gets scale 590/700 ≈ 0.843
        // and is then moved up 10.
        float maxWindowViewHeight = RootStage.GAME_HEIGHT - 50;
        if (window.getHeight() > maxWindowViewHeight) {
            float maxWindowScale = maxWindowViewHeight / window.getHeight();
            window.setScale(maxWindowScale);
            window.moveBy(0, 10);
            Logger.debug("adjusted detail window to wide display, scale = " + window.getScaleX());
        }

//        宝一覧
        TextObject treasureList = new TextObject(rootStage, 512, 64);
        autoDisposables.add(treasureList);
        treasureList.setFont(1);
        treasureList.setColor(Color.WHITE);
        treasureList.setText(LocalizeHolder.INSTANCE.getText("treasurelist_text1"), 37, Align.bottom, -1);

        window.addActor(treasureList);
        PositionUtil.setAnchor(treasureList, Align.top | Align.left, 40, -20);

//        / 個の宝
        TextObject treasurecount = new TextObject(rootStage, 256, 64);
        autoDisposables.add(treasurecount);
        treasurecount.setFont(1);
        treasurecount.setColor(Color.WHITE);
        // Obtained treasures over all defined treasures are formatted into the localized count
        // text.
        int count = IslandTreasureManager.getObtainedTreasures(rootStage.gameData).size;
        int maxCount = IslandTreasureHolder.INSTANCE.findAll().size;
        String message = LocalizeHolder.INSTANCE.getText("treasurelist_text2", count, maxCount);

        treasurecount.setText(message, 28, Align.bottom, -1);

        window.addActor(treasurecount);
        PositionUtil.setAnchor(treasurecount, Align.top, -5, -24);

        //Display Selecting Treasure
        selectingTreasureIconDisplay = new SelectingTreasureIconDisplay(rootStage);
        window.addActor(selectingTreasureIconDisplay);
        PositionUtil.setCenter(selectingTreasureIconDisplay, -255, 10);
        autoDisposables.add(selectingTreasureIconDisplay);

        //Treasure List
        treasureIconList = new TreasureIconList(rootStage) {
            @Override
            public void onSelected(IslandTreasure treasure) {
                selectingTreasureIconDisplay.updateSelectingTreasure(treasure);

            }
        };

        window.addActor(treasureIconList);
        PositionUtil.setAnchor(treasureIconList, Align.right, -22.5f, -37.5f);
        autoDisposables.add(treasureIconList);

        CloseButton close = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // Closing runs through the same path as back, ending in dispose.
                closeScene();
            }
        };
        window.addActor(close);
        close.setScale(0.4f);
        PositionUtil.setAnchor(close, Align.top | Align.right, 20, 20);
        autoDisposables.add(close);

        // Must run after the list is built; it shows the first treasure in the list's current
        // order.
        selectingTreasureIconDisplay.updateSelectingTreasure(treasureIconList.getCurrentListOrder().first());
    }


    @Override
    protected void onBack() {
        // Back is swallowed while the block layer is showing.
        if (!rootStage.blockLayer.isVisible()) {
            super.onBack();
        }
    }

    @Override
    protected void dispose() {
        // Undoes init's hiding of the farm UI and releases the atlas loaded there.
        farmScene.iconLayer.showButtons(true);
        farmScene.mainStatus.setVisible(true);
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.POSSESSION_TREASURES);
    }

}
