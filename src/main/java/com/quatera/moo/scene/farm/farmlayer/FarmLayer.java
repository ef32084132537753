/*
 * Owns the valley's stack of layers and turns touches on it into game actions. init runs once: it
 * creates the sub-layers in draw order, places the boss and two scene-switch touch areas, builds
 * tile decorations and resident characters from game data, and restores the saved zoom. refresh
 * rebuilds decoration actors in sorted order and refreshes each sub-layer, while act re-inserts
 * characters among decorations every frame so their depth stays right. One gesture listener on the
 * decoration layer chooses between harvest by drag, tap, long-press move and pinch zoom, and a tap
 * on a closed area starts expansion through dialogs.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.component.BossObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.entity.FarmMode;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Expansion;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.RandomWalkChara;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;
import com.quatera.moo.scene.farm.farmlayer.deco.Func1Object;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;

import java.util.Comparator;
import java.util.Map;

/**
 * ムーミン谷のレイヤー。ViewFarmLayerの表示に、デコのタップ・収穫・配置・移動・収納、拡張、船、ボスを加える
 */
public class FarmLayer extends AbstractComponent implements IFarmLayer {
    private final RootStage rootStage;
    public final FarmScene farmScene;

    /**
     * Current zoom applied to every child layer; setFarmScale also saves it in session data.
     */
    public float farmScale = 1.0f;

    public BossObject bossObject;
    public Group bossLayer;

    public Group sceneSwitchTouchAreaLayer;
    public ExpansionLayer expansionLayer;
    public FarmBgLayer bgLayer;
    public LandLayer landLayer;
    public DecoLayer decoLayer;
    public PartyTableLayer partyTableLayer;
    public NyoroShipLayer nyoroShipLayer;
    public ButterflyLayer butterflyLayer;
    public SquareDecoLayer squareDecoLayer;
    public MoveDecoLayer moveDecoLayer;

    /**
     * Anchor tiles of decorations in sorted order; refreshChara walks this order to place
     * characters.
     */
    public Array<TileData> decoSort = new Array<>();

    public Array<FarmChara> farmCharas = new Array<>();
    /**
     * Scratch list reused every frame so refreshChara does not allocate.
     */
    private final Array<FarmChara> addCharas = new Array<>();

    private boolean initialized;
    private boolean touchEnabled = true;
    /** このタッチで収穫した（タップとして扱わない） */
    private boolean harvestedInTouch;

    /**
     * Orders characters by y, lowest first; the difference is truncated to int, so characters less
     * than 1 apart compare equal.
     */
    public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(FarmChara o1, FarmChara o2) {
            return (int) (o1.getY() - o2.getY());
        }
    };

    public FarmLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        // Size at scale 1; setFarmScale resizes the layer whenever the zoom changes.
        setSize(PositionUtil.MoominValley.FARM_SIZE_WIDTH, PositionUtil.MoominValley.FARM_SIZE_HEIGHT);
    }

    @Override
    public void init() {
        // スクロールに入れ直しても作り直さない
        if (initialized) return;
        initialized = true;

        final float w = PositionUtil.MoominValley.FARM_SIZE_WIDTH;
        final float h = PositionUtil.MoominValley.FARM_SIZE_HEIGHT;
        expansionLayer = new ExpansionLayer(rootStage.assetManager);
        bgLayer = new FarmBgLayer(rootStage.assetManager, farmScene.farmLogic);
        landLayer = new LandLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        partyTableLayer = new PartyTableLayer(rootStage.assetManager);
        butterflyLayer = new ButterflyLayer(rootStage);
        squareDecoLayer = new SquareDecoLayer(rootStage, rootStage.assetManager, farmScene, this);
        nyoroShipLayer = new NyoroShipLayer(rootStage);
        moveDecoLayer = new MoveDecoLayer(rootStage, this);
        bossLayer = new Group();
        sceneSwitchTouchAreaLayer = new Group();

        // Array order is add order and so draw order, from the first entry at the bottom to the
        // last on top.
        for (Actor layer : new Actor[]{expansionLayer, bgLayer, squareDecoLayer, landLayer, partyTableLayer, nyoroShipLayer,
                decoLayer, sceneSwitchTouchAreaLayer, bossLayer, moveDecoLayer, butterflyLayer}) {
            layer.setSize(w, h);
            addActor(layer);
        }

        butterflyLayer.setTouchable(Touchable.disabled);
        // childrenOnly lets the boss and the touch areas take taps while empty parts of these
        // full-size groups let touches through to the layers below.
        bossLayer.setTouchable(Touchable.childrenOnly);
        sceneSwitchTouchAreaLayer.setTouchable(Touchable.childrenOnly);
        nyoroShipLayer.setTouchable(Touchable.disabled);
        partyTableLayer.setTouchable(Touchable.disabled);

        bossObject = new BossObject(rootStage, this, null);
        bossLayer.addActor(bossObject);
        bossObject.setPosition(2750f, 680f, Align.bottom);

        addSceneSwitchTouchAreas();
        addDecoLayerListener();

        final GameData gameData = rootStage.gameData;
        // Must come before refresh, which walks gameData.tiles to build decoration actors.
        TileUtil.initTileSafely(rootStage, gameData.tiles, this);
        farmScene.farmLogic.calcFunc2Position(gameData);
        setupFarmChara();
        refresh();
        // The background is updated separately because refresh does not touch bgLayer.
        bgLayer.updateGameData(gameData);

        // setFarmScale(float) does not clamp, so the saved value is brought into range here.
        setFarmScale(MathUtils.clamp(gameData.sessionData.farmScale,
                PositionUtil.MoominValley.MIN_SCALE, PositionUtil.MoominValley.MAX_SCALE));
    }

    private void addSceneSwitchTouchAreas() {
        // ムーミンハウスへの遷移用タッチエリア
        final Actor moominHouseTouchArea = new Actor();
        moominHouseTouchArea.setSize(270f, 600f);
        moominHouseTouchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only acts while the home button is visible, and reuses that button's click
                // handler.
                if (isTapEnabled() && farmScene.iconLayer.showHomeButton.isVisible()) {
                    farmScene.iconLayer.showHomeButton.onClick();
                }
            }
        });
        sceneSwitchTouchAreaLayer.addActor(moominHouseTouchArea);
        moominHouseTouchArea.setPosition(2515f, 1100f);

        // 島への遷移用タッチエリア
        final Actor nyoroShipTouchArea = new Actor();
        nyoroShipTouchArea.setSize(200f, 300f);
        nyoroShipTouchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (isTapEnabled() && nyoroShipLayer.isShipVisible()) {
                    onTapShipToNyoroIsland();
                }
            }
        });
        sceneSwitchTouchAreaLayer.addActor(nyoroShipTouchArea);
        nyoroShipTouchArea.setPosition(920f, 3020f);
    }

    private void addDecoLayerListener() {
        // Gesture settings: a 15-unit tap square, 0.2 s between taps, 0.5 s for a long press and 1
        // s fling delay.
        decoLayer.addListener(new ActorGestureListener(15f, 0.2f, 0.5f, 1f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 1) {
                    // 2本目の指でピンチの基準を取り、収穫はやめる
                    beginFarmScale();
                    endHarvest();
                } else if (pointer == 0) {
                    // A first finger on a ripe field enters HARVEST mode and marks the touch so
                    // its later tap is ignored.
                    harvestedInTouch = isTapEnabled() && startHarvest(x, y);
                    if (harvestedInTouch) {
                        // なぞって収穫する間はスクロールさせない
                        event.stop();
                    }
                }
                // super still runs after event.stop, so the gesture detector tracks this touch for
                // pan, tap and long press.
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // Only HARVEST mode, set by startHarvest, turns a pan into harvesting; other pans
                // do nothing here.
                if (rootStage.gameData.sessionData.getFarmMode() == FarmMode.HARVEST) {
                    harvestAt(x, y);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if (pointer == 0) {
                    endHarvest();
                }
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                farmZoom(initialDistance, distance);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Ignored after a harvest touch, so harvesting a field does not also open it.
                if (event.getPointer() == 0 && isTapEnabled() && !harvestedInTouch) {
                    onTap(x, y);
                }
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // Returning true marks the long press as handled, so the same touch does not also
                // count as a tap.
                if (!isTapEnabled()) return false;
                final TileData td = findTile(x, y);
                if (td != null && isMovable(td)) {
                    farmScene.scroll.cancel();
                    startMoveDeco(td);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * デコの操作を受け付けるか（ストーリー中・配置中・通常以外のモードでは受け付けない）
     */
    boolean isTapEnabled() {
        if (!touchEnabled) return false;
        if (farmScene.storyManager != null && farmScene.storyManager.isActive() && !farmScene.isTutorial()) return false;
        final FarmMode mode = rootStage.gameData.sessionData.getFarmMode();
        // HARVEST counts as enabled too, since a drag harvest is itself a decoration action and
        // its own touch must keep working.
        return mode == FarmMode.NORAML || mode == FarmMode.HARVEST;
    }

    public void setFarmTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Actions run first, so characters are re-sorted after they have moved this frame.
        refreshChara();
    }

    @Override
    public void refresh() {
        final GameData gameData = rootStage.gameData;
        // Rebuilt from the whole grid: only deco tiles with a shop entry are kept, and each keeps
        // its actor across refreshes once created.
        decoSort.clear();
        for (TileData[] rows : gameData.tiles) {
            for (TileData td : rows) {
                if (td != null && td.blocker == TileUtil.TILE_DECO && ShopHolder.INSTANCE.findById(td.id) != null) {
                    if (td.deco == null) {
                        td.deco = DecoObject.createDecoObject(rootStage, this, td);
                    }
                    decoSort.add(td);
                }
            }
        }
        decoSort.sort();
        // Emptying decoLayer also removes the characters; refreshChara below puts them back.
        decoLayer.clearChildren();
        landLayer.clearChildren();
        for (TileData td : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, td);
            td.deco.setFlip(td.is_flip);
            td.deco.refresh();
        }
        refreshChara();

        // Sub-layers refresh last, from the same game data.
        expansionLayer.refresh(gameData);
        squareDecoLayer.refresh(gameData);
        partyTableLayer.updateGameData(gameData);
        nyoroShipLayer.refresh(gameData);
    }

    /**
     * キャラをデコの間の正しい奥行きに並べ直す（毎フレーム）
     */
    public void refreshChara() {
        addCharas.clear();
        addCharas.addAll(farmCharas);
        // Every character is detached so each can be re-inserted at its current depth.
        for (FarmChara farmChara : farmCharas) {
            farmChara.remove();
        }
        addCharas.sort(charaComparator);

        // For each decoration in order, characters whose sortValue is not above the decoration's
        // are inserted before it in the child list, so drawn behind it; each character is placed
        // once, at the first such decoration.
        for (TileData td : decoSort) {
            if (addCharas.size == 0) break;
            // Decorations without an actor or placed outside decoLayer cannot serve as an
            // insertion point.
            if (td.deco == null || td.deco.getParent() != decoLayer) {
                continue;
            }
            // Walking backwards keeps the remaining indices valid while removing.
            for (int i = addCharas.size - 1; i >= 0; i--) {
                FarmChara farmChara = addCharas.get(i);
                if (farmChara.sortValue() <= td.sortValue()) {
                    decoLayer.addActorBefore(td.deco, farmChara);
                    addCharas.removeIndex(i);
                }
            }
        }
        // Characters behind no decoration go to the end and draw above everything in the layer.
        for (FarmChara farmChara : addCharas) {
            decoLayer.addActor(farmChara);
        }
    }

    public void setupFarmChara() {
        // Emptying the list first makes updateFarmChara create every qualifying character anew.
        farmCharas.clear();
        updateFarmChara();
    }

    /**
     * 谷に住むキャラ（chara_progress が100以上）のうち、まだいないキャラを加える
     */
    @Override
    public void updateFarmChara() {
        final GameData gameData = rootStage.gameData;
        for (Map.Entry<Integer, Integer> e : gameData.userData.collection_data.chara_progress.entrySet()) {
            if (e.getValue() >= 100 && findRandomWalkChara(e.getKey()) == null) {
                // A failed character build is logged and skipped, so one bad entry does not stop
                // the rest.
                try {
                    RandomWalkChara chara = new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmScene.farmLogic, e.getKey());
                    farmCharas.add(chara);
                    chara.randomPosition();
                } catch (Exception ex) {
                    Logger.debug(ex.getMessage(), ex);
                }
            }
        }
    }

    public RandomWalkChara findRandomWalkChara(int charaId) {
        for (FarmChara farmChara : farmCharas) {
            if (farmChara instanceof RandomWalkChara && farmChara.chara.id == charaId) {
                return (RandomWalkChara) farmChara;
            }
        }
        return null;
    }

    /**
     * 新しく出会ったキャラが谷に住み始める
     */
    public void newLiveChara(int charaId) {
        // Calling this twice for the same id adds one character.
        if (findRandomWalkChara(charaId) != null) return;
        try {
            RandomWalkChara chara = new RandomWalkChara(rootStage, rootStage.assetManager, rootStage.gameData, farmScene.farmLogic, charaId);
            farmCharas.add(chara);
            chara.randomPosition();
            // Placed among decorations at once instead of waiting for the next act.
            refreshChara();
        } catch (Exception ex) {
            Logger.debug(ex.getMessage(), ex);
        }
    }

    @Override
    public FarmScene getFarmScene() {
        return farmScene;
    }

    @Override
    public Array<FarmChara> getFarmCharas() {
        return farmCharas;
    }

    @Override
    public PositionUtil.PositionCalculator getPositionCalculator() {
        return PositionUtil.MoominValley.INSTANCE;
    }

    /**
     * Pinch baseline taken by beginFarmScale: the scale and scroll at the start of the gesture.
     */
    float startScale;
    float startX;
    float startY;

    /**
     * initialDistanceが負なら基準を取り直すだけ
     */
    public void farmZoom(float initialDistance, float distance) {
        if (initialDistance < 0) {
            beginFarmScale();
            return;
        }
        // Ratio of finger distances: fingers going from 200 to 300 apart ask for 1.5 times
        // startScale.
        setFarmScale(distance / initialDistance, startScale, startX, startY);
    }

    /**
     * startScale×scale（0.4〜1.0）にして、画面中央の点を保つ
     */
    @Override
    public void setFarmScale(float scale, float startScale, float startX, float startY) {
        final float oldScale = farmScale;
        final float newScale = MathUtils.clamp(startScale * scale, PositionUtil.MoominValley.MIN_SCALE, PositionUtil.MoominValley.MAX_SCALE);
        // Changes under 0.001 are dropped so tiny pinch jitter does not rescroll.
        if (Math.abs(oldScale - newScale) < 0.001f) return;
        final float scrollScale = newScale / oldScale;

        final FarmScroll parent = farmScene.scroll;
        // Content point at the viewport centre, in pixels of the old scale.
        final float baseX = parent.getWidth() / 2 + parent.getScrollX();
        final float baseY = parent.getHeight() / 2 + parent.getScrollY();

        setFarmScale(newScale);
        // Multiplying by newScale/oldScale moves that point into new-scale pixels: from scale 1.0
        // to 0.5 with an 800-wide viewport and scrollX 1000, the centre 1400 becomes 700 and
        // scrollX becomes 300.
        parent.setScrollX(baseX * scrollScale - parent.getWidth() / 2);
        parent.setScrollY(baseY * scrollScale - parent.getHeight() / 2);
        parent.updateVisualScroll();
    }

    /**
     * No clamping here; callers clamp before calling.
     */
    public void setFarmScale(float scale) {
        farmScale = scale;
        rootStage.gameData.sessionData.farmScale = scale;
        setSize(PositionUtil.MoominValley.FARM_SIZE_WIDTH * scale, PositionUtil.MoominValley.FARM_SIZE_HEIGHT * scale);
        for (Actor layer : getChildren()) {
            // Every child layer gets the same scale so the layers stay aligned with each other.
            layer.setScale(scale);
        }
        moveDecoLayer.onScaleChanged(scale);

        final FarmScroll scroll = farmScene.scroll;
        if (scroll != null) {
            scroll.layout();
        }
    }

    /**
     * ピンチの基準になるスクロール位置と倍率を取る
     */
    public void beginFarmScale() {
        final FarmScroll scroll = farmScene.scroll;
        scroll.updateVisualScroll();
        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = farmScale;
    }

    @Override
    public void dispose() {
        moveDecoLayer.dispose();
        bgLayer.dispose();
        expansionLayer.dispose();
        squareDecoLayer.dispose();
    }

    /**
     * 画面中央にあるタイル
     */
    int[] getCenterTile() {
        final FarmScroll scroll = farmScene.scroll;
        // Viewport centre converted to unscaled layer units.
        final float x = (scroll.getScrollX() + scroll.getWidth() / 2) / farmScale;
        // scrollY is measured from the top here while layer y counts up from the bottom, so it is
        // subtracted from the layer height.
        final float y = (getHeight() - scroll.getScrollY() - scroll.getHeight() / 2) / farmScale;
        return PositionUtil.getTilePosition(x, y, 1f);
    }

    /**
     * レイヤー座標(x, y)にあるデコのアンカータイル
     */
    TileData findTile(float x, float y) {
        final TileData[][] tiles = rootStage.gameData.tiles;
        // An actor hit is tried first: walking up from it finds the owning DecoObject, which also
        // covers parts drawn outside the decoration's tile.
        final Actor hit = decoLayer.hit(x, y, true);
        for (Actor a = hit; a != null && a != decoLayer; a = a.getParent()) {
            if (a instanceof DecoObject) {
                final TileData td = ((DecoObject) a).getTileData();
                // td.deco == a makes sure the tile still belongs to this actor.
                if (td != null && td.deco == a) return td;
            }
        }
        // Otherwise the grid cell under the point is used; a cell outside the grid gives null.
        final int[] t = PositionUtil.getTilePosition(x, y, 1f);
        if (t[1] < 0 || t[1] >= tiles.length || t[0] < 0 || t[0] >= tiles[t[1]].length) return null;
        final TileData td = tiles[t[1]][t[0]];
        if (td == null) return null;
        final TileData target = TileUtil.getTargetTile(tiles, td);
        // Only an anchor tile that has an actor counts.
        return target != null && target.deco != null ? target : null;
    }

    void onTap(float x, float y) {
        // 住人（アイコンを出しているとき）
        final Actor hit = decoLayer.hit(x, y, true);
        for (Actor a = hit; a != null && a != decoLayer; a = a.getParent()) {
            // tapEmo returns true when it used the tap; otherwise the search goes on.
            if (a instanceof RandomWalkChara && ((RandomWalkChara) a).tapEmo(farmScene)) {
                return;
            }
        }
        final TileData td = findTile(x, y);
        // Decorations inside a closed area do not react, so the tap falls through to the square
        // layer and the expansion check.
        if (td != null && !FarmLogic.isExpansionLockArea(rootStage.gameData, td.x, td.y, 1, 1)) {
            td.deco.onTap();
            return;
        }
        // 広場（デコの下の層）
        for (Actor a = squareDecoLayer.hit(x, y, true); a != null && a != squareDecoLayer; a = a.getParent()) {
            if (a instanceof SquareDecoObject) {
                ((SquareDecoObject) a).onTap();
                return;
            }
        }
        // Nothing else took the tap: a cell inside a closed area starts the expansion flow.
        final int[] t = PositionUtil.getTilePosition(x, y, 1f);
        final Expansion expansion = findLockedExpansion(t[0], t[1]);
        if (expansion != null) {
            onTapExpansion(expansion);
        }
    }

    // ---------------------------------------------------------------- 収穫

    private boolean startHarvest(float x, float y) {
        final TileData td = findTile(x, y);
        if (td != null && td.deco instanceof Func1Object && ((Func1Object) td.deco).isHarvestable()) {
            // The mode switch keeps later pans of this touch harvesting.
            rootStage.gameData.sessionData.setFarmMode(FarmMode.HARVEST);
            harvestAt(x, y);
            return true;
        }
        return false;
    }

    /**
     * Fields that are not ripe are passed over, so dragging across a mixed row harvests only the
     * ripe ones.
     */
    private void harvestAt(float x, float y) {
        final TileData td = findTile(x, y);
        if (td != null && td.deco instanceof Func1Object) {
            final Func1Object field = (Func1Object) td.deco;
            if (field.isHarvestable()) {
                field.harvest();
            }
        }
    }

    private void endHarvest() {
        // Only HARVEST is left; any other mode set elsewhere is kept.
        if (rootStage.gameData.sessionData.getFarmMode() == FarmMode.HARVEST) {
            rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
        }
    }

    // ---------------------------------------------------------------- 配置・移動・収納

    /**
     * 動かせるデコか（move_flag が1で、未拡張エリア専用デコ・機能施設でなく、開放済みの区域にある）
     */
    boolean isMovable(TileData td) {
        final Shop shop = ShopHolder.INSTANCE.findById(td.id);
        if (shop == null || shop.move_flag != 1) return false;
        switch (shop.effect) {
            case 5:
            case 10:
            case 11:
            case 12:
                return false;
        }
        // The decoration's whole footprint is checked, not just its anchor cell.
        return !FarmLogic.isExpansionLockArea(rootStage.gameData, td.x, td.y, td.getTileSize(), td.getTileSize());
    }

    /**
     * ショップ・収納のデコを置くモードに入る
     */
    public void startDeployDeco(int shopId, Runnable onSuccess, Runnable onCancel) {
        moveDecoLayer.startDeploy(shopId, onSuccess, onCancel);
    }

    public void startMoveDeco(TileData td) {
        rootStage.seManager.play("se/hold.wav");
        moveDecoLayer.startMove(td);
    }

    /**
     * 配置・移動の確定後の処理
     */
    void onDecoPut() {
        final GameData gameData = rootStage.gameData;
        // Positions are recalculated before refresh rebuilds the actors from the updated tiles.
        farmScene.farmLogic.calcFunc2Position(gameData);
        refresh();
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * 収納する（インジケータのあと実際に収納へ移す）。インジケータの秒数を返す
     */
    public float storeDeco(Array<TileData> decos) {
        final Array<TileData> targets = new Array<>();
        for (TileData td : decos) {
            // Nulls and repeats (by identity) are dropped so each decoration is stored once.
            if (td != null && !targets.contains(td, true)) {
                targets.add(td);
            }
        }
        if (targets.size == 0) return 0f;
        // 0.5 s plus 0.1 s per extra item: 3 items give 0.7 s, while the last item's 0.2 s delay
        // plus its 0.4 s lift ends at 0.6 s.
        final float duration = 0.5f + 0.1f * (targets.size - 1);
        for (int i = 0; i < targets.size; i++) {
            final TileData td = targets.get(i);
            if (td.deco != null) {
                td.deco.setOrigin(Align.bottom);
                td.deco.addAction(Actions.sequence(Actions.delay(0.1f * i),
                        Actions.parallel(Actions.moveBy(0, 120f, 0.4f, Interpolation.pow2In), Actions.fadeOut(0.4f))));
            }
        }
        addAction(Actions.delay(duration, Actions.run(new Runnable() {
            @Override
            public void run() {
                final GameData gameData = rootStage.gameData;
                for (TileData td : targets) {
                    // Skips a tile that no longer sits at its grid cell because it changed during
                    // the wait.
                    if (gameData.tiles[td.y][td.x] != td) continue;
                    UserDataManager.addStorage(gameData, td.id, 1);
                    TileUtil.removeTile(gameData.tiles, td);
                    if (td.deco != null) {
                        td.deco.remove();
                        // Undoes the fade-out so the actor is not left invisible.
                        td.deco.getColor().a = 1f;
                    }
                }
                gameData.sessionData.isModifySaveData = true;
                farmScene.farmLogic.calcFunc2Position(gameData);
                refresh();
            }
        })));
        // Returned so the caller can wait for the animation.
        return duration;
    }

    // ---------------------------------------------------------------- 拡張

    Expansion findLockedExpansion(int tx, int ty) {
        // Returns the first closed area whose inclusive rectangle holds the cell; areas without
        // both corners never match.
        for (Expansion exp : ExpansionHolder.INSTANCE.findAll()) {
            if (rootStage.gameData.coreData.expansion.contains(exp.id)) continue;
            if (exp.start_xy_position == null || exp.end_xy_position == null) continue;
            final int x0 = Math.min(exp.start_xy_position[0], exp.end_xy_position[0]);
            final int x1 = Math.max(exp.start_xy_position[0], exp.end_xy_position[0]);
            final int y0 = Math.min(exp.start_xy_position[1], exp.end_xy_position[1]);
            final int y1 = Math.max(exp.start_xy_position[1], exp.end_xy_position[1]);
            if (x0 <= tx && tx <= x1 && y0 <= ty && ty <= y1) {
                return exp;
            }
        }
        return null;
    }

    /**
     * 未開放の区域をタップした：必要なアイテムを払って拡張する
     */
    void onTapExpansion(final Expansion expansion) {
        final GameData gameData = rootStage.gameData;
        final LocalizeHolder localize = LocalizeHolder.INSTANCE;
        // 0 means the area can be opened now; -2 shows the level message and any other non-zero
        // code the generic one.
        final int enabled = UserDataManager.isExpansionEnabled(gameData, expansion.id);
        if (enabled != 0) {
            final String text = enabled == -2
                    ? localize.getText("farm_expansion_text3", expansion.unlocked_lv)
                    : localize.getText("farm_expansion_text4");
            new MessageDialog(rootStage, localize.getText("farm_expansion_title"), text, true) {
                @Override
                public void onOk() {
                }
            }.showQueue();
            return;
        }

        final IntIntMap required = getRequiredItems(expansion);
        final IntIntMap shortage = new IntIntMap();
        final StringBuilder sb = new StringBuilder();
        // The shortage records only the missing amount: needing 10 and owning 3 gives 7.
        for (IntIntMap.Entry e : required) {
            final Item item = ItemHolder.INSTANCE.findById(e.key);
            final int own = WarehouseManager.getWarehouse(gameData, e.key);
            if (own < e.value) {
                shortage.put(e.key, e.value - own);
            }
            // Items unknown to ItemHolder still count toward the shortage but are left out of the
            // list text.
            if (item != null) {
                sb.append('\n').append(item.getName(gameData.sessionData.lang)).append(' ').append(own).append('/').append(e.value);
            }
        }
        final ApiCause cause = new ApiCause(ApiCause.CauseType.EXPANSION, "id=" + expansion.id);
        // Any shortage goes to the payment dialog, which expands after payment; otherwise the
        // player confirms with the owned/needed list.
        if (shortage.size > 0) {
            new ShortItemDialog(rootStage, farmScene, localize.getText("farm_expansion_title"), shortage, cause) {
                @Override
                protected void afterPaid() {
                    expand(expansion, required);
                }
            }.showQueue();
            return;
        }
        new YesNoDialog(rootStage, localize.getText("farm_expansion_text1") + sb) {
            @Override
            protected void onClickYesButton() {
                expand(expansion, required);
            }

            @Override
            protected void onClickNoButton() {
            }
        }.showQueue();
    }

    private static IntIntMap getRequiredItems(Expansion expansion) {
        final IntIntMap map = new IntIntMap();
        final int[][] items = {
                {expansion.required_item1_id, expansion.required_item1_number},
                {expansion.required_item2_id, expansion.required_item2_number},
                {expansion.required_item3_id, expansion.required_item3_number}};
        for (int[] item : items) {
            if (item[0] > 0 && item[1] > 0) {
                // Amounts are summed when two slots name the same item: slots (7, 2) and (7, 3)
                // give item 7 an amount of 5.
                map.getAndIncrement(item[0], 0, item[1]);
            }
        }
        return map;
    }

    void expand(Expansion expansion, IntIntMap required) {
        final GameData gameData = rootStage.gameData;
        // Checked again because the dialogs call this later and the state may have changed in
        // between.
        if (UserDataManager.isExpansionEnabled(gameData, expansion.id) != 0) return;
        for (IntIntMap.Entry e : required) {
            WarehouseManager.addWarehouse(gameData, e.key, -e.value);
        }
        UserDataManager.expansionFarm(gameData, expansion.id);
        QuestManager.progressQuestType14(gameData, expansion.id);
        rootStage.seManager.play("se/kira.wav");
        farmScene.farmLogic.calcFunc2Position(gameData);
        refresh();
        new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("farm_expansion_title"),
                LocalizeHolder.INSTANCE.getText("farm_expansion_text2"), true) {
            @Override
            public void onOk() {
            }
        }.showQueue();
    }

    // ---------------------------------------------------------------- 船・ボス

    /**
     * ニョロニョロの船で島へ行く
     */
    public void onTapShipToNyoroIsland() {
        rootStage.seManager.play("se/board.wav");
        farmScene.showNyoroIsland();
    }

    public void onTapBoss() {
        Logger.debug("boss タップ");
        if (farmScene.storyManager.isActive()) {
            Logger.debug("チュートリアル中は無視");
            return;
        }
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        GrokeEventDataManager.fetchMyBossInfo(rootStage, new GrokeEventDataManager.Callback<Cargo>() {
            @Override
            public void onSuccess(Cargo result) {
                // The result is applied only once the loading layer has hidden, through its
                // callback.
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        final Cargo myBoss = GrokeEventDataManager.getMyBoss(rootStage.gameData);
                        bossObject.updateStateWith(myBoss);
                        // The boss object is updated either way; the cargo scene opens only when
                        // the player has a boss.
                        if (myBoss != null) {
                            new GrokeCargoScene(rootStage, farmScene).showScene(farmScene);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        new NetworkErrorDialog(rootStage).showQueue();
                    }
                });
            }
        });
    }
}
