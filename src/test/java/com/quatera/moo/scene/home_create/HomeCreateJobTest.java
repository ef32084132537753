/*
 * UI-driven tests of the house workshop: each test starts in the house after the tutorial, taps
 * through the workshop scenes with the host, then checks the game data and the stub server. The
 * first two tests open Mama's workshop through openWorkshopOf and tap the make button; one pays
 * rubies for the missing materials and for finishing early, the other has no rubies and ends in
 * the purchase scene. The third moves the bonus pick back a day, has the category model pick
 * again, and saves through saved() to compare the server's copy. The helpers read category state
 * from stage().gameData.
 */
package com.quatera.moo.scene.home_create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.dialog.ShortDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.HomeTestBase;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateCategory;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.stub.server.GameServerStub;

import org.junit.Test;

/** Furniture made in the house's workshop (HomeCreateScene), sped up with rubies. */
public class HomeCreateJobTest extends HomeTestBase {
    /**
     * Create type id used both to find the workshop's category on screen and to index its data in
     * categories.
     */
    private static final int MAMA = HomeConstants.CREATE_TYPE_MOOMIN_MAMA;

    @Test
    public void mamaMakesARugWithBoughtMaterialsAndRubiesSpeedItUp() {
        final FarmScene farm = toHouseAfterTutorial();
        final int ruby = stage().gameData.coreData.ruby;
        openWorkshopOf(farm, MAMA);

        // Short of the materials: they are bought with rubies (expansion_ruby each) and the making starts.
        host.tap(last(host.topScene(), HomeCreateButton.class));
        waitForScene(ShortItemDialog.class, 10);
        host.tap(((ShortDialog) host.topScene()).button);
        // The wait needs all three at once: status 1 (being made), the deco scene on top again,
        // and its remaining-time display present; status alone could turn true before the scene is
        // back.
        waitQuiet("the making", () -> category(MAMA).status == 1 && host.topScene() instanceof HomeCreateDecoScene
                && find(host.topScene(), HomeCreateRestTime.class) != null, 20);
        // The ruby drop so far is what the materials cost; it is asserted to be 3 and reused in
        // the final ruby check.
        final int materials = ruby - stage().gameData.coreData.ruby;
        assertEquals(3, materials);

        // Finishing now costs create_next_price rubies.
        host.tap(last(host.topScene(), HomeCreateButton.class));
        waitForScene(ShortCreateHomeConfirmDialog.class, 10);
        host.tap(find(host.topScene(), CommonSmallButton.class));
        // One-element array so the lambda can record the frame of the last tap, as captured locals
        // must be effectively final.
        final long[] tapped = {0};
        waitFor("the new piece and its windows", () -> {
            // passWindow is called at most once per 16 frames, so windows shown after the piece is
            // made are passed one at a time; the wait ends once total_count is 1 and no popup with
            // "Window" in its class name remains.
            if (host.frameCount - tapped[0] > 15) {
                tapped[0] = host.frameCount;
                passWindow();
            }
            return category(MAMA).total_count == 1 && !lastWindowShown();
        }, 30);

        // Expected balance is start minus materials minus create_next_price; for example 100
        // rubies, materials 3 and a price of 10 must leave 87.
        assertEquals(ruby - materials - SettingHolder.INSTANCE.getSetting().create_next_price, stage().gameData.coreData.ruby);
        assertEquals(1, category(MAMA).total_count);
        assertEquals("Mama's first piece, the rug, is in the storage", 1,
                HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET));
        // After the making, the warehouse count for id 10036 is 0 again.
        assertEquals(0, WarehouseManager.getWarehouse(stage().gameData, 10036));
    }

    @Test
    public void makingWithoutMaterialsOrRubiesIsRefused() {
        final FarmScene farm = toHouseAfterTutorial();
        // With 0 rubies the materials can't be bought, so the dialog's button leads to
        // PurchaseScene instead of starting the making.
        stage().gameData.coreData.ruby = 0;
        openWorkshopOf(farm, MAMA);

        host.tap(last(host.topScene(), HomeCreateButton.class));
        waitForScene(ShortItemDialog.class, 10);
        host.tap(((ShortDialog) host.topScene()).button);
        waitForScene(PurchaseScene.class, 10);

        assertEquals("still waiting to be made", 0, category(MAMA).status);
        assertEquals(0, category(MAMA).total_count);
        assertEquals(0, WarehouseManager.getWarehouse(stage().gameData, 10036));
        assertEquals(0, stage().gameData.coreData.ruby);
    }

    @Test
    public void aNewDaysBonusDecosReachTheServer() throws Exception {
        final FarmScene farm = toHouseAfterTutorial();
        host.tap(farm.iconLayer.homeIconLayer.diyButton);
        waitForScene(HomeCreateScene.class, 10);
        final HomeCreateData data = stage().gameData.homeData.home_create_data;
        // The first save brings the server up to date before the change, so the later comparison
        // reflects only the second save.
        saved();

        // The day's bonus is picked by the weekday's workshop (none at weekends); any workshop's pick
        // on a new day is the same rule.
        data.bonus_deco_millis -= 24 * 3_600_000L;
        last(host.topScene(), HomeCreateCategory.class).model.getBonusDecoList();
        saved();

        // The stub keeps homeData as a JSON string, so it is read as text and parsed again before
        // bonus_deco_millis is read.
        final JsonNode home = new ObjectMapper().readTree(
                GameServerStub.get().player(stage().gameData.coreData.code).path("homeData").asText());
        assertEquals("the new pick is saved", data.bonus_deco_millis,
                home.path("home_create_data").path("bonus_deco_millis").asLong());
    }

    /** Sends the save data as the game does and waits for the server's answer. */
    private void saved() {
        // Flag in an array so the callback can set it; onFailure throws AssertionError, which
        // fails the test from inside the callback.
        final boolean[] done = {false};
        stage().saveDataManager.sendSaveData(stage(), new SaveDataManager.SaveDataCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(int code) {
                throw new AssertionError("the save failed: " + code);
            }
        });
        waitFor("the save", () -> done[0], 10);
    }

    private void openWorkshopOf(FarmScene farm, int createType) {
        host.tap(farm.iconLayer.homeIconLayer.diyButton);
        waitForScene(HomeCreateScene.class, 10);
        HomeCreateCategory mama = null;
        // Keeps the last category whose createType id matches; stays null when none does, which
        // the next assertion catches.
        for (HomeCreateCategory category : all(host.topScene(), HomeCreateCategory.class)) {
            mama = category.model.createType.id == createType ? category : mama;
        }
        assertTrue("Mama's workshop opened in the tutorial", mama != null && mama.model.data.unlocked);
        host.tap(mama);
        waitForScene(HomeCreateDecoScene.class, 10);
    }

    private boolean lastWindowShown() {
        // Any SceneObject in the popup layer whose class name contains "Window" counts as a window
        // still shown.
        for (com.quatera.moo.framework.SceneObject scene : all(stage().popupLayer, com.quatera.moo.framework.SceneObject.class)) {
            if (scene.getClass().getName().contains("Window")) {
                return true;
            }
        }
        return false;
    }

    private HomeCreateData.HomeCreateCategoryData category(int createType) {
        return stage().gameData.homeData.home_create_data.categories.get(createType);
    }
}
