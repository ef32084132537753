/*
 * Holds static debug hooks for skipping time, granting currency, XP, tickets and characters,
 * clearing tutorials and stages, loading local assets, and changing island and deco state. Every
 * method body here is empty, so each call returns without touching the stage, game data or assets.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.assets.AssetManager;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.squareshop.SquareShopScene;

public class DebugLogic {

    /**
     * Private so the class is never instantiated; all entry points are static.
     */
    private DebugLogic() {
    }

    public static void timeSkip(final RootStage rootStage, final long milliSec) { }

    public static void addShell(final RootStage rootStage, final FarmScene farmScene, final int dec) { }

    public static void addRuby(final RootStage rootStage, final FarmScene farmScene, final int dec) { }

    public static void addXp(final RootStage rootStage, final FarmScene farmScene, final int dec) { }

    public static void addTickets(final RootStage rootStage, final FarmScene farmScene, final int dec) { }

    public static void addCharas(final RootStage rootStage, final FarmScene farmScene) { }

    public static void setupShopDebugTab(final GameData gameData, final ShopTabModel shopTabModel) { }

    public static void skipTutorial(final RootStage rootStage) { }

    public static void clearAdventure(final RootStage rootStage) { }

    public static void clearHome(final RootStage rootStage) { }

    public static void skipHomeTutorial(final RootStage rootStage) { }

    public static void toggleDebugMode(final RootStage rootStage, final int button) { }

    /**
     * Always returns false. setLocalAsset stores nothing, so this flag can never be turned on.
     */
    public static boolean isLocalAsset() { return false; }

    public static void setLocalAsset(final boolean isLocalAsset) { }

    public static void loadLocalAsset(final AssetManager assetManager) { }

    public static void deleteAssets(final RootStage rootStage) { }

    public static void deploySquareDeco(final SquareShopScene squareShopScene, final int decoId) { }

    public static void addSnowLandItem(final GameData gameData) { }

    public static void clearPreparationPhaseForNyoroIsland(final GameData gameData, final FarmScene farmScene) { }

    public static void finishPreparationPhaseForNyoroIsland(final GameData gameData, final FarmScene farmScene) { }

    public static void resetDataOfNyorosLostThingsAndIslandTutorial(final GameData gameData) { }

    public static void proceedNyoroIslandAirPressureCount(final GameData gameData, final int count, final FarmScene farmScene) { }

    public static void breakFunctionDecoTile(final GameData gameData) { }
}
