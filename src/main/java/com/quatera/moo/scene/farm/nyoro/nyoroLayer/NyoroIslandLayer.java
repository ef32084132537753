/*
 * Assembles the player's island and keeps its depth order in step with the game data. refresh
 * rebuilds the deco list from nyoroIslandTiles, sorts it and re-adds the decos. It then inserts
 * the ship, the nyoros and the characters, each before the first deco whose sort value is not
 * smaller. act repeats the character step every frame because walkers change depth. Pinch zoom
 * scales the whole group and resizes it so the enclosing scroll pane sees the scaled extent,
 * keeping the screen center fixed. Taps and long presses on the deco layer are routed to nyoros,
 * decos, area expansion or deco moving, all gated by isTapEnabled.
 */
package com.quatera.moo.scene.farm.nyoro.nyoroLayer;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.NyoroShipObject;
import com.quatera.moo.entity.FarmMode;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.IslandNyoroAppearancesData.NyoroAppearance;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.NyoroBoxManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.IFarmLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.MoveDecoLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandLogic;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandTileUtil;
import com.quatera.moo.scene.farm.nyoro.chara.RandomWalkNyoroIslandChara;

import java.util.Comparator;

/**
 * 自分のニョロ島。8000x5350の世界に、下から 地面・岩(+拡張) → 地面デコ → デコ・キャラ・船・にょろにょろ → 船のタッチ領域
 * → 配置・移動中のデコ の順に重ねる
 */
public class NyoroIslandLayer extends Group implements Disposable, IFarmLayer {
    /**
     * Zoom bounds that setNyoroIslandScale clamps to.
     */
    public static final float MAX_SCALE = 1f;
    public static final float MIN_SCALE = 0.4f;
    private static final int SHIP_TILE_X = 92;
    private static final int SHIP_TILE_Y = 65;
    /**
     * Only these chara ids live on the island, and updateFarmChara creates one walker for each.
     */
    private static final int[] LIVE_CHARA_IDS = { 1, 2, 3 };

    final RootStage rootStage;
    public final NyoroIslandScene nyoroIslandScene;

    private final NyoroIslandExpansionLayer expansionLayer;
    private final NyoroIslandBgLayer bgLayer;
    private final LandLayer landLayer;
    private final DecoLayer decoLayer;
    private final Group sceneSwitchTouchAreaLayer;
    private final NyoroShipObject nyoroShipObject;
    public final MoveDecoLayer moveDecoLayer;

    /**
     * Every character standing on the island; refreshChara re-inserts all of them on every frame.
     */
    final Array<FarmChara> farmCharas = new Array<>();
    /**
     * Keyed by appearance, so each current nyoro has exactly one image; refreshNyoros rebuilds it
     * from scratch.
     */
    final ObjectMap<NyoroAppearance, NyoroAroundBarometerImage> nyoroAppearanceImages = new ObjectMap<>();
    /**
     * Deco anchor tiles in sorted order, reused by insertBySortValue and refreshChara until the
     * next refresh.
     */
    private final Array<TileData> decoSort = new Array<>();
    // add用一時領域
    private final Array<FarmChara> addCharas = new Array<>();

    /**
     * Orders characters by ascending y position.
     */
    private final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(FarmChara o1, FarmChara o2) {
            return (int) (o1.getY() - o2.getY());
        }
    };

    public NyoroIslandLayer(final RootStage rootStage, NyoroIslandScene nyoroIslandScene) {
        this.rootStage = rootStage;
        this.nyoroIslandScene = nyoroIslandScene;
        setSize(8000, 5350);
        NyoroIslandTileUtil.initTile(rootStage, rootStage.gameData, this);

        expansionLayer = new NyoroIslandExpansionLayer(rootStage.assetManager, rootStage.gameData);
        bgLayer = new NyoroIslandBgLayer(rootStage.assetManager, rootStage.gameData, NyoroIslandLogic.getLandBgColor());
        landLayer = new LandLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        sceneSwitchTouchAreaLayer = new Group();

        expansionLayer.setSize(8000, 5350);
        landLayer.setSize(8000, 5350);
        decoLayer.setSize(8000, 5350);
        sceneSwitchTouchAreaLayer.setSize(8000, 5350);
        sceneSwitchTouchAreaLayer.setTouchable(Touchable.childrenOnly);

        addActor(bgLayer);
        // The expansion covers go into the background's middle group, so they draw above the
        // ground but under the rocks.
        bgLayer.addActorBetweenLandAndRocks(expansionLayer);
        addActor(landLayer);
        addActor(decoLayer);
        addActor(sceneSwitchTouchAreaLayer);
        // The move layer is added last, so a deco being placed draws above everything else,
        // including the ship's touch area.
        moveDecoLayer = new MoveDecoLayer(rootStage, this) {
            @Override
            protected TileData[][] getTiles() {
                return rootStage.gameData.nyoroIslandTiles;
            }

            // 陸地で、開放済みのエリア
            @Override
            protected boolean canPlaceAt(Shop shop, int x, int y) {
                // nyoroMove is indexed [y][x]; a zero entry blocks placement, and so does a locked
                // expansion area.
                return rootStage.gameData.sessionData.nyoroMove[y][x] != 0 && !NyoroIslandLogic.isLockedArea(rootStage.gameData, x, y);
            }

            @Override
            protected int[] getCenterTile() {
                // 島レイヤーの拡大率と（拡大後の）高さで、画面中央をレイヤー座標にする
                final NyoroIslandLayer layer = NyoroIslandLayer.this;
                ScrollPane scroll = layer.nyoroIslandScene.scroll;
                // Scroll offsets are in scaled pixels, so dividing by the scale gives layer
                // coordinates. Y is flipped because scroll Y grows downward while layer Y grows
                // upward. Example: with scale 0.5, height 2675, scrollY 500 and view height 600, y
                // = (2675 - 500 - 300) / 0.5 = 3750.
                float x = (scroll.getScrollX() + scroll.getWidth() / 2) / layer.getScaleX();
                float y = (layer.getHeight() - scroll.getScrollY() - scroll.getHeight() / 2) / layer.getScaleY();
                return PositionUtil.NyoroIsland.INSTANCE.getTilePosition(x, y, 1f);
            }

            @Override
            protected void onDecoPut() {
                // Rebuilding the whole layer puts the new deco in depth order, and the save data
                // is then marked as modified.
                NyoroIslandLayer.this.refresh();
                rootStage.gameData.sessionData.isModifySaveData = true;
            }
        };
        moveDecoLayer.setSize(8000, 5350);
        addActor(moveDecoLayer);

        // 船はデコと同じ奥行き順に並べる
        nyoroShipObject = new NyoroShipObject(rootStage) {
            @Override
            public int getSortValue() {
                // Fixed sort value that refresh uses to place the ship among the decos.
                return 154;
            }
        };
        nyoroShipObject.setRotation(-30);
        float[] shipPosition = PositionUtil.NyoroIsland.INSTANCE.getPosition(SHIP_TILE_X, SHIP_TILE_Y);
        nyoroShipObject.setPosition(shipPosition[0], shipPosition[1], Align.bottom);

        // 船をタップすると谷へ帰る
        final Actor nyoroShipTouchArea = new Actor();
        // The touch area sits in its own layer above the decos, so taps on the ship are caught
        // even where decos overlap it; it is offset 100 to the left of the ship's position.
        nyoroShipTouchArea.setSize(300, 260);
        nyoroShipTouchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (isTapEnabled()) {
                    NyoroIslandLayer.this.nyoroIslandScene.backToValley();
                }
            }
        });
        sceneSwitchTouchAreaLayer.addActor(nyoroShipTouchArea);
        nyoroShipTouchArea.setPosition(nyoroShipObject.getX() - 100, nyoroShipObject.getY());

        // Gesture thresholds: a half tap square of 15, a 0.2 s tap count interval, a 0.7 s long
        // press and a 1 s maximum fling delay.
        decoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.7f, 1f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // 2本目の指が触れたらピンチの基準を取る
                if (pointer == 1) {
                    beginNyoroIslandScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                nyoroIslandZoom(initialDistance, distance);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only a tap from the first finger counts, so lifting a second finger after a
                // pinch selects nothing.
                if (event.getPointer() == 0) {
                    onTap(x, y);
                }
            }

            // 長押しで置いてあるデコを持ち上げる
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                if (!isTapEnabled()) {
                    return false;
                }
                final TileData td = findMovableTile(x, y);
                if (td == null) {
                    return false;
                }
                // Cancelling the scroll pane's touch stops the drag from scrolling the island
                // while the deco is carried.
                nyoroIslandScene.scroll.cancel();
                rootStage.seManager.play("se/hold.wav");
                moveDecoLayer.startMove(td);
                return true;
            }
        });

        setupFarmChara();
        refresh();
    }

    public void nyoroIslandZoom(float initialDistance, float distance) {
        if (!getFarmScene().storyManager.isActive()) { // ストーリー中はピンチズームは効かない
            // A negative initial distance resets the pinch baseline instead of zooming.
            if (initialDistance < 0) {
                beginNyoroIslandScale();
            } else {
                // The scale is relative to the scale at pinch start; for example, doubling the
                // finger distance from startScale 0.5 asks for 1.0.
                setNyoroIslandScale(distance / initialDistance, startScale, startX, startY);
            }
        }
    }

    /**
     * Pinch baseline captured by beginNyoroIslandScale and passed to setNyoroIslandScale.
     */
    float startX, startY, startScale;

    public void beginNyoroIslandScale() {
        ScrollPane scroll = nyoroIslandScene.scroll;
        // The visual scroll is synced first, so the captured offsets match what is on screen even
        // in the middle of a fling.
        scroll.updateVisualScroll();
        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = getScaleX();
    }

    /**
     * 大きさを拡大後の世界の大きさにして、スクロール範囲を合わせる。倍率はセッションに覚えておく
     */
    public void setNyoroIslandScale(float scale) {
        setScale(scale);
        // The size is set to the scaled extent because the scroll pane measures its child's size,
        // not its scale; layout then recomputes the scroll limits.
        setSize(8000 * scale, 5350 * scale);
        rootStage.gameData.sessionData.nyoroIslandScale = scale;
        ScrollPane scroll = nyoroIslandScene.scroll;
        if (scroll != null) {
            scroll.layout();
        }
    }

    /**
     * ジェスチャー開始時の倍率に対してscale倍にする（MIN_SCALE〜MAX_SCALE）。画面の中心は動かさない
     */
    public void setNyoroIslandScale(float scale, float start_scale, float start_x, float start_y) {
        float oldScale = getScaleX();
        // Example: start_scale 0.8 times scale 1.5 gives 1.2, which is clamped to 1.0.
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, start_scale * scale));
        // Changes smaller than 0.001 are ignored, which avoids a relayout for jitter.
        if (Math.abs(oldScale - newScale) < 0.001f) {
            return;
        }
        float scrollScale = newScale / oldScale;
        ScrollPane parent = nyoroIslandScene.scroll;
        // This is the screen center in scaled content coordinates before the change, and
        // multiplying by the scale ratio gives the same world point after it. Example: center 1000
        // with ratio 0.5 lands at 500, so scrollX becomes 500 minus half the view width.
        float baseX = parent.getWidth() / 2 + parent.getScrollX();
        float baseY = parent.getHeight() / 2 + parent.getScrollY();

        setNyoroIslandScale(newScale);
        parent.setScrollX(baseX * scrollScale - parent.getWidth() / 2);
        parent.setScrollY(baseY * scrollScale - parent.getHeight() / 2);
        parent.updateVisualScroll();
    }

    @Override
    public void refresh() {
        GameData gameData = rootStage.gameData;
        decoSort.clear();
        // Every row is scanned, and only tiles marked as decos whose id the shop table knows are
        // kept.
        for (TileData[] ss : gameData.nyoroIslandTiles) {
            for (TileData td : ss) {
                if (td == null || td.blocker != TileUtil.TILE_DECO || ShopHolder.INSTANCE.findById(td.id) == null)
                    continue;
                // レイアウト読み込みなどで外から置かれたタイルにもオブジェクトを作る
                if (td.deco == null) {
                    td.deco = DecoObject.createDecoObject(rootStage, this, td);
                }
                decoSort.add(td);
            }
        }
        // Sorted with TileData's own comparison; the insertion steps below scan this order and
        // stop at the first deco whose sortValue is not smaller.
        decoSort.sort();

        // Clearing both layers also removes the ship, the nyoros and the characters that sat among
        // the decos, which is why they are re-inserted right after.
        decoLayer.clearChildren();
        landLayer.clearChildren();
        for (TileData td : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, td);
            td.deco.setFlip(td.is_flip);
            td.deco.refresh();
        }
        insertBySortValue(nyoroShipObject, nyoroShipObject.getSortValue());
        refreshNyoros();
        refreshChara();

        expansionLayer.refresh(gameData);
        bgLayer.setGameData(gameData);
    }

    /**
     * 奥行き順で、そのsort値以上の最初のデコ（地面デコ以外）の手前に入れる。無ければ一番手前
     */
    private void insertBySortValue(Actor actor, int sortValue) {
        // Detaches the actor from its previous position before it is reinserted.
        actor.remove();
        for (TileData td : decoSort) {
            Shop shop = ShopHolder.INSTANCE.findById(td.id);
            // Decos with shop priority 1 are passed over, and the actor goes before the first
            // remaining deco whose sortValue is at least its own; with no such deco, it goes to
            // the front.
            if (shop.priority == 1 || sortValue > td.sortValue())
                continue;
            decoLayer.addActorBefore(td.deco, actor);
            return;
        }
        decoLayer.addActor(actor);
    }

    /**
     * 現在のにょろにょろを作り直す
     */
    public void refreshNyoros() {
        // Old images are detached before the rebuild; each new image gets a listener that routes
        // taps to onTapNyoro.
        for (NyoroAroundBarometerImage image : nyoroAppearanceImages.values()) {
            image.remove();
        }
        nyoroAppearanceImages.clear();
        for (final NyoroAppearance appearance : NyoroBoxManager.getCurrentNyoros(rootStage.gameData)) {
            final NyoroAroundBarometerImage image = new NyoroAroundBarometerImage(rootStage.assetManager, appearance);
            image.refresh(rootStage.gameData);
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onTapNyoro(image);
                }
            });
            nyoroAppearanceImages.put(appearance, image);
            insertBySortValue(image, image.getSortValue());
        }
    }

    /**
     * にょろにょろを掃除する。全部掃除したら箱の中身（忘れ物）を受け取る
     */
    void onTapNyoro(NyoroAroundBarometerImage image) {
        // A nyoro that is already swept ignores further taps, so each sweep is applied only once.
        if (image.appearance.is_sweeped || !isTapEnabled()) {
            return;
        }
        final GameData gameData = rootStage.gameData;
        // The state changes before the animation starts, so the reward check in the callback
        // already sees this sweep.
        NyoroBoxManager.sweepNyoroNyoro(gameData, image.appearance);
        gameData.sessionData.isModifySaveData = true;
        rootStage.seManager.play("se/ok.wav");
        image.playSweep(gameData, new Runnable() {
            @Override
            public void run() {
                // The reward is granted only after the last nyoro of the latest rain is swept, and
                // only if it has not been received yet.
                if (NyoroBoxManager.hasSweepedAllNyorosOfLastRain(gameData) && !NyoroBoxManager.hasReceivedCurrentNyoroReward(gameData)) {
                    nyoroIslandScene.receiveNyoroBoxRewards();
                }
            }
        });
    }

    /**
     * タップ・長押しを受け付けるか（ストーリー中・レイアウト編集中・デコの配置中は受け付けない）
     */
    boolean isTapEnabled() {
        return !getFarmScene().storyManager.isActive() && !nyoroIslandScene.nyoroIslandLogic.isLayoutMode()
                && rootStage.gameData.sessionData.getFarmMode() == FarmMode.NORAML;
    }

    /**
     * ショップ・収納のデコを島に置くモードに入る
     */
    public void startDeployDeco(int shopId, Runnable onSuccess, Runnable onCancel) {
        moveDecoLayer.startDeploy(shopId, onSuccess, onCancel);
    }

    /**
     * レイヤー座標(x, y)にある、動かせるデコ（move_flagが1で、収納できるもの）のアンカータイル
     */
    private TileData findMovableTile(float x, float y) {
        final Actor hit = decoLayer.hit(x, y, true);
        // Walks up the parents from the hit actor to find the owning DecoObject, since the hit may
        // land on one of its child images.
        for (Actor a = hit; a != null && a != decoLayer; a = a.getParent()) {
            if (a instanceof DecoObject) {
                final TileData td = ((DecoObject) a).getTileData();
                // td.deco == a confirms that this object is the anchor tile's deco; the deco also
                // needs move_flag 1 and a place in the storable list.
                if (td != null && td.deco == a && ShopHolder.INSTANCE.findById(td.id).move_flag == 1
                        && nyoroIslandScene.nyoroIslandLogic.findStorableDeco(rootStage.gameData).contains(td, true)) {
                    return td;
                }
            }
        }
        return null;
    }

    /**
     * デコをタップしたらデコの動き、未開放エリアならエリアの拡張
     */
    void onTap(float x, float y) {
        if (!isTapEnabled()) {
            return;
        }
        final TileData[][] tiles = rootStage.gameData.nyoroIslandTiles;
        final Actor hit = decoLayer.hit(x, y, true);
        // Walks up from the hit actor; a nyoro image ends the search because its own ClickListener
        // handles the sweep.
        for (Actor a = hit; a != null && a != decoLayer; a = a.getParent()) {
            // にょろにょろは自分で掃除を受け付ける
            if (a instanceof NyoroAroundBarometerImage) {
                return;
            }
            if (a instanceof DecoObject && ((DecoObject) a).getTileData() != null && ((DecoObject) a).getTileData().deco == a) {
                ((DecoObject) a).onTap();
                return;
            }
        }
        // If no actor claimed the tap, the tile under it is used instead, and taps outside the
        // grid are ignored.
        final int[] t = PositionUtil.NyoroIsland.INSTANCE.getTilePosition(x, y, 1f);
        if (t[0] < 0 || t[0] >= NyoroIslandLogic.TILE_W || t[1] < 0 || t[1] >= NyoroIslandLogic.TILE_H) {
            return;
        }
        // A tap on a locked area opens the expansion dialog instead of reaching any deco there.
        if (NyoroIslandLogic.isLockedArea(rootStage.gameData, t[0], t[1])) {
            nyoroIslandScene.showExpansionDialog(NyoroIslandLogic.findArea(t[0], t[1]));
            return;
        }
        final TileData td = tiles[t[1]][t[0]];
        if (td != null) {
            // getTargetTile resolves a tile that a deco covers to that deco's anchor tile before
            // the tap is passed on.
            final TileData target = TileUtil.getTargetTile(tiles, td);
            if (target != null && target.deco != null) {
                target.deco.onTap();
            }
        }
    }

    /**
     * キャラの奥行きを並べ直す。デコ（地面デコ以外）のsort値がキャラ以上になる最初のデコの手前に入れる
     */
    public void refreshChara() {
        // All characters are detached and re-inserted from scratch on every call, and act makes
        // that call every frame.
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (FarmChara farmChara : farmCharas) {
            farmChara.remove();
        }
        // Sorted by ascending y; the inner loop walks the list backward, so removeIndex never
        // shifts entries it has not visited yet.
        addCharas.sort(charaComparator);
        for (TileData td : decoSort) {
            Shop shop = ShopHolder.INSTANCE.findById(td.id);
            if (shop.priority == 1)
                continue;
            for (int i = addCharas.size - 1; i >= 0; i--) {
                FarmChara farmChara = addCharas.get(i);
                // A character goes before the first deco, other than priority 1, whose sortValue
                // is at least its own; characters left over go to the front.
                if (islandSortValue(farmChara) <= td.sortValue()) {
                    decoLayer.addActorBefore(td.deco, farmChara);
                    addCharas.removeIndex(i);
                }
            }
            // Stops scanning decos once every character has been placed.
            if (addCharas.size == 0)
                break;
        }
        for (FarmChara farmChara : addCharas) {
            decoLayer.addActor(farmChara);
        }
    }

    /**
     * 足元のタイルの奥行き（島の座標で測る。谷のキャラとして作られたストーリーキャラも島に立つ）
     */
    private static int islandSortValue(FarmChara farmChara) {
        int[] txy = PositionUtil.NyoroIsland.INSTANCE.getTilePosition(farmChara.getX() + farmChara.getWidth() / 2, farmChara.getY(), 1f);
        // Tile x plus y minus 2 puts characters on the same scale as deco sortValue; for example,
        // tile (30, 40) gives 68.
        return txy[0] + txy[1] - 2;
    }

    @Override
    public void act(float delta) {
        // While the island is hidden, both actions and the per-frame depth sort are skipped.
        if (isVisible()) {
            super.act(delta);
            // 歩くキャラの奥行きは毎フレーム変わる
            refreshChara();
        }
    }

    public void setupFarmChara() {
        // Clearing the list makes updateFarmChara create every resident again.
        farmCharas.clear();
        updateFarmChara();
    }

    /**
     * 島に住むキャラ（1〜3）のうち、まだいないキャラを歩かせる
     */
    @Override
    public void updateFarmChara() {
        for (int charaId : LIVE_CHARA_IDS) {
            boolean exists = false;
            for (FarmChara fc : farmCharas) {
                // Only RandomWalkNyoroIslandChara entries count, so another kind of character with
                // the same id does not prevent a walker from being created.
                if (fc instanceof RandomWalkNyoroIslandChara && fc.chara.id == charaId) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                continue;
            }
            // A failure while creating one id is logged, and the remaining ids are still created.
            try {
                RandomWalkNyoroIslandChara islandChara = new RandomWalkNyoroIslandChara(rootStage.assetManager, rootStage.gameData, nyoroIslandScene.nyoroIslandLogic, charaId);
                farmCharas.add(islandChara);
                // The walker is placed after it joins the list; randomPosition also starts its
                // walk loop when it finds a walkable tile.
                islandChara.randomPosition();
            } catch (Exception ex) {
                Logger.debug(ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void dispose() {
        // Releases the move layer along with the fill objects owned by the background and
        // expansion layers.
        moveDecoLayer.dispose();
        bgLayer.dispose();
        expansionLayer.dispose();
    }

    // IFarmLayer :

    @Override
    public FarmScene getFarmScene() {
        return nyoroIslandScene.farmScene;
    }

    @Override
    public Array<FarmChara> getFarmCharas() {
        return farmCharas;
    }

    @Override
    public PositionUtil.PositionCalculator getPositionCalculator() {
        return PositionUtil.NyoroIsland.INSTANCE;
    }

    @Override
    public void setFarmScale(float scale, float start_scale, float start_x, float start_y) {
        setNyoroIslandScale(start_scale, scale, start_x, start_y);
    }
}
