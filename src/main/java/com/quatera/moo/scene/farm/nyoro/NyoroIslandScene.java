/*
 * Runs the player's own island as a scene on top of the farm scene. init loads the island
 * resources, switches the save mode to island tiles, then lays down a sea-colored background, the
 * scrollable island layer, a rain tint and the barometer widgets, and reads the weather once.
 * After that, act advances the air pressure every second through IslandAirPressureManager. The
 * rainy field holds the last reading, and a change from rain to dry spawns nyoronyoro and
 * refreshes the layer. Area expansion checks, charges and unlocks through the item dialogs, and
 * dispose sends the island data and restores the valley save mode.
 */
package com.quatera.moo.scene.farm.nyoro;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.IslandTreasureImage;
import com.quatera.moo.component.TreasureCountDisplay;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.YesNoDialog;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.IslandArea;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.NyoroBoxReward;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.IslandAirPressureManager;
import com.quatera.moo.logic.IslandTreasureManager;
import com.quatera.moo.logic.NyoroBoxManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.nyoro.nyoroLayer.NyoroIslandLayer;
import com.quatera.moo.scene.nyoroisland.treasure.TreasureListScene;

/**
 * 自分のニョロ島。谷から船で来て、船をタップすると谷へ帰る（閉じると谷に戻る）。
 * 島にいる間は気圧を1秒ごとに進め、雨が上がるとバロメーターの周りににょろにょろが現れる
 */
public class NyoroIslandScene extends SceneObject {
    /**
     * Starting scroll position as fractions of the scrollable range, applied after zooming in
     * defaultCamera.
     */
    private static final float SCROLL_PERCENT_X = 0.506f;
    private static final float SCROLL_PERCENT_Y = 0.53f;

    public final FarmScene farmScene;
    public final NyoroIslandLogic nyoroIslandLogic;

    private FillRectObject bgcolor;
    public ScrollPane scroll;
    public NyoroIslandLayer nyoroIslandLayer;

    private FillRectObject rainCover;
    private TreasureCountDisplay treasureCountDisplay;
    private AtlasImage barometerNeedle;
    private AtlasImage rainIcon;
    /**
     * Weather from the previous reading; updateAirPressure compares it with the new one to catch
     * the moment rain stops or starts.
     */
    private boolean rainy;
    /**
     * Seconds since the last pressure update.
     */
    private float airPressureTime;

    public NyoroIslandScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        setName(NyoroIslandScene.class.getSimpleName());
        useAnimation = false;
        // The walk grid is prepared before the logic or the layer can query it.
        if (!rootStage.gameData.sessionData.hasSetupNyoroMove()) {
            rootStage.gameData.sessionData.setupNyoroMove();
        }
        nyoroIslandLogic = new NyoroIslandLogic(rootStage, farmScene);
    }

    @Override
    protected void init(Group contentLayer) {
        ResourceManager.INSTANCE.beginNyoroIsland();
        // Blocks until the island assets are loaded, since the barometer atlas is fetched
        // synchronously below.
        rootStage.assetManager.finishLoading();
        fill.setVisible(false);

        GameData gameData = rootStage.gameData;
        // 谷のタイルを送ってから、島のタイルを送るモードにする
        rootStage.saveDataManager.sendSaveData(rootStage);
        rootStage.saveDataManager.setSaveMode(gameData, 1);

        // An observed_date of 0 means the pressure was never set up, so it is initialised once and
        // the save is flagged.
        if (gameData.userData.island_air_pressure_data.observed_date == 0) {
            IslandAirPressureManager.initAirPressure(gameData);
            gameData.sessionData.isModifySaveData = true;
        }
        // 前回の天気。島を離れている間に雨が上がっていたら、下のupdateAirPressureでにょろにょろが現れる
        rainy = IslandAirPressureManager.isRainy(gameData);

        Color color = NyoroIslandLogic.getSeaColor(farmScene);
        bgcolor = new FillRectObject(color.r, color.g, color.b, 1);
        autoDisposables.add(bgcolor);
        bgcolor.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        contentLayer.addActor(bgcolor);

        nyoroIslandLayer = new NyoroIslandLayer(rootStage, this);
        autoDisposables.add(nyoroIslandLayer);

        scroll = new ScrollPane(nyoroIslandLayer);
        contentLayer.addActor(scroll);
        scroll.setSize(contentLayer.getWidth(), contentLayer.getHeight() + 1);
        scroll.setSmoothScrolling(true);
        scroll.setOverscroll(false, false);
        scroll.setFlingTime(0.33f);
        // Needs both nyoroIslandLayer and scroll, so it must come after both are built.
        defaultCamera();

        rainCover = new FillRectObject(0.1f, 0.15f, 0.3f, 0.3f);
        autoDisposables.add(rainCover);
        rainCover.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        // Touch is disabled so the tint never swallows taps meant for the island.
        rainCover.setTouchable(Touchable.disabled);
        contentLayer.addActor(rainCover);

        initBarometer(contentLayer);
        // This first update sets the tint, rain icon, needle and sea color to match the current
        // reading.
        updateAirPressure();
    }

    /**
     * 下の真ん中の気圧計。宝の数（タップで宝の一覧）と、気圧の針、雨のしるし
     */
    private void initBarometer(Group contentLayer) {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.BAROMETER, TextureAtlas.class);
        Group barometer = new Group();
        // Only the children can receive touches, so the group itself does not block taps.
        barometer.setTouchable(Touchable.childrenOnly);
        contentLayer.addActor(barometer);

        AtlasImage meter = new AtlasImage(atlas.findRegion("barometer_meter"));
        barometer.setSize(meter.getWidth(), meter.getHeight());
        barometer.addActor(meter);
        barometerNeedle = new AtlasImage(atlas.findRegion("barometer_needle"));
        barometer.addActor(barometerNeedle);
        barometerNeedle.setPosition(meter.getWidth() / 2, meter.getHeight() / 2, Align.bottom);
        // The pivot is at the needle's base, so setRotation swings it around the meter's center.
        barometerNeedle.setOrigin(Align.bottom);
        rainIcon = new AtlasImage(atlas.findRegion("barometer_rain"));
        barometer.addActor(rainIcon);
        rainIcon.setPosition(meter.getWidth() / 2, meter.getHeight() / 4, Align.center);
        barometer.setScale(0.5f);
        // Both widgets are shown at half scale; offsets of a quarter of their unscaled width plus
        // 5, mirrored for the treasure display, put them on either side of the bottom center.
        PositionUtil.setAnchor(barometer, Align.bottom, -meter.getWidth() * 0.25f - 5, 10);

        treasureCountDisplay = new TreasureCountDisplay(rootStage) {
            @Override
            public void onClick() {
                new TreasureListScene(rootStage, farmScene).showQueue();
            }
        };
        autoDisposables.add(treasureCountDisplay);
        contentLayer.addActor(treasureCountDisplay);
        treasureCountDisplay.setScale(0.5f);
        PositionUtil.setAnchor(treasureCountDisplay, Align.bottom, treasureCountDisplay.getWidth() * 0.25f + 5, 10);
        treasureCountDisplay.refreshTreasureCountText();
    }

    @Override
    public void onShowAnimationComplete() {
        // 初めて島に来たらバロメーターのお話
        if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.ISLAND_BAROMETER) < 100) {
            // Runs through an action so the story starts on a later act rather than inside the
            // show callback.
            addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    startBarometerStory();
                }
            }));
        }
    }

    private void startBarometerStory() {
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        farmScene.contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, StoryId.ISLAND_BAROMETER, new StoryManager.ScriptListener() {
            @Override
            public void init() {
            }

            @Override
            public void onProgram(StoryScript script) {
                // No story command needs handling here, so each one is skipped straight away.
                farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                // Progress is stored only when the story completes, so an interrupted story plays
                // again on the next visit.
                UserDataManager.setStoryProgress(rootStage.gameData, StoryId.ISLAND_BAROMETER, 100);
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        airPressureTime += delta;
        if (airPressureTime >= 1f) {
            // Reset to zero rather than reduced by one, so any leftover fraction of a second is
            // dropped.
            airPressureTime = 0;
            updateAirPressure();
        }
    }

    /**
     * 気圧を進める。雨が上がったらにょろにょろが現れる
     */
    void updateAirPressure() {
        GameData gameData = rootStage.gameData;
        // Pressure is advanced against the wall clock, not against delta.
        IslandAirPressureManager.updateAirPressure(gameData, System.currentTimeMillis());
        boolean nowRainy = IslandAirPressureManager.isRainy(gameData);
        if (rainy && !nowRainy) {
            // 前回の忘れ物で、掃除済みなのに受け取っていないものは先に受け取る
            if (!NyoroBoxManager.hasReceivedCurrentNyoroReward(gameData) && !NyoroBoxManager.hasNotSweepedEvenOneNyoroOfLastRain(gameData)) {
                NyoroBoxManager.receiveNyoroBoxRewards(gameData, NyoroBoxManager.createSweepedNyoroRewards(gameData));
            }
            NyoroBoxManager.makeNyoroNyoroAppear(gameData);
            nyoroIslandLayer.refreshNyoros();
        } else if (!rainy && nowRainy) {
            // The start of rain creates no nyoronyoro; only the save is flagged so the change is
            // stored.
            gameData.sessionData.isModifySaveData = true;
        }
        // Stored after the comparison so that the next tick compares against this reading.
        rainy = nowRainy;
        refreshWeather();
    }

    private void refreshWeather() {
        GameData gameData = rootStage.gameData;
        Color color = NyoroIslandLogic.getSeaColor(farmScene);
        bgcolor.setBaseColor(color.r, color.g, color.b, 1);
        rainCover.setVisible(rainy);
        rainIcon.setVisible(rainy);
        // 気圧0で左(90度)、雨で右(-90度)
        float ratio = Math.min(1f, (float) IslandAirPressureManager.getCurrentPressure(gameData) / IslandAirPressureManager.MAX_AIR_PRESSURE);
        barometerNeedle.setRotation(90 - 180 * ratio);
    }

    /**
     * 掃除したにょろにょろの箱の中身を受け取る（お知らせに届く）
     */
    public void receiveNyoroBoxRewards() {
        GameData gameData = rootStage.gameData;
        // Rewards are built before they are received so their count can be shown; nothing is shown
        // when the set is empty.
        ObjectSet<NyoroBoxReward> rewards = NyoroBoxManager.createSweepedNyoroRewards(gameData);
        NyoroBoxManager.receiveNyoroBoxRewards(gameData, rewards);
        nyoroIslandLayer.refreshNyoros();
        if (rewards.size > 0) {
            new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("nyorobox_text1", ""), LocalizeHolder.INSTANCE.getText("nyorobox_text2", rewards.size)) {
                @Override
                public void onOk() {
                }
            }.showQueue();
        }
    }

    /**
     * 未開放エリアの拡張。必要なアイテムが足りなければ買うか聞き、足りていれば開けるか聞く
     */
    public void showExpansionDialog(final IslandArea area) {
        final GameData gameData = rootStage.gameData;
        // Any non-zero result means the area cannot be expanded yet, so only the notice is shown.
        if (UserDataManager.isNyoroIslandExpansionEnabled(gameData, area.id) != 0) {
            new NoTitleMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("island_text2")).showQueue();
            return;
        }
        final IntIntMap required = getRequiredItems(area);
        final IntIntMap shortage = new IntIntMap();
        final StringBuilder items = new StringBuilder();
        // One pass fills both the shortage map and the item lines for the confirmation text.
        for (IntIntMap.Entry entry : required) {
            final int own = WarehouseManager.getWarehouse(gameData, entry.key);
            if (own < entry.value) {
                // Only the missing amount is recorded: needing 5 and owning 2 gives a shortage of
                // 3.
                shortage.put(entry.key, entry.value - own);
            }
            items.append('\n').append(ItemHolder.INSTANCE.findById(entry.key).getName(gameData.sessionData.lang))
                    .append(' ').append(own).append('/').append(entry.value);
        }
        if (shortage.size > 0) {
            // After paying, expand removes the full required amounts, not just the shortfall.
            new ShortItemDialog(rootStage, farmScene, "", shortage, new ApiCause(ApiCause.CauseType.EXPANSION, "island_area=" + area.id)) {
                @Override
                protected void afterPaid() {
                    expand(area, required);
                }
            }.showQueue();
            return;
        }
        new YesNoDialog(rootStage, LocalizeHolder.INSTANCE.getText("island_text1", items.toString())) {
            @Override
            protected void onClickYesButton() {
                expand(area, required);
            }

            @Override
            protected void onClickNoButton() {
            }
        }.showQueue();
    }

    private static IntIntMap getRequiredItems(IslandArea area) {
        IntIntMap required = new IntIntMap();
        int[][] items = {
                { area.required_item1_id, area.required_item1_number },
                { area.required_item2_id, area.required_item2_number },
                { area.required_item3_id, area.required_item3_number } };
        for (int[] item : items) {
            if (item[0] > 0 && item[1] > 0) {
                // The same item id in two slots is summed, so slots of 2 and 3 for one id require
                // 5. Slots with a non-positive id or count are ignored.
                required.getAndIncrement(item[0], 0, item[1]);
            }
        }
        return required;
    }

    void expand(IslandArea area, IntIntMap required) {
        GameData gameData = rootStage.gameData;
        // Returns early if the area is already in island_expansion or not expandable, so a second
        // callback does not charge items again.
        if (gameData.coreData.island_expansion.contains(area.id) || UserDataManager.isNyoroIslandExpansionEnabled(gameData, area.id) != 0) {
            return;
        }
        for (IntIntMap.Entry entry : required) {
            // Items are taken by adding a negative count.
            WarehouseManager.addWarehouse(gameData, entry.key, -entry.value);
        }
        UserDataManager.expansionNyoroIsland(gameData, area.id);
        rootStage.seManager.play("se/kira.wav");
        // The layer and the treasure count are refreshed so the newly opened area shows at once.
        nyoroIslandLayer.refresh();
        treasureCountDisplay.refreshTreasureCountText();

        // A dialog is shown only when the opened area holds a treasure.
        IslandTreasure treasure = IslandTreasureManager.getIslandTreasureOf(area);
        if (treasure != null) {
            final IslandTreasureImage treasureImage = new IslandTreasureImage(treasure, rootStage.assetManager);
            new MessageDialog(rootStage, "", LocalizeHolder.INSTANCE.getText("island_text3", treasure.getName(gameData.sessionData.lang))) {
                @Override
                protected void init(Group contentLayer) {
                    super.init(contentLayer);
                    window.addActor(treasureImage);
                    PositionUtil.setCenter(treasureImage, 0, 75);
                    treasureImage.setScale(0f);
                    // The treasure image pops from scale 0 to full size over 0.4 seconds.
                    treasureImage.addAction(Actions.scaleTo(1f, 1f, 0.4f, Interpolation.swingOut));
                }

                @Override
                public void onOk() {
                }
            }.showQueue();
        }
    }

    private void defaultCamera() {
        // Zoom is restored from the session value, so the camera keeps the last scale used.
        nyoroIslandLayer.setNyoroIslandScale(rootStage.gameData.sessionData.nyoroIslandScale);
        scroll.layout();
        // 拡大後の大きさでlayoutしてからスクロール位置を決める
        scroll.setScrollPercentX(SCROLL_PERCENT_X);
        scroll.setScrollPercentY(SCROLL_PERCENT_Y);
        // Applies the new position without the smooth scroll animation.
        scroll.updateVisualScroll();
    }

    public void nyoroIslandZoom(float initialDistance, float distance) {
        // Zoom gestures that arrive before init has built the layer are ignored.
        if (nyoroIslandLayer != null)
            nyoroIslandLayer.nyoroIslandZoom(initialDistance, distance);
    }

    /**
     * タイル(tileX, tileY)が画面のalignの位置に来るようにスクロールする（ストーリーのカメラ）
     */
    public void scrollTo(int tileX, int tileY, int align) {
        float[] xy = getScrollXY(tileX, tileY, align);
        // The target rectangle is the size of the viewport, so its corner at xy decides what is
        // visible.
        scroll.scrollTo(xy[0], xy[1], scroll.getWidth(), scroll.getHeight(), false, false);
    }

    public void scrollToImmediate(int tileX, int tileY, int align) {
        scrollTo(tileX, tileY, align);
        // Jumps to the target instead of easing there.
        scroll.updateVisualScroll();
    }

    private float[] getScrollXY(int tileX, int tileY, int align) {
        // Tile positions are in unscaled layer units and are multiplied by the current zoom.
        float scale = nyoroIslandLayer.getScaleX();
        float[] xy = PositionUtil.NyoroIsland.INSTANCE.getPosition(tileX, tileY);
        float x = xy[0] * scale;
        float y = xy[1] * scale;
        // Without Align.left, x is shifted by the full width for right alignment and by half the
        // width otherwise: a tile at 1000 with a viewport 800 wide and center alignment gives 600.
        if ((align & Align.left) == 0) {
            x -= (align & Align.right) != 0 ? scroll.getWidth() : scroll.getWidth() / 2;
        }
        // The same rule applies vertically, with top and bottom.
        if ((align & Align.bottom) == 0) {
            y -= (align & Align.top) != 0 ? scroll.getHeight() : scroll.getHeight() / 2;
        }
        return new float[] { x, y };
    }

    /**
     * 船で谷へ帰る
     */
    public void backToValley() {
        closeScene();
    }

    @Override
    protected void dispose() {
        // 島のタイルを送ってから、谷のタイルを送るモードに戻す
        rootStage.saveDataManager.sendSaveData(rootStage);
        rootStage.saveDataManager.setSaveMode(rootStage.gameData, 0);
        ResourceManager.INSTANCE.endNyoroIsland();
    }
}
