/*
 * Stages the game's assets and static data through a libGDX AssetManager, following the game's
 * phases: logo, title, game start, tutorial, home and island screens. Most phase methods only
 * queue files. Those files load later, as waitAssets or LoadingWaiter calls AssetManager.update()
 * each frame. The methods that call finishLoading block until the whole queue is loaded, not just
 * their own files. Screens load and unload named groups of atlases through TextureAtlasSet, or
 * single files through the Direct methods, which pick a loader by file suffix. Most methods read
 * the stage's asset manager and game data, so init(RootStage) must run on the shared instance
 * first.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.Adventure3Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.entity.staticdata.AiHolder;
import com.quatera.moo.entity.staticdata.AnimationCharaHolder;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.AnimationLink3Holder;
import com.quatera.moo.entity.staticdata.AnimationLinkHolder;
import com.quatera.moo.entity.staticdata.AnimationTitleHolder;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.BarometerHolder;
import com.quatera.moo.entity.staticdata.BoxRewardHolder;
import com.quatera.moo.entity.staticdata.BoxSetHolder;
import com.quatera.moo.entity.staticdata.BoxTableHolder;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.entity.staticdata.CreateDecoHolder;
import com.quatera.moo.entity.staticdata.CreateLvHolder;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.entity.staticdata.DinnerHolder;
import com.quatera.moo.entity.staticdata.ExpansionHolder;
import com.quatera.moo.entity.staticdata.ExpansionMapHolder;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeConnectHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.IslandAreaHolder;
import com.quatera.moo.entity.staticdata.IslandHideBgHolder;
import com.quatera.moo.entity.staticdata.IslandTreasureHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxAppearHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxRewardHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxSetHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxTableHolder;
import com.quatera.moo.entity.staticdata.NyoroMapDataHolder;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.entity.staticdata.RecycleHolder;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.entity.staticdata.RoomDecoSetHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShellHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareAnimationLinkHolder;
import com.quatera.moo.entity.staticdata.SquareCharaLinkHolder;
import com.quatera.moo.entity.staticdata.SquareExpansionHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.entity.staticdata.TipsHolder;
import com.quatera.moo.entity.staticdata.TradeDecoHolder;
import com.quatera.moo.entity.staticdata.TradeItemHolder;
import com.quatera.moo.framework.download.AssetDownloadManager;
import com.quatera.moo.framework.loaders.CryptoTextureAtlasLoader2;

import java.io.IOException;
import java.nio.charset.Charset;

public class ResourceManager {
    /**
     * Shared instance used across the game; it starts with no stage or asset manager, so one of
     * the init methods must run before any other method is called.
     */
    public static ResourceManager INSTANCE = new ResourceManager();
    /**
     * Same name that beforeLogo loads as a Texture, so callers can fetch that texture from the
     * asset manager with this constant.
     */
    public static final String POPPIN_PNG = "poppin.png";
    /**
     * Used by unloadTextureAtlasDirect, by the .txt branch of loadTextureAtlasDirect and, through
     * getAssetManager, by the home background methods; either init sets it.
     */
    AssetManager assetManager;
    /**
     * Copied from the stage in init(RootStage); the methods shown here read game data through
     * rootStage.gameData instead of this field.
     */
    GameData gameData;
    /**
     * Null until init(RootStage); every phase method and both set-based load and unload methods
     * dereference it.
     */
    private RootStage rootStage;

    /**
     * Binds the stage and takes its asset manager and game data, so afterwards the field and
     * rootStage.assetManager are the same manager.
     */
    public void init(RootStage rootStage) {
        this.rootStage = rootStage;
        this.assetManager = this.rootStage.assetManager;
        this.gameData = this.rootStage.gameData;
    }

    /**
     * Sets only the asset manager and leaves rootStage as it was. After this call alone, only
     * unloadTextureAtlasDirect, the .txt branch of loadTextureAtlasDirect and the home background
     * methods can run without a stage.
     */
    public void init(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * Loads what the logo and title need before anything else can be drawn, blocking instead of
     * queueing.
     */
    public void beforeLogo() {
        AssetManager am = rootStage.assetManager;
        am.load("poppin.png", Texture.class);
        am.load("image/title.txt", TextureAtlas.class);
        // Blocks until both files, and anything queued earlier, are loaded, so the title atlas can
        // be read as soon as this returns.
        am.finishLoading();
        // Localization for the session language loads only after the atlases are ready. Any
        // exception is logged and the app is asked to exit, and the method then returns normally
        // instead of rethrowing.
        try {
            LocalizeHolder.INSTANCE.load(rootStage, rootStage.gameData.sessionData.lang);
        } catch (Exception ex) {
            Logger.debug("error", ex);
            Gdx.app.exit();
        }
    }

    /**
     * Queues the common atlases and sound effects without waiting, then reads every static data
     * table synchronously. The queued files finish later, through whatever drives update, such as
     * waitAssets.
     */
    public void afterLogo() {
        AssetManager am = rootStage.assetManager;
        am.load("image/loading.txt", TextureAtlas.class);

        am.load("image/common.txt", TextureAtlas.class);
        am.load(TextureAtlasConstants.COMMON_POP, TextureAtlas.class);
        am.load(TextureAtlasConstants.ITEM, TextureAtlas.class);
        am.load(TextureAtlasConstants.CROP, TextureAtlas.class);
        am.load(TextureAtlasConstants.EFFECT, TextureAtlas.class);
        am.load("image/product.txt", TextureAtlas.class);
        am.load("image/object.txt", TextureAtlas.class);
        am.load("image/home_ui.txt", TextureAtlas.class);
        am.load(TextureAtlasConstants.GROKE_EVENT_BOSS, TextureAtlas.class);
        am.load(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
        am.load(TextureAtlasConstants.SOCIAL_ICON, TextureAtlas.class);
        am.load(TextureAtlasConstants.BAROMETER, TextureAtlas.class);
        // With the preload flag set, atlases that screens otherwise request through
        // TextureAtlasSet are queued here too. Because AssetManager counts references, a later set
        // load of the same name only adds a reference instead of reading the file again.
        if (RootStage.usePreload) {
            // ゲーム内で使用されるテクスチャアトラスを一斉に読み込んでおく
            Logger.debug("preload ON");
            am.load("image/shop.txt", TextureAtlas.class);
            am.load("image/collection.txt", TextureAtlas.class);
            am.load("image/firstcamp.txt", TextureAtlas.class);
            am.load("image/recycle.txt", TextureAtlas.class);
            am.load("image/event.txt", TextureAtlas.class);
            am.load(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            am.load("image/travel_illust_back0.txt", TextureAtlas.class);
            am.load("image/explore.txt", TextureAtlas.class);
        } else {
            Logger.debug("preload OFF");
        }

        // Sounds are queued on the same manager and finish together with the atlases above, on the
        // same update or finishLoading calls.
        am.load("se/game_start.mp3", Sound.class);
        am.load("se/ok.wav", Sound.class);
        am.load("se/ok_mes.wav", Sound.class);
        am.load("se/dialog1.wav", Sound.class);
        am.load("se/dialog2.wav", Sound.class);
        am.load("se/pop.wav", Sound.class);
        am.load("se/shell.wav", Sound.class);
        am.load("se/ruby.wav", Sound.class);
        am.load("se/startup.mp3", Sound.class);
        am.load("se/startup_fire.mp3", Sound.class);
        am.load("se/startup_water.mp3", Sound.class);
        am.load("se/startup_machine.mp3", Sound.class);
        am.load("se/hold.wav", Sound.class);
        am.load("se/plant.wav", Sound.class);
        am.load("se/production_start.wav", Sound.class);
        am.load("se/production_end.wav", Sound.class);
        am.load("se/get.wav", Sound.class);
        am.load("se/get_harvest.wav", Sound.class);
        am.load("se/get_shell.wav", Sound.class);
        am.load("se/box.wav", Sound.class);
        am.load("se/sit.wav", Sound.class);
        am.load("se/board.wav", Sound.class);
        am.load("se/nature_deco.wav", Sound.class);
        am.load("se/manmade_deco.wav", Sound.class);
        am.load("se/water_deco.wav", Sound.class);
        am.load("se/curtain.mp3", Sound.class);
        am.load("se/jump.wav", Sound.class);
        am.load("se/pull.wav", Sound.class);
        am.load("se/hit.wav", Sound.class);
        am.load("se/adventure.mp3", Sound.class);
        am.load("se/alart.mp3", Sound.class);
        am.load("se/heart.mp3", Sound.class);
        am.load("se/kira.wav", Sound.class);
        am.load("se/shine.mp3", Sound.class);
        am.load("se/camera-shutter2.mp3", Sound.class);

        // The holders load in this fixed order on the calling thread. The first IOException stops
        // the sequence, leaving later holders unloaded, and is rethrown unchecked so startup fails
        // instead of running with partial tables.
        try {
            ShopHolder.INSTANCE.load();
            LevelHolder.INSTANCE.load();
            MapDataHolder.INSTANCE.load();
            QuestHolder.INSTANCE.load();
            CharaHolder.INSTANCE.load();
            FunctionDecoHolder.INSTANCE.load();
            DinnerHolder.INSTANCE.load();
            ShellHolder.INSTANCE.load();
            CollectionDataHolder.INSTANCE.load();
            ItemHolder.INSTANCE.load();
            ExpansionHolder.INSTANCE.load();
            ExploreHolder.INSTANCE.load();
            AnimationCharaHolder.INSTANCE.load();
            SettingHolder.INSTANCE.load();
            AnimationTitleHolder.INSTANCE.load();
            AwardHolder.INSTANCE.load();
            StoryScriptHolder.INSTANCE.load();
            AnimationLinkHolder.INSTANCE.load();
            AnimationLink2Holder.INSTANCE.load();
            AnimationLink3Holder.INSTANCE.load();
            ExpansionMapHolder.INSTANCE.load();
            TipsHolder.INSTANCE.load();
            AiHolder.INSTANCE.load();
            AdventureHolder.INSTANCE.load();
            Adventure2Holder.INSTANCE.load();
            HomeHolder.INSTANCE.load();
            HomeBgHolder.INSTANCE.load();
            HomeConnectHolder.INSTANCE.load();
            CreateTypeHolder.INSTANCE.load();
            CreateLvHolder.INSTANCE.load();
            CreateDecoHolder.INSTANCE.load();
            RoomDecoSetHolder.INSTANCE.load();
            RoomBgSetHolder.INSTANCE.load();
            SquareExpansionHolder.INSTANCE.load();
            SquareShopHolder.INSTANCE.load();
            SquareCharaLinkHolder.INSTANCE.load();
            SquareAnimationLinkHolder.INSTANCE.load();
            BoxSetHolder.INSTANCE.load();
            BoxRewardHolder.INSTANCE.load();
            BoxTableHolder.INSTANCE.load();
            RecycleHolder.INSTANCE.load();
            TradeDecoHolder.INSTANCE.load();
            TradeItemHolder.INSTANCE.load();
            IconHolder.INSTANCE.load();
            IslandAreaHolder.INSTANCE.load();
            NyoroMapDataHolder.INSTANCE.load();
            NyoroBoxAppearHolder.INSTANCE.load();
            NyoroBoxSetHolder.INSTANCE.load();
            NyoroBoxRewardHolder.INSTANCE.load();
            NyoroBoxTableHolder.INSTANCE.load();
            IslandTreasureHolder.INSTANCE.load();
            BarometerHolder.INSTANCE.load();
            Adventure3Holder.INSTANCE.load();
            IslandHideBgHolder.INSTANCE.load();
            // Runs only after every holder above has loaded without an IOException.
            rootStage.gameData.sessionData.setupMove();
        } catch (IOException ex) {
            throw new RuntimeException("json read error", ex);
        }
    }

    /**
     * Prefers the field and falls back to the stage's manager, so the home background methods work
     * after either init; with neither set it throws NullPointerException.
     */
    private AssetManager getAssetManager() {
        return assetManager != null ? assetManager : rootStage.assetManager;
    }


    /** for loading wait */
    public void waitAssets(Runnable onFinish) {
        // update() advances the queue by one step and returns true only when nothing is left, so
        // this must be called repeatedly, once per frame. onFinish runs on every call made while
        // the queue is empty, so a caller must stop polling itself, as LoadingWaiter does. If a
        // file fails to load, the exception from update propagates to the caller.
        if (rootStage.assetManager.update()) {
            onFinish.run();
        }
    }

    /**
     * Takes the music and sound-effect managers from the platform environment and stores them on
     * the stage for later screens.
     */
    public void beforeTitle() {
        this.rootStage.bgmManager = rootStage.environment.getBgmManager();
        this.rootStage.seManager = rootStage.environment.getSoundManager();
    }

    /**
     * Queues, without waiting, the extra sounds and atlases needed once play begins; nothing here
     * is read until update or finishLoading runs.
     */
    public void beforGame() {
        AssetManager am = rootStage.assetManager;
        am.load("se/select.wav", Sound.class);
        am.load("se/success1.mp3", Sound.class);
        am.load("se/success2.mp3", Sound.class);
        am.load("se/success3.mp3", Sound.class);
        am.load("se/failed.wav", Sound.class);
        am.load("se/surprise1.wav", Sound.class);
        am.load("se/surprise2.wav", Sound.class);

        am.load("image/layout.txt", TextureAtlas.class);
        am.load(TextureAtlasConstants.EMO, TextureAtlas.class);
        am.load("image/tutorial.txt", TextureAtlas.class);
        am.load("image/tutori_window_message.txt", TextureAtlas.class);
        am.load("image/menu.txt", TextureAtlas.class);
    }

    /**
     * Queues the quest, award, roulette and background atlases and the HOME_DECO group, without
     * blocking.
     */
    public void startGame() {
        AssetManager am = rootStage.assetManager;
        am.load(TextureAtlasConstants.QUEST, TextureAtlas.class);
        am.load("image/award.txt", TextureAtlas.class);
        am.load(TextureAtlasConstants.ROULETTE_ANIMATION, TextureAtlas.class);
        am.load(TextureAtlasConstants.BG, TextureAtlas.class);
        am.load(TextureAtlasConstants.BG2, TextureAtlas.class);
        am.load(TextureAtlasConstants.BGDECO, TextureAtlas.class);
        am.load(TextureAtlasConstants.BGDECO2, TextureAtlas.class);

        // Passed no format arguments, so the group's names are queued exactly as listed.
        loadTextureAtlas(TextureAtlasSet.HOME_DECO);
    }

    public void disposeFarm() {
        AssetManager am = rootStage.assetManager;
    }

    /**
     * Loads the tutorial's wind sound and blocks; finishLoading also completes every other file
     * still queued, such as those from beforGame or startGame.
     */
    public void beforeTutorial() {
        Logger.debug("before Tutorial");

        AssetManager am = rootStage.assetManager;
        am.load("se/wind.mp3", Sound.class);
        am.finishLoading();
    }

    public void afterTutorial() {
        Logger.debug("after Tutorial");

        // Unloading drops one reference; the sound is disposed only once no other load still holds
        // it.
        rootStage.assetManager.unload("se/wind.mp3");
    }

    /**
     * HOME lists no atlases, so loadTextureAtlas only logs here; finishLoading then blocks until
     * whatever else is already queued is loaded.
     */
    public void beginHome() {
        loadTextureAtlas(TextureAtlasSet.HOME);
        rootStage.assetManager.finishLoading();
    }

    /**
     * Like beginHome, the HOME group is empty, so nothing is released; the call still drains any
     * pending queue.
     */
    public void endHome() {
        unloadTextureAtlas(TextureAtlasSet.HOME);
        rootStage.assetManager.finishLoading();
    }

    /**
     * Queues the island background and treasure atlases and blocks until they and anything else
     * queued are loaded, so the island screen can fetch them right away.
     */
    public void beginNyoroIsland() {
        loadTextureAtlas(TextureAtlasSet.NYORO_NYORO_ISLAND);
        rootStage.assetManager.finishLoading();
    }

    /**
     * Releases the references taken by beginNyoroIsland. It must follow a matching begin, because
     * AssetManager throws on unloading a name that is neither loaded nor queued.
     */
    public void endNyoroIsland() {
        unloadTextureAtlas(TextureAtlasSet.NYORO_NYORO_ISLAND);
        rootStage.assetManager.finishLoading();
    }

    /**
     * Formats every name of the group with the same arguments, then queues it as an atlas without
     * waiting. For example, TUTORIAL_HELP with argument 3 queues image/help/help-3.txt and
     * image/info.txt; the second is unchanged because String.format ignores unused arguments.
     * TUTORIAL_HELP with no argument makes String.format throw MissingFormatArgumentException.
     */
    public void loadTextureAtlas(TextureAtlasSet textureAtlasSet, Object... args) {
        Logger.debug("load Textures:set=" + textureAtlasSet.name());
        for (String assetName : textureAtlasSet.assetNames) {
            String formated = String.format(assetName, args);
            rootStage.assetManager.load(formated, TextureAtlas.class);
        }
    }

    /**
     * Queues one file and picks the loader by suffix: plain atlas, encrypted atlas keyed by asset
     * type, or otherwise a single texture; nothing blocks.
     */
    public void loadTextureAtlasDirect(AssetDownloadManager.AssetType assetType, String textureAtlas, Object... args) {
        String formated = String.format(textureAtlas, args);
        Logger.debug("load Texture:" + formated);
        // A name ending in .txt.dat2 fails this test, since it ends in dat2, so encrypted atlases
        // fall through to the next branch.
        if (formated.endsWith(".txt")) {
            // This branch uses the field while the other two use rootStage.assetManager; after
            // init(RootStage) both are the same manager.
            assetManager.load(formated, TextureAtlas.class);
        } else if (formated.endsWith(".txt.dat2")) {
            // encrypted atlas: use the key of the first matching asset type
            for (AssetInfo assetInfo : rootStage.gameData.sessionData.assetInfoList) {
                // AssetType.valueOf throws IllegalArgumentException if an entry's type string is
                // not an enum constant name, which ends the whole call; when no entry matches,
                // nothing is queued at all.
                if (AssetDownloadManager.AssetType.valueOf(assetInfo.assetType).equals(assetType)) {
                    CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2 param = new CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2();
                    // Key and IV are the entry's strings encoded with the platform default
                    // charset, so for non-ASCII characters the bytes depend on that charset.
                    param.key = assetInfo.secretKey.getBytes(Charset.defaultCharset());
                    param.iv = assetInfo.iv.getBytes(Charset.defaultCharset());

                    rootStage.assetManager.load(formated, TextureAtlas.class, param);
                    // Only the first entry with a matching type supplies the key; later matches
                    // are ignored.
                    break;
                }
            }
        } else {
            TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
            // Suffix checks are case-sensitive: photo.jpg gets RGB565 (16 bits, no alpha), while
            // photo.JPG or any .png gets RGBA4444 (16 bits with a 4-bit alpha).
            if (formated.endsWith(".jpg") || formated.endsWith(".jpeg")) {
                params.format = Pixmap.Format.RGB565;
            } else {
                params.format = Pixmap.Format.RGBA4444;
            }
            // Linear filtering in both directions; no mipmaps are requested, so minification needs
            // no mipmap filter.
            params.magFilter = Texture.TextureFilter.Linear;
            params.minFilter = Texture.TextureFilter.Linear;
            rootStage.assetManager.load(formated, Texture.class, params);
        }
    }

    /**
     * Must get the same arguments as the matching loadTextureAtlas call so the formatted names
     * match. Each unload releases one reference, so an atlas shared with another loaded group,
     * such as shop.txt in COLLECTION and SHOP_ANDROID, stays in memory until both groups are
     * unloaded.
     */
    public void unloadTextureAtlas(TextureAtlasSet textureAtlasSet, Object... args) {
        Logger.debug("unload Textures:set=" + textureAtlasSet.name());
        for (String assetName : textureAtlasSet.assetNames) {
            String formated = String.format(assetName, args);
            rootStage.assetManager.unload(formated);
        }
    }

    /**
     * Counterpart of loadTextureAtlasDirect for all three suffixes, since unload goes by name
     * only; it uses the field, which init(AssetManager) alone is enough to set.
     */
    public void unloadTextureAtlasDirect(String textureAtlas, Object... args) {
        String formated = String.format(textureAtlas, args);
        Logger.debug("unload Texture:" + formated);

        assetManager.unload(formated);
    }

    /**
     * Loads one texture with default parameters and blocks until it and everything else queued are
     * loaded, then returns it; pair each call with unloadHomeBgTexture to release its reference.
     */
    public Texture loadHomeBgTexture(String texName) {
        Logger.debug("load home bg texture:" + texName);

        AssetManager am = getAssetManager();
        am.load(texName, Texture.class);
        am.finishLoading();
        return am.get(texName, Texture.class);
    }

    public void unloadHomeBgTexture(String texName) {
        Logger.debug("unload home bg texture:" + texName);

        // Uses the same manager lookup as loadHomeBgTexture, so both reach the same reference
        // count.
        getAssetManager().unload(texName);
    }




    /**
     * Named groups of atlas paths that screens load and unload together. A path may hold
     * String.format specifiers filled from the caller's arguments. The same path may appear in
     * several groups, relying on AssetManager reference counting.
     */
    public enum TextureAtlasSet {
        @Deprecated
        DECO(TextureAtlasConstants.DECO),
        HOME_DECO(TextureAtlasConstants.HOME_BG, TextureAtlasConstants.HOME_WINDOW, "image/home_wallpaper_roll.txt"),
        /**
         * HOME, HOME_WALLPAPER_SELECT and INFO list no paths, so loading or unloading them only
         * logs.
         */
        HOME(
        ),
        TRAVEL(
                "image/travel_illust_back0.txt",
                TextureAtlasConstants.TRAVEL,
                "image/explore.txt"
        ),
        TRAVEL_BG1(
                "image/travel_illust_back1.txt"
        ),
        TRAVEL_BG2(
                "image/travel_illust_back2.txt"
        ),
        TRAVEL_BG3(
                "image/travel_illust_back3.txt"
        ),
        TRAVEL_BG4(
                "image/travel_illust_back4.txt"
        ),
        TRAVEL_BG5(
                "image/travel_illust_back5.txt"
        ),
        TITLE(
                "image/title.txt"
        ),
        LANG_ALERT(
                "image/lang_alert.txt"
        ),
        LIMITED(
                TextureAtlasConstants.LIMIT,
                TextureAtlasConstants.ROULETTE,
                TextureAtlasConstants.ROULETTE_MY
        ),
        COLLECTION(
                "image/collection.txt",
                TextureAtlasConstants.ROULETTE,
                "image/shop.txt",
                TextureAtlasConstants.HOME_BG
        ),
        LEVELUP(
                "image/lvup.txt",
                "image/shop.txt",
                "image/collection_window_detail2.txt"
        ),
        WAREHOUSE(
                "image/keep.txt"
        ),
        /**
         * SHOP_ANDROID and SHOP_IOS differ only in their last reward atlas; PURCHASE_IOS and
         * PURCHASE_ANDROID differ the same way.
         */
        SHOP_ANDROID(
                "image/shop.txt",
                "image/collection.txt",
                "image/event.txt",
                "image/reward_android.txt"
        ),
        SHOP_IOS(
                "image/shop.txt",
                "image/collection.txt",
                "image/event.txt",
                "image/reward_ios.txt"
        ),
        DECO_PREVIEW(
                "image/collection_window_detail2.txt",
                "image/collection_window_detail3.txt"
        ),
        WEBVIEW(
                "image/info.txt"
        ),
        /**
         * The only literal path here with a format specifier; %d needs one integer argument at
         * both load and unload.
         */
        TUTORIAL_HELP(
                "image/help/help-%d.txt",
                "image/info.txt"
        ),
        VIEW_FARM(
                TextureAtlasConstants.ROULETTE
        ),
        PURCHASE_IOS(
                "image/shop.txt",
                "image/money.txt",
                "image/collection.txt",
                "image/recycle.txt",
                "image/reward_ios.txt"
        ),
        PURCHASE_ANDROID(
                "image/shop.txt",
                "image/money.txt",
                "image/collection.txt",
                "image/recycle.txt",
                "image/reward_android.txt"
        ),
        PARTY(
                "image/dinner.txt",
                "image/dinner_illust_back.txt",
                "image/home_create/home_create.txt"
        ),
        PARTY_BASE(
                "image/dinner.txt"
        ),
        PARTY_RESULT(
                "image/dinner_illust_back2.txt"
        ),
        EVENT(
                "image/event.txt",
                "image/event_window.txt",
                "image/lvup.txt"
        ),
        RANKING_EVENT(
                "image/sale_window.txt",
                "image/event.txt",
                "image/event_window.txt",
                "image/lvup.txt",
                "image/explore.txt",
                "image/firstcamp.txt",
                "image/limiteve_incentive_base.txt"
        ),
        RANKING_REWARD(
                "image/sale_window.txt",
                "image/event.txt"
        ),
        ANNOUNCEMENT(
                "image/firstcamp.txt",
                "image/sale_window.txt"
        ),
        FIRST_PURCHASE_CAMPAIGN(
                "image/firstcamp.txt",
                "image/sale_banner_firstcamp_bg.txt"
        ),
        REWARD_BANNER(
                TextureAtlasConstants.ROULETTE,
                "image/reward_android.txt"
        ),
        EXPANSION_ITEM_SHOP(
                "image/shop.txt"
        ),
        SALE(
                "image/firstcamp.txt",
                "image/money.txt",
                "image/sale_banner_ruby_bg.txt"
        ),
        ADVENTURE(
                "image/adventure.txt",
                "image/adventure_map.txt"
        ),
        ADVENTURE_RESULT(
                "image/travel_illust_back1.txt",
                TextureAtlasConstants.ROULETTE,
                "image/firstcamp.txt"
        ),
        PURCHASE_BONUS(
                "image/firstcamp.txt",
                "image/itemback_banner_default.txt",
                TextureAtlasConstants.ROULETTE,
                "image/sale_banner_itemback_bg.txt"
        ),
        WELCOME_PACKAGE_PURCHASE(
                "image/firstcamp.txt",
                "image/sale_pop_welcomepack_bg.txt"
        ),
        WELCOME_PACKAGE2_PURCHASE(
                "image/firstcamp.txt",
                "image/sale_pop_welcomepack2_bg.txt"
        ),
        WELCOME_PACKAGE_ANNOUNCE(
                "image/sale_banner_welcomepack_bg.txt"
        ),
        WELCOME_PACKAGE2_ANNOUNCE(
                "image/sale_banner_welcomepack2_bg.txt"
        ),
        WELCOME_PACKAGE_RECEIVE(
                "image/firstcamp.txt",
                TextureAtlasConstants.ROULETTE
        ),
        HOME_COORDINATEPACK_ANNOUNCE(
                "image/firstcamp.txt",
                "image/sale_banner_coordinatepack_bg.txt"
        ),
        DOWNLOAD(
                "image/info.txt"
        ),
        HOME_WALLPAPER_SELECT (
        ),
        HOME_STORAGE(
                "image/store_illust_background.txt",
                "image/shop.txt"
        ),
        HOME_CREATE(
                "image/store_illust_background.txt",
                "image/home_create/home_create.txt",
                TextureAtlasConstants.ROULETTE
        ),
        HOME_CREATE_SKILL_UP(
                "image/collection_window_detail4.txt",
                "image/home_create/home_create.txt",
                "image/loading.txt"
        ),
        HOME_CREATE_LEVEL_UP(
                "image/store_illust_background.txt",
                "image/lvup.txt",
                "image/collection_window_detail4.txt",
                "image/home_create/home_create.txt"
        ),
        INFO(
        ),
        HOME_LIMITED(
                TextureAtlasConstants.LIMIT,
                TextureAtlasConstants.ROULETTE,
                TextureAtlasConstants.ROULETTE_MY
        ),
        SQUARE_SHOP(
                "image/shop.txt",
                TextureAtlasConstants.ROULETTE
        ),
        GROKE_EVENT(
                "image/sale_window.txt",
                "image/event.txt",
                "image/event_window.txt",
                TextureAtlasConstants.GROKE_EVENT
        ),
        GROKE_RANKING_REWARD(
                "image/sale_window.txt",
                "image/event.txt",
                "image/limiteve_incentive_base.txt"
        ),
        ICON_EDIT(
                "image/event.txt",
                "image/event_window.txt",
                "image/collection.txt",
                TextureAtlasConstants.ICON_EDIT
        ),
        LAND_THUMB(
                TextureAtlasConstants.LAND_THUMB
        ),
        POST_SNS(
                "image/sns.txt",
                TextureAtlasConstants.LAND_THUMB
        ),
        SAVE_LAYOUT(
                "image/shop.txt",
                TextureAtlasConstants.SAVE_LAYOUT
        ),
        LOGIN_BONUS(
                "image/login_bonus.txt",
                TextureAtlasConstants.LIMIT
        ),
        LIMITED_PACKAGE_ANNOUNCE(
                "image/sale_banner_welcomepack2_bg.txt",
                "image/firstcamp.txt",
                TextureAtlasConstants.LIMITED_PACKAGE
        ),
        LIMITED_PACKAGE_PURCHASE(
                "image/sale_pop_welcomepack2_bg.txt",
                "image/firstcamp.txt",
                TextureAtlasConstants.LIMITED_PACKAGE
        ),
        NYORO_NYORO_ISLAND(
                TextureAtlasConstants.ISLAND_BG,
                TextureAtlasConstants.ISLAND_TREASURE
        ),
        POSSESSION_TREASURES(
                "image/event_window.txt",
                "image/collection.txt",
                TextureAtlasConstants.ICON_EDIT,
                TextureAtlasConstants.POSSESSION_TREASURES
        ),
        NYORO_BOX_REWARD_RECEIVE(
                TextureAtlasConstants.ROULETTE
        ),
        ;

        /**
         * The constructor's varargs array; a constant declared with no arguments gets an empty
         * array, never null.
         */
        public final String[] assetNames;

        TextureAtlasSet(String... assetNames) {
            this.assetNames = assetNames;
        }
    }

    public void initDebug() {
    }

    /**
     * Polls the asset queue from an actor's action list until loading ends, then calls onLoad
     * once, or onError if a load throws. As an inner class, each instance is created from a
     * ResourceManager and uses its waitAssets, which needs init(RootStage).
     */
    public abstract class LoadingWaiter {

        /**
         * The forever action installed by waitWith; the polling runnable removes it through this
         * reference, so it is assigned before the action is added to the actor.
         */
        RepeatAction waitLoading;

        public abstract void onLoad();

        /**
         * Does nothing by default, so a failed load just stops polling unless a subclass overrides
         * this.
         */
        public void onError(Throwable t) {
        }

        /**
         * Each time the actor acts, the runnable calls waitAssets. Once the queue is empty, the
         * action is removed before onLoad so onLoad runs only once. On any throwable, the action
         * is likewise removed before onError so the failure is not retried every frame.
         */
        public void waitWith(final Actor actor) {
            RunnableAction runnableAction = Actions.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        waitAssets(new Runnable() {
                            @Override
                            public void run() {
                                actor.removeAction(waitLoading);
                                onLoad();
                            }
                        });
                    } catch (final Throwable t) {
                        actor.removeAction(waitLoading);
                        onError(t);
                    }
                }
            });
            // Actions.forever repeats the runnable with no end, so polling stops only through the
            // removeAction calls inside it.
            waitLoading = Actions.forever(runnableAction);
            actor.addAction(waitLoading);
        }
    }

}
