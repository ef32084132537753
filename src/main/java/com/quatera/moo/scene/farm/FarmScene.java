/*
 * Main screen controller. init builds, in z order, the background, the scroll holding FarmLayer,
 * the place layer, the layout mode and the buttons, and puts MainStatus into the stage's status
 * layer. The house and the island are child scenes shown in placeLayer while the scroll is hidden,
 * and homeScene and nyoroIslandScene record which one is open. Zoom, scroll, deco placement and
 * BGM check those two fields to choose where to act. StoryManager drives both tutorials through
 * ScriptListener callbacks that raise the progress and call tutorialStep. act sends the save on a
 * timer, and flags keep quest and award clear scenes to one at a time.
 */
package com.quatera.moo.scene.farm;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.AutomaticDisplayManager;
import com.quatera.moo.logic.ChangeLandManager;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.PostSNSManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.collection.component.award.AwardClearScene;
import com.quatera.moo.scene.farm.farmlayer.FarmLayer;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.nyoro.NyoroIslandScene;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.postsns.PostSNSScene;
import com.quatera.moo.scene.quest.QuestClearScene;

/**
 * ムーミン谷（メイン画面）。
 * The valley layer scrolls under the buttons; the house and the island open over it in their own
 * layers, below the buttons. The status bar lives in the stage's status layer. The first tutorial
 * (story 1) and the party tutorial (story 2) run here. Their program steps carry the new progress in
 * target_id (100 ends the tutorial) and in attribute what the step waits for: 0 nothing, 1-9 a tap
 * on a button (IconLayer.findTutorialButton; the scene it opens moves the story on), -1 the
 * level-up, -2 the scene already open.
 */
public class FarmScene extends SceneObject {
    /** 最初のチュートリアル */
    private static final int TUTORIAL_STORY_ID = 1;
    /** StoryScript.attribute of a tutorial program step that waits for the level-up. */
    private static final int WAIT_LEVEL_UP = -1;
    /** StoryScript.attribute of a tutorial program step that waits for the open scene to go on. */
    private static final int WAIT_SCENE = -2;

    public FarmLayer farmLayer;
    public final FarmLogic farmLogic;
    /**
     * Non-null exactly while the house is shown; its close callback clears it.
     */
    public HomeScene homeScene;
    /**
     * Non-null exactly while the island is shown; its close callback clears it.
     */
    public NyoroIslandScene nyoroIslandScene;
    public IconLayer iconLayer;
    public LayoutModeLayer layoutModeLayer;
    public MainStatus mainStatus;
    public FarmScroll scroll;
    /**
     * Its isActive state holds back the level-up, quest and award clear scenes and the roulette
     * hint.
     */
    public final StoryManager storyManager;

    /**
     * Full-screen colour behind the scroll; updateLand recolours it in place.
     */
    private FillRectObject bgcolor;
    /** Holds the house or the island while one of them is shown. */
    private final Group placeLayer = new Group();
    /**
     * The button the current tutorial step blinks; finishTutorialStep clears it.
     */
    private TopButton tutorialTarget;
    /**
     * Holds the tutorial or roulette arrow; null while no arrow shows.
     */
    private Group arrowWrapper;
    /**
     * Set by a step with attribute WAIT_LEVEL_UP; canOpenLevelUp uses it up once.
     */
    private boolean waitingLevelUp;
    /**
     * Makes startAutoDisplay run once per scene, whether it is reached from init or from the end
     * of the tutorial.
     */
    private boolean autoDisplayStarted;
    /**
     * Set while a quest clear scene is open; its overriding closeScene resets it.
     */
    private boolean questClearShowing;
    /**
     * Set while an award clear scene is open; its overriding closeScene resets it.
     */
    private boolean awardClearShowing;
    /**
     * Seconds since the last timed save; act sets it back to 0 each time it sends one.
     */
    private float saveTime;

    public FarmScene(RootStage rootStage) {
        super(rootStage);
        setName("FarmScene");
        farmLogic = new FarmLogic(rootStage, this);
        storyManager = new StoryManager(rootStage, this);
    }

    @Override
    protected void init(Group contentLayer) {
        // Waits for everything queued, so the layers built below find their assets loaded.
        rootStage.assetManager.finishLoading();
        // The valley is the root scene: no dimming and no tap-to-close.
        fill.setVisible(false);
        final GameData gameData = rootStage.gameData;

        final Color color = farmLogic.getLandBgColor(ChangeLandManager.getCurrentLandType(gameData));
        // Alpha is forced to 1; updateLand later changes only the colour.
        bgcolor = new FillRectObject(color.r, color.g, color.b, 1);
        bgcolor.setSize(getWidth(), getHeight());
        contentLayer.addActor(bgcolor);

        // Everything the valley layer may reach while it sets itself up exists before it is made:
        // the status bar, the buttons, the layout mode and the scroll it is put in.
        mainStatus = new MainStatus(rootStage, this);
        layoutModeLayer = new LayoutModeLayer(rootStage, this);
        iconLayer = new IconLayer(rootStage, this);
        scroll = new FarmScroll(null);
        scroll.setSmoothScrolling(true);
        scroll.setOverscroll(false, false);
        scroll.setSize(getWidth(), getHeight());
        contentLayer.addActor(scroll);
        farmLayer = new FarmLayer(rootStage, this);
        autoDisposables.add(farmLayer);
        scroll.setActor(farmLayer);
        // layout must run after setActor and before the percent calls, since the scroll limits the
        // percentages use are computed there.
        scroll.layout();
        // Starts centred on the valley; updateVisualScroll skips the smooth scroll, so the first
        // frame is already in place.
        scroll.setScrollPercentX(0.5f);
        scroll.setScrollPercentY(0.5f);
        scroll.updateVisualScroll();
        scroll.setFlingTime(0.33f);
        // Comes after farmLayer exists, because it sets the land type on farmLayer's bg and
        // expansion layers.
        updateLand(ChangeLandManager.getCurrentLandType(gameData));

        // childrenOnly lets taps pass through the empty layer to the valley, while a house or
        // island inside it can still be touched.
        placeLayer.setTouchable(Touchable.childrenOnly);
        placeLayer.setSize(getWidth(), getHeight());
        contentLayer.addActor(placeLayer);

        // addActor order is the draw and hit order: background, scroll, place layer, layout mode,
        // then the buttons on top.
        contentLayer.addActor(layoutModeLayer);
        contentLayer.addActor(iconLayer);
        rootStage.mainStatusLayer.addActor(mainStatus);
        // Top-left anchor with a fixed margin plus the corner offset from PositionUtil.
        PositionUtil.setAnchor(mainStatus, Align.topLeft, 30 + PositionUtil.IPhoneX.getCornerOffsetX(), -10);
        rootStage.mainStatusLayer.setVisible(true);

        playFarmBgm(gameData);
        if (isTutorial()) {
            // Levels gained during the tutorial are taken at once; the story waits for them.
            addAction(mainStatus.checkLvUpAction());
        } else {
            // Outside the tutorial the pop-ups start half a second after the scene is built.
            addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    startAutoDisplay();
                }
            })));
        }
    }

    @Override
    protected void dispose() {
        mainStatus.remove();
        mainStatus.dispose();
        iconLayer.dispose();
        layoutModeLayer.dispose();
        if (homeScene != null) {
            // The close callback is dropped first, so closing here does not run onReturnToValley
            // on a scene being torn down.
            homeScene.setOnClose(null);
            homeScene.useAnimation = false;
            homeScene.closeScene();
        }
        if (nyoroIslandScene != null) {
            nyoroIslandScene.setOnClose(null);
            nyoroIslandScene.useAnimation = false;
            nyoroIslandScene.closeScene();
        }
    }

    @Override
    protected void onBack() {
        // The valley is the bottom of the back stack and is never closed by the back key.
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        saveTime += delta;
        // e.g. with updateIntervalSec 60 the save goes out on the first frame at or past 60 s; any
        // time beyond 60 is dropped, not carried over.
        if (saveTime >= rootStage.gameData.sessionData.updateIntervalSec) {
            saveTime = 0;
            rootStage.saveDataManager.sendSaveData(rootStage);
        }
    }

    private void startAutoDisplay() {
        if (autoDisplayStarted) {
            return;
        }
        autoDisplayStarted = true;
        // The ranking event pop-up shows what was fetched for it.
        fetchRankingEvent(new Runnable() {
            @Override
            public void run() {
                AutomaticDisplayManager.autoDisplay(rootStage, FarmScene.this, new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("auto display finished");
                    }
                });
            }
        });
    }

    /**
     * Fetches what the ranking event scene shows while the event runs or shows its results: the player's rank and
     * the top, friends and border rankings (kept in the session; one that fails stays as it was). Then runs next
     * on the game thread.
     */
    public void fetchRankingEvent(final Runnable next) {
        final SessionData session = rootStage.gameData.sessionData;
        final RankingEventManager.RankingEventStatus status = RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis());
        // Outside the event and result periods nothing is fetched and next runs at once, on the
        // caller's thread.
        if (status != RankingEventManager.RankingEventStatus.EVENT && status != RankingEventManager.RankingEventStatus.RESULT) {
            next.run();
            return;
        }
        final String id = session.rankingEvent.id;
        // Fetches run as rank, rankers, friends, then border; each Runnable must exist before the
        // step that starts it, so the chain is written back to front.
        final Runnable border = new Runnable() {
            @Override
            public void run() {
                // id and status are captured once, so all four fetches ask about the same event
                // state.
                RankingEventManager.fetchRankersBorder(rootStage, id, status, new RankingStep<RankingBorderRankersRes>(next) {
                    @Override
                    void keep(RankingBorderRankersRes response) {
                        session.rankersBorder = response.borderRankers;
                    }
                });
            }
        };
        final Runnable friends = new Runnable() {
            @Override
            public void run() {
                RankingEventManager.fetchRankersFriend(rootStage, id, status, new RankingStep<RankingRankersRes>(border) {
                    @Override
                    void keep(RankingRankersRes response) {
                        session.rankersFriend = response.rankers;
                    }
                });
            }
        };
        final Runnable rankers = new Runnable() {
            @Override
            public void run() {
                RankingEventManager.fetchRankers(rootStage, id, status, new RankingStep<RankingRankersRes>(friends) {
                    @Override
                    void keep(RankingRankersRes response) {
                        session.rankers = response.rankers;
                    }
                });
            }
        };
        // Starts the chain; each step goes on to its successor after success or error, so next
        // runs once all four callbacks have come back.
        RankingEventManager.fetchRank(rootStage, id, status, new RankingStep<Integer>(rankers) {
            @Override
            void keep(Integer rank) {
                session.rankingEventRank = rank;
            }
        });
    }

    /** One fetch of fetchRankingEvent: keeps the answer and goes on with the next, on the game thread. */
    private abstract class RankingStep<T> implements RankingEventManager.Callback<T> {
        private final Runnable next;

        RankingStep(Runnable next) {
            this.next = next;
        }

        abstract void keep(T response);

        @Override
        public void onSuccess(final T response) {
            // keep and next both run on the game thread, so the session fields are only written
            // there.
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    keep(response);
                    next.run();
                }
            });
        }

        @Override
        public void onError() {
            // On error nothing is kept, the earlier session value stays, and the chain goes on.
            rootStage.environment.runGameThread(next);
        }
    }

    public void playFarmBgm(GameData gameData) {
        // House first, then island, then land type; every place change picks its track by this
        // same rule.
        if (isShowingMoominHouse()) {
            rootStage.bgmManager.play(Constants.Bgm.HOME2);
        } else if (isShowingNyoroIsland()) {
            rootStage.bgmManager.play(Constants.Bgm.BIRD);
        } else if (ChangeLandManager.getCurrentLandType(gameData) == ChangeLandManager.LandType.SNOW) {
            rootStage.bgmManager.play(Constants.Bgm.SNOW);
        } else {
            rootStage.bgmManager.play(Constants.Bgm.HOME);
        }
    }

    public void updateLand(ChangeLandManager.LandType landType) {
        Logger.debug("FarmScene#updateLand:" + landType);
        final Color color = farmLogic.getLandBgColor(landType);
        // Recolours the existing rectangle instead of replacing the actor.
        bgcolor.setBaseColor(color.r, color.g, color.b, color.a);
        farmLayer.bgLayer.setLandType(landType);
        farmLayer.expansionLayer.setLandType(landType);
    }

    public boolean isShowingMoominValley() {
        return !isShowingMoominHouse() && !isShowingNyoroIsland();
    }

    public boolean isShowingMoominHouse() {
        return homeScene != null;
    }

    public boolean isShowingNyoroIsland() {
        return nyoroIslandScene != null;
    }

    /**
     * Opens the Moomin house over the valley.
     */
    public void showHome() {
        // A second open is ignored; an island still open is closed first, which runs its own close
        // callback.
        if (homeScene != null) {
            return;
        }
        if (isShowingNyoroIsland()) {
            nyoroIslandScene.closeScene();
        }
        homeScene = new HomeScene(rootStage, this);
        showOverValley(homeScene, IconLayer.Mode.HOME);
    }

    /**
     * Goes to the island by the ship.
     */
    public void showNyoroIsland() {
        if (nyoroIslandScene != null) {
            return;
        }
        // An open house is closed first, which runs its own close callback.
        if (isShowingMoominHouse()) {
            homeScene.closeScene();
        }
        nyoroIslandScene = new NyoroIslandScene(rootStage, this);
        showOverValley(nyoroIslandScene, IconLayer.Mode.NYORO_ISLAND);
    }

    /**
     * Shows the house or the island in place of the valley; closing it brings the valley back.
     */
    private void showOverValley(final SceneObject scene, IconLayer.Mode mode) {
        scene.useAnimation = false;
        // The callback tells the places apart by identity with the current field, so each clears
        // only its own field.
        scene.setOnClose(new Runnable() {
            @Override
            public void run() {
                if (scene == homeScene) {
                    homeScene = null;
                } else {
                    nyoroIslandScene = null;
                }
                onReturnToValley();
            }
        });
        iconLayer.setMode(mode);
        // The scroll is hidden, not removed, so the valley keeps its scroll position for the
        // return.
        scroll.setVisible(false);
        // Shown inside placeLayer, below the buttons, so the button bar stays usable in the new
        // mode.
        scene.showScene(placeLayer);
        playFarmBgm(rootStage.gameData);
    }

    /**
     * Back to the valley from the house or the island.
     */
    public void showMoominValley() {
        if (isShowingMoominHouse()) {
            homeScene.closeScene();
        }
        if (isShowingNyoroIsland()) {
            nyoroIslandScene.closeScene();
        }
    }

    private void onReturnToValley() {
        // Does nothing while another place is still open.
        if (homeScene == null && nyoroIslandScene == null) {
            scroll.setVisible(true);
            iconLayer.setMode(IconLayer.Mode.FARM);
            farmLayer.refresh();
            playFarmBgm(rootStage.gameData);
        }
    }

    public void farmZoom(float initialDistance, float distance) {
        // The pinch goes to whatever is shown, island first, then house, then valley.
        if (isShowingNyoroIsland()) {
            nyoroIslandScene.nyoroIslandZoom(initialDistance, distance);
        } else if (isShowingMoominHouse()) {
            homeScene.homeZoom(initialDistance, distance);
        } else {
            farmLayer.farmZoom(initialDistance, distance);
        }
    }

    /**
     * Scrolls (animated) so that the tile lands on the given alignment point of the screen.
     */
    public void scrollTo(int tileX, int tileY, int align) {
        if (isShowingNyoroIsland()) {
            nyoroIslandScene.scrollTo(tileX, tileY, align);
            return;
        }
        // The tile's position in the unscaled valley times the current zoom gives the content
        // point to bring into view.
        final float scale = farmLayer.farmScale;
        final float[] xy = PositionUtil.MoominValley.INSTANCE.getPosition(tileX, tileY);
        float x = xy[0] * scale;
        float y = xy[1] * scale;
        // left or bottom keeps the point at that edge of the view; right or top moves back a full
        // view size, anything else half, e.g. Align.center in a 1280-wide view gives x = tileX -
        // 640.
        if ((align & Align.left) == 0) {
            x -= (align & Align.right) != 0 ? scroll.getWidth() : scroll.getWidth() / 2;
        }
        if ((align & Align.bottom) == 0) {
            y -= (align & Align.top) != 0 ? scroll.getHeight() : scroll.getHeight() / 2;
        }
        // The rectangle is the view's own size, so bringing it into view puts its corner at the
        // view's bottom-left; the pane clamps at the valley's edges.
        scroll.scrollTo(x, y, scroll.getWidth(), scroll.getHeight(), false, false);
    }

    public void scrollToImmediate(int tileX, int tileY, int align) {
        if (isShowingNyoroIsland()) {
            nyoroIslandScene.scrollToImmediate(tileX, tileY, align);
            return;
        }
        // scrollTo sets the target, and updateVisualScroll jumps there without a smooth scroll.
        scrollTo(tileX, tileY, align);
        scroll.updateVisualScroll();
    }

    public void setFarmTouchEnabled(boolean enabled) {
        farmLayer.setFarmTouchEnabled(enabled);
    }

    /**
     * ショップ・収納のデコを置くモードに入る。島にいる間は島に置く
     */
    public void startDeployDeco(int shopId, Runnable onSuccess, Runnable onCancel) {
        if (isShowingNyoroIsland()) {
            nyoroIslandScene.nyoroIslandLayer.startDeployDeco(shopId, onSuccess, onCancel);
            return;
        }
        farmLayer.startDeployDeco(shopId, onSuccess, onCancel);
    }

    public boolean isTutorial() {
        // 100 is the finished value that completeTutorial and the final program step write.
        return rootStage.gameData.coreData.tutorial_progress < 100;
    }

    public boolean isTutorial_2() {
        return PartyManager.isTutorial(rootStage.gameData);
    }

    /**
     * The first tutorial (story 1). GameStarter has faded the screen out and leaves the fade-in to
     * the tutorial.
     */
    public void startTutorial() {
        ResourceManager.INSTANCE.beforeTutorial();
        rootStage.fadeLayer.fadeIn(null);
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, this);
        contentLayer.addActor(storyTalkLayer);
        storyManager.start(storyTalkLayer, TUTORIAL_STORY_ID, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                final GameData gameData = rootStage.gameData;
                // Only raises the progress to 1 and never lowers a resumed tutorial's value.
                if (gameData.coreData.tutorial_progress < 1) {
                    gameData.coreData.tutorial_progress = 1;
                    gameData.sessionData.isModifySaveData = true;
                }
            }

            @Override
            public void onProgram(StoryScript script) {
                final GameData gameData = rootStage.gameData;
                // A resumed tutorial replays its story; steps already passed do not ask again.
                final boolean passed = script.target_id < gameData.coreData.tutorial_progress;
                // Progress is capped at 100 and never goes back, e.g. at progress 5 a step with
                // target 3 leaves 5 and counts as passed, while target 7 sets 7.
                if (script.target_id >= 100) {
                    gameData.coreData.tutorial_progress = 100;
                    UserDataManager.setStoryProgress(gameData, TUTORIAL_STORY_ID, 100);
                } else if (script.target_id > gameData.coreData.tutorial_progress) {
                    gameData.coreData.tutorial_progress = script.target_id;
                }
                gameData.sessionData.isModifySaveData = true;
                if (passed) {
                    // A passed step goes on without pointing at a button.
                    storyManager.nextAction();
                } else {
                    tutorialStep(script);
                }
            }

            @Override
            public void onComplete() {
                completeTutorial();
            }
        });
        if (!storyManager.isActive()) {
            // No script for the story: nothing to show, the tutorial counts as done.
            completeTutorial();
        }
    }

    private void completeTutorial() {
        // Clears any blink, arrow or level-up wait left by the last step before the buttons are
        // rebuilt.
        finishTutorialStep();
        final GameData gameData = rootStage.gameData;
        gameData.coreData.tutorial_progress = 100;
        UserDataManager.setStoryProgress(gameData, TUTORIAL_STORY_ID, 100);
        gameData.sessionData.isModifySaveData = true;
        ResourceManager.INSTANCE.afterTutorial();
        iconLayer.refreshButtons();
        // Sent right away instead of waiting for the act timer.
        rootStage.saveDataManager.sendSaveData(rootStage);
        // init held auto display back during the tutorial, so it starts here; autoDisplayStarted
        // stops a second run.
        startAutoDisplay();
    }

    /**
     * The party tutorial (story 2), from level-up.
     */
    public void startTutorial2() {
        PartyManager.updatePartyDataTutorial(rootStage.gameData, rootStage.environment.getTimeZone());
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, this);
        contentLayer.addActor(storyTalkLayer);
        storyManager.start(storyTalkLayer, StoryId.PARTY, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                iconLayer.refreshButtons();
            }

            @Override
            public void onProgram(StoryScript script) {
                // Unlike story 1, every step goes to tutorialStep; progress only rises and is
                // capped at 100.
                final int progress = Math.min(script.target_id, 100);
                if (progress > UserDataManager.getStoryProgress(rootStage.gameData, StoryId.PARTY)) {
                    UserDataManager.setStoryProgress(rootStage.gameData, StoryId.PARTY, progress);
                }
                tutorialStep(script);
            }

            @Override
            public void onComplete() {
                completeTutorial2();
            }
        });
        if (!storyManager.isActive()) {
            completeTutorial2();
        }
    }

    private void completeTutorial2() {
        finishTutorialStep();
        // Unlike completeTutorial, no save is sent here; the change waits for a later save.
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.PARTY, 100);
        rootStage.gameData.sessionData.isModifySaveData = true;
        iconLayer.refreshButtons();
    }

    /**
     * Outside the tutorial a level-up waits until no story runs; in the tutorial it waits for the
     * program step that asks for it, and takes that step.
     */
    boolean canOpenLevelUp() {
        if (!isTutorial()) {
            return !storyManager.isActive();
        }
        // In the tutorial the flag is used up, so one WAIT_LEVEL_UP step lets at most one level-up
        // open.
        if (!waitingLevelUp) {
            return false;
        }
        waitingLevelUp = false;
        return true;
    }

    /**
     * A program step either points at the button of its attribute and waits until the opened
     * scene moves the story on, or goes on at once.
     */
    private void tutorialStep(StoryScript script) {
        // Clears the previous step's blink and arrow first, so only one button is pointed at.
        finishTutorialStep();
        if (script.target_id < 100 && script.attribute == WAIT_LEVEL_UP) {
            // The level-up scene opens now and moves the story on.
            waitingLevelUp = true;
            return;
        }
        if (script.target_id < 100 && script.attribute == WAIT_SCENE) {
            return;
        }
        final TopButton target = iconLayer.findTutorialButton(script.attribute);
        // A final step (target 100 or more), or an attribute with no matching button, goes
        // straight to the next story action.
        if (script.target_id >= 100 || target == null) {
            storyManager.nextAction();
            return;
        }
        tutorialTarget = target;
        // Made visible so the pointed button can be tapped even if the layer had hidden it;
        // setTutorialTarget tells IconLayer which button the step is about.
        target.setVisible(true);
        target.setBlink(true);
        iconLayer.setTutorialTarget(target);
        pointAt(target);
    }

    private void finishTutorialStep() {
        // Resets every piece of step state: the level-up wait, the blinking button, the buttons'
        // enabled state and the arrow.
        waitingLevelUp = false;
        if (tutorialTarget != null) {
            tutorialTarget.setBlink(false);
            tutorialTarget = null;
        }
        iconLayer.enableAllButtons();
        clearPointer();
    }

    private void clearPointer() {
        // Removes both the story manager's arrow and its wrapper; the wrapper is a child of a
        // button, so remove() detaches it from there.
        storyManager.removeArrow();
        if (arrowWrapper != null) {
            arrowWrapper.remove();
            arrowWrapper = null;
        }
    }

    /**
     * The arrow goes on a touch-free wrapper over the button, so it never blocks the tap.
     */
    private void pointAt(Group target) {
        clearPointer();
        final Group wrapper = new Group();
        arrowWrapper = wrapper;
        wrapper.setTouchable(Touchable.disabled);
        // Same size as the button and centred on it, so (width / 2, height) is the middle of its
        // top edge, where the arrow's bottom goes.
        wrapper.setSize(target.getWidth(), target.getHeight());
        target.addActor(wrapper);
        PositionUtil.setCenter(wrapper, 0, 0);
        storyManager.addArrow(wrapper);
        storyManager.currentArrow.setPosition(wrapper.getWidth() / 2, wrapper.getHeight(), Align.bottom);
    }

    /**
     * After roulette tickets are received: once the roulette has been introduced (story 6) and
     * its ticket story (20, played in the roulette scene) is still due, the roulette button
     * blinks with an arrow on it.
     */
    public void startRouletteTicketTutorial() {
        final GameData gameData = rootStage.gameData;
        if (isTutorial() || storyManager.isActive()) {
            return;
        }
        // All three must hold to show the hint, e.g. LIMITED at 100, ROULETTE_TICKET below 100 and
        // 2 tickets shows it; zero tickets does not.
        if (UserDataManager.getStoryProgress(gameData, StoryId.ROULETTE_TICKET) == 100
                || UserDataManager.getStoryProgress(gameData, StoryId.LIMITED) < 100
                || UserDataManager.getTicket(gameData, TicketType.roulette) <= 0) {
            return;
        }
        final TopButton limitedButton = iconLayer.farmIconLayer.limitedButton;
        // No story step drives this hint, so the blink and arrow stay until showLimited clears
        // them.
        limitedButton.setVisible(true);
        limitedButton.setBlink(true);
        pointAt(limitedButton);
    }

    /**
     * Opens the roulette. Outside a story the save is sent first, because the roulette scene works
     * on the server's state.
     */
    public void showLimited() {
        if (!storyManager.isActive()) {
            clearPointer();
            iconLayer.farmIconLayer.limitedButton.setBlink(false);
            // A wait overlay without tips covers the screen while the save is sent.
            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                @Override
                public void onSuccess() {
                    // Both save callbacks move to the game thread before touching the loading
                    // layer or opening a scene.
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    openLimited();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(final int statusCode) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    // SUSPEND_SENDING still opens the roulette; any other failure
                                    // shows the network error dialog and the roulette stays
                                    // closed.
                                    if (statusCode == ApiConstants.SUSPEND_SENDING) {
                                        openLimited();
                                    } else {
                                        new NetworkErrorDialog(rootStage).showQueue();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // During a story no save is sent and the roulette opens at once.
            openLimited();
        }
    }

    private void openLimited() {
        final LimitedScene scene = new LimitedScene(rootStage, this) {
            @Override
            public void onShowAnimationComplete() {
                // The valley is hidden while the roulette covers it, and onCloseAnimation shows it
                // again.
                FarmScene.this.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                FarmScene.this.setVisible(true);
            }
        };
        scene.useAnimation = false;
        scene.showQueue();
    }

    public void showAdventure() {
        new AdventureScene(rootStage, this).showQueue();
    }

    /**
     * Takes a picture of the valley without the buttons and opens the SNS post scene with it.
     */
    public void postSNS() {
        // The status bar's visibility is remembered, so a bar that was already hidden stays hidden
        // afterwards.
        final boolean statusVisible = mainStatus.isVisible();
        iconLayer.showButtons(false);
        mainStatus.setVisible(false);
        PostSNSManager.takeScreenshot(rootStage, new PostSNSManager.Callback<Pixmap>() {
            @Override
            public void onSuccess(final Pixmap pixmap) {
                // Buttons and status come back as soon as the picture exists, before the file is
                // written.
                iconLayer.showButtons(true);
                mainStatus.setVisible(statusVisible);
                PostSNSManager.writeScreenshotForTweetAsync(rootStage, pixmap, new PostSNSManager.Callback<FileHandle>() {
                    @Override
                    public void onSuccess(FileHandle file) {
                        // On success the pixmap goes to PostSNSScene; it is disposed here only
                        // when writing fails.
                        new PostSNSScene(rootStage, FarmScene.this, file, pixmap).showQueue();
                    }

                    @Override
                    public void onFailure() {
                        pixmap.dispose();
                    }
                });
            }

            @Override
            public void onFailure() {
                // Without a picture there is nothing to free; only the hidden buttons and status
                // are restored.
                iconLayer.showButtons(true);
                mainStatus.setVisible(statusVisible);
            }
        });
    }

    public void checkQuestClear() {
        // Skipped while a clear scene is open or a story runs; a quest that clears meanwhile shows
        // on a later call.
        if (questClearShowing || storyManager.isActive()) {
            return;
        }
        QuestManager.checkQuestClear(rootStage.gameData, new QuestManager.QuestListener() {
            @Override
            public void questClear(int questId) {
                questClearShowing = true;
                final QuestClearScene scene = new QuestClearScene(rootStage, FarmScene.this, questId) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                        questClearShowing = false;
                    }
                };
                scene.showQueue();
            }
        });
    }

    public void checkAwardClear() {
        if (awardClearShowing || storyManager.isActive()) {
            return;
        }
        // Only the first clear award in holder order opens per call; any others wait for a later
        // call.
        for (Award award : AwardHolder.INSTANCE.findAll()) {
            if (CollectionManager.isAwardClear(rootStage.gameData, award.id)) {
                awardClear(award.id);
                return;
            }
        }
    }

    public void awardClear(int awardId) {
        // Sets the same flag checkAwardClear tests, so it stays quiet until this scene closes.
        awardClearShowing = true;
        final AwardClearScene scene = new AwardClearScene(rootStage, this, awardId) {
            @Override
            public void closeScene() {
                super.closeScene();
                awardClearShowing = false;
            }
        };
        scene.showQueue();
    }
}
