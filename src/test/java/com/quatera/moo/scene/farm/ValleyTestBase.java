/*
 * Helpers for tests that start from a valley after the first tutorial. settle is the centre of it:
 * it advances frames through host.until and acts on whatever scene is on top. It returns once the
 * valley has stayed quiet, or once a scene the caller asked for appears. Finding and tapping rely
 * on collect and on tile-to-screen conversion through the deco layer and the stage. Touch input is
 * built from Android MotionEvents sent to the game's view, with one frame run after each event.
 * Most helpers assume the valley is on top and that the previous action has settled.
 */
package com.quatera.moo.scene.farm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.GameTestBase;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.GeneralItemIcon;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TutorialHelpScene;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.farmlayer.deco.ProductWindow;
import com.quatera.moo.scene.levelup.LevelUpScene;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.loginbonus.LoginBonusScene;
import com.quatera.moo.scene.shop.ShopItem;
import com.quatera.moo.scene.shop.ShopScene;
import com.quatera.moo.scene.shop.ShopTab;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * A new player in the valley after the first tutorial. What opens by itself over the valley is handled as a player
 * does it: announcements closed with the back key, the login bonus and level-ups received, stories tapped through.
 */
public abstract class ValleyTestBase extends GameTestBase {
    protected static final int FIELD = 10001;
    protected static final int KITCHEN = 10003;
    protected static final int TREE = 20001;
    protected static final int HUT = 20006;
    protected static final int POTATO = 201;

    /**
     * finishTutorial is applied to the valley that toValley opens; settle then clears whatever
     * opens after it, such as the login bonus or announcements.
     */
    protected FarmScene toIdleValley() {
        final FarmScene farm = finishTutorial(toValley());
        settle(farm, null);
        return farm;
    }

    /**
     * Handles what opens over the valley until the valley stays on top for 3 s of game time (returns null), or
     * until a scene the test waits for opens (returns it).
     */
    protected SceneObject settle(FarmScene farm, Predicate<SceneObject> stopAt) {
        // Frame counts live in one-element arrays so the polling lambda can update them between
        // calls.
        final long[] quietSince = {host.frameCount};
        final long[] acted = {host.frameCount};
        final SceneObject[] stopped = {null};
        final boolean settled = host.until(() -> {
            final SceneObject top = host.topScene();
            // The stop test runs before anything else, so a wanted scene is returned even while
            // other conditions hold.
            if (stopAt != null && stopAt.test(top)) {
                stopped[0] = top;
                return true;
            }
            final boolean story = find(stage().getRoot(), StoryTalkLayer.class) != null;
            // The valley counts as quiet only without a story talk layer; 45 frames after quiet
            // began, settle ends. For example, quiet since frame 100 ends it at frame 146.
            if (top == farm && !story) {
                return host.frameCount - quietSince[0] > 45;
            }
            // Any scene or story on top restarts the quiet count.
            quietSince[0] = host.frameCount;
            // At most one action every 20 frames gives each opening or closing animation time to
            // finish before the next tap.
            if (host.frameCount - acted[0] < 20) {
                return false;
            }
            acted[0] = host.frameCount;
            if (top instanceof LoginBonusScene) {
                tapIfShown(find(top, SquareButton.class));
            } else if (top instanceof LevelUpScene) {
                tapIfShown(find(top, ReceiveButton.class));
            } else if (top instanceof TutorialHelpScene) {
                tapIfShown(find(top, CommonSmallButton.class));
            } else if (top != farm) {
                host.device.back();
            } else {
                // The valley with a story on top: a tap on the screen advances the talk.
                host.device.tap(600, 500);
            }
            return false;
        }, 90);
        // The message names the scene on top and the story state so that a timeout can be traced.
        assertTrue("timed out waiting for the valley to wait for the player; on top: " + host.topScene().getClass().getName()
                + ", story: " + farm.storyManager.isActive(), settled);
        if (stopped[0] != null) {
            // A scene that was just stopped at may still be animating in, so the screen is waited
            // on before the caller taps.
            waitForInput();
        }
        return stopped[0];
    }

    protected <T extends SceneObject> T waitForScene(Class<T> type) {
        // Once the type is on top, 15 more frames let it finish opening before the input check.
        waitFor(type.getSimpleName(), () -> type.isInstance(host.topScene()), 20);
        host.frames(15);
        waitForInput();
        return type.cast(host.topScene());
    }

    /** Waits until neither the loading layer nor an opening or closing scene blocks the screen. */
    protected void waitForInput() {
        waitFor("the screen to take taps", () -> !stage().loadingLayer.isVisible() && !stage().blockLayer.isVisible(), 20);
    }

    /** Waits for the placement mode to take taps (the shop closes over it first). */
    protected void waitForPlacement(FarmScene farm) {
        // All three conditions are needed: the move layer active, the valley on top, and no block
        // layer.
        waitFor("the placement", () -> farm.farmLayer.moveDecoLayer.isActive() && host.topScene() == farm
                && !stage().blockLayer.isVisible(), 10);
    }

    /** Plants potatoes on the field (the first crop of its product window). */
    protected void plantPotato(FarmScene farm, TileData field) {
        tapDeco(farm, field);
        waitForScene(ProductWindow.class);
        tapProduct(0);
        settle(farm, null);
        assertEquals("potatoes are planted", POTATO, field.item_id);
    }

    /** Plants potatoes, lets them grow (30 s) and harvests them. */
    protected void growPotato(FarmScene farm, TileData field) {
        // Harvests without checking the result; callers read the warehouse themselves.
        plantPotato(farm, field);
        field.set_time -= 30_000;
        tapDeco(farm, field);
        settle(farm, null);
    }

    /**
     * Opens the shop from its button and switches to the tab at the index: 0 nature, 1 man-made, 2 buildings,
     * 3 fences, then the square tab once a square is open, and the storage.
     */
    protected ShopScene openShop(FarmScene farm, int tab) {
        host.tap(farm.iconLayer.farmIconLayer.shopButton);
        final ShopScene shop = waitForScene(ShopScene.class);
        final List<ShopTab> tabs = new ArrayList<>();
        // Tabs are taken in collect's order, which gives the index meanings listed above.
        collect(shop, ShopTab.class, tabs);
        host.tap(tabs.get(tab));
        host.frames(15);
        return shop;
    }

    /** The item of the shop id in the shop's current tab, once the tab has built it. */
    protected ShopItem shopItem(int shopId) {
        final ShopItem[] found = {null};
        waitFor("the shop item " + shopId, () -> {
            final List<ShopItem> items = new ArrayList<>();
            collect(host.topScene(), ShopItem.class, items);
            for (ShopItem item : items) {
                // Hidden items are skipped, because the shop can keep those of other tabs built.
                // The last match wins.
                if (item.isVisible() && item.model.shop.id == shopId) {
                    found[0] = item;
                }
            }
            return found[0] != null;
        }, 10);
        return found[0];
    }

    /**
     * Depth-first in child order. A matching actor is added without its children being searched,
     * and it is added even if it is hidden. Invisible groups are not entered.
     */
    protected static <T extends Actor> void collect(Group group, Class<T> type, List<T> out) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                out.add(type.cast(actor));
            } else if (actor instanceof Group && actor.isVisible()) {
                collect((Group) actor, type, out);
            }
        }
    }

    private void tapIfShown(Actor actor) {
        if (actor != null) {
            host.tap(actor);
        }
    }

    /** The anchor tile of the first deco of the shop id in the valley. */
    protected TileData findDeco(int shopId) {
        for (TileData[] row : stage().gameData.tiles) {
            for (TileData td : row) {
                // Decos spanning several tiles fill their other cells too; blocker 0 keeps only
                // the anchor. Rows are scanned top to bottom, so the first anchor found wins.
                if (td != null && td.id == shopId && td.blocker == 0) {
                    return td;
                }
            }
        }
        return null;
    }

    protected List<TileData> findDecos(int shopId) {
        final List<TileData> found = new ArrayList<>();
        for (TileData[] row : stage().gameData.tiles) {
            for (TileData td : row) {
                if (td != null && td.id == shopId && td.blocker == 0) {
                    found.add(td);
                }
            }
        }
        return found;
    }

    protected int warehouse(int itemId) {
        return WarehouseManager.getWarehouse(stage().gameData, itemId);
    }

    /** Scrolls the tile to the middle of the screen and taps the middle of the tile. */
    protected void tapTile(FarmScene farm, int tileX, int tileY) {
        final Vector2 p = tileOnScreen(farm, tileX, tileY);
        host.device.tap(p.x, p.y);
    }

    protected void tapDeco(FarmScene farm, TileData td) {
        tapTile(farm, td.x, td.y);
    }

    /** Screen point (pixels, y down) of the middle of the tile, after scrolling it to the middle of the screen. */
    protected Vector2 tileOnScreen(FarmScene farm, int tileX, int tileY) {
        // The scroll takes effect over two frames before the point is read; without them the point
        // would match the old view.
        farm.scrollToImmediate(tileX, tileY, Align.center);
        host.frames(2);
        return tileOnScreenHere(farm, tileX, tileY);
    }

    /** Screen point of the middle of the tile, without scrolling. */
    protected Vector2 tileOnScreenHere(FarmScene farm, int tileX, int tileY) {
        // The tile's foot point in deco-layer coordinates, raised by half a grid height to the
        // tile's middle. It then goes to stage coordinates and on to y-down screen pixels.
        final float[] foot = PositionUtil.MoominValley.INSTANCE.getPosition(tileX, tileY);
        final Vector2 p = farm.farmLayer.decoLayer.localToStageCoordinates(
                new Vector2(foot[0], foot[1] + PositionUtil.MoominValley.GRID_H / 2f));
        return stage().stageToScreenCoordinates(p);
    }

    /** A finger held on the screen for 0.8 s, then lifted. */
    protected void longPress(float x, float y) {
        // Events are sent straight to the Android view of the game, the way real touches arrive.
        final View view = ((AndroidGraphics) host.launcher.getGraphics()).getView();
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        // The hold is measured in real time, and frames keep running so that the game sees the
        // finger held for 0.8 s.
        final long until = System.nanoTime() + 800_000_000L;
        while (System.nanoTime() < until) {
            host.frame();
        }
        touch(view, down, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger moved across the screen and held still before it is lifted, so nothing flings. */
    protected void swipe(float x1, float y1, float x2, float y2) {
        final View view = ((AndroidGraphics) host.launcher.getGraphics()).getView();
        final long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x1, y1);
        // Twenty equal steps: halfway, at i = 10, the finger is at the middle of the two points.
        for (int i = 1; i <= 20; i++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20);
        }
        // Ten moves on the same spot bring the speed to zero before the finger lifts, so nothing
        // flings.
        for (int i = 0; i < 10; i++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x2, y2);
        }
        touch(view, down, MotionEvent.ACTION_UP, x2, y2);
        host.frames(20);
    }

    private void touch(View view, long down, int action, float x, float y) {
        // Every event of one gesture shares the down time; the event is recycled once the view has
        // handled it.
        final MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // One frame per event lets the game handle each touch on its own.
        host.frame();
    }

    /** The yes button of the dialog on top (the first small button of a YesNoDialog). */
    protected void tapYes() {
        host.tap(find(host.topScene(), CommonSmallButton.class));
    }

    /** Taps the product at the index (in the window's order) in the product window on top. */
    protected void tapProduct(int index) {
        final List<Group> cells = new ArrayList<>();
        collectCells(host.topScene(), cells);
        host.tap(cells.get(index));
    }

    private static void collectCells(Group group, List<Group> cells) {
        for (Actor actor : group.getChildren()) {
            // A group with listeners that contains a GeneralItemIcon counts as one product cell,
            // and it is not searched further. Unlike collect, hidden groups are searched too.
            if (actor instanceof Group && actor.getListeners().size > 0 && find((Group) actor, GeneralItemIcon.class) != null) {
                cells.add((Group) actor);
            } else if (actor instanceof Group) {
                collectCells((Group) actor, cells);
            }
        }
    }
}
