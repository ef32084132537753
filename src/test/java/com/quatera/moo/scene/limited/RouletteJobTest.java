/*
 * UI-driven tests of the limited roulette. openRoulette raises the farm to level 5, opens the
 * limited scene from the valley button, taps through the story until a CommonButton appears, and
 * opens LimitedLotScene. The first test checks the layering of the stitch sprites, records each
 * lineup item's storage count, runs one spin through the confirm dialog, and checks the rubies
 * locally and on the stub server, the won deco's storage and collection state, and the button
 * offered afterwards. The second test taps the six-spin button with fewer than 500 rubies and
 * checks that nothing changed.
 */
package com.quatera.moo.scene.limited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.SpriteRegionObject;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.ValleyPlayTestBase;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.limited.layout.RouletteButtonSingle;
import com.quatera.moo.scene.limited.layout.RouletteConfirmDialog;
import com.quatera.moo.scene.limited.layout.RouletteResultWindow;
import com.quatera.moo.scene.limited.model.LimitedItemModel;
import com.quatera.moo.stub.server.GameServerStub;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The limited roulette. Level 5 introduces it (story 6); its valley button then opens the roulettes the
 * server runs, a spin with rubies (c/deco/roulette) draws a deco from the roulette's lineup into the storage and
 * the collection. A new player has about 100 rubies; the first single spin costs 50, six spins 500.
 */
public class RouletteJobTest extends ValleyPlayTestBase {

    /** A player at level 5 opens the roulette with its valley button, then the server's roulette. */
    private LimitedLotScene openRoulette(FarmScene farm) {
        reachLevel(farm, 5);
        host.tap(farm.iconLayer.farmIconLayer.limitedButton);
        waitForTop(LimitedScene.class, 10);
        // Frame of the last tap; while a story is active the screen is tapped at most once per 11
        // frames and the wait keeps going, so it can't end during the story.
        final long[] tapped = {0};
        waitFor("the roulette cell", () -> {
            if (farm.storyManager.isActive()) {
                if (host.frameCount - tapped[0] > 10) {
                    tapped[0] = host.frameCount;
                    host.device.tap(600, 500); // the roulette ticket story, held tickets being there
                }
                return false;
            }
            return find(host.topScene(), CommonButton.class) != null;
        }, 20);
        host.frames(10);
        host.tap(find(host.topScene(), CommonButton.class));
        waitForTop(LimitedLotScene.class, 10);
        return (LimitedLotScene) host.topScene();
    }

    @Test
    public void aSpinWithRubiesPutsADecoOfTheLineupIntoTheStorageAndTheCollection() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        final LimitedLotScene lot = openRoulette(farm);
        // For each translucent sprite with region "limit_window_nuime", every sibling must be
        // translucent too or have a higher z-index, so the opaque slices are drawn over the dark
        // copies.
        for (SpriteRegionObject part : all(lot, SpriteRegionObject.class)) {
            if (part.getColor().a < 1 && "limit_window_nuime".equals(part.sprite.getAtlasRegion().name)) {
                for (Actor slice : part.getParent().getChildren()) {
                    assertTrue("the stitch's dark copies lie behind its slices",
                            slice.getColor().a < 1 || slice.getZIndex() > part.getZIndex());
                }
            }
        }
        final int ruby = gameData.coreData.ruby;
        // Storage count per lineup shop id before the spin; being a key shows the won deco belongs
        // to the lineup, and its count must grow by exactly one.
        final Map<Integer, Integer> stored = new HashMap<>();
        for (LimitedItemModel item : lot.model.getItemModels()) {
            stored.put(item.shop.id, UserDataManager.getStorage(gameData, item.shop.id));
        }

        host.tap(lot.getSingleRunButton());
        waitForTop(RouletteConfirmDialog.class, 10);
        host.tap(((RouletteConfirmDialog) host.topScene()).okButton);
        // The result counts as shown once it is at full scale and has no actions left, so its
        // opening animation is over.
        waitFor("the result", () -> {
            final RouletteResultWindow result = find(lot, RouletteResultWindow.class);
            return result != null && result.getScaleX() == 1 && !result.hasActions();
        }, 20);

        assertEquals("the first spin costs 50 rubies", ruby - 50, gameData.coreData.ruby);
        // The stub server's coreData.ruby must show the same 50-ruby drop, so the charge reached
        // the server and not only the local data.
        assertEquals("the server took them", ruby - 50,
                GameServerStub.get().player(gameData.coreData.code).path("coreData").path("ruby").asInt());
        assertEquals(1, lot.model.getRouletteDecos().size);
        final Shop won = lot.model.getRouletteDecos().first();
        assertTrue("the deco is one of the lineup", stored.containsKey(won.id));
        assertEquals(stored.get(won.id) + 1, UserDataManager.getStorage(gameData, won.id));
        assertTrue(CollectionManager.isRouletteDecoCollected(gameData, won.id));

        final RouletteResultWindow result = find(lot, RouletteResultWindow.class);
        host.tap(find(result, CloseButton.class));
        // Closing detaches the result window, and a null parent means the roulette is back on
        // screen.
        waitFor("the roulette again", () -> result.getParent() == null, 10);
        assertTrue("the next spin is at the full price", lot.getSingleRunButton() instanceof RouletteButtonSingle);
    }

    @Test
    public void sixSpinsAreRefusedToAPlayerShortOfRubies() {
        final FarmScene farm = toPlayingValley();
        final GameData gameData = stage().gameData;
        final LimitedLotScene lot = openRoulette(farm);
        final int ruby = gameData.coreData.ruby;
        // Precondition: the balance can't cover six spins at 500, so the short-ruby path is taken.
        assertTrue(ruby < 500);

        host.tap(lot.getMultipleRunButton());
        waitForTop(ShortRubyDialog.class, 10);

        // Unchanged rubies and a roulette progress of 0 show that no spin ran and nothing was
        // charged.
        assertEquals(ruby, gameData.coreData.ruby);
        assertEquals("no spin was run", 0, CollectionManager.getRouletteProgress(gameData, lot.model.getRoulette().id));
    }
}
