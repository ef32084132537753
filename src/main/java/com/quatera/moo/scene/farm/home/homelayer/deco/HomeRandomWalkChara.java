/*
 * Drives a HomeCharaObject through a loop of tile-based walks and waits over the current room's
 * deco grid, where a non-null cell blocks walking. Each finished walk calls nextNormalAction,
 * which switches to a wait once more than walkMax walks have been made. A wait either hands the
 * chara to a nearby furniture animation or queues a delay before the next walk. tileX and tileY
 * hold the destination tile and are set before the move starts. The stop and usingDeco flags let
 * act restart the loop after a blocked walk, and keep it paused while furniture is in use.
 */
package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.HomeTileUtil;

/**
 * Moomin-family chara wandering on the free floor tiles of the room: a few straight walks, then
 * a wait. In the player's own home it sometimes uses a nearby furniture piece (effect 4).
 */
public class HomeRandomWalkChara extends HomeCharaObject {
    private static final float WAIT_TIME_MIN = 4f;
    private static final float WAIT_TIME_MAX = 6f;
    /** 家具を使う確率 */
    private static final float USE_DECO_RATE = 0.3f;

    protected final HomeScene homeScene;
    /**
     * The target tile of the current or last walk; it is not updated during a move.
     */
    private int tileX = HomeTileUtil.FLOOR_MIN;
    private int tileY = HomeTileUtil.FLOOR_MIN;
    private int walkCount;
    /**
     * Re-rolled on every walk, so the wait starts when walkCount passes the latest roll, not the
     * first one.
     */
    private int walkMax = MathUtils.random(3, 6);
    private boolean stop;
    private boolean usingDeco;

    public HomeRandomWalkChara(final HomeScene homeScene, final AssetManager assetManager, final Chara chara) {
        super(assetManager, chara);
        this.homeScene = homeScene;
    }

    /** 障害物になる家具のグリッド */
    protected HomeTileData[][] getDecoTiles() {
        // Indexed [y][x]; a subclass may supply another grid.
        return homeScene.currentRoom.deco;
    }

    private boolean isWalk(final int tx, final int ty) {
        // The floor check comes first, so the grid is only indexed for floor tiles.
        return HomeTileUtil.isFloor(tx, ty) && getDecoTiles()[ty][tx] == null;
    }

    /**
     * Puts the chara on a random free floor tile (up to 200 tries, else the back corner) and
     * starts walking.
     */
    public void randomPosition() {
        // Drops any walk or wait already queued, so an old callback cannot move the chara away
        // from its new tile.
        clearActions();
        usingDeco = false;
        for (int i = 0; i < 200; i++) {
            final int tx = MathUtils.random(HomeTileUtil.FLOOR_MIN, HomeTileUtil.FLOOR_MAX);
            final int ty = MathUtils.random(HomeTileUtil.FLOOR_MIN, HomeTileUtil.FLOOR_MAX);
            if (isWalk(tx, ty)) {
                place(tx, ty);
                nextNormalAction();
                return;
            }
        }
        // No free tile was found. Setting stop makes act try a walk from this corner on the next
        // frame.
        place(HomeTileUtil.FLOOR_MIN, HomeTileUtil.FLOOR_MIN);
        stop = true;
    }

    /** 今いるタイルが家具で塞がれたら別の場所へ移す */
    public void checkPosition() {
        if (!usingDeco && !isWalk(tileX, tileY)) {
            randomPosition();
        }
    }

    private void place(final int tx, final int ty) {
        tileX = tx;
        tileY = ty;
        final float[] xy = PositionUtil.getHomePosition(new float[2], tx, ty);
        // Align.bottom puts the bottom centre on the tile point.
        setPosition(xy[0], xy[1], Align.bottom);
    }

    @Override
    public void act(final float delta) {
        // A walk that found no free direction sets stop; the next frame tries again.
        if (stop && !usingDeco) {
            stop = false;
            nextNormalAction();
        }
        super.act(delta);
    }

    private void nextNormalAction() {
        // Example: walkMax 3 allows walks 1 to 4 before a wait, because the test is strictly
        // greater.
        if (walkCount > walkMax) {
            nextRandomWait();
        } else {
            nextRandomWalk();
        }
    }

    private void nextRandomWalk() {
        walkCount++;
        walkMax = MathUtils.random(3, 6);
        // Directions in tile steps: 0 is -y, 1 is +y, 2 is -x, 3 is +x.
        int vec = MathUtils.random(3);
        final int maxStep = MathUtils.random(1, 4);
        int step = 0;
        int vx = 0;
        int vy = 0;
        // Tries the four directions starting from a random one; the first that allows a step wins.
        for (int i = 0; i < 4 && step == 0; i++, vec = (vec + 1) % 4) {
            vx = vec == 2 ? -1 : vec == 3 ? 1 : 0;
            vy = vec == 0 ? -1 : vec == 1 ? 1 : 0;
            // Counts free tiles in a row in this direction, up to maxStep; e.g. maxStep 4 with the
            // third tile blocked gives step 2.
            while (step < maxStep && isWalk(tileX + vx * (step + 1), tileY + vy * (step + 1))) {
                step++;
            }
        }
        // Boxed in on all four sides, so no move is made and act retries on the next frame.
        if (step == 0) {
            stop = true;
            return;
        }
        stop = false;
        tileX += vx * step;
        tileY += vy * step;
        final float[] xy = PositionUtil.getHomePosition(new float[2], tileX, tileY);
        // moveTo places the bottom left, so half the width is subtracted to land the centre on the
        // tile point.
        moveTo(xy[0] - getWidth() / 2f, xy[1], -1, new Runnable() {
            @Override
            public void run() {
                nextNormalAction();
            }
        });
    }

    private void nextRandomWait() {
        walkCount = 0;
        // Stands facing the same way while waiting.
        setMode(0);
        // The random roll is checked first, so useDeco is tried only 30% of the time; if it finds
        // nothing, the normal wait follows.
        if (MathUtils.random() < USE_DECO_RATE && useDeco()) {
            return;
        }
        addAction(Actions.delay(MathUtils.random(WAIT_TIME_MIN, WAIT_TIME_MAX), Actions.run(new Runnable() {
            @Override
            public void run() {
                nextRandomWalk();
            }
        })));
    }

    /**
     * Looks for a furniture piece within two tiles that has an animation with this chara; the
     * chara hides while the furniture plays it.
     */
    private boolean useDeco() {
        if (homeScene == null) {
            return false;
        }
        final HomeTileData[][] tiles = getDecoTiles();
        // Scans a 5 x 5 square of tiles centred on the chara, skipping cells outside the grid.
        for (int y = tileY - 2; y <= tileY + 2; y++) {
            for (int x = tileX - 2; x <= tileX + 2; x++) {
                if (y < 0 || y >= tiles.length || x < 0 || x >= tiles[y].length) {
                    continue;
                }
                final HomeTileData td = tiles[y][x];
                // Only deco tiles whose furniture object is on a stage are used.
                if (td == null || td.blocker != HomeTileUtil.TILE_DECO || td.deco == null || td.deco.getStage() == null) {
                    continue;
                }
                final AnimationLink2 link = td.deco.findCharaLink(chara.id);
                if (link != null) {
                    // usingDeco pauses the restart in act and the check in checkPosition until the
                    // furniture reports that it is done.
                    usingDeco = true;
                    setVisible(false);
                    td.deco.startCharaAnimation(link, new Runnable() {
                        @Override
                        public void run() {
                            usingDeco = false;
                            // The chara stays hidden if a story started in the meantime.
                            setVisible(!homeScene.storyManager.isActive());
                            nextRandomWalk();
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }
}
