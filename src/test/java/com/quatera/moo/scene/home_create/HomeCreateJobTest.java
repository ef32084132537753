/*
 * Runs the house workshop for the create type MAMA through the UI. One test buys the missing items
 * with rubies, starts the making and pays rubies to finish it. The other test runs the same taps
 * with zero rubies and checks that nothing changes. openWorkshopOf goes from the farm's DIY button
 * to the matching category, and category reads that type's state straight from GameData: status 1
 * after the making starts, 0 while waiting, with total_count counting finished pieces.
 */
package com.quatera.moo.scene.home_create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.dialog.ShortDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.HomeTestBase;
import com.quatera.moo.scene.home_create.layout.HomeCreateButton;
import com.quatera.moo.scene.home_create.layout.HomeCreateCategory;
import com.quatera.moo.scene.home_create.layout.HomeCreateRestTime;
import com.quatera.moo.scene.purchase.PurchaseScene;

import org.junit.Test;

/** Furniture made in the house's workshop (HomeCreateScene), sped up with rubies. */
public class HomeCreateJobTest extends HomeTestBase {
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
        // The wait needs the status change, the deco scene on top and its rest-time display all at
        // once, so the next tap on the last HomeCreateButton reaches a scene where the making is
        // already under way.
        waitQuiet("the making", () -> category(MAMA).status == 1 && host.topScene() instanceof HomeCreateDecoScene
                && find(host.topScene(), HomeCreateRestTime.class) != null, 20);
        // Starting from R rubies, a balance of R-3 means the missing items cost 3 in total. This
        // amount is reused below to separate out create_next_price.
        final int materials = ruby - stage().gameData.coreData.ruby;
        assertEquals(3, materials);

        // Finishing now costs create_next_price rubies.
        host.tap(last(host.topScene(), HomeCreateButton.class));
        waitForScene(ShortCreateHomeConfirmDialog.class, 10);
        host.tap(find(host.topScene(), CommonSmallButton.class));
        final long[] tapped = {0};
        // passWindow is called at most once every 16 frames. The wait ends only when one piece is
        // finished and no popup whose class name contains Window is left.
        waitFor("the new piece and its windows", () -> {
            if (host.frameCount - tapped[0] > 15) {
                tapped[0] = host.frameCount;
                passWindow();
            }
            return category(MAMA).total_count == 1 && !lastWindowShown();
        }, 30);

        // Worked through: from R, minus 3 for the items and minus create_next_price P for
        // finishing, the balance must be R-3-P.
        assertEquals(ruby - materials - SettingHolder.INSTANCE.getSetting().create_next_price, stage().gameData.coreData.ruby);
        assertEquals(1, category(MAMA).total_count);
        assertEquals("Mama's first piece, the rug, is in the storage", 1,
                HomeDataManager.HomeDecoStrage.getStorageCount(stage().gameData, HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET));
        assertEquals(0, WarehouseManager.getWarehouse(stage().gameData, 10036));
    }

    @Test
    public void makingWithoutMaterialsOrRubiesIsRefused() {
        final FarmScene farm = toHouseAfterTutorial();
        // With zero rubies, the short-item dialog's button leads to the purchase scene instead of
        // buying. Status, count, warehouse and rubies therefore all stay at 0.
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

    private void openWorkshopOf(FarmScene farm, int createType) {
        host.tap(farm.iconLayer.homeIconLayer.diyButton);
        waitForScene(HomeCreateScene.class, 10);
        HomeCreateCategory mama = null;
        // The loop keeps the last category whose createType id matches, or null when none does.
        // The assert then also requires that category's data to be unlocked before it is tapped.
        for (HomeCreateCategory category : all(host.topScene(), HomeCreateCategory.class)) {
            mama = category.model.createType.id == createType ? category : mama;
        }
        assertTrue("Mama's workshop opened in the tutorial", mama != null && mama.model.data.unlocked);
        host.tap(mama);
        waitForScene(HomeCreateDecoScene.class, 10);
    }

    private boolean lastWindowShown() {
        // Any SceneObject on the popup layer whose class name contains Window counts, so a window
        // of any kind keeps the caller's wait going.
        for (com.quatera.moo.framework.SceneObject scene : all(stage().popupLayer, com.quatera.moo.framework.SceneObject.class)) {
            if (scene.getClass().getName().contains("Window")) {
                return true;
            }
        }
        return false;
    }

    private HomeCreateData.HomeCreateCategoryData category(int createType) {
        // The categories are indexed by create type, and the tests read the MAMA entry's fields
        // directly, so that entry must exist.
        return stage().gameData.homeData.home_create_data.categories.get(createType);
    }
}
