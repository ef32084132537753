/*
 * Runs an island resident through an endless loop of short random walks and timed waits, and
 * queued interactions take priority at each break. Every walk, wait or queued action ends by
 * calling nextNormalAction. That method first takes the oldest queued factory, then waits once
 * walkCount exceeds walkMax, and otherwise walks. The stop flag inherited from the base class
 * marks a character with nothing running, and act retries the loop from that state every frame.
 * Queued interactions are stored as factories, so each action is built only when it starts and can
 * still be cancelled by identity afterwards.
 */
package com.quatera.moo.scene.farm.nyoro.chara;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.deco.Effect4Interface;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.AnimationLink;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.farmlayer.chara.IRandomWalkChara;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;

import java.util.concurrent.Callable;

/**
 * 自分の島を歩き回るキャラ。歩く・待つを繰り返し、外から積まれたアクション（デコとのふれあい）があれば
 * 次の区切りでそれを実行する
 */
public class RandomWalkNyoroIslandChara extends IslandChara implements IRandomWalkChara {
    /**
     * Each wait lasts a random number of seconds, drawn uniformly between these two bounds in
     * nextRandomWait.
     */
    private static final float WAIT_TIME_MIN = 4f;
    private static final float WAIT_TIME_MAX = 6f;

    private final GameData gameData;
    private final NyoroIslandLogic nyoroIslandLogic;
    /**
     * Holds factories rather than actions, so an interaction is built from the character's
     * position at the moment it starts; runs first-in first-out, with index 0 next.
     */
    private final Array<Callable<Action>> actionFactoryQueue = new Array<>();
    /**
     * The factory of the queued action now running, kept so cancelAction can tell whether the
     * factory it receives is the one in progress; null when none is running.
     */
    private Callable<Action> currentQueueFactory;
    /**
     * Non-null while a queued action runs; act and addQueue check it so normal walking does not
     * interrupt that action.
     */
    private Action currentQueueAction;
    /**
     * Counts walks since the last wait; once it exceeds walkMax the next break becomes a wait, and
     * the wait sets it back to 0.
     */
    private int walkCount;
    /**
     * Redrawn in 3..6 at construction and again on every walk, so each comparison with walkCount
     * uses a fresh threshold.
     */
    private int walkMax;
    private long lastEffectTime;

    public RandomWalkNyoroIslandChara(AssetManager assetManager, GameData gameData, NyoroIslandLogic nyoroIslandLogic, int charaId) {
        super(assetManager, charaId);
        this.gameData = gameData;
        this.nyoroIslandLogic = nyoroIslandLogic;
        resetWalkMax();
    }

    @Override
    public void act(float delta) {
        // 歩ける方向が無かったときは次のフレームでやり直す
        if (stop && currentQueueAction == null) {
            nextNormalAction();
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only drawing is suppressed in layout mode; act is not gated, so walking carries on while
        // the character is hidden.
        if (!nyoroIslandLogic.isLayoutMode()) {
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * 島の歩ける場所にランダムに置いて歩き始める。見つからなければ既定の位置に置く
     */
    public void randomPosition() {
        // Makes up to 200 random tries: each picks a row that is not the top or bottom edge, then
        // a column inside that row's openable x range, and keeps the tile only if it is walkable.
        for (int i = 0; i < 200; i++) {
            int tileY = MathUtils.random(1, NyoroIslandLogic.TILE_H - 2);
            int[] xRange = nyoroIslandLogic.getOpenableTileAreaXRange(tileY);
            int tileX = MathUtils.random(xRange[0], xRange[1]);
            if (!nyoroIslandLogic.isWalk(gameData, tileX, tileY)) continue;

            float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(tileX, tileY);
            setPosition(xy[0], xy[1], Align.bottom);
            nextNormalAction();
            return;
        }
        // 歩ける場所が見つからない場合の既定位置
        float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(64, 69);
        setPosition(xy[0], xy[1], Align.bottom);
    }

    /**
     * Shared continuation point that runs after any walk, wait or queued action finishes.
     */
    void nextNormalAction() {
        // 外から積まれたアクションを優先する
        if (actionFactoryQueue.size > 0) {
            startQueueAction(actionFactoryQueue.removeIndex(0));
            return;
        }
        if (walkCount > walkMax) {
            nextRandomWait();
        } else {
            nextRandomWalk();
        }
    }

    /**
     * If building the action throws, the factory is dropped and the normal loop resumes at once.
     */
    private void startQueueAction(Callable<Action> factory) {
        Action action;
        try {
            action = factory.call();
        } catch (Exception e) {
            Logger.debug("queue action error", e);
            nextNormalAction();
            return;
        }
        currentQueueFactory = factory;
        currentQueueAction = action;
        stop = false;
        // Any walk or wait in progress is discarded, so the queued action starts from the current
        // spot.
        clearActions();
        // The trailing run clears both queue fields before continuing, so the following
        // nextNormalAction sees no queued action running.
        addAction(Actions.sequence(action, Actions.run(new Runnable() {
            @Override
            public void run() {
                currentQueueFactory = null;
                currentQueueAction = null;
                nextNormalAction();
            }
        })));
    }

    void nextRandomWalk() {
        walkCount++;
        resetWalkMax();
        int[] txy = PositionUtil.NyoroIsland.INSTANCE.getTilePosition(getX() + current.getWidth() / 2, getY(), 1f);
        int tx = txy[0] - 1;
        int ty = txy[1] - 1;
        // vec selects one of four directions: 0 is y-1, 1 is y+1, 2 is x-1 and 3 is x+1, as dirX
        // and dirY define.
        int vec = MathUtils.random(3);
        int step = 0;
        int maxStep = MathUtils.random(3, 6);
        // ランダムな向きから順に4方向を試し、1歩でも進める向きに最大maxStep歩
        for (int i = 0; i < 4; i++) {
            int wx = tx;
            int wy = ty;
            // Advances until the next tile is not walkable or maxStep is reached, so step ends as
            // the number of walkable tiles. Example: with maxStep 5 and the third tile blocked,
            // step is 2.
            for (step = 0; step < maxStep; step++) {
                wx += dirX(vec);
                wy += dirY(vec);
                if (!nyoroIslandLogic.isWalk(gameData, wx, wy)) {
                    break;
                }
            }
            if (step > 0) {
                break;
            }
            // Moves on to the next direction and wraps 3 back to 0, so all four directions are
            // tried, starting from a random one.
            if (++vec >= 4) {
                vec = 0;
            }
        }

        if (step > 0) {
            // The target lies step tiles from the origin in the chosen direction; moveTo's
            // callback continues the loop on arrival.
            float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(tx + dirX(vec) * step, ty + dirY(vec) * step);
            // Half the current image's width is subtracted so that the sprite's bottom-center,
            // rather than its left edge, lands on the target.
            moveTo(xy[0] - current.getWidth() / 2, xy[1], -1, new Runnable() {
                @Override
                public void run() {
                    nextNormalAction();
                }
            });
            stop = false;
        } else {
            // No direction had even one walkable tile, and stop makes act call nextNormalAction
            // again on the next frame.
            stop = true;
        }
    }

    private static int dirX(int vec) {
        return vec == 2 ? -1 : vec == 3 ? 1 : 0;
    }

    private static int dirY(int vec) {
        return vec == 0 ? -1 : vec == 1 ? 1 : 0;
    }

    private void resetWalkMax() {
        walkMax = MathUtils.random(3, 6);
    }

    private void nextRandomWait() {
        walkCount = 0;
        SequenceAction seq = Actions.sequence();
        float time = MathUtils.random(WAIT_TIME_MIN, WAIT_TIME_MAX);
        addWaitAction(seq, time, new Runnable() {
            @Override
            public void run() {
                nextNormalAction();
            }
        });
        // The wait sequence is built first, then existing actions are cleared, so the wait is the
        // only action left on the actor.
        clearActions();
        addAction(seq);
        stop = false;
    }

    // IRandomWalkChara :

    @Override
    public Action getCurrentQueueAction() {
        return currentQueueAction;
    }

    /**
     * デコの前まで歩き、姿を消してデコのアニメーション（キャラ入り）を再生させ、終わったら戻ってくる。
     * onStartは着いたとき、onFinishは戻ってきたときに呼ぶ
     */
    @Override
    public Callable<Action> createEffect4Action(final TileData td, final AnimationLink al, final boolean isFlip, final Runnable onStart, final Runnable onFinish) {
        // The factory reads all positions when it is called, so the destination is computed only
        // when the queue reaches this entry.
        return new Callable<Action>() {
            @Override
            public Action call() {
                // Foot position of the deco tile; the character walks to a point half a grid
                // height below it, centered on the sprite.
                final float[] foot = getPositionCalculator().getPosition(td.x, td.y);
                float animationTime = 0;
                // The delay comes from the deco image only when it implements Effect4Interface;
                // otherwise the character stays hidden for just 0.5 seconds.
                if (td.deco != null && td.deco.getDecoImage() instanceof Effect4Interface) {
                    animationTime = ((Effect4Interface) td.deco.getDecoImage()).getAnimationTime(al);
                }
                return Actions.sequence(
                        createMoveAction(foot[0] - getWidth() / 2, foot[1] - PositionUtil.NyoroIsland.NYORO_ISLAND_GRID_H / 2f, -1),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The character layer is hidden while the deco plays its
                                // animation, and onStart fires after it is hidden.
                                charaLayer.setVisible(false);
                                if (onStart != null) onStart.run();
                            }
                        }),
                        Actions.delay(animationTime + 0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                charaLayer.setVisible(true);
                                if (onFinish != null) onFinish.run();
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
            // Starts at once only if no queued action is running and the character is either stuck
            // or waiting (walkCount 0); otherwise the factory waits for the next break.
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
        // Removes the factory from the pending queue by identity, whether or not it is the one
        // running.
        actionFactoryQueue.removeValue(actionFactory, true);
        // If it is the running action, the character is made visible, set to stay, and left with
        // stop true so act restarts the normal loop on the next frame.
        if (actionFactory != null && actionFactory == currentQueueFactory) {
            clearActions();
            currentQueueFactory = null;
            currentQueueAction = null;
            charaLayer.setVisible(true);
            setCurrent(stay);
            stop = true;
        }
    }

    @Override
    public EmoState getEmoVisible() {
        return EmoState.HIDE;
    }

    @Override
    public void setLastEffectTime(long lastEffectTime) {
        this.lastEffectTime = lastEffectTime;
    }
}
