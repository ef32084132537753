/*
 * Shows the house interior over the farm and runs the home stories and placements inside it. The
 * constructor makes sure the save has home data and picks the room. init builds the scrolling room
 * view and sets the camera, and closing and dispose undo unfinished edits, stories and home
 * resources. checkTutorial picks the story that is due and hands it to storyManager with a
 * HomeTutorialListener, which records each step's progress and may hold the story until the player
 * acts. Placements and guides report back through onPlacementFinished, which resumes a step that
 * set waitingForPlacement, and setEditing hides the farm's house buttons in the meantime.
 */
package com.quatera.moo.scene.farm.home;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.entity.staticdata.StoryScriptHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.HomeStoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.TopButton;
import com.quatera.moo.scene.farm.TutorialArrow;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.farm.home.homelayer.HomeLayer;
import com.quatera.moo.scene.farm.home.select.bgselect.BgDecoSelectScene;

/**
 * ムーミン屋敷の中。Shown over the valley (the house buttons live on iconLayer.homeIconLayer) and
 * closed back to it; runs the home stories (23: house tutorial, 24–26: first wall deco, carpet
 * and wallpaper) and the placement flows that the storage starts.
 */
public class HomeScene extends SceneObject {
    /**
     * Size of the room view in room coordinates; HomeBgGuideLayer takes the same size, so its
     * markers share these coordinates.
     */
    public static final float HOME_WIDTH = 1320.0f;
    public static final float HOME_HEIGHT = 990.0f;
    /** 居間 */
    private static final int LIVING_ROOM_ID = 1;

    /**
     * Rooms are looked up by id, so this is the room with id 1 when the save has it, otherwise the
     * first room the map yields.
     */
    public HomeRoomData currentRoom;
    public final FarmScene farmScene;
    public HomeLayer homeLayer;
    public ScrollPane scroll;
    public final HomeStoryManager storyManager;
    /** False while going to the title, so closing leaves no blocker behind. */
    public boolean isShowBlockerWhenSceneClosing = true;
    /**
     * Set through setOnReturnFarm and used up in dispose.
     */
    private Runnable onReturnFarm;
    /**
     * Invisible child of a house button that the tutorial arrow hangs from; it is kept so that a
     * later pointButton or the story's end can take it off again.
     */
    private Group buttonArrowTarget;
    /** A story step waits for the placement the player is doing. */
    private boolean waitingForPlacement;

    public HomeScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);
        this.farmScene = farmScene;
        setName(HomeScene.class.getSimpleName());
        final GameData gameData = rootStage.gameData;
        // Missing or empty home data is created and the save is marked changed, so that the room
        // lookup below has entries.
        if (gameData.homeData == null || gameData.homeData.rooms.isEmpty()) {
            HomeDataManager.initHomeData(gameData);
            gameData.sessionData.isModifySaveData = true;
        }
        currentRoom = gameData.homeData.rooms.get(LIVING_ROOM_ID);
        if (currentRoom == null) {
            currentRoom = gameData.homeData.rooms.values().iterator().next();
        }
        storyManager = new HomeStoryManager(rootStage, this);
    }

    @Override
    protected void init(final Group contentLayer) {
        // Paired with endHome in dispose.
        ResourceManager.INSTANCE.beginHome();
        fill.setVisible(false);
        final FillRectObject bgcolor = new FillRectObject(0.29f, 0.2f, 0.14f, 1f);
        bgcolor.setSize(getWidth(), getHeight());
        bgcolor.setTouchable(Touchable.disabled);
        contentLayer.addActor(bgcolor);

        // homeLayer becomes the scroll pane's widget, so scaling it changes the scrollable area.
        homeLayer = new HomeLayer(rootStage, this);
        scroll = new ScrollPane(homeLayer);
        contentLayer.addActor(scroll);
        // The extra pixel keeps vertical scrolling possible when the room exactly fills the view.
        scroll.setSize(contentLayer.getWidth(), contentLayer.getHeight() + 1.0f);
        scroll.setOverscroll(false, false);
        // Blockers first, so the characters do not start on occupied tiles.
        HomeTileUtil.resetBlockers(currentRoom);
        homeLayer.refresh();
        homeLayer.resetCharasPosition();
        final float scale = rootStage.gameData.sessionData.homeScale;
        // A saved scale outside 1 to 2, for example 0.5 or 3, falls back to
        // HomeLayer.DEFAULT_SCALE, while 1.5 is kept as it is.
        setCamera(scale < 1.0f || scale > 2.0f ? HomeLayer.DEFAULT_SCALE : scale);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The story check runs only once the show animation has finished.
        checkTutorial();
    }

    @Override
    protected void onBack() {
        // Back is swallowed while a story runs, and also when cancelEdit reports that it undid an
        // edit, so one press drops a placement and the next one closes the house.
        if (storyManager.isActive() || homeLayer.cancelEdit()) {
            return;
        }
        super.onBack();
    }

    @Override
    public void closeScene() {
        // A piece picked up for moving goes back to its place instead of being lost; no story
        // step is waiting any more.
        waitingForPlacement = false;
        if (homeLayer != null) {
            homeLayer.cancelEdit();
        }
        // A story left half way (the valley button works while a step waits) ends here, so the
        // saves are not kept suspended; it starts again on the next visit.
        if (storyManager.isActive()) {
            storyManager.removeArrow();
            storyManager.end();
            if (farmScene.iconLayer.homeIconLayer != null) {
                farmScene.iconLayer.homeIconLayer.diyButton.setBlink(false);
                farmScene.iconLayer.homeIconLayer.storageButton.setBlink(false);
            }
        }
        if (!isShowBlockerWhenSceneClosing) {
            // Going to the title closes the scene without its animation.
            useAnimation = false;
        }
        super.closeScene();
    }

    @Override
    protected void dispose() {
        storyManager.removeArrow();
        // The arrow is removed before homeLayer is disposed and the home resources are ended.
        homeLayer.dispose();
        ResourceManager.INSTANCE.endHome();
        // Runs after the scene is gone and the farm has taken over again.
        if (onReturnFarm != null) {
            // Queued as an action on the farm scene instead of being called here, so it runs when
            // the farm next acts; it is cleared so it runs only once.
            farmScene.addAction(Actions.run(onReturnFarm));
            onReturnFarm = null;
        }
    }

    /** Runs once after this scene has closed back to the farm. */
    public void setOnReturnFarm(final Runnable r) {
        this.onReturnFarm = r;
    }

    /** Called when a placement ends (placed, put back or cancelled); a waiting story goes on. */
    public void onPlacementFinished() {
        // A placement finished outside a story, or after the story ended, advances nothing.
        if (waitingForPlacement && storyManager.isActive()) {
            waitingForPlacement = false;
            storyManager.nextAction();
        }
    }

    /** While the player places something the house buttons are hidden. */
    public void setEditing(final boolean editing) {
        // false shows the buttons again; HomeBgGuideLayer always pairs a true call with a false
        // one.
        farmScene.iconLayer.showButtons(!editing);
    }

    public void homeZoom(final float initialDistance, final float distance) {
        if (homeLayer != null) {
            // Ignored until init has built homeLayer.
            homeLayer.homeZoom(initialDistance, distance);
        }
    }

    public void defaultCamera() {
        setCamera(HomeLayer.DEFAULT_SCALE);
    }

    /** Centres the room horizontally and shows it a third of the way down. */
    private void setCamera(final float scale) {
        homeLayer.setHomeScale(scale);
        // The pane is laid out first so it measures the rescaled room before the percentages are
        // applied; 0.5 centres the room and 0.33 puts the view a third of the way down.
        scroll.layout();
        scroll.setScrollPercentX(0.5f);
        scroll.setScrollPercentY(0.33f);
        // Jumps to the new position instead of gliding to it.
        scroll.updateVisualScroll();
    }

    public void startDeployDeco(final int homeId, final Runnable onSuccess, final Runnable onCancel) {
        homeLayer.startDeployDeco(homeId, onSuccess, onCancel);
    }

    /**
     * 壁紙（床）の変更。The room shows the chosen one while the player confirms; wallpapers stay
     * counted in the storage, so no storage count changes.
     */
    public void startDeployWallpaperDeco(final int homeBgId) {
        final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(homeBgId);
        // An id without a HomeBg is treated as a wallpaper.
        final boolean floor = homeBg != null && isFloor(homeBg);
        final BgDecoSelectScene scene = new BgDecoSelectScene(rootStage, this, currentRoom, 0, homeBgId) {
            @Override
            protected Integer getDeployedId() {
                // A room with no saved id reports the default floor or wallpaper, so there is
                // always a deployed id.
                final Integer id = floor ? room.floorId : room.wallpaperId;
                if (id != null) {
                    return id;
                }
                return floor ? HomeConstants.DEFAULT_FLOOR_HOME_BG : HomeConstants.DEFAULT_WALLPAPER_HOME_BG;
            }

            @Override
            protected void preview(final Integer id) {
                if (floor) {
                    // A preview writes straight into the room data and redraws, but does not mark
                    // the save; only deploy does that.
                    room.floorId = id;
                } else {
                    room.wallpaperId = id;
                }
                homeScene.homeLayer.refreshBg();
            }

            @Override
            protected boolean isCandidate(final HomeBg bg) {
                // Floors are offered only against floors and wallpapers only against wallpapers.
                return isFloor(bg) == floor;
            }

            @Override
            protected int getFreeCount(final int id) {
                final int count = HomeDataManager.HomeBgStrage.getStorageCount(rootStage.gameData, id);
                // The id held in originalId counts one fewer than its storage count; every other
                // id shows its full count, so a storage count of 3 for originalId gives 2.
                return originalId != null && originalId == id ? count - 1 : count;
            }

            @Override
            protected boolean canRemove() {
                // The slot always keeps a floor or wallpaper, so the choice can never be removed.
                return false;
            }

            @Override
            protected void deploy(final Integer id) {
                if (floor) {
                    // A floor is written here with the save marked changed, while a wallpaper goes
                    // through updateRoomWallPaper.
                    rootStage.gameData.sessionData.isModifySaveData = true;
                    room.floorId = id;
                } else {
                    HomeDataManager.updateRoomWallPaper(rootStage.gameData.sessionData, room, id);
                }
            }
        };
        scene.showQueue();
    }

    /**
     * Starts the home story that is due: the house tutorial (23) until it is finished, then the
     * stories for the first wall deco (24), carpet (25) and wallpaper (26) once one is in the
     * storage. A story without script rows counts as seen.
     */
    public void checkTutorial() {
        // No story starts while homeLayer is not built, a home or farm story is running, or the
        // player is editing; a later call checks again.
        if (homeLayer == null || storyManager.isActive() || farmScene.storyManager.isActive() || homeLayer.isEditing()) {
            return;
        }
        final GameData gameData = rootStage.gameData;
        // 0 means that no story is due. The branches below are in priority order, so once the
        // tutorial is finished, HOME_BG wins over HOME_CARPET when both are due.
        int storyId = 0;
        if (!HomeDataManager.isFinishHomeTutorial(gameData)) {
            storyId = StoryId.HOME;
        } else if (UserDataManager.getStoryProgress(gameData, StoryId.HOME_BG) < 100
                && HomeDataManager.HomeBgStrage.getStorageCount(gameData, HomeConstants.TUTORIAL_DECO_ID_HOME_BG) > 0) {
            storyId = StoryId.HOME_BG;
        } else if (UserDataManager.getStoryProgress(gameData, StoryId.HOME_CARPET) < 100
                && HomeDataManager.HomeDecoStrage.getStorageCount(gameData, HomeConstants.TUTORIAL_DECO_ID_HOME_CARPET) > 0) {
            storyId = StoryId.HOME_CARPET;
        } else if (UserDataManager.getStoryProgress(gameData, StoryId.HOME_WALLPAPER) < 100 && hasNewWallpaper(gameData)) {
            storyId = StoryId.HOME_WALLPAPER;
        }
        if (storyId == 0) {
            return;
        }
        final Array<StoryScript> scripts = StoryScriptHolder.INSTANCE.findByStoryId(storyId);
        // A story with no rows is marked finished at 100 and saved, and the check then runs again
        // to find the next story that is due.
        if (scripts == null || scripts.size == 0) {
            Logger.debug("home story not found:story_id=" + storyId);
            UserDataManager.setStoryProgress(gameData, storyId, 100);
            gameData.sessionData.isModifySaveData = true;
            checkTutorial();
            return;
        }
        // On the popup layer, and brought to the front for every shown step, so the talk is not
        // hidden by the house scenes the story opens.
        final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene) {
            @Override
            public void setVisible(final boolean visible) {
                super.setVisible(visible);
                if (visible) {
                    toFront();
                }
            }
        };
        rootStage.popupLayer.addActor(storyTalkLayer);
        // Each story gets its own listener, which knows the story id whose progress it records.
        storyManager.startHome(storyTalkLayer, storyId, new HomeTutorialListener(storyId));
    }

    /** Floors share the wallpapers' tab (2); their ids are in the floor series, 1xxxxx. */
    private static boolean isFloor(final HomeBg homeBg) {
        // Integer division keeps the digits above the last five, so 123456 gives 1, which is then
        // compared with TAB_TYPE_FLOOR.
        return homeBg.id / 100000 == HomeBg.TAB_TYPE_FLOOR;
    }

    private static boolean hasNewWallpaper(final GameData gameData) {
        for (final HomeBg homeBg : HomeDataManager.HomeBgStrage.findByTab(gameData, HomeBg.TAB_TYPE_WALLPAPER)) {
            // The default wallpaper and the floors in the same tab do not count; any other
            // wallpaper with a storage count above 0 does.
            if (homeBg.id != HomeConstants.DEFAULT_WALLPAPER_HOME_BG && !isFloor(homeBg)
                    && HomeDataManager.HomeBgStrage.getStorageCount(gameData, homeBg.id) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Points at the button of the tutorial step once nothing shows in front of the house (a closing
     * workshop, a quest clear); not if the player has gone on meanwhile.
     */
    private void pointButtonWhenFree(final int progress) {
        // A retry whose step has passed, or whose story has ended, stops here, so it never points
        // at a button the story no longer wants.
        if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.HOME) != progress || !storyManager.isActive()) {
            return;
        }
        // Points at once when the popup queue is empty; otherwise it tries again every 0.2 s until
        // the queue has emptied.
        if (rootStage.popupLayer.getQueueSize() == 0) {
            // Step 15 points at the storage button, and lower steps point at the DIY button.
            pointButton(progress == 15);
            return;
        }
        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                pointButtonWhenFree(progress);
            }
        })));
    }

    /** 家のボタン（作る・収納）を点滅させて矢印で指す */
    private void pointButton(final boolean storage) {
        if (farmScene.iconLayer.homeIconLayer == null) {
            return;
        }
        final TopButton target = storage ? farmScene.iconLayer.homeIconLayer.storageButton : farmScene.iconLayer.homeIconLayer.diyButton;
        target.setBlink(true);
        // An earlier arrow target is taken off its button before a new one is made.
        if (buttonArrowTarget != null) {
            buttonArrowTarget.remove();
        }
        buttonArrowTarget = new Group();
        // Touch is disabled so the button still gets the taps; as a child of the button the target
        // moves with it.
        buttonArrowTarget.setTouchable(Touchable.disabled);
        buttonArrowTarget.setSize(target.getWidth(), target.getHeight());
        target.addActor(buttonArrowTarget);
        storyManager.addArrow(buttonArrowTarget);
        // The arrow's bottom centre sits at the middle of the button's top edge, so it points down
        // onto the button.
        storyManager.currentArrow.setPosition(target.getWidth() / 2f, target.getHeight(), Align.bottom);
    }

    /**
     * Listener of the home stories. A program step's target_id is the progress it records
     * (100 ends the story). A step below 100 waits for the player: it waits for a placement
     * under way, shows the arrow an open scene has prepared, or in the tutorial points at the DIY button
     * (progress below 15) or the storage button (15); the opened scene then advances the story.
     * Any other program step goes straight on.
     */
    private class HomeTutorialListener implements HomeStoryManager.HomeScriptListener {
        private final int storyId;

        HomeTutorialListener(final int storyId) {
            this.storyId = storyId;
        }

        @Override
        public void init() {
            Logger.debug("home story init:story_id=" + storyId);
            // A started story records at least 1, so it counts as begun before its first program
            // step is reached.
            if (UserDataManager.getStoryProgress(rootStage.gameData, storyId) < 1) {
                UserDataManager.setStoryProgress(rootStage.gameData, storyId, 1);
            }
        }

        @Override
        public void onProgram(final StoryScript script) {
            final int progress = script.target_id;
            // Progress only rises, so replaying a lower step keeps the higher value already saved.
            if (progress > UserDataManager.getStoryProgress(rootStage.gameData, storyId)) {
                UserDataManager.setStoryProgress(rootStage.gameData, storyId, progress);
                rootStage.gameData.sessionData.isModifySaveData = true;
            }
            // Example for the tutorial: a step of 10 with no edit and no open arrow calls
            // pointButtonWhenFree(10) and waits on the DIY button; a step of 40 goes straight on;
            // a step of 100 is saved and goes on.
            if (progress < 100) {
                // A placement first: the storage that started it may still be closing, arrow and all.
                if (homeLayer.isEditing()) {
                    waitingForPlacement = true;
                    return;
                }
                final TutorialArrow arrow = storyManager.currentArrow;
                // Only an arrow that is on the stage and not hung on buttonArrowTarget counts
                // here, that is, one set up by a scene that is open; the story then waits for that
                // scene.
                if (arrow != null && arrow.getStage() != null && arrow.getParent() != buttonArrowTarget) {
                    arrow.setVisible(true);
                    return;
                }
                // The story waits here; the scene opened from the button calls nextAction.
                if (storyId == StoryId.HOME && progress <= 15) {
                    pointButtonWhenFree(progress);
                    return;
                }
            }
            storyManager.nextAction();
        }

        @Override
        public void onComplete() {
            Logger.debug("home story complete:story_id=" + storyId);
            // Always saved as 100, even if the last program step recorded less.
            UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
            rootStage.gameData.sessionData.isModifySaveData = true;
            storyManager.removeArrow();
            if (buttonArrowTarget != null) {
                buttonArrowTarget.remove();
                buttonArrowTarget = null;
            }
            if (farmScene.iconLayer.homeIconLayer != null) {
                farmScene.iconLayer.homeIconLayer.storageButton.setBlink(false);
            }
        }
    }
}
