/*
 * Shows a visited farm in a read-only view: a stack of full-size layers (ground, decorations,
 * walking characters, boss, mystery box and effects) sized 7140 by 3570 and scaled together for
 * pinch zoom. showUserData loads one user's data, places tiles and characters, then calls refresh,
 * which rebuilds the decoration order. act re-sorts the characters among the decorations on every
 * frame. The mystery box belongs to the viewer's own data: tapping it can charge rubies or play a
 * reward video, then opens it, grants the reward and saves to the server. Tapping the boss fetches
 * the visited user's cargo and opens the cargo scene or a "no cargo" message.
 */
package com.quatera.moo.scene.social2.view.valley;

import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BossObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.MBoxData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.BoxReward;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.FarmScroll;
import com.quatera.moo.scene.farm.farmlayer.ButterflyLayer;
import com.quatera.moo.scene.farm.farmlayer.DecoLayer;
import com.quatera.moo.scene.farm.farmlayer.ExpansionLayer;
import com.quatera.moo.scene.farm.farmlayer.FarmBgLayer;
import com.quatera.moo.scene.farm.farmlayer.LandLayer;
import com.quatera.moo.scene.farm.farmlayer.NyoroShipLayer;
import com.quatera.moo.scene.farm.farmlayer.PartyTableLayer;
import com.quatera.moo.scene.farm.farmlayer.SquareDecoLayer;
import com.quatera.moo.scene.farm.farmlayer.chara.FarmChara;
import com.quatera.moo.scene.farm.farmlayer.chara.RandomWalkChara;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.social2.MBoxImage;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.view.MBoxObject;
import com.quatera.moo.scene.social2.view.MBoxReceiveDialog;
import com.quatera.moo.scene.social2.view.MBoxUnlockDialog;

import java.util.Comparator;
import java.util.Map;
import java.util.TimeZone;

/**
 * 自由訪問用のレイヤークラス
 */
public class ViewFarmLayer extends AbstractComponent {
    /**
     * Shared stage services (assets, popup, loading and block layers, the viewer's own game data)
     * used by every layer and dialog built here.
     */
    private final RootStage rootStage;
    /**
     * Owning scene; supplies the scroll pane, view mode, friend list and home/island buttons this
     * layer forwards taps to.
     */
    private final ViewFarmScene farmScene;

    /**
     * Current zoom factor, kept between 0.4 and 1.0 by pinch zoom; every child layer is scaled by
     * it and this group's own size is 7140 by 3570 times it.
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
    public Group mysteryBoxLayer;
    public Group butterflyLayer;
    public SquareDecoLayer squareDecoLayer;

    /**
     * Tiles that carry a decoration, in TileData's natural sort order; refresh rebuilds it and
     * refreshChara walks it to slot characters between decorations.
     */
    public Array<TileData> decoSort = new Array<>();

    /**
     * Walking characters on the farm; they are children of decoLayer, so their draw order is set
     * by refreshChara, not by this list's order.
     */
    public Array<FarmChara> farmCharas = new Array<>();
    /**
     * Scratch list reused on every frame by refreshChara to hold the characters that are not yet
     * placed.
     */
    private Array<FarmChara> addCharas = new Array<>();

    /**
     * Orders characters by ascending Y. The difference is cast to int, so characters less than one
     * unit apart compare as equal.
     */
    public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(FarmChara o1, FarmChara o2) {
            return (int) (o1.getY() - o2.getY());
        }
    };

    /**
     * Only stores references and sets the unscaled size; init must run before any layer field is
     * used.
     */
    public ViewFarmLayer(RootStage rootStage, ViewFarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;

        setSize(7140f, 3570f);
    }

    /**
     * Child layers are added in draw order, back to front, so the butterflies are drawn above
     * everything and hit-testing reaches the box and boss layers before decorations. The butterfly
     * and ship layers are not touchable, and the box, boss and touch-area layers only pass touches
     * to their children, so their empty space lets touches reach the decorations below.
     */
    @Override
    public void init() {
        expansionLayer = new ExpansionLayer(rootStage.assetManager);
        bgLayer = new FarmBgLayer(rootStage.assetManager, farmScene.farmLogic);
        landLayer = new LandLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        partyTableLayer = new PartyTableLayer(rootStage.assetManager);
        mysteryBoxLayer = new Group();
        butterflyLayer = new ButterflyLayer(rootStage);
        squareDecoLayer = new SquareDecoLayer(null, rootStage.assetManager, null, null);
        bossLayer = new Group();
        sceneSwitchTouchAreaLayer = new Group();

        nyoroShipLayer = new NyoroShipLayer(rootStage);

        expansionLayer.setSize(7140f, 3570f);
        bgLayer.setSize(7140f, 3570f);
        landLayer.setSize(7140f, 3570f);
        decoLayer.setSize(7140f, 3570f);
        partyTableLayer.setSize(7140f, 3570f);
        butterflyLayer.setSize(7140f, 3570f);
        squareDecoLayer.setSize(7140f, 3570f);
        mysteryBoxLayer.setSize(7140f, 3570f);
        bossLayer.setSize(7140f, 3570f);
        sceneSwitchTouchAreaLayer.setSize(7140f, 3570f);
        nyoroShipLayer.setSize(7140f, 3570f);

        addActor(expansionLayer);
        addActor(bgLayer);
        addActor(squareDecoLayer);
        addActor(landLayer);
        addActor(partyTableLayer);
        addActor(nyoroShipLayer);
        addActor(decoLayer);
        addActor(sceneSwitchTouchAreaLayer);
        addActor(bossLayer);
        addActor(mysteryBoxLayer);
        addActor(butterflyLayer);

        mysteryBoxLayer.setTouchable(Touchable.childrenOnly);
        butterflyLayer.setTouchable(Touchable.disabled);
        bossLayer.setTouchable(Touchable.childrenOnly);
        sceneSwitchTouchAreaLayer.setTouchable(Touchable.childrenOnly);
        nyoroShipLayer.setTouchable(Touchable.disabled);

        // The boss is given a null scene argument and this layer; it is placed in unscaled farm
        // coordinates, bottom-centre at 2750,680.
        bossObject = new BossObject(rootStage, null, this);
        bossLayer.addActor(bossObject);
        bossObject.setPosition(2750f, 680f, Align.bottom);

        addSceneSwitchTouchAreas();

        Logger.debug("view mode :" + farmScene.viewMode);

        // The arguments are libGDX gesture settings: tap square half size 15, tap interval 0.2 s,
        // long press 0.5 s, fling delay 1 s. Pinch zoom is only caught on the decoration layer.
        decoLayer.addListener(new ActorGestureListener(15f, 0.2f, 0.5f, 1f) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Pointer 1 is the second finger, so a pinch records the current scroll and scale
                // as the baseline that later zoom events scale from.
                if (pointer == 1) {
                    beginFarmScale();
                }
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                farmZoom(initialDistance, distance);
            }
        });
        // Starts at 0.75; setFarmScale(float) also relayouts the scroll pane if it already exists.
        setFarmScale(0.75f);
    }

    /**
     * Adds invisible actors over the house and the ship so tapping the scenery works like pressing
     * the matching scene button. Their positions are in unscaled farm coordinates and they follow
     * the zoom because their layer is scaled too.
     */
    private void addSceneSwitchTouchAreas() {
        {
            // ムーミンハウスへの遷移用タッチエリア

            final Actor moominHouseTouchArea = new Actor();
            moominHouseTouchArea.setSize(270f, 600f);
            moominHouseTouchArea.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // The tap only goes through when the button is visible, so the touch area
                    // cannot reach a scene the button would not allow.
                    if (farmScene.showHomeButton.isVisible()) {
                        farmScene.showHomeButton.onClick();
                    }
                }
            });
            sceneSwitchTouchAreaLayer.addActor(moominHouseTouchArea);
            moominHouseTouchArea.setPosition(2515f, 1100f);
        }

        {
            // 島への遷移用タッチエリア
            final Actor nyoroShipTouchArea = new Actor();
            nyoroShipTouchArea.setSize(200f, 300f);
            nyoroShipTouchArea.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    if (farmScene.showIslandButton.isVisible()) {
                        farmScene.showIslandButton.onClick();
                    }
                }
            });
            sceneSwitchTouchAreaLayer.addActor(nyoroShipTouchArea);
            nyoroShipTouchArea.setPosition(920f, 3020f);
        }
    }

    /**
     * Re-sorts characters against decorations every frame because random-walking characters keep
     * changing their Y.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        refreshChara();
    }

    /**
     * Rebuilds the decoration layer from currentUserData and does nothing until showUserData has
     * set it. Clearing decoLayer also removes the characters, which is why refreshChara runs after
     * the decorations are re-added.
     */
    public void refresh() {
        if (currentUserData == null) {
            Logger.debug("ViewFarmLayer#refresh: currentUserData is null");
            return;
        }

        decoSort.clear();
        for (TileData[] rows : currentUserData.tiles) {
            for (TileData td : rows) {
                // Tile rows may hold null entries; only tiles with a decoration are kept.
                if (td != null) {
                    if (td.deco != null) {
                        decoSort.add(td);
                    }
                }
            }
        }

        // Sorting before adding the actors sets their draw order, so decorations later in the sort
        // are drawn over earlier ones.
        decoSort.sort();
        decoLayer.clearChildren();
        for (TileData td : decoSort) {
            TileUtil.addDecoObject(rootStage, decoLayer, landLayer, td);
            td.deco.setFlip(td.is_flip);
            td.deco.refresh();
        }
        refreshChara();

        expansionLayer.refresh(currentUserData);
        squareDecoLayer.refresh(currentUserData);
        refreshMbox();
    }

    GameData currentUserData;

    /**
     * Removes every character and re-inserts each one just before the first decoration (in
     * decoSort order) whose sortValue is not lower than its own, so it is drawn behind that
     * decoration. Characters matching no decoration are appended last and drawn on top. Example: a
     * character with sortValue 500 and decorations of value 300 and 600 goes in just before the
     * 600 one.
     */
    public void refreshChara() {
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (FarmChara farmChara : farmCharas) {
            farmChara.remove();
        }
        addCharas.sort(charaComparator);

        for (TileData td : decoSort) {
            Shop shop = ShopHolder.INSTANCE.findById(td.id);
            // Decorations whose shop priority is 1 are passed over, so characters are never
            // ordered against them.
            if (shop.priority == 1) {
                continue;
            }
            // Walks backwards because matched characters are removed from addCharas during the
            // loop; a forward walk would skip the element after each removal.
            for (int i = addCharas.size - 1; i >= 0; i--) {
                FarmChara farmChara = addCharas.get(i);
                if (farmChara.sortValue() <= td.sortValue()) {
                    decoLayer.addActorBefore(td.deco, farmChara);
                    addCharas.removeValue(farmChara, true);
                }
            }
            // Stops scanning decorations once every character has been placed.
            if (addCharas.size == 0) break;

        }
        for (FarmChara farmChara : addCharas) {
            decoLayer.addActor(farmChara);
        }
    }

    /**
     * Builds one random-walking character for each chara_progress entry whose value is at least
     * 100. A character that throws during construction is logged and left out, so the others still
     * appear. The characters are not added to any layer here; refreshChara does that.
     */
    public void setupFarmChara(GameData gameData) {
        farmCharas.clear();
        for (Map.Entry<Integer, Integer> e : gameData.userData.collection_data.chara_progress.entrySet()) {
            int charaId = e.getKey();
            if (e.getValue() >= 100) {
                try {
                    RandomWalkChara farmChara = new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmScene.farmLogic, charaId);
                    farmCharas.add(farmChara);
                } catch (Exception ex) {
                    Logger.debug(ex.getMessage(), ex);
                }
            }
        }

        for (int i = 0; i < farmCharas.size; i++) {
            final RandomWalkChara fc = (RandomWalkChara) farmCharas.get(i);
            fc.randomPosition();
        }
    }

    /**
     * Zoom baseline: scale and scroll offset taken by beginFarmScale at the start of a pinch.
     */
    float startScale;
    float startX;
    float startY;

    /**
     * A negative initial distance resets the baseline instead of zooming. Example: fingers move
     * from 200 to 300 apart with startScale 0.6, giving ratio 1.5 and a target scale of 0.9.
     */
    public void farmZoom(float initialDistance, float distance) {
        if (initialDistance < 0) {
            beginFarmScale();
            return;
        }
        float scale = (distance / initialDistance);
        setFarmScale(scale, startScale, startX, startY);
    }

    /**
     * The target is the startScale field times the pinch ratio, clamped to 0.4..1.0. If the
     * clamped value is already the current scale, it returns without touching the scroll. The last
     * three parameters are not read.
     */
    public void setFarmScale(float scale, float start_scale, float start_x, float start_y) {
        float old_scale = farmScale;
        float new_scale = startScale * scale;
        if (new_scale > 1.0f) {
            new_scale = 1.0f;
            if (Math.abs(old_scale - new_scale) < 0.001f) return;
        }
        if (new_scale < 0.4f) {
            new_scale = 0.4f;
            if (Math.abs(old_scale - new_scale) < 0.001f) return;
        }
        // Ratio between the new and old scale, used to move the scroll so the point at the centre
        // of the view stays in place.
        float scrollScale = new_scale / old_scale;

        FarmScroll parent = farmScene.scroll;
        float view_w = parent.getWidth() / 2;
        float view_h = parent.getHeight() / 2;
        // The centre of the view in the layer's current scaled coordinates: scroll offset plus
        // half the viewport.
        float base_x = view_w + parent.getScrollX();
        float base_y = view_h + parent.getScrollY();

        setFarmScale(new_scale);
        // Scales the centre point and subtracts half the viewport again. Example: viewport 1000
        // wide, scrollX 1000, scale going from 0.5 to 1.0: base 1500 becomes 3000, so the new
        // scrollX is 2500.
        parent.setScrollX(base_x * scrollScale - parent.getWidth() / 2);
        parent.setScrollY(base_y * scrollScale - parent.getHeight() / 2);
        parent.updateVisualScroll();
    }

    /**
     * Resizes this group so the scroll pane's scrollable area matches the zoom, and scales each
     * child layer about its origin. Layout runs only once the scene's scroll exists, because this
     * is first called from init.
     */
    public void setFarmScale(float scale) {
        farmScale = scale;
        setSize(7140f * scale, 3570f * scale);
        bgLayer.setScale(scale);
        expansionLayer.setScale(scale);
        landLayer.setScale(scale);
        decoLayer.setScale(scale);
        partyTableLayer.setScale(scale);
        butterflyLayer.setScale(scale);
        squareDecoLayer.setScale(scale);
        mysteryBoxLayer.setScale(scale);
        bossLayer.setScale(scale);
        sceneSwitchTouchAreaLayer.setScale(scale);
        nyoroShipLayer.setScale(scale);

        FarmScroll scroll = farmScene.scroll;
        if (scroll != null) {
            scroll.layout();
        }
    }

    /**
     * Only the background, expansion and square-decoration layers are disposed here.
     */
    @Override
    public void dispose() {
        bgLayer.dispose();
        expansionLayer.dispose();
        squareDecoLayer.dispose();
    }

    /**
     * Calls updateVisualScroll first so the recorded scroll offset is the current one and not a
     * target still being animated toward.
     */
    public void beginFarmScale() {
        FarmScroll scroll = farmScene.scroll;
        scroll.updateVisualScroll();
        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = farmScale;
    }

    /**
     * The order matters: view tiles and positions must exist before the characters are placed, and
     * setupFarmChara must run before refresh so refresh can slot the new characters among the
     * decorations. The zoom and a centred scroll are then reset for the newly shown user, and
     * updateVisualScroll applies the scroll at once.
     */
    void showUserData(GameData newData) {
        currentUserData = newData;
        TileUtil.initViewTile(rootStage, this, currentUserData);
        farmScene.farmLogic.calcFunc2Position(currentUserData);
        setupFarmChara(currentUserData);
        refresh();
        bgLayer.updateGameData(newData);
        partyTableLayer.updateGameData(newData);
        nyoroShipLayer.refresh(newData);
        setFarmScale(0.75f);
        farmScene.scroll.setScrollPercentX(0.5f);
        farmScene.scroll.setScrollPercentY(0.5f);
        farmScene.scroll.updateVisualScroll();
    }

    /**
     * Places at most one mystery box, using the viewer's own box data (rootStage.gameData)
     * together with the visited user's code. ETC mode and missing box data show no box.
     */
    private void refreshMbox() {
        mysteryBoxLayer.clearChildren();
        if (farmScene.viewMode == ViewFarmScene.ViewMode.ETC) {
            return;
        }
        MBoxData mboxData = rootStage.gameData.userData.mbox_data;
        if (mboxData == null) {
            return;
        }

        Logger.debug("refresh mbox");

        String currentCode = currentUserData.coreData.code;
        long now = System.currentTimeMillis();

        MBoxImage.MBoxMode mode = null;
        int boxPositionIndex = 0;
        // Recommended visits use the single recommended box; other visits look up the box for this
        // friend's code. rare value 2 means the rare box and any other value means normal.
        if (farmScene.viewMode == ViewFarmScene.ViewMode.RECOMMENDED) {
            if (MysteryBoxManager.isShowMbox(rootStage.gameData, true, currentCode, now)) {
                boxPositionIndex = mboxData.mbox_osusume.position;
                if (mboxData.mbox_osusume.rare == 2) {
                    mode = MBoxImage.MBoxMode.RARE;
                } else {
                    mode = MBoxImage.MBoxMode.NORMAL;
                }
            }
        } else {
            if (MysteryBoxManager.isShowMbox(rootStage.gameData, false, currentCode, now)) {
                MBoxData.MboxFriend detail = mboxData.friend_visible.get(currentCode);
                if (detail != null) {
                    boxPositionIndex = detail.position;
                    if (detail.rare == 2) {
                        mode = MBoxImage.MBoxMode.RARE;
                    } else {
                        mode = MBoxImage.MBoxMode.NORMAL;
                    }
                }
            }
        }

        if (mode != null) {
            // Keeps the stored position inside the table read by getPosition; a bad index becomes
            // 0 or the last slot.
            boxPositionIndex = MathUtils.clamp(boxPositionIndex, 0, MysteryBoxManager.MBOX_MAX_POSITION_SIZE - 1);
            // When the box is locked, the image switches to the locked variant of the same rarity.
            if (MysteryBoxManager.isLock(rootStage.gameData)) {
                if (mode == MBoxImage.MBoxMode.NORMAL) {
                    mode = MBoxImage.MBoxMode.NORMAL_LOCK;
                } else if (mode == MBoxImage.MBoxMode.RARE) {
                    mode = MBoxImage.MBoxMode.RARE_LOCK;
                }
            }
            Logger.debug("mbox 設置:index=" + boxPositionIndex + "/rare=" + mode);

            // ボックスを設置する
            final MBoxObject box = new MBoxObject(rootStage, mode) {
                @Override
                public void onTap() {
                    // Reads rarity again from current data when the box is tapped, not from the
                    // mode chosen when it was placed.
                    MBoxData mboxData = ViewFarmLayer.this.rootStage.gameData.userData.mbox_data;
                    boolean wkRare = false;
                    if (ViewFarmLayer.this.farmScene.viewMode == ViewFarmScene.ViewMode.RECOMMENDED) {
                        if (mboxData.mbox_osusume.rare == 2) {
                            wkRare = true;
                        }
                    } else {
                        MBoxData.MboxFriend detail = mboxData.friend_visible.get(ViewFarmLayer.this.currentUserData.coreData.code);
                        if (detail != null) {
                            if (detail.rare == 2) {
                                wkRare = true;
                            }
                        }
                    }
                    final boolean rareFlag = wkRare;

                    // A locked box opens through a dialog (rubies or a reward video); an unlocked
                    // box opens straight away at no cost.
                    if (MysteryBoxManager.isLock(ViewFarmLayer.this.rootStage.gameData)) {
                        final MBoxObject o = this;
                        MBoxUnlockDialog dialog = new MBoxUnlockDialog(ViewFarmLayer.this.rootStage, rareFlag) {
                            @Override
                            public void onClickedUseRubyButton() {
                                int cost = SettingHolder.INSTANCE.getSetting().box_open_ruby;
                                // Example: cost 5 with 3 rubies gives a shortfall of 2, so the
                                // purchase scene opens and the box stays closed; with 5 or more
                                // rubies it opens and the cost is charged later in openMbox.
                                int shortCount = cost - rootStage.gameData.coreData.ruby;
                                if (shortCount > 0) {
                                    new PurchaseScene(rootStage, ViewFarmLayer.this.farmScene.farmScene)
                                            .showScene(rootStage.popupLayer);
                                } else {
                                    ViewFarmLayer.this.openMbox(mboxData, o, rareFlag, cost, false);
                                }
                            }

                            @Override
                            public void onClickedWatchVideoButton() {
                                // Checks the per-feature play limit before playing; when it is
                                // used up, a notice is shown and nothing is played.
                                boolean videoUnavailable = !CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.isAvailable(rootStage);
                                if (videoUnavailable) {
                                    showVideoUnavailableDialog();
                                    return;
                                }
                                super.onClickedWatchVideoButton();
                                CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.playVideo(rootStage, ViewFarmLayer.this, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
                                    @Override
                                    public void didFailToLoadRewardedVideo() {
                                        ViewFarmLayer.this.showNetworkErrorDialog();
                                    }

                                    @Override
                                    public void didDismissRewardedVideoSuccessfully() {
                                        // A finished video opens the box for free and marks it as
                                        // opened by video, so openMbox counts the play.
                                        ViewFarmLayer.this.openMbox(mboxData, o, rareFlag, 0, true);
                                    }

                                    @Override
                                    public void onClientSideSuccess() {
                                    }
                                });
                            }
                        };
                        dialog.showScene(ViewFarmLayer.this.rootStage.popupLayer);

                    } else {
                        ViewFarmLayer.this.openMbox(mboxData, this, rareFlag, 0, false);
                    }
                }
            };
            // The position index maps to a fixed point in unscaled farm coordinates; the box is
            // centred on it.
            float[] xy = MysteryBoxManager.getPosition(boxPositionIndex);
            box.setPosition(xy[0], xy[1], Align.center);
            mysteryBoxLayer.addActor(box);
        }
    }

    /**
     * Saves the viewer's data after a box opens, with a loading overlay. Both callbacks run their
     * UI work on the game thread. On success the reward dialog opens only after the overlay is
     * hidden.
     */
    protected void sendSave(final BoxReward boxReward) {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        farmScene.rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("mbox receive dialog show");
                                MBoxReceiveDialog dialog = new MBoxReceiveDialog(rootStage, boxReward);
                                dialog.showScene(rootStage.popupLayer);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(null);

                        // On failure a queued network error dialog sends the player to the title
                        // screen when it is disposed, and showNetworkErrorDialog is also opened.
                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                rootStage.goToTitle();
                            }
                        };
                        dialog.showQueue();

                        showNetworkErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * Charges the box-opening rubies from the viewer's data with a cause naming the box and
     * rarity, then updates the status bar by the same amount.
     */
    private void unlock(int cost, boolean rareFlag) {
        rootStage.seManager.play("se/ruby.wav");

        ApiCause cause = new ApiCause(ApiCause.CauseType.MYSTERY_BOX, "rare=" + rareFlag);
        UserDataManager.addRuby(rootStage.gameData, -cost, cause);

        farmScene.farmScene.mainStatus.addRuby(-cost);
    }

    /**
     * Blocks input and scrolls toward the box, then does everything else after the box's jump
     * animation: removes the box, charges rubies if rubyCost is above 0, marks the box as opened,
     * draws and grants the reward, counts a video play if there was one, and saves. All local
     * changes happen before sendSave.
     */
    public void openMbox(final MBoxData mboxData, final MBoxObject mboxo, final boolean rareFlag, final int rubyCost, final boolean openedByRewardVideo) {
        rootStage.blockLayer.setVisible(true);

        // ボックスを少し中央へスクロールする
        farmScene.scroll.scrollTo(mboxo.getX() * farmScale + 50, mboxo.getY() * farmScale + 50, 50, 50, true, true);
        mboxo.jump(new Runnable() {
            @Override
            public void run() {
                rootStage.blockLayer.setVisible(false);
                mysteryBoxLayer.clearChildren();

                // boxReward作って
                long now = System.currentTimeMillis();
                TimeZone timeZone = rootStage.getEnvironment().getTimeZone();
                if (rubyCost > 0) {
                    unlock(rubyCost, rareFlag);
                }

                if (farmScene.viewMode == ViewFarmScene.ViewMode.RECOMMENDED) {
                    MysteryBoxManager.openOsusumeBox(rootStage.gameData, timeZone, now);
                } else {
                    // A friend box is only marked as opened when this friend still has an entry;
                    // the reward is drawn either way.
                    MBoxData.MboxFriend detail = mboxData.friend_visible.get(currentUserData.coreData.code);
                    if (detail != null) {
                        MysteryBoxManager.openFriendBox(rootStage.gameData, detail.code, timeZone, now);
                    }
                }

                BoxReward boxReward = MysteryBoxManager.openBoxReward(rootStage.gameData, rareFlag);
                // Stores the table type of this reward in the box data.
                mboxData.old_table_type = boxReward.teble_type;

                MysteryBoxManager.receiveReward(rootStage.gameData, boxReward);
                if (openedByRewardVideo) {
                    CountLimitedRewardVideoManager.MISTERY_BOX_OVER_OPEN_LIMIT.increasePlayCount(rootStage);
                }
                sendSave(boxReward);
            }
        });
    }

    /**
     * On OK, walks up the parents from this scene and closes the outermost enclosing SceneObject
     * found before reaching a direct child of a FarmScene, so scenes stacked over the farm close
     * together. If no FarmScene is found, the walk goes to the root and the topmost SceneObject
     * ancestor is closed.
     */
    public void showNetworkErrorDialog() {
        new NetworkErrorDialog(rootStage) {
            @Override
            public void onOk() {
                SceneObject closeTargetScene = ViewFarmLayer.this.farmScene;
                Actor closeCandidate = closeTargetScene;
                while (closeCandidate != null) {
                    if (closeCandidate.getParent() instanceof FarmScene) {
                        break;
                    }
                    closeCandidate = closeCandidate.getParent();
                    if (closeCandidate instanceof SceneObject) {
                        closeTargetScene = (SceneObject) closeCandidate;
                    }
                }
                Logger.debug("close to show main");
                closeTargetScene.closeScene();
            }
        }.showScene(farmScene);
    }

    /**
     * Looks up the visited user by the friend-list entry at the scene's current index and reads
     * only the cache; returns null when that user is not cached or has no cargo.
     */
    public Cargo getCurrentUsersCargo() {
        String currentCode = farmScene.friendList.get(farmScene.currentIndex);
        Social2User user = Social2DataManager.getUserFromCache(rootStage.gameData, currentCode);
        return user == null ? null : user.cargo;
    }

    /**
     * Ignored while the story manager is active. Otherwise it forces a cargo query for the visited
     * user with a loading overlay, and acts only after the overlay has hidden. The response map is
     * not read; showGrokeCargoScene reads the cargo through the cache lookup.
     */
    public void onTapBoss() {
        Logger.debug("boss タップ");
        if (farmScene.farmScene.storyManager.isActive()) {
            Logger.debug("チュートリアル中は無視");
        } else {
            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            String currentCode = farmScene.friendList.get(farmScene.currentIndex);
            Social2DataManager.queryCargoForce(rootStage.gameData, Array.with(currentCode), new Social2UserDBProxy.Social2UserDBProxyCallback() {
                @Override
                public void onSuccess(ObjectMap<String, Social2User> response) {
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            showGrokeCargoScene();
                        }
                    });
                }

                @Override
                public void onFailure(int status) {
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkErrorDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * Updates the boss from the cargo, then opens the cargo scene or a "no cargo" message.
     */
    void showGrokeCargoScene() {
        Cargo cargo = getCurrentUsersCargo();
        bossObject.updateStateWith(cargo);
        if (cargo != null) {
            new GrokeCargoScene(rootStage, farmScene.farmScene, cargo) {

                private boolean oldMainStatusLayerVisible;

                @Override
                protected void init(Group contentLayer) {
                    super.init(contentLayer);
                    // Keeps the status layer's visibility on open and puts it back on dispose, so
                    // the cargo scene can force it visible without changing the farm view's state.
                    oldMainStatusLayerVisible = rootStage.mainStatusLayer.isVisible();
                    rootStage.mainStatusLayer.setVisible(true);
                }

                @Override
                protected void showHelpersFarm(Slot helpedSlot) {
                    // Choosing a helper other than the viewer moves this friend view to that
                    // helper's farm by replacing the friend list and closing the cargo scene. Any
                    // other view scene throws. Choosing the viewer's own slot does nothing.
                    if (!rootStage.gameData.coreData.code.equals(helpedSlot.helperId)) {
                        if (ViewFarmLayer.this.farmScene instanceof FriendViewFarmScene) {
                            final FriendViewFarmScene friendViewFarmScene = (FriendViewFarmScene) ViewFarmLayer.this.farmScene;
                            final Array<String> newFriendList = new Array<>();
                            newFriendList.add(helpedSlot.helperId);
                            friendViewFarmScene.updateFriendList(newFriendList);
                            closeScene();
                        } else {
                            throw new IllegalStateException("FriendViewFarmScene以外のViewFarmSceneから積荷を開こうとしています。");
                        }
                    }
                }

                @Override
                public void dispose() {
                    super.dispose();
                    rootStage.mainStatusLayer.setVisible(oldMainStatusLayerVisible);
                }
            }.showScene(farmScene);

        } else {
            // 積荷がない
            final MessageDialog dialog = new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("groke_event29"), "", true) {
                @Override
                protected void showTitle(String text) {
                    // Replaces the default title with a 1024 by 64 text object drawn in black, 28
                    // size, wrapped at 470. It is registered for automatic disposal and fades in
                    // over 0.3 s; mini windows place it 15 units lower.
                    title = new TextObject(rootStage, 1024, 64);
                    title.setFont(1);
                    title.setText(text, 28, 0, Color.BLACK, 470);
                    autoDisposables.add(title);
                    title.getColor().a = 0f;
                    window.addActor(title);

                    float f = isMiniWindow ? 15f : 0;
                    PositionUtil.setAnchor(title, Align.top, 0f, -80f + f);
                    title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }

                @Override
                public void onOk() {
                    closeScene();
                }
            };
            dialog.showScene(rootStage.popupLayer);
            Logger.debug("ボスがタップされたが、積荷なし");
        }
    }

    /**
     * Hides the whole boss layer when the visited user has no cached cargo, so the boss cannot be
     * tapped; otherwise it shows the boss and updates its state.
     */
    public void updateBossLayer() {
        Cargo currentUsersCargo = getCurrentUsersCargo();
        if (currentUsersCargo != null) {
            bossLayer.setVisible(true);
            bossObject.updateStateWith(currentUsersCargo);
        } else {
            bossLayer.setVisible(false);
        }
    }
}
