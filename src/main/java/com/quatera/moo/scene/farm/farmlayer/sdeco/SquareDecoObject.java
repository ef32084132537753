/*
 * Shows one square plot on the farm as a 720x720 group made of an image layer with the square's
 * deco thumbnail, a hidden diamond grid outline and a self-rescheduling idle bounce.
 * updateGameData must be called before taps do anything, because it supplies the game data every
 * other step reads; it also swaps the thumbnail when the placed deco changes. A tap opens the
 * square shop for an unlocked square, or else walks through the unlock checks and item payment,
 * with a story tutorial on the first unlock.
 */
package com.quatera.moo.scene.farm.farmlayer.sdeco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.SquareDecoThumbImage;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.squareshop.SquareShopScene;

/**
 * 広場（720x720、足元が下端中央）。開放済みなら置いた広場デコを、未開放なら空の広場を暗く出す。
 * 時々ひと跳ねし、タップで広場ショップ（未開放なら開放の確認）を開く
 */
public class SquareDecoObject extends Group {
    private static final float SIZE = 720f;

    private final RootStage rootStage;
    private final AssetManager assetManager;
    private final FarmScene farmScene;
    private final SquareExpansion squareExpansion;
    private final Group imageLayer = new Group();
    private final GridImage grid = new GridImage();
    private GameData gameData;
    /**
     * Deco id currently displayed, where 0 or less means none; it gates both image rebuilding and
     * the bounce.
     */
    private int shownId;
    /**
     * One-shot callback, cleared after its first run.
     */
    private Runnable onTap;

    public SquareDecoObject(RootStage rootStage, AssetManager assetManager, FarmScene farmScene, SquareExpansion squareExpansion) {
        this.rootStage = rootStage;
        this.assetManager = assetManager;
        this.farmScene = farmScene;
        this.squareExpansion = squareExpansion;
        setSize(SIZE, SIZE);
        setTouchable(Touchable.enabled);
        imageLayer.setSize(SIZE, SIZE);
        imageLayer.setOrigin(Align.bottom);
        imageLayer.setTouchable(Touchable.disabled);
        addActor(imageLayer);
        grid.setVisible(false);
        addActor(grid);
        scheduleAutoAnimation();
    }

    public SquareExpansion getSquareExpansion() {
        return squareExpansion;
    }

    public void updateGameData(GameData gameData) {
        this.gameData = gameData;
        final int id = SquareDecoManager.getSquareDeco(gameData, squareExpansion.id);
        // Skips rebuilding when the same deco is already shown; the child check makes sure the
        // first call always builds.
        if (id == shownId && imageLayer.hasChildren()) return;
        shownId = id;
        imageLayer.clearChildren();
        // With no deco placed, the default square image is drawn at half brightness.
        final SquareDecoThumbImage image = new SquareDecoThumbImage(assetManager, id > 0 ? id : SquareDecoManager.DEFAULT_EXPANSION_ID);
        if (id <= 0) {
            image.setColor(0.5f, 0.5f, 0.5f, 1f);
        }
        imageLayer.addActor(image);
    }

    public void setGridVisible(boolean visible) {
        grid.setVisible(visible);
    }

    /**
     * 広場が画面の中央に来るようにスクロールする
     */
    public void focus() {
        if (farmScene == null || farmScene.scroll == null) return;
        // The group's centre is converted into the scroll pane's content coordinates, then centred
        // with a zero-size target.
        final Vector2 v = localToAscendantCoordinates(farmScene.scroll.getActor(), new Vector2(getWidth() / 2, getHeight() / 2));
        farmScene.scroll.scrollTo(v.x, v.y, 0, 0, true, true);
    }

    /**
     * 自動のアニメーションをすぐに止める
     */
    public void cancelImmediateAnimation() {
        // Clears the bounce and the pending timer and restores scale 1, then starts a fresh timer
        // so the idle loop keeps running.
        imageLayer.clearActions();
        imageLayer.setScale(1f);
        clearActions();
        scheduleAutoAnimation();
    }

    private void scheduleAutoAnimation() {
        // Each run schedules the next, so the loop lasts for the actor's life; the interval length
        // comes from SquareDecoManager.
        addAction(Actions.delay(SquareDecoManager.nextAutoAnimeInterval(), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (shownId > 0) {
                    // Three squash-and-stretch steps of 0.15 s each, 0.45 s in all, pivoting on
                    // the bottom origin so the square stays planted.
                    imageLayer.addAction(Actions.sequence(
                            Actions.scaleTo(1.03f, 0.97f, 0.15f, Interpolation.sine),
                            Actions.scaleTo(0.98f, 1.03f, 0.15f, Interpolation.sine),
                            Actions.scaleTo(1f, 1f, 0.15f, Interpolation.sine)));
                }
                scheduleAutoAnimation();
            }
        })));
    }

    public void setOnTap(Runnable onTap) {
        this.onTap = onTap;
    }

    /**
     * タップされた（自分の谷だけ）
     */
    public void onTap() {
        // Taps are ignored until updateGameData has run.
        if (rootStage == null || farmScene == null || gameData == null) return;
        if (onTap != null) {
            onTap.run();
            onTap = null;
        }
        cancelImmediateAnimation();
        if (SquareDecoManager.isUnlocked(gameData, squareExpansion.id)) {
            focus();
            new SquareShopScene(rootStage, farmScene, this).showQueue();
        } else {
            offerUnlock();
        }
    }

    private void offerUnlock() {
        final LocalizeHolder localize = LocalizeHolder.INSTANCE;
        final String title = localize.getText("farm_square_title");
        // Too low a level or a missing required expansion shows only a message, which receives
        // just the unlock level as its argument.
        if (gameData.coreData.lv < squareExpansion.unlocked_lv
                || (squareExpansion.required_expansion_id > 0 && !gameData.coreData.expansion.contains(squareExpansion.required_expansion_id))) {
            new MessageDialog(rootStage, title, localize.getText("farm_expansion_text3", squareExpansion.unlocked_lv), true) {
                @Override
                public void onOk() {
                }
            }.showQueue();
            return;
        }
        final int[][] items = {
                {squareExpansion.required_item1_id, squareExpansion.required_item1_number},
                {squareExpansion.required_item2_id, squareExpansion.required_item2_number},
                {squareExpansion.required_item3_id, squareExpansion.required_item3_number}};
        final IntIntMap shortage = new IntIntMap();
        final StringBuilder sb = new StringBuilder();
        for (int[] item : items) {
            // Slots with an id or count of 0 or less are skipped.
            if (item[0] <= 0 || item[1] <= 0) continue;
            final int own = WarehouseManager.getWarehouse(gameData, item[0]);
            // e.g. owning 2 of a needed 5 records a shortage of 3 and adds the line "name 2/5" to
            // the confirmation text.
            if (own < item[1]) shortage.put(item[0], item[1] - own);
            final Item data = ItemHolder.INSTANCE.findById(item[0]);
            if (data != null) {
                sb.append('\n').append(data.getName(gameData.sessionData.lang)).append(' ').append(own).append('/').append(item[1]);
            }
        }
        if (shortage.size > 0) {
            new ShortItemDialog(rootStage, farmScene, title, shortage, new ApiCause(ApiCause.CauseType.SQUARE_SHOP, "square=" + squareExpansion.id)) {
                @Override
                protected void afterPaid() {
                    // Once the dialog has covered the shortage, unlock runs straight away without
                    // the yes/no confirmation.
                    unlock();
                }
            }.showQueue();
            return;
        }
        // Reached only when every required item is owned; the list of counts follows the prompt.
        new YesNoDialog(rootStage, localize.getText("farm_square_unlock") + sb) {
            @Override
            protected void onClickYesButton() {
                unlock();
            }

            @Override
            protected void onClickNoButton() {
            }
        }.showQueue();
    }

    private void unlock() {
        SquareDecoManager.unlock(gameData, squareExpansion.id);
        rootStage.seManager.play("se/kira.wav");
        // Re-reads the square's deco so the image matches the new state.
        updateGameData(gameData);
        // The sparkle effect is added as a child of this square.
        addActor(new KiraKiraEffectObject(rootStage));
        if (!SquareDecoManager.isFinishedExpansionTutorial(gameData)) {
            startExpansionTutorial();
        }
    }

    /**
     * 最初の広場を開いたときの広場チュートリアル（ストーリー31）。終わるとショップに広場タブが出る
     */
    private void startExpansionTutorial() {
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        farmScene.contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, StoryId.SQUARE_EXPANSION, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                // Progress is set to 1 when the story initialises and to 100 on completion; only
                // completion sets the save flag.
                UserDataManager.setStoryProgress(gameData, StoryId.SQUARE_EXPANSION, 1);
            }

            @Override
            public void onProgram(StoryScript script) {
                // Script program steps are simply skipped.
                farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                UserDataManager.setStoryProgress(gameData, StoryId.SQUARE_EXPANSION, 100);
                gameData.sessionData.isModifySaveData = true;
            }
        });
    }

    /**
     * 広場の範囲を示す枠
     */
    private static class GridImage extends Actor {
        private static final Color COLOR = new Color(1f, 1f, 1f, 0.6f);

        GridImage() {
            // Half as tall as it is wide, matching the square's floor footprint, and drawn from
            // the actor's bottom-left.
            setSize(SIZE, SIZE / 2);
            setTouchable(Touchable.disabled);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            final ShapeRenderer sr = RootStage.SHAPE_RENDERER;
            if (sr == null) return;
            // The sprite batch must end before the shape renderer begins and must restart
            // afterwards, because only one of them can draw at a time.
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            sr.setProjectionMatrix(batch.getProjectionMatrix());
            // Copying the batch matrices makes the lines follow the same camera and parent
            // transforms as the sprites.
            sr.setTransformMatrix(batch.getTransformMatrix());
            sr.begin(ShapeRenderer.ShapeType.Line);
            sr.setColor(COLOR);
            final float x = getX();
            final float y = getY();
            final float w = getWidth(), h = getHeight();
            // Four edges joining bottom centre, right middle, top centre and left middle form a
            // diamond; blending lets the 0.6 alpha show.
            sr.line(x + w / 2, y, x + w, y + h / 2);
            sr.line(x + w, y + h / 2, x + w / 2, y + h);
            sr.line(x + w / 2, y + h, x, y + h / 2);
            sr.line(x, y + h / 2, x + w / 2, y);
            sr.end();
            batch.begin();
        }
    }
}
