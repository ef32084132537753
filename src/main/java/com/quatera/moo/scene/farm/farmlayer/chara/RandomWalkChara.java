/*
 * Keeps a wandering resident in an endless chain of actions. Each finished walk, wait or queued
 * action calls nextNormalAction. That picks queued factories first, then a rest after several
 * walks, and otherwise a short walk along one axis. The stop flag marks that nothing is running,
 * and act restarts the chain from it. On the player's own valley, which is when gameData is the
 * stage's current data, act also runs an icon lottery, and a shown icon can be tapped for
 * experience.
 */
package com.quatera.moo.scene.farm.farmlayer.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.deco.Effect4Interface;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Ai;
import com.quatera.moo.entity.staticdata.AiHolder;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;

import java.util.concurrent.Callable;

/**
 * 谷を歩き回る住人。歩く・休むを繰り返し、外から予約されたアクション（デコとのふれあい）を順に行う。
 * 自分の谷では時々アイコンを出し、タップすると経験値がもらえる
 */
public class RandomWalkChara extends FarmChara implements IRandomWalkChara {
    private final float WAIT_TIME_MIN = 4f;
    private final float WAIT_TIME_MAX = 6f;

    private final RootStage rootStage;
    private final GameData gameData;
    private final FarmLogic farmLogic;

    /**
     * Factories are queued instead of actions, so each interaction is built when it starts, from
     * the position at that moment.
     */
    private final Array<Callable<Action>> actionFactoryQueue = new Array<>();
    /**
     * Kept so cancelAction can recognise the running entry by identity.
     */
    private Callable<Action> currentFactory;
    private Action currentQueueAction;
    private long lastEffectTime;
    private int walkCount;
    private int walkMax;

    private EmoState emoState = EmoState.HIDE;
    private EmoObject emo;
    private long nextEmoLotteryMillis;
    private long emoHideMillis;

    public RandomWalkChara(RootStage rootStage, AssetManager assetManager, GameData gameData, FarmLogic farmLogic, int charaId) {
        super(assetManager, charaId);
        this.rootStage = rootStage;
        this.gameData = gameData;
        this.farmLogic = farmLogic;
        walkMax = MathUtils.random(3, 6);
        setTouchable(Touchable.childrenOnly);
        nextEmoLotteryMillis = System.currentTimeMillis() + getAi().emo_lottery_time * 1000L;
    }

    private static Ai getAi() {
        return AiHolder.INSTANCE.select();
    }

    /**
     * 歩けるタイル：マップの配置可能なマスで、デコがない（キャラが通れるデコは可）開放済みの区域
     */
    boolean isWalk(int tx, int ty) {
        if (tx < 0 || tx >= Constants.MAP_TILE_WIDTH || ty < 0 || ty >= Constants.MAP_TILE_HEIGHT) return false;
        // 配置タイプはマップの静的データなので、訪問先の谷でも自分のセッションの表を使う
        if (rootStage.gameData.sessionData.move[ty][tx] == 0) return false;
        // Tiles outside the tiles array count as free of deco.
        if (ty < gameData.tiles.length && tx < gameData.tiles[ty].length) {
            final TileData td = gameData.tiles[ty][tx];
            if (td != null) {
                final Shop shop = ShopHolder.INSTANCE.findById(td.id);
                // A deco tile is walkable only when its shop entry exists and has
                // character_move_flag 1.
                if (shop == null || shop.character_move_flag != 1) return false;
            }
        }
        return !FarmLogic.isExpansionLockArea(gameData, tx, ty, 1, 1);
    }

    public void randomPosition() {
        // Up to 200 random tiles are tried. The first walkable one is used and the chain starts at
        // once.
        for (int i = 0; i < 200; i++) {
            final int tx = MathUtils.random(Constants.MAP_TILE_WIDTH - 1);
            final int ty = MathUtils.random(Constants.MAP_TILE_HEIGHT - 1);
            if (!isWalk(tx, ty)) continue;
            final float[] xy = PositionUtil.MoominValley.INSTANCE.getPosition(tx, ty);
            setPosition(xy[0], xy[1], Align.bottom);
            nextNormalAction();
            return;
        }
        // 歩ける場所が見つからない場合の既定位置
        final float[] xy = PositionUtil.MoominValley.INSTANCE.getPosition(66, 50);
        setPosition(xy[0], xy[1], Align.bottom);
        // With no walkable tile found, stop makes act call nextNormalAction again every frame.
        stop = true;
    }

    @Override
    public void act(float delta) {
        // This resumes the chain after a walk found no open direction. A running queued action
        // resumes it from the end of its own sequence instead.
        if (stop && currentQueueAction == null) {
            nextNormalAction();
        }
        updateEmo();
        super.act(delta);
    }

    void nextNormalAction() {
        if (actionFactoryQueue.size > 0) {
            startQueueAction(actionFactoryQueue.removeIndex(0));
        } else if (walkCount > walkMax) {
            nextRandomWait();
        } else {
            nextRandomWalk();
        }
    }

    private void startQueueAction(Callable<Action> factory) {
        final Action action;
        try {
            action = factory.call();
        } catch (Exception e) {
            nextNormalAction();
            return;
        }
        currentFactory = factory;
        currentQueueAction = action;
        // Cuts off any walk or wait in progress so the queued action runs alone.
        clearActions();
        addAction(Actions.sequence(action, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Both fields are cleared before nextNormalAction runs, so the next pick sees no
                // running queued action.
                currentFactory = null;
                currentQueueAction = null;
                nextNormalAction();
            }
        })));
        stop = false;
    }

    void nextRandomWalk() {
        walkCount++;
        walkMax = MathUtils.random(3, 6);
        final int[] t = getPositionCalculator().getTilePosition(getX() + getWidth() / 2, getY() + PositionUtil.MoominValley.GRID_H / 2f, 1f);
        // Directions: 0 is y minus one, 1 is y plus one, 2 is x minus one and 3 is x plus one.
        int vec = MathUtils.random(3);
        int step = 0;
        final int maxStep = MathUtils.random(3, 6);
        int vx = 0, vy = 0;
        // ランダムな向きから順に四方向を試し、1歩以上進める向きに進む
        for (int i = 0; i < 4; i++) {
            vx = vec == 2 ? -1 : vec == 3 ? 1 : 0;
            vy = vec == 0 ? -1 : vec == 1 ? 1 : 0;
            // step ends as the number of consecutive walkable tiles, up to maxStep. Example:
            // maxStep 4 with tiles 1 and 2 walkable and tile 3 blocked gives step 2.
            for (step = 0; step < maxStep; step++) {
                if (!isWalk(t[0] + vx * (step + 1), t[1] + vy * (step + 1))) break;
            }
            if (step > 0) break;
            // A direction with 0 steps passes to the next one, wrapping from 3 to 0. After four
            // failures, step is 0.
            vec = (vec + 1) % 4;
        }
        if (step > 0) {
            final float[] xy = getPositionCalculator().getPosition(t[0] + vx * step, t[1] + vy * step);
            // The tile position is the foot point while moveTo places the lower-left corner, so
            // half the width is subtracted to centre the character. A time of -1 means the default
            // speed.
            moveTo(xy[0] - getWidth() / 2, xy[1], -1, new Runnable() {
                @Override
                public void run() {
                    nextNormalAction();
                }
            });
            stop = false;
        } else {
            // With all four directions blocked nothing is added, and act tries again on the next
            // frame.
            stop = true;
        }
    }

    private void nextRandomWait() {
        walkCount = 0;
        final SequenceAction seq = Actions.sequence();
        addWaitAction(seq, MathUtils.random(WAIT_TIME_MIN, WAIT_TIME_MAX), new Runnable() {
            @Override
            public void run() {
                nextNormalAction();
            }
        });
        clearActions();
        addAction(seq);
        stop = false;
    }

    @Override
    public Action getCurrentQueueAction() {
        return currentQueueAction;
    }

    /**
     * デコの前まで歩き、姿を消してデコのアニメーション（キャラ入り）を再生させ、終わったら戻ってくる
     */
    @Override
    public Callable<Action> createEffect4Action(final TileData td, final AnimationLink al, final boolean isFlip, final Runnable runnable1, final Runnable runnable2) {
        return new Callable<Action>() {
            @Override
            public Action call() {
                // The deco's tile position is read when the factory runs, not when it is created.
                final float[] foot = getPositionCalculator().getPosition(td.x, td.y);
                float animationTime = 0;
                // A deco whose image is not an Effect4Interface gives an animation time of 0,
                // leaving only the 0.5 second delay.
                if (td.deco != null && td.deco.getDecoImage() instanceof Effect4Interface) {
                    animationTime = ((Effect4Interface) td.deco.getDecoImage()).getAnimationTime(al);
                }
                return Actions.sequence(
                        createMoveAction(foot[0] - getWidth() / 2, foot[1] - PositionUtil.MoominValley.GRID_H / 2f, -1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Only charaLayer is hidden, and any icon is removed while the
                                // deco plays.
                                charaLayer.setVisible(false);
                                hideEmo();
                                if (runnable1 != null) runnable1.run();
                            }
                        }),
                        Actions.delay(animationTime + 0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                charaLayer.setVisible(true);
                                if (runnable2 != null) runnable2.run();
                            }
                        }));
            }
        };
    }

    @Override
    public void addQueue(Callable<Action> actionFactory) {
        actionFactoryQueue.add(actionFactory);
        // 休んでいるときはすぐ始める
        if (currentQueueAction == null && (stop || walkCount == 0)) {
            // The rest is cut off and the standing image restored before the queue is read.
            clearActions();
            setCurrent(stay);
            nextNormalAction();
        }
    }

    @Override
    public int getActionFactoryQueueSize() {
        return actionFactoryQueue.size;
    }

    @Override
    public void cancelAction(Callable<Action> actionFactory) {
        // The factory is removed from the queue by identity. If it is the one running, its action
        // is also cut short.
        actionFactoryQueue.removeValue(actionFactory, true);
        if (actionFactory != null && actionFactory == currentFactory) {
            clearActions();
            currentFactory = null;
            currentQueueAction = null;
            // The image is shown again because the cut may have come while it was hidden at the
            // deco. stop then makes act pick the next action on the following frame.
            charaLayer.setVisible(true);
            setCurrent(stay);
            stop = true;
        }
    }

    @Override
    public EmoState getEmoVisible() {
        return emoState;
    }

    @Override
    public void setLastEffectTime(long lastEffectTime) {
        this.lastEffectTime = lastEffectTime;
    }

    public long getLastEffectTime() {
        return lastEffectTime;
    }

    // ---------------------------------------------------------------- アイコン

    /**
     * 自分の谷では emo_lottery_time ごとに抽選してアイコンを出し、emo_display_time で消す
     */
    private void updateEmo() {
        // Visited valleys, whose gameData is not the stage's current data, never show icons.
        if (gameData != rootStage.gameData) return;
        final long now = System.currentTimeMillis();
        final Ai ai = getAi();
        if (emoState != EmoState.HIDE) {
            // No lottery runs while an icon shows; the icon is hidden once emoHideMillis passes.
            if (now >= emoHideMillis) hideEmo();
            return;
        }
        if (now < nextEmoLotteryMillis) return;
        // The next draw is scheduled before the checks below, so a skipped draw still waits a full
        // interval. Math.max keeps the interval at least 1 second.
        nextEmoLotteryMillis = now + Math.max(ai.emo_lottery_time, 1) * 1000L;
        if (currentQueueAction != null || !charaLayer.isVisible() || getParent() == null) return;
        int shown = 0;
        // Counts icons now shown by sibling walkers under the same parent.
        for (int i = 0; i < getParent().getChildren().size; i++) {
            if (getParent().getChildren().get(i) instanceof RandomWalkChara
                    && ((RandomWalkChara) getParent().getChildren().get(i)).emoState != EmoState.HIDE) {
                shown++;
            }
        }
        // Example: with emo_display_percentage 30, random(99) returns 0 to 99, and only 0 to 29 go
        // on, a 30 in 100 chance.
        if (shown >= ai.emo_display_limit || MathUtils.random(99) >= ai.emo_display_percentage) return;
        final int lv = gameData.coreData.lv;
        // Icons are tried rarest first. ICON3 and ICON2 each need their unlock level and a roll of
        // their own percentage, while ICON1 needs only its level. Below icon1_unlock_lv no icon
        // appears.
        if (lv >= ai.icon3_unlock_lv && MathUtils.random(99) < ai.icon3_percentage) {
            showEmo(EmoState.ICON3, EmoObject.EmoType.HEART);
        } else if (lv >= ai.icon2_unlock_lv && MathUtils.random(99) < ai.icon2_percentage) {
            showEmo(EmoState.ICON2, EmoObject.EmoType.SUN);
        } else if (lv >= ai.icon1_unlock_lv) {
            showEmo(EmoState.ICON1, EmoObject.EmoType.NOTE);
        }
        emoHideMillis = now + Math.max(ai.emo_display_time, 1) * 1000L;
    }

    private void showEmo(EmoState state, EmoObject.EmoType type) {
        hideEmo();
        emoState = state;
        emo = new EmoObject(rootStage, type);
        addActor(emo);
        emo.setPosition(getWidth() / 2, getHeight(), Align.bottom);
        emo.startAnimation(0.8f);
    }

    private void hideEmo() {
        emoState = EmoState.HIDE;
        if (emo != null) {
            emo.remove();
            emo = null;
        }
    }

    /**
     * アイコンを出しているときにタップされたら経験値をもらう。タップを処理したらtrue
     */
    public boolean tapEmo(FarmScene farmScene) {
        // Returns false when no icon is shown or on a visited valley, so the caller can handle the
        // tap another way.
        if (emoState == EmoState.HIDE || gameData != rootStage.gameData) return false;
        final Ai ai = getAi();
        final int xp = emoState == EmoState.ICON3 ? ai.icon3_xp : emoState == EmoState.ICON2 ? ai.icon2_xp : ai.icon1_xp;
        // The icon is hidden before the experience is added, so a second tap returns false.
        hideEmo();
        rootStage.seManager.play("se/heart.mp3");
        UserDataManager.addXp(gameData, xp, new ApiCause(ApiCause.CauseType.CHARA_TAP, "chara=" + chara.id));
        gameData.sessionData.isModifySaveData = true;
        if (farmScene != null && xp > 0) {
            // The point above the head is converted to stage coordinates and then to effectLayer
            // coordinates, so the experience popup appears over the character.
            final Vector2 v = localToStageCoordinates(new Vector2(getWidth() / 2, getHeight()));
            rootStage.effectLayer.stageToLocalCoordinates(v);
            rootStage.effectLayer.showGetXp(farmScene, xp, (int) v.x, (int) v.y, 0);
        }
        return true;
    }
}
