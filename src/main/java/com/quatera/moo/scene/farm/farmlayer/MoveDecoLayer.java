/*
 * Lets the player start a new deco or pick up a placed one, drag it tile by tile, then confirm,
 * cancel, flip or store it. startDeploy and startMove both lead into begin, which builds the deco
 * actor and shows the layer; setTile moves it, recolours the footprint grid and repositions the
 * button row under its foot. ok, cancel and store all call end to clear the shared state (td,
 * deco, original, callbacks), so isActive tells whether a deco is held. Subclasses can replace the
 * tile array, placement rule, start tile and post-put hook.
 */
package com.quatera.moo.scene.farm.farmlayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.FarmMode;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TileUtil;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmLogic;
import com.quatera.moo.scene.farm.LayoutModeLayer;
import com.quatera.moo.scene.farm.farmlayer.deco.DecoObject;

/**
 * デコの配置・移動中に、持ち上げたデコとマス目、決定・取消・反転・収納ボタンを載せるレイヤー。
 * 谷のレイヤーに載る。島のレイヤーはタイル・置ける所・中央・確定後の処理を差し替えて使う
 */
public class MoveDecoLayer extends Group implements Disposable {
    /**
     * Semi-transparent green and red fills for the footprint, chosen by whether the current tile
     * is placeable.
     */
    private static final Color OK_COLOR = new Color(0.3f, 0.9f, 0.3f, 0.5f);
    private static final Color NG_COLOR = new Color(0.95f, 0.2f, 0.2f, 0.5f);

    private final RootStage rootStage;
    private final IFarmLayer farmLayer;

    private final Group holder = new Group();
    private final GridImage grid;
    private final Group buttons = new Group();
    private final RoundButton okButton, cancelButton, flipButton, storeButton;
    private final TextObject flipText, storeText;

    /**
     * The tile being placed or moved; it is non-null exactly while a deco is held, and every
     * action handler returns early when it is null.
     */
    private TileData td;
    /** 移動前の位置（新規配置ではnull） */
    private TileData original;
    private DecoObject deco;
    private Runnable onSuccess, onCancel;
    /**
     * Tile where the last new deco was confirmed, used as the search start for the next
     * startDeploy; null means start from the centre tile.
     */
    private int[] lastDeployXy;
    /**
     * Offset from the touched point to the deco's foot, taken on touch down so a drag keeps the
     * grab point under the finger instead of snapping the foot to it.
     */
    private final Vector2 dragOffset = new Vector2();

    public MoveDecoLayer(RootStage rootStage, IFarmLayer farmLayer) {
        this.rootStage = rootStage;
        this.farmLayer = farmLayer;
        grid = new GridImage(farmLayer.getPositionCalculator());
        // Only children take touches, so the empty area of the layer does not catch input.
        setTouchable(Touchable.childrenOnly);
        setVisible(false);

        // The footprint never takes a touch, so touches on it are not stopped there.
        grid.setTouchable(Touchable.disabled);
        addActor(grid);
        addActor(holder);
        addActor(buttons);

        holder.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer starts a drag, and only while a deco is held; returning
                // true makes this listener receive the following drag events.
                if (pointer != 0 || td == null) return false;
                final Vector2 v = toLayer(event);
                final float[] foot = farmLayer.getPositionCalculator().getPosition(td.x, td.y);
                dragOffset.set(v.x - foot[0], v.y - foot[1]);
                event.stop();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (td == null) return;
                final Vector2 v = toLayer(event);
                // 足元がタイルの中心に来るようにタイルを決める
                final int[] t = farmLayer.getPositionCalculator().getTilePosition(v.x - dragOffset.x, v.y - dragOffset.y + PositionUtil.MoominValley.GRID_H / 2f, 1f);
                // setTile runs only when the tile actually changes, so the grid and buttons are
                // not recomputed on every drag event.
                if (t[0] != td.x || t[1] != td.y) {
                    setTile(t[0], t[1]);
                }
            }
        });

        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // ボタンの絵は追加時のinitで入るので、アイコンと文字はボタンを置いてから重ねる
        cancelButton = addButton(new RoundButton(rootStage) {
            @Override
            public void onClick() {
                cancel();
            }
        });
        cancelButton.se = "se/dialog2.wav";
        addIcon(cancelButton, common.findRegion("common_icon_back"));
        flipButton = addButton(new RoundButton(rootStage) {
            @Override
            public void onClick() {
                flip();
            }
        });
        flipText = addText(flipButton, LocalizeHolder.INSTANCE.getText("farm_button_flip"));
        storeButton = addButton(new RoundButton(rootStage) {
            @Override
            public void onClick() {
                store();
            }
        });
        storeText = addText(storeButton, LocalizeHolder.INSTANCE.getText("farm_button_store"));
        okButton = addButton(new RoundButton(rootStage) {
            @Override
            public void onClick() {
                ok();
            }
        });
        okButton.se = "se/kira.wav";
        addIcon(okButton, common.findRegion("common_icon_ok"));
    }

    /**
     * Buttons are laid out in insertion order, so the row reads cancel, flip, store, ok from left
     * to right; the 0.48 scale is replaced in layoutButtons to undo the layer scale.
     */
    private RoundButton addButton(RoundButton button) {
        buttons.addActor(button);
        button.setScale(0.48f);
        return button;
    }

    /**
     * The icon is drawn twice: a 75% black copy offset by (3, 0) as a shadow, under the full copy
     * offset by (0, 3).
     */
    private static void addIcon(RoundButton button, TextureAtlas.AtlasRegion region) {
        final AtlasImage shadow = new AtlasImage(region);
        shadow.setColor(0, 0, 0, 0.75f);
        button.imageGroup.addActor(shadow);
        PositionUtil.setAnchor(shadow, Align.center, 3, 0);
        final AtlasImage image = new AtlasImage(region);
        button.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 3);
    }

    /**
     * The returned text objects are kept so dispose can release them.
     */
    private TextObject addText(RoundButton button, String text) {
        final TextObject to = new TextObject(rootStage, 256, 64);
        to.setFont(1);
        to.setText(text, 30f, 0, Color.BLACK, 200);
        button.imageGroup.addActor(to);
        PositionUtil.setCenter(to, 0, 0);
        return to;
    }

    /**
     * Converts the event's stage point into this layer's space, where the position calculator's
     * tile positions and the button row are also placed.
     */
    private Vector2 toLayer(InputEvent event) {
        return stageToLocalCoordinates(new Vector2(event.getStageX(), event.getStageY()));
    }

    /**
     * 次の新規配置を画面中央から始める
     */
    public void resetLastDeployXy() {
        lastDeployXy = null;
    }

    public boolean isActive() {
        return td != null;
    }

    /**
     * ショップ・収納から新しく置く
     */
    public void startDeploy(int shopId, Runnable onSuccess, Runnable onCancel) {
        final TileData newTile = new TileData();
        newTile.id = shopId;
        final int[] start = lastDeployXy != null ? lastDeployXy : getCenterTile();
        final int[] xy = findPlaceablePosition(newTile, start);
        newTile.x = xy[0];
        newTile.y = xy[1];
        original = null;
        begin(newTile, FarmMode.NEW_DECO, onSuccess, onCancel);
    }

    /**
     * 置いてあるデコを持ち上げる
     */
    public void startMove(TileData target) {
        original = new TileData(target);
        TileUtil.removeTile(getTiles(), target);
        if (target.deco != null) {
            target.deco.remove();
        }
        farmLayer.refresh();
        begin(target, FarmMode.MOVE_DECO, null, null);
    }

    private void begin(TileData target, FarmMode mode, Runnable onSuccess, Runnable onCancel) {
        this.td = target;
        this.onSuccess = onSuccess;
        this.onCancel = onCancel;
        rootStage.gameData.sessionData.setFarmMode(mode);
        // The tile is marked as a deco blocker and gets a freshly created actor, which is flipped
        // to match before it is shown.
        td.blocker = TileUtil.TILE_DECO;
        deco = DecoObject.createDecoObject(rootStage, farmLayer, td);
        td.deco = deco;
        deco.setFlip(td.is_flip);
        deco.refresh();
        // Clearing first means the holder only ever carries one deco.
        holder.clearChildren();
        holder.addActor(deco);
        // Store is offered only for moves, which matches the original null check in store.
        storeButton.setVisible(mode == FarmMode.MOVE_DECO);
        setVisible(true);
        // The icon layer's buttons stay hidden while a deco is held; end shows them again.
        farmLayer.getFarmScene().iconLayer.showButtons(false);
        // Snapping to the start tile lays out the grid and buttons at once.
        setTile(td.x, td.y);
    }

    /**
     * td is updated in place and placeability is rechecked for the whole footprint, so the grid
     * colour follows every tile change.
     */
    private void setTile(int tx, int ty) {
        td.x = tx;
        td.y = ty;
        deco.setTilePosition(tx, ty);
        grid.update(td, canPlace(td));
        layoutButtons();
    }

    /**
     * Centres the visible buttons in a row at the deco's foot, 110 apart and 60 below. Each value
     * is divided by the layer's x scale so size and spacing stay the same on screen. Example: four
     * visible buttons at scale 1 sit at x -165, -55, 55, 165; at scale 2 the step is 55 and each
     * button is scaled to 0.24.
     */
    private void layoutButtons() {
        if (td == null) return;
        final float[] foot = farmLayer.getPositionCalculator().getPosition(td.x, td.y);
        buttons.setPosition(foot[0], foot[1]);
        int visible = 0;
        for (Actor a : buttons.getChildren()) {
            if (a.isVisible()) visible++;
        }
        final float step = 110f / getScaleX();
        float x = -step * (visible - 1) / 2f;
        for (Actor a : buttons.getChildren()) {
            if (!a.isVisible()) continue;
            a.setScale(0.48f / getScaleX());
            a.setPosition(x, -60f / getScaleX(), Align.center);
            x += step;
        }
    }

    /**
     * Passes straight to layoutButtons, which reads the layer's own scale.
     */
    void onScaleChanged(float scale) {
        layoutButtons();
    }

    /**
     * 置けるか：マップ内の、他のデコがないマスで、どのマスもデコを置ける所
     */
    boolean canPlace(TileData target) {
        final Shop shop = ShopHolder.INSTANCE.findById(target.id);
        if (shop == null) return false;
        final TileData[][] tiles = getTiles();
        for (int dy = 0; dy < shop.size; dy++) {
            for (int dx = 0; dx < shop.size; dx++) {
                final int x = target.x - dx;
                final int y = target.y - dy;
                if (y < 0 || y >= tiles.length || x < 0 || x >= tiles[y].length) return false;
                if (tiles[y][x] != null || !canPlaceAt(shop, x, y)) return false;
            }
        }
        return true;
    }

    /**
     * 谷のマス(x, y)に置けるか：配置可能なマスで、開放済みの区域で、今の地面に合うデコ
     */
    protected boolean canPlaceAt(Shop shop, int x, int y) {
        final GameData gameData = rootStage.gameData;
        if (!ChangeLandManager.isAppropriateDeco(ChangeLandManager.getCurrentLandType(gameData), shop.id)) {
            return false;
        }
        final int[][] move = gameData.sessionData.move;
        if (y >= move.length || x >= move[y].length || move[y][x] == 0) return false;
        // 未拡張エリア専用デコ(5)は未開放の区域にだけ置ける
        return FarmLogic.isExpansionLockArea(gameData, x, y, 1, 1) == (shop.effect == 5);
    }

    /**
     * デコを置くタイル（谷）
     */
    protected TileData[][] getTiles() {
        return rootStage.gameData.tiles;
    }

    /**
     * 新しいデコを置き始める、画面中央のタイル
     */
    protected int[] getCenterTile() {
        // The cast needs farmLayer to be a FarmLayer unless a subclass overrides this method;
        // onDecoPut below does the same.
        return ((FarmLayer) farmLayer).getCenterTile();
    }

    /**
     * 配置・移動・収納の確定後の処理
     */
    protected void onDecoPut() {
        ((FarmLayer) farmLayer).onDecoPut();
    }

    /**
     * Walks square rings of growing radius around start, r from 0 to 29, testing each ring cell by
     * writing it into target; dy runs from -r upward and dx ascending, and the first placeable
     * cell wins. target's own x, y are restored on every exit, and start itself is returned when
     * nothing fits. Example: r = 1 tests the eight neighbours, r = 2 the sixteen around those.
     */
    private int[] findPlaceablePosition(TileData target, int[] start) {
        final int sx = target.x, sy = target.y;
        for (int r = 0; r < 30; r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    // Interior cells were already tested at smaller radii, so they are skipped.
                    if (Math.max(Math.abs(dx), Math.abs(dy)) != r) continue;
                    target.x = start[0] + dx;
                    target.y = start[1] + dy;
                    if (canPlace(target)) {
                        final int[] result = {target.x, target.y};
                        target.x = sx;
                        target.y = sy;
                        return result;
                    }
                }
            }
        }
        target.x = sx;
        target.y = sy;
        return start;
    }

    private void ok() {
        if (td == null) return;
        // An invalid spot only plays the failure sound, and the deco stays held.
        if (!canPlace(td)) {
            rootStage.seManager.play("se/failed.wav");
            return;
        }
        final GameData gameData = rootStage.gameData;
        final TileData placed = td;
        // New decos and moved decos advance different quest types.
        final boolean isNew = original == null;
        if (isNew) {
            QuestManager.progressQuestType21(gameData, placed);
            QuestManager.progressQuestType24(gameData, placed);
            // Remembered so the next startDeploy searches from here.
            lastDeployXy = new int[]{placed.x, placed.y};
        } else {
            QuestManager.progressQuestType8(gameData);
        }
        // The callback and tile are read before end clears the fields. end detaches the held actor
        // and nulls placed.deco before putTile puts the tile into the array.
        final Runnable success = onSuccess;
        end();
        TileUtil.putTile(rootStage, getTiles(), farmLayer, placed);
        onDecoPut();
        // The success callback runs last, after the post-put hook.
        if (success != null) {
            success.run();
        }
    }

    /**
     * A new deco is simply dropped, since nothing is put. A moved deco goes back to its copied
     * position and flip and is put again, undoing the removal in startMove.
     */
    private void cancel() {
        if (td == null) return;
        final TileData moving = td;
        final TileData back = original;
        final Runnable cancel = onCancel;
        end();
        if (back != null) {
            // 元の位置に戻す
            moving.x = back.x;
            moving.y = back.y;
            moving.is_flip = back.is_flip;
            TileUtil.putTile(rootStage, getTiles(), farmLayer, moving);
            onDecoPut();
        }
        if (cancel != null) {
            cancel.run();
        }
    }

    /**
     * canPlace does not read is_flip, so the grid keeps its colour and is not updated.
     */
    private void flip() {
        if (td == null) return;
        td.is_flip = !td.is_flip;
        deco.setFlip(td.is_flip);
    }

    /**
     * Only for moves. The tile was already removed in startMove, so ending without putTile leaves
     * it off the map while one item of its id goes into storage; no callback runs.
     */
    private void store() {
        if (td == null || original == null) return;
        final GameData gameData = rootStage.gameData;
        final int id = td.id;
        end();
        UserDataManager.addStorage(gameData, id, 1);
        QuestManager.progressQuestType9(gameData);
        onDecoPut();
    }

    /**
     * Resets every per-drag field and returns the farm to normal mode; callers must read td,
     * original and the callbacks before calling it.
     */
    private void end() {
        holder.clearChildren();
        if (td != null) {
            td.deco = null;
        }
        td = null;
        deco = null;
        original = null;
        onSuccess = null;
        onCancel = null;
        setVisible(false);
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
        // In layout mode its own buttons stay, without the valley's.
        farmLayer.getFarmScene().iconLayer.showButtons(farmLayer.getFarmScene().layoutModeLayer.getMode() == LayoutModeLayer.Mode.NORMAL);
    }

    @Override
    public void dispose() {
        flipText.dispose();
        storeText.dispose();
    }

    /**
     * 持ち上げたデコの占めるマス（置けるなら緑、置けないなら赤）
     */
    private static class GridImage extends Actor {
        private final PositionUtil.PositionCalculator positionCalculator;
        private int tx, ty, size;
        private boolean ok;

        GridImage(PositionUtil.PositionCalculator positionCalculator) {
            this.positionCalculator = positionCalculator;
        }

        void update(TileData td, boolean ok) {
            this.tx = td.x;
            this.ty = td.y;
            this.size = td.getTileSize();
            this.ok = ok;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            final ShapeRenderer sr = RootStage.SHAPE_RENDERER;
            // Nothing is drawn before the first update, while size is still 0, or when there is no
            // shared shape renderer.
            if (sr == null || size == 0) return;
            // The batch is ended so the shape renderer can draw with blending, using the batch's
            // projection and transform so the diamonds follow the layer's position and scale. The
            // batch is started again at the end for the actors drawn after this one.
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            sr.setProjectionMatrix(batch.getProjectionMatrix());
            sr.setTransformMatrix(batch.getTransformMatrix());
            sr.begin(ShapeRenderer.ShapeType.Filled);
            sr.setColor(ok ? OK_COLOR : NG_COLOR);
            // Each tile is a diamond GRID_W wide and GRID_H tall whose bottom point is the tile
            // position; the two triangles are its right and left halves.
            final float w = PositionUtil.MoominValley.GRID_W / 2f;
            final float h = PositionUtil.MoominValley.GRID_H / 2f;
            for (int dy = 0; dy < size; dy++) {
                for (int dx = 0; dx < size; dx++) {
                    final float[] p = positionCalculator.getPosition(tx - dx, ty - dy);
                    // The actor's own position is added because the batch transform covers only
                    // the parent group.
                    final float x = p[0] + getX();
                    final float y = p[1] + getY();
                    sr.triangle(x, y, x + w, y + h, x, y + h * 2);
                    sr.triangle(x, y, x - w, y + h, x, y + h * 2);
                }
            }
            sr.end();
            batch.begin();
        }
    }
}
