/*
 * Holds the room's layers and scales them for the home scene's ScrollPane, bottom to top:
 * background, floor, furniture, a move layer for the piece being placed, and the guide layer. A
 * gesture listener turns a second finger into a pinch zoom through beginHomeScale and
 * setHomeScale, a tap into a furniture tap animation, and a long press into picking a piece up.
 * One DeployState at a time runs placement: startDeploy puts the piece on the move layer, drags
 * and taps change td.x, td.y and is_flip, and updateDeploy checks HomeTileUtil.canPut. ok, cancel
 * or store end it through finish and refresh the layers. homeMoveMode selects whether the deco or
 * floor grid is used.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.HomeTileUtil;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeRandomWalkChara;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeStoryChara;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;

/**
 * The room inside the home scene's ScrollPane (zoom 1 fits HOME_WIDTH into 1024 px), with the
 * bg, floor, deco and guide layers. Besides the view it places furniture: a new piece from the
 * storage, or a placed one picked up with a long press (tap flips it, the buttons confirm,
 * cancel or put it back into the storage).
 */
public class HomeLayer extends Group implements Disposable {
    /**
     * A zoom factor in the units setHomeScale takes, relative to the fit-to-1024 base scale.
     */
    public static final float DEFAULT_SCALE = 1.15f;
    /**
     * setHomeScale clamps the zoom factor to MIN_SCALE..MAX_SCALE.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 2.0f;

    /** Filled before the deco layer is refreshed, since the deco layer adds these charas. */
    public final Array<HomeRandomWalkChara> charas = new Array<>(HomeRandomWalkChara.class);
    public final Array<HomeStoryChara> storyCharas = new Array<>(HomeStoryChara.class);
    public final HomeBgGuideLayer homeBgGuideLayer;

    private final RootStage rootStage;
    private final HomeScene homeScene;
    private final HomeBgLayer homeBgLayer;
    private final HomeFloorLayer homeFloorLayer;
    private final HomeDecoLayer homeDecoLayer;
    /**
     * Holds only the piece being placed, above the furniture layer, so it draws over every other
     * piece while it is moved.
     */
    private final Group moveLayer = new Group();

    /**
     * Zoom factor and scroll position taken at the start of a pinch; each zoom callback scales
     * from these, not from the previous step.
     */
    private float startScale;
    private float startX;
    private float startY;
    /**
     * Selects the grid getMoveTiles returns; startMoveDeco sets it from the piece's type, and
     * callers set it through setHomeMoveMode before startDeployDeco.
     */
    private HomeMoveMode homeMoveMode = HomeMoveMode.DECO_MODE;
    /**
     * Non-null exactly while a piece is being placed; canEdit, isEditing, cancelEdit and the
     * piece's drag listener all test it.
     */
    private DeployState deploy;

    public HomeLayer(final RootStage rootStage, final HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;

        // The base scale fits HOME_WIDTH into 1024 units, and the size is set to the scaled room
        // so the ScrollPane scrolls over the area actually drawn.
        setScale(1024f / HomeScene.HOME_WIDTH);
        setSize(HomeScene.HOME_WIDTH * getScaleX(), HomeScene.HOME_HEIGHT * getScaleY());
        // Always the charas with ids 1 to 3.
        for (int i = 1; i <= 3; i++) {
            final Chara chara = CharaHolder.INSTANCE.findById(i);
            if (chara != null) {
                // Ids with no Chara data are skipped, so charas may hold fewer than three entries.
                charas.add(new HomeRandomWalkChara(homeScene, rootStage.assetManager, chara));
            }
        }

        homeBgLayer = new HomeBgLayer(rootStage, homeScene, homeScene.currentRoom);
        // Not touchable, so touches on bare wall or floor reach this group's gesture listener
        // instead of stopping at the background.
        homeBgLayer.setTouchable(Touchable.disabled);
        addActor(homeBgLayer);
        homeFloorLayer = new HomeFloorLayer(rootStage, homeScene);
        addActor(homeFloorLayer);
        homeDecoLayer = new HomeDecoLayer(rootStage, homeScene);
        addActor(homeDecoLayer);
        moveLayer.setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
        // Only the moved piece itself takes touches; the empty rest of the layer lets them through
        // to the furniture below.
        moveLayer.setTouchable(Touchable.childrenOnly);
        addActor(moveLayer);
        homeBgGuideLayer = new HomeBgGuideLayer(rootStage, homeScene);
        // Hidden until startSelectTableDeco shows the table choices.
        homeBgGuideLayer.setVisible(false);
        addActor(homeBgGuideLayer);

        // The standard ActorGestureListener arguments: tap square half-size 15, tap count interval
        // 0.4 s, long press after 0.6 s and fling delay 0.15 s.
        addListener(new ActorGestureListener(15, 0.4f, 0.6f, 0.15f) {
            @Override
            public void touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // A second finger starts a pinch, so the scroll and scale are taken here.
                if (pointer == 1) {
                    beginHomeScale();
                }
                // super is still called so the gesture detector tracks both pointers and later
                // reports zoom.
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(final InputEvent event, final float initialDistance, final float distance) {
                homeZoom(initialDistance, distance);
            }

            @Override
            public void tap(final InputEvent event, final float x, final float y, final int count, final int button) {
                final HomeDecoObject deco = findDeco(event.getTarget());
                // A piece on the move layer does not animate; its own listener handles its taps.
                if (deco != null && deco.getParent() != moveLayer) {
                    deco.startTapAnimation();
                }
            }

            @Override
            public boolean longPress(final Actor actor, final float x, final float y) {
                // hit on the listener's actor with its local coordinates finds the deepest
                // touchable actor under the finger; returning true keeps the following tap from
                // being reported.
                final HomeDecoObject deco = findDeco(actor.hit(x, y, true));
                if (deco != null && deco.getParent() != moveLayer && canEdit()) {
                    startMoveDeco(deco);
                    return true;
                }
                return false;
            }
        });
    }

    private static HomeDecoObject findDeco(Actor actor) {
        // Walks up the parents so a touch on an image inside a furniture piece still finds the
        // piece; null if none is an ancestor.
        while (actor != null && !(actor instanceof HomeDecoObject)) {
            actor = actor.getParent();
        }
        return (HomeDecoObject) actor;
    }

    private boolean canEdit() {
        // No new pickup while a piece is being placed, a table guide is showing or a story is
        // running.
        return deploy == null && !homeBgGuideLayer.isShowing() && !homeScene.storyManager.isActive();
    }

    public void refresh() {
        // Deco layer refresh reads charas, so they must be filled before this; the chara position
        // check comes after the grids are rebuilt.
        homeBgLayer.refresh();
        homeFloorLayer.refresh();
        homeDecoLayer.refresh();
        for (final HomeRandomWalkChara chara : charas) {
            chara.checkPosition();
        }
    }

    public void refreshBg() {
        homeBgLayer.refresh();
    }

    public void resetCharasPosition() {
        for (final HomeRandomWalkChara chara : charas) {
            chara.randomPosition();
        }
    }

    public void homeZoom(final float initialDistance, final float distance) {
        // A negative initial distance starts a new zoom instead of giving a ratio.
        if (initialDistance < 0) {
            beginHomeScale();
        } else {
            setHomeScale(distance / initialDistance, startScale, startX, startY);
        }
    }

    /**
     * Zooms to start_scale × scale (clamped to 1.0–2.0) keeping the centre of the view in place.
     */
    public void setHomeScale(final float scale, final float start_scale, final float start_x, final float start_y) {
        // Recovers the zoom factor from the actual scale by undoing the base scale.
        final float old_scale = getScaleX() * HomeScene.HOME_WIDTH / 1024.0f;
        // For example, a start factor of 1.2 and a pinch ratio of 2 give 2.4, clamped to 2.0.
        final float new_scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, start_scale * scale));
        // Changes under 0.001 return early, so tiny pinch steps neither relayout nor overwrite the
        // saved scale.
        if (Math.abs(old_scale - new_scale) < 0.001f) {
            return;
        }
        // Scroll values scale with the content, so the view centre maps to base × ratio and
        // subtracting half the viewport keeps it centred; for example a width of 800 and scrollX
        // 200 give a centre of 600, and zooming 1.0 to 1.5 gives 900, so scrollX becomes 500.
        final float scrollScale = new_scale / old_scale;
        final ScrollPane parent = homeScene.scroll;
        final float base_x = parent.getWidth() / 2 + parent.getScrollX();
        final float base_y = parent.getHeight() / 2 + parent.getScrollY();
        setHomeScale(new_scale);
        parent.setScrollX(base_x * scrollScale - parent.getWidth() / 2);
        parent.setScrollY(base_y * scrollScale - parent.getHeight() / 2);
        // Applies the new scroll at once instead of smoothing, so the centre stays still during
        // the pinch.
        parent.updateVisualScroll();
    }

    public void beginHomeScale() {
        final ScrollPane scroll = homeScene.scroll;
        // Settles the visual scroll first so the start values match what is on screen.
        scroll.updateVisualScroll();
        startX = scroll.getScrollX();
        startY = scroll.getScrollY();
        startScale = getScaleX() * HomeScene.HOME_WIDTH / 1024.0f;
    }

    /** The zoom is kept in sessionData.homeScale for the next visit. */
    public void setHomeScale(final float scale) {
        Logger.debug("home scale:" + scale);
        // Stored on every applied change, including each pinch step.
        rootStage.gameData.sessionData.homeScale = scale;
        setScale(1024f / HomeScene.HOME_WIDTH * scale);
        // Size follows the scale so the ScrollPane's scroll range matches; layout updates that
        // range before the caller sets the new scroll.
        setSize(HomeScene.HOME_WIDTH * getScaleX(), HomeScene.HOME_HEIGHT * getScaleY());
        if (homeScene.scroll != null) {
            homeScene.scroll.layout();
        }
    }

    public void setHomeMoveMode(final HomeMoveMode mode) {
        this.homeMoveMode = mode;
    }

    private HomeTileData[][] getMoveTiles() {
        return homeMoveMode == HomeMoveMode.FLOOR_MODE ? homeScene.currentRoom.floor : homeScene.currentRoom.deco;
    }

    /**
     * Places a new piece of furniture from the storage in the current move mode, starting on a
     * free tile near the middle of the view. onSuccess runs when it is placed.
     */
    public void startDeployDeco(final int homeId, final Runnable onSuccess, final Runnable onCancel) {
        final HomeTileData td = new HomeTileData();
        td.id = homeId;
        final Home home = HomeHolder.INSTANCE.findById(homeId);
        // Missing Home data or a size below 1 counts as a 1-tile piece.
        final int size = home != null && home.size >= 1 ? home.size : 1;
        final Vector2 v = new Vector2(homeScene.scroll.getWidth() / 2f, homeScene.scroll.getHeight() / 2f);
        // Converts the viewport centre into this layer's coordinates, so the search starts from
        // the tile under the middle of the view.
        homeScene.scroll.localToDescendantCoordinates(this, v);
        final int[] center = PositionUtil.getHomeTilePosition(v.x, v.y, 1f);
        final int[] xy = findFreeTile(getMoveTiles(), center[0], center[1], size);
        td.x = xy[0];
        td.y = xy[1];
        startDeploy(td, true, onSuccess, onCancel);
    }

    /** Picks up a placed piece of furniture to move it or put it back into the storage. */
    private void startMoveDeco(final HomeDecoObject deco) {
        if (deco.home == null || deco.home.tab_number == 0) {
            // Fixed parts of the room (tab 0) stay where they are.
            return;
        }
        // Chosen from the piece's type so removal, canPut and putTile all use the grid the piece
        // came from.
        setHomeMoveMode(HomeDecoModel.isFloorDeco(deco.home) ? HomeMoveMode.FLOOR_MODE : HomeMoveMode.DECO_MODE);
        final HomeTileData td = deco.getTileData();
        // Taken out of the grid first so its own cells do not block canPut while it moves; cancel
        // puts it back, store does not.
        HomeTileUtil.removeTile(getMoveTiles(), td);
        startDeploy(td, false, null, null);
    }

    private static int[] findFreeTile(final HomeTileData[][] tiles, final int cx, final int cy, final int size) {
        // Searches square rings outward: a cell is on ring r when |dx| or |dy| equals r, so ring 1
        // is the 8 cells around the centre. Within a ring the first free cell wins, lower y first,
        // then lower x. The largest r covers the whole grid from any centre inside it.
        for (int r = 0; r <= HomeTileUtil.FLOOR_MAX - HomeTileUtil.FLOOR_MIN; r++) {
            for (int y = cy - r; y <= cy + r; y++) {
                for (int x = cx - r; x <= cx + r; x++) {
                    if ((Math.abs(x - cx) == r || Math.abs(y - cy) == r) && HomeTileUtil.canPut(tiles, x, y, size)) {
                        return new int[]{x, y};
                    }
                }
            }
        }
        // With no free cell in any ring it falls back to the grid middle whether or not that is
        // occupied; updateDeploy then shows the piece red.
        final int mid = (HomeTileUtil.FLOOR_MIN + HomeTileUtil.FLOOR_MAX) / 2;
        return new int[]{mid, mid};
    }

    private void startDeploy(final HomeTileData td, final boolean isNew, final Runnable onSuccess, final Runnable onCancel) {
        deploy = new DeployState(td, isNew, onSuccess, onCancel);
        // Editing stays on until finish turns it off.
        homeScene.setEditing(true);
        td.refresh(rootStage, homeScene, td);
        moveLayer.addActor(td.deco);
        // The listener lives on the piece itself and is removed by finish through clearListeners.
        td.deco.addListener(new InputListener() {
            private final Vector2 grab = new Vector2();
            private boolean dragged;

            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Only the first pointer drags, and only while a placement is running.
                if (pointer != 0 || deploy == null) {
                    return false;
                }
                // Keeps the ScrollPane and the zoom listener from scrolling while the deco is
                // dragged.
                event.stop();
                dragged = false;
                // grab is the offset from the tile's base point to the touch, so the piece keeps
                // its position under the finger instead of jumping.
                final float[] base = PositionUtil.getHomePosition(new float[2], td.x, td.y);
                grab.set(event.getStageX(), event.getStageY());
                stageToLocalCoordinates(grab);
                grab.sub(base[0], base[1]);
                return true;
            }

            @Override
            public void touchDragged(final InputEvent event, final float x, final float y, final int pointer) {
                // Subtracting grab turns the finger position back into the piece's base point.
                final Vector2 p = stageToLocalCoordinates(new Vector2(event.getStageX(), event.getStageY())).sub(grab);
                // Half a tile up from the bottom corner is inside the tile.
                final int[] txy = PositionUtil.getHomeTilePosition(p.x, p.y + PositionUtil.MoominHouse.HOME_GRID_H / 2f, 1f);
                final int size = HomeTileUtil.getTileSize(td);
                // Clamped to FLOOR_MIN + size − 1 .. FLOOR_MAX on both axes; for example, with
                // FLOOR_MIN 0 and size 2 the lowest anchor is 1.
                final int tx = Math.max(HomeTileUtil.FLOOR_MIN + size - 1, Math.min(HomeTileUtil.FLOOR_MAX, txy[0]));
                final int ty = Math.max(HomeTileUtil.FLOOR_MIN + size - 1, Math.min(HomeTileUtil.FLOOR_MAX, txy[1]));
                // Only a change of tile counts as a drag, so a touch that stays on the same tile
                // is treated as a tap on release.
                if (tx != td.x || ty != td.y) {
                    dragged = true;
                    td.x = tx;
                    td.y = ty;
                    updateDeploy();
                }
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // A touch that never moved to another tile flips the piece.
                if (!dragged && deploy != null) {
                    td.is_flip = !td.is_flip;
                    updateDeploy();
                }
            }
        });
        // Buttons are made first because updateDeploy reads okButton.
        deploy.showButtons();
        updateDeploy();
    }

    private void updateDeploy() {
        final HomeTileData td = deploy.td;
        td.refresh(rootStage, homeScene, td);
        final boolean ok = HomeTileUtil.canPut(getMoveTiles(), td.x, td.y, HomeTileUtil.getTileSize(td));
        // A blocked spot tints the piece red and greys and disables OK.
        td.deco.setImageColor(ok ? Color.WHITE : Color.RED);
        deploy.okButton.setEnabled(ok);
        deploy.okButton.image.setColor(ok ? Color.WHITE : Color.GRAY);
    }

    public boolean isEditing() {
        return deploy != null || homeBgGuideLayer.isShowing();
    }

    /** バックキー: 配置や案内をやめる。何もしていなければ false */
    public boolean cancelEdit() {
        // A running placement is cancelled before the table guide.
        if (deploy != null) {
            deploy.cancel();
            return true;
        }
        if (homeBgGuideLayer.isShowing()) {
            homeBgGuideLayer.cancel();
            return true;
        }
        return false;
    }

    /**
     * Shows the tables of the room to choose one for a desktop deco. A big desktop deco
     * (isTableDeco) prefers the large tables; with none of those every table is offered, and a
     * room without a table cancels at once.
     */
    public void startSelectTableDeco(final DecoSelectListener listener, final boolean isTableDeco, final Home home) {
        final Array<HomeTileData> tables = new Array<>(HomeTileData.class);
        final Array<HomeTileData> bigTables = new Array<>(HomeTileData.class);
        for (final HomeTileData[] row : homeScene.currentRoom.deco) {
            for (final HomeTileData td : row) {
                // Skips empty cells, cells whose blocker is not TILE_DECO and tiles without a deco
                // object or Home data.
                if (td == null || td.blocker != HomeTileUtil.TILE_DECO || td.deco == null || td.deco.home == null) {
                    continue;
                }
                if (td.deco.home.tab_number == Home.TAB_TYPE_TABLE) {
                    tables.add(td);
                    // A table of size 2 or more counts as large.
                    if (td.deco.home.size >= 2) {
                        bigTables.add(td);
                    }
                }
            }
        }
        final Array<HomeTileData> targets = isTableDeco && bigTables.size > 0 ? bigTables : tables;
        if (targets.size == 0) {
            listener.onCancel();
            // The guide is never shown here, so the placement is finished directly after the
            // cancel.
            homeScene.onPlacementFinished();
            return;
        }
        final Array<float[]> points = new Array<>();
        for (final HomeTileData td : targets) {
            // Guide point at the table's horizontal middle and 60% of its height, in the
            // coordinates the deco is positioned in.
            points.add(new float[]{td.deco.getX() + td.deco.getWidth() / 2f, td.deco.getY() + td.deco.getHeight() * 0.6f});
        }
        homeBgGuideLayer.showGuide(points, new HomeBgGuideLayer.GuideListener() {
            @Override
            public void onSelect(final int index) {
                // Points were built in targets' order, so the guide's index selects the same
                // table.
                listener.onSelect(targets.get(index));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void dispose() {
        // Only the background layer loads textures of its own here.
        homeBgLayer.dispose();
    }

    /** 配置中の家具とボタン */
    private class DeployState {
        final HomeTileData td;
        final boolean isNew;
        final Runnable onSuccess;
        final Runnable onCancel;
        /**
         * Position and flip at pickup; cancel restores them for a moved piece.
         */
        final int oldX;
        final int oldY;
        final boolean oldFlip;
        final Group buttons = new Group();
        /**
         * Set by showButtons, which startDeploy calls before updateDeploy reads it.
         */
        RoundButton okButton;

        DeployState(final HomeTileData td, final boolean isNew, final Runnable onSuccess, final Runnable onCancel) {
            this.td = td;
            this.isNew = isNew;
            this.onSuccess = onSuccess;
            this.onCancel = onCancel;
            this.oldX = td.x;
            this.oldY = td.y;
            this.oldFlip = td.is_flip;
        }

        void showButtons() {
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            // A full-width row 100 high on the scene's content layer, removed again by finish.
            buttons.setSize(homeScene.contentLayer.getWidth(), 100);
            buttons.setTouchable(Touchable.childrenOnly);
            homeScene.contentLayer.addActor(buttons);
            // During a story the piece has to be placed, so only OK is offered.
            final boolean story = homeScene.storyManager.isActive();
            if (!story) {
                // Offsets from the centre: back at −94, store at 0 and OK at +94; in a story OK
                // alone moves to the centre.
                addButton(atlas, "common_icon_back", -94, new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                });
            }
            if (!isNew && !story) {
                addButton(atlas, "common_icon_cancell", 0, new Runnable() {
                    @Override
                    public void run() {
                        store();
                    }
                });
            }
            okButton = addButton(atlas, "common_icon_ok", story ? 0 : 94, new Runnable() {
                @Override
                public void run() {
                    ok();
                }
            });
        }

        private RoundButton addButton(final TextureAtlas atlas, final String region, final float x, final Runnable onClick) {
            final RoundButton button = new RoundButton(rootStage) {
                @Override
                public void onClick() {
                    onClick.run();
                }
            };
            button.setScale(0.48f);
            // Added first: attaching the button builds its base image, which the icon must cover.
            buttons.addActor(button);
            final AtlasImage image = new AtlasImage(atlas.findRegion(region));
            button.imageGroup.addActor(image);
            PositionUtil.setAnchor(image, Align.center, 0, 3);
            // Anchored by its bottom centre, 10 above the row's bottom.
            button.setPosition(buttons.getWidth() / 2f + x, 10, Align.bottom);
            return button;
        }

        private void finish() {
            // deploy is cleared first so the piece's listener ignores further touches;
            // clearListeners drops that listener and the piece leaves the move layer.
            deploy = null;
            buttons.remove();
            td.deco.setImageColor(Color.WHITE);
            td.deco.clearListeners();
            td.deco.remove();
            homeScene.setEditing(false);
        }

        void ok() {
            // OK can still run here, so the spot is checked again and a blocked spot leaves the
            // placement running.
            if (!HomeTileUtil.canPut(getMoveTiles(), td.x, td.y, HomeTileUtil.getTileSize(td))) {
                return;
            }
            // finish takes the piece off the move layer before refresh rebuilds the furniture
            // layer from the grid.
            finish();
            td.set_time = System.currentTimeMillis();
            HomeTileUtil.putTile(getMoveTiles(), td);
            rootStage.gameData.sessionData.isModifySaveData = true;
            // The sparkle effect is added after refresh, to td.deco as it stands after the
            // rebuild.
            refresh();
            final KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
            td.deco.addActor(effect);
            PositionUtil.setCenter(effect, 0, 0);
            if (isNew && onSuccess != null) {
                onSuccess.run();
            }
            homeScene.onPlacementFinished();
        }

        void cancel() {
            finish();
            // A new piece never entered the grid, so only the callback runs; a moved piece was
            // removed by startMoveDeco and is put back at its old tile and flip.
            if (isNew) {
                if (onCancel != null) {
                    onCancel.run();
                }
            } else {
                td.x = oldX;
                td.y = oldY;
                td.is_flip = oldFlip;
                HomeTileUtil.putTile(getMoveTiles(), td);
                refresh();
            }
            homeScene.onPlacementFinished();
        }

        /** 部屋から収納へ戻す。テーブルの上の卓上デコも一緒に戻る */
        void store() {
            finish();
            // The piece is not put back into the grid, since startMoveDeco already removed it; the
            // refresh then drops it from the room.
            HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, td.id, 1);
            HomeDataManager.HomeDecoStrage.addDesktopDecoStorage(rootStage.gameData, td, 1);
            refresh();
            homeScene.onPlacementFinished();
        }
    }

    public enum HomeMoveMode {
        /** 家具 (deco grid) */
        DECO_MODE,
        /** 床・カーペット (floor grid) */
        FLOOR_MODE
    }

    public interface DecoSelectListener {
        void onSelect(HomeTileData tileData);

        void onCancel();
    }
}
