/*
 * Field decoration that grows a crop from td.item_id and td.set_time. The growth state comes from
 * elapsed time against the item's required_sec. refresh redraws the crop sprite in decoFront and
 * shows the sparkle when the crop is ripe, and a 0.5 s poll calls refresh, which rebuilds children
 * only when the state or item changes. Taps plant, harvest or show the time left, only on own
 * tiles. Planting and harvesting write into td and flag the save data as modified.
 */
package com.quatera.moo.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;

/**
 * 畑。空なら作物を選んで植え、育ちきったら（なぞって）収穫する。土は地面レイヤーのHatakeImageが描く
 */
public class Func1Object extends DecoObject {
    /**
     * When this is set, soil drawn on the ground layer stands in for decoImage, and
     * setTilePosition moves it along with this group.
     */
    public Actor landLayerObject = null;

    private final KiraEffectObject kira;
    /**
     * Last state and item drawn; -1 forces the first refresh to draw.
     */
    private int shownState = -1;
    private int shownItemId = -1;

    public Func1Object(RootStage rootStage, IFarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);

        kira = new KiraEffectObject(rootStage.assetManager);
        addActor(kira);
        PositionUtil.setAnchor(kira, Align.bottom, 0, 0);
        kira.setScale(0.66f);
        kira.setVisible(false);

        addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    /**
     * 成長段階（0:空 1〜3）
     */
    int getGrowthState() {
        if (td.item_id <= 0) return 0;
        final Item item = ItemHolder.INSTANCE.findById(td.item_id);
        if (item == null) return 0;
        // Example with required_sec 600 (600000 ms): at 200 s the state is 1, at 301 s it is 2
        // (strictly over half), and from 600 s it is 3.
        final long time = System.currentTimeMillis() - td.set_time;
        final long hatakeTime = item.required_sec * 1000L;
        if (time >= hatakeTime) return 3;
        if (time > hatakeTime / 2) return 2;
        return 1;
    }

    public boolean isHarvestable() {
        return getGrowthState() == 3 && isOwn();
    }

    @Override
    public void refresh() {
        // 土が地面レイヤーにある間は自分の画像は出さない（移動中は出す）
        decoImage.setVisible(landLayerObject == null);
        final int state = getGrowthState();
        if (state == shownState && td.item_id == shownItemId) return;
        shownState = state;
        shownItemId = td.item_id;

        decoFront.clearChildren();
        if (state > 0) {
            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CROP, TextureAtlas.class);
            // The sprite name combines the item id and the stage. A missing region leaves no crop
            // image, but shownState still updates.
            final TextureAtlas.AtlasRegion sp = atlas.findRegion("item" + td.item_id + "-crop" + state);
            if (sp != null) {
                final AtlasImage crop = new AtlasImage(sp);
                crop.setScale(DecoImage.BASE_SCALE);
                decoFront.addActor(crop);
                PositionUtil.setAnchor(crop, Align.bottom, 0, 0);
            }
        }
        kira.setVisible(state == 3);
    }

    @Override
    public void setTilePosition(int tx, int ty) {
        super.setTilePosition(tx, ty);
        if (landLayerObject != null) {
            // Uses the group position, so the soil follows the tile only while the group is
            // transformed; an untransformed group stays at 0,0.
            landLayerObject.setPosition(getX(), getY());
        }
    }

    @Override
    public void onTap() {
        // Tiles that aren't own ignore taps entirely, with no sound or bounce.
        if (!isOwn()) return;
        final int state = getGrowthState();
        if (state == 0) {
            openSeedWindow();
        } else if (state == 3) {
            harvest();
        } else {
            final Item item = ItemHolder.INSTANCE.findById(td.item_id);
            // Shows the item name and the time left until set_time plus required_sec.
            showInfoText(item.getName(rootStage.gameData.sessionData.lang) + " "
                    + DatetimeUtils.formatRestTime(td.set_time + item.required_sec * 1000L));
        }
    }

    private void openSeedWindow() {
        new ProductWindow(rootStage, LocalizeHolder.INSTANCE.getText("farm_hatake_title"),
                ProductWindow.findProducts(rootStage.gameData, func.id), null) {
            @Override
            public void onSelect(Item item) {
                plant(item);
            }
        }.showQueue();
    }

    /**
     * 作物を植える
     */
    public void plant(Item item) {
        final GameData gameData = rootStage.gameData;
        td.item_id = item.id;
        // set_time marks the planting moment, so growth starts again from state 1.
        td.set_time = System.currentTimeMillis();
        rootStage.seManager.play("se/plant.wav");
        // このタイプのクエストがないデータでは進めない（first()が例外になる）
        if (QuestManager.findByQuestType(3).size > 0) {
            QuestManager.progressQuestType3(gameData);
        }
        gameData.sessionData.isModifySaveData = true;
        refresh();
    }

    /**
     * 収穫して倉庫へ入れ、経験値を得る
     */
    public void harvest() {
        final GameData gameData = rootStage.gameData;
        final Item item = ItemHolder.INSTANCE.findById(td.item_id);
        // The tile is cleared before rewards are given, so the next refresh draws an empty field.
        td.item_id = 0;
        td.set_time = 0;
        rootStage.seManager.play("se/get_harvest.wav");
        WarehouseManager.addWarehouse(gameData, item.id, 1);
        UserDataManager.addXp(gameData, item.reward_xp, new ApiCause(ApiCause.CauseType.HARVEST, "item=" + item.id));
        // このタイプのクエストがないデータでは進めない（first()が例外になる）
        if (QuestManager.findByQuestType(2).size > 0) {
            QuestManager.progressQuestType2(gameData);
        }
        QuestManager.progressQuestType19(gameData, item);
        gameData.sessionData.isModifySaveData = true;

        final FarmScene farmScene = getFarmScene();
        if (farmScene != null) {
            // The reward popups need a farm scene; without one the rewards are still granted but
            // not shown.
            final Vector2 v = getEffectPosition();
            rootStage.effectLayer.showGetItem(farmScene, item.id, 1, v.x, v.y, 0);
            if (item.reward_xp > 0) {
                rootStage.effectLayer.showGetXp(farmScene, item.reward_xp, (int) v.x, (int) v.y, 0.2f);
            }
        }
        refresh();
    }
}
