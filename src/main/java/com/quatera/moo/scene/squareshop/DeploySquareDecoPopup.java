/*
 * Previews a chosen square deco in place on the farm and lets the player keep it or go back to the
 * shop. init temporarily writes the new id into game data, refreshes the deco object so it draws
 * that id, then restores the old id, so game data is unchanged until OK. OK writes the new id for
 * real and closes, and closeScene's refresh then draws the kept deco with a sparkle effect. Cancel
 * or back queues a fresh shop scene for the same object and closes, so the refresh reverts the
 * view to the id read at construction.
 */
package com.quatera.moo.scene.squareshop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;

// スクエアデコの配置確認ポップアップ
class DeploySquareDecoPopup extends SceneObject {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final SquareDecoObject squareDecoObject;
    private final SquareExpansion expansion;
    /**
     * The id stored in game data when the popup was constructed; init writes it back after the
     * preview.
     */
    private final int currentId;
    private final int deployId;
    /**
     * Handed to the reopened shop on cancel as its nextSceneCreator.
     */
    private final SquareShopScene.NextSceneCreator afterShop;

    public DeploySquareDecoPopup(final RootStage rootStage,
                                 final FarmScene farmScene,
                                 final SquareDecoObject squareDecoObject,
                                 final int squareShopId,
                                 final SquareShopScene.NextSceneCreator afterShop) {
        super(rootStage);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.squareDecoObject = squareDecoObject;
        this.expansion = squareDecoObject.getSquareExpansion();
        this.currentId = SquareDecoManager.getSquareDeco(rootStage.gameData, expansion.id);
        this.deployId = squareShopId;
        this.afterShop = afterShop;
        this.useAnimation = false;
    }

    @Override
    protected void init(final Group contentLayer) {
        // The scene fill is hidden; only the two round buttons are added to the content layer.
        fill.setVisible(false);

        // 配置予定のデコを一時的に表示し、データは元に戻す
        squareDecoObject.setGridVisible(true);
        // updateGameData must run between these two writes: the object renders deployId while game
        // data ends up holding currentId.
        SquareDecoManager.setSquareDeco(rootStage.gameData, expansion.id, deployId);
        squareDecoObject.updateGameData(rootStage.gameData);
        SquareDecoManager.setSquareDeco(rootStage.gameData, expansion.id, currentId);

        final RoundButton cancel = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                cancel();
            }
        };
        cancel.se = "se/dialog2.wav";
        cancel.setScale(0.48f);
        contentLayer.addActor(cancel);
        // Cancel and OK sit symmetrically at 47 left and right of bottom center, 10 up.
        PositionUtil.setAnchor(cancel, Align.bottom, -47, 10);

        final TextureAtlas.AtlasRegion ar = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_back");
        final AtlasImage shadow = new AtlasImage(ar);
        // The shadow uses the same region tinted black at 75% alpha; the shadow is shifted 3 right
        // and the image 3 up, giving a diagonal offset between them.
        shadow.setColor(0, 0, 0, 0.75f);
        shadow.setScale(1.25f);
        cancel.imageGroup.addActor(shadow);
        PositionUtil.setAnchor(shadow, Align.center, 3, 0);
        final AtlasImage image = new AtlasImage(ar);
        image.setScale(1.25f);
        cancel.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 3);

        final RoundButton ok = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                ok();
            }
        };
        ok.se = "se/kira.wav";
        ok.setScale(0.48f);
        contentLayer.addActor(ok);
        PositionUtil.setAnchor(ok, Align.bottom, 47, 10);

        {
            final TextureAtlas.AtlasRegion ar2 = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_ok");
            final AtlasImage shadow2 = new AtlasImage(ar2);
            shadow2.setColor(0, 0, 0, 0.75f);
            // The OK icon stays at scale 1, while the back icon uses 1.25.
            shadow2.setScale(1f);
            ok.imageGroup.addActor(shadow2);
            PositionUtil.setAnchor(shadow2, Align.center, 3, 0);
            final AtlasImage image2 = new AtlasImage(ar2);
            image2.setScale(1f);
            ok.imageGroup.addActor(image2);
            PositionUtil.setAnchor(image2, Align.center, 0, 3);
        }
    }

    @Override
    protected void dispose() {
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // The refresh reads game data after closing: after ok() it shows deployId, and after
        // cancel() it shows currentId again.
        squareDecoObject.setGridVisible(false);
        squareDecoObject.updateGameData(rootStage.gameData);
    }

    @Override
    protected void onBack() {
        cancel();
    }

    private void ok() {
        // Written before closeScene so its refresh draws the deployed deco.
        SquareDecoManager.setSquareDeco(rootStage.gameData, expansion.id, deployId);
        closeScene();
        // The sparkle is attached to the deco object rather than to this popup's content layer.
        final KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
        squareDecoObject.addActor(effect);
    }

    private void cancel() {
        // The shop is queued for the same deco object before this popup closes, carrying afterShop
        // forward and skipping its opening animation.
        SquareShopScene scene = new SquareShopScene(rootStage, farmScene, squareDecoObject);
        scene.useAnimation = false;
        scene.nextSceneCreator = afterShop;
        scene.showQueue();
        closeScene();
    }
}
