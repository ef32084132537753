/*
 * Builds and handles a dialog that hands out one info reward. setUp places the reward icon, scaled
 * to fit a square slot, and adds a count label when more than one is given. tapped logs the
 * reward, closes the dialog, then plays a centred "get" effect on the farm scene for XP, shell,
 * ruby and roulette-ticket rewards; other reward types play no effect. closeScene closes the
 * dialog, closes the whole info scene when shouldCloseInfoScene allows it, and always starts the
 * roulette ticket tutorial afterwards.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.info.InfoScene;
import com.quatera.moo.scene.info.model.InfoModel;

public class SingleReceiveDialog extends ReceiveDialog {
    private final InfoData infoData;
    private final InfoScene infoScene;
    private final InfoModel infoModel;

    public SingleReceiveDialog(RootStage rootStage, InfoData infoData, InfoScene infoScene) {
        super(rootStage, infoScene);
        this.infoData = infoData;
        this.infoScene = infoScene;
        // This model is used in the shown code only to supply the reward name for the debug log in
        // tapped.
        infoModel = new InfoModel(infoData, rootStage);
        // The dialog takes its animation setting from the scene at construction time.
        useAnimation = infoScene.useAnimation;
    }

    @Override
    protected void setUp(Group root) {
        //アイコン
        Group itemSpace = new Group();
        itemSpace.setSize(rowHeight(), rowHeight());
        root.addActor(itemSpace);
        PositionUtil.setCenter(itemSpace, 0, 20);

        // If the adapter returns no actor, an empty actor the size of the slot takes its place, so
        // the scaling and anchoring below still run; its scale works out to (rowHeight - 40) /
        // rowHeight.
        Actor item = new InfoModelAdapter(rootStage, infoScene, infoData).item();
        if (item == null) {
            item = new Actor();
            item.setSize(rowHeight(), rowHeight());
        }
        itemSpace.addActor(item);
        // The longer side is fitted to rowHeight - 40. For example, a 200x100 icon with rowHeight
        // 140 gets a scale of 100 / 200 = 0.5 and is drawn 100x50.
        item.setScale(fitScale(item.getWidth(), item.getHeight(), rowHeight() - 40));
        PositionUtil.setAnchor(item, Align.top, 0, 0);
        //個数
        int amount = infoData.rewardCount;
        // Counts of 0 or 1 get no label; only a reward of two or more shows its number.
        if (amount >= 2) {
            TextObject cnt = new TextObject(rootStage, 256, 64);
            autoDisposables.add(cnt);
            cnt.setFont(1);
            cnt.setText(String.valueOf(amount), 26f, 0, Color.BLACK, -1);
            itemSpace.addActor(cnt);
            PositionUtil.setAnchor(cnt, Align.bottom, 0, -30);
        }
    }

    @Override
    protected void tapped() {
        Logger.debug("受け取るボタン tapped [id = '" + infoData.id + "', name = '" + infoModel.getName() + "', amount = " + infoData.rewardCount + "]");
        // The dialog is closed first, and may close the info scene with it, before any reward
        // effect starts on the farm scene.
        closeScene();

        switch (infoData.rewardType) {
            case InfoData.RewardType.XP:
                // Each effect is centred on the screen, at half the game width and half the game
                // height.
                rootStage.effectLayer.showGetXp(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                break;
            case InfoData.RewardType.SHELL:
                rootStage.effectLayer.showGetShell(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                break;
            case InfoData.RewardType.RUBY:
                rootStage.effectLayer.showGetRuby(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                break;
            case InfoData.RewardType.ROULETTE_TICKET:
                rootStage.effectLayer.showGetTicket(infoScene.farmScene, infoData.rewardCount, TicketType.roulette, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0);
                break;
            // The remaining reward types, including unknown ones, play no effect here.
            case InfoData.RewardType.ITEM:
                break;
            case InfoData.RewardType.EXPANSION:
                break;
            case InfoData.RewardType.DINNER:
                break;
            case InfoData.RewardType.EGG:
                break;
            case InfoData.RewardType.GOLD_EGG:
                break;
            case InfoData.RewardType.DECO:
                break;
            case InfoData.RewardType.MATERIAL:
                break;
            case InfoData.RewardType.BG_COLOR_CHANGE_ITEM:
                break;
            case InfoData.RewardType.ISLAND_EXPANSION:
                break;
            case InfoData.RewardType.SP_TICKET:
                break;
            default:
                break;
        }
    }

    /**
     * @param w  幅
     * @param h  高さ
     * @param wh 正方形の一辺
     */
    private static float fitScale(float w, float h, float wh) {
        // Divides by the longer side so the whole rectangle fits inside the wh square with its
        // aspect kept; square inputs take the else branch. Sizes smaller than wh are scaled up:
        // 50x80 with wh 100 gives 100 / 80 = 1.25.
        if (w < h) {
            return wh / h;
        } else {
            return wh / w;
        }
    }

    @Override
    public void closeScene() {
        // The parent close runs before the info scene is checked.
        super.closeScene();

        //まだ他にクーポンがないか確認して、捌き終わっていたら全体を終了させる
        if (shouldCloseInfoScene()) {
            infoScene.closeScene();
        }

        // The tutorial start runs on every close, whether or not the info scene was closed.
        infoScene.farmScene.startRouletteTicketTutorial();
    }

    private boolean shouldCloseInfoScene() {
        // An empty list always closes the info scene. If entries remain, it closes only when the
        // ranking milestone counts as complete at the current time.
        if (infoScene.getArray().size != 0) {
            long now = System.currentTimeMillis();
            if (!RankingEventManager.isCompleteMilestone(rootStage.gameData, now)) {
                return false;
            }
        }
        return true;
    }
}
