/*
 * Shows the player's inbox: a scrolling list of reward entries loaded from game data, with a
 * bulk-receive button, a close button and a one-time introductory story. The constructor fetches
 * the entries and loads the INFO atlas, and dispose unloads that atlas. init builds the widgets,
 * then updateRewards sorts the entries and, after a short delay, adds one row per entry to the
 * list, about a frame apart. update rebuilds everything from fresh data and disposes the old rows
 * first. The bulk-receive button is shown when no reward types are excluded, or when at least one
 * entry has a type that is not excluded; types stay excluded until certain tutorials are done.
 */
package com.quatera.moo.scene.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.InfoManager;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.info.layout.InfoModelAdapter;
import com.quatera.moo.scene.info.layout.MultipleReceiveButton;

import java.util.Comparator;

public class InfoScene extends SceneObject {
    private static final float SCROLL_WIDTH = 928;
    private static final float SCROLL_HEIGHT = RootStage.GAME_HEIGHT - 100;

    private AbstractComponent list;
    private ScrollPaneV scroll;
    public final FarmScene farmScene;
    /**
     * Entries shown by the list. They are filled in the constructor, reordered by sortArray,
     * refilled in place by update and handed to other classes through getArray.
     */
    private final Array<InfoData> array;
    /**
     * Rows currently in the list, kept so update can dispose them before it rebuilds.
     */
    public Array<Actor> actorArray = new Array<>();

    private MultipleReceiveButton multipleReceiveButton;

    public InfoScene(final RootStage rootStage, final FarmScene farmScene) {
        super(rootStage);

        this.farmScene = farmScene;
        array = InfoManager.createInfoList(rootStage.gameData);

        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
    }

    /**
     * Order matters here: initRewards must create list and scroll before updateRewards sizes and
     * fills them, and multipleReceiveButton must exist before updateMultipleReceiveButton sets its
     * visibility.
     */
    @Override
    protected void init(final Group contentLayer) {
        TextObject title = new TextObject(rootStage, 512, 64);
        autoDisposables.add(title);
        title.setFont(1);
        title.setText(localizedText("pt_inbox"), 48, 0, Color.WHITE, -1);
        title.setColor(1, 1, 1, 1);
        contentLayer.addActor(title);
        PositionUtil.setAnchor(title, 2, 0, 0);

        initRewards();
        updateRewards();

        multipleReceiveButton = new MultipleReceiveButton(rootStage, this);
        contentLayer.addActor(multipleReceiveButton);
        autoDisposables.add(multipleReceiveButton);
        PositionUtil.setAnchor(multipleReceiveButton, 18, -130, -3);
        updateMultipleReceiveButton();

        CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                InfoScene.this.closeScene();
            }
        };
        contentLayer.addActor(btn);
        btn.setScale(0.4f);
        // The close button is inset 3 units from the corner, plus the corner offsets that
        // PositionUtil.IPhoneX reports for the device.
        PositionUtil.setAnchor(btn, 18, -3 - PositionUtil.IPhoneX.getCornerOffsetX(), -3 - PositionUtil.IPhoneX.getCornerOffsetY());

        if (shouldStartTutorial()) {
            startTutorial();
        }
    }

    /**
     * Wraps the list container in the vertical scroll pane. The list's init hook sorts the entries
     * again.
     */
    private void initRewards() {
        list = new AbstractComponent() {
            @Override
            public void init() {
                InfoScene.this.sortArray();
            }
        };

        scroll = new ScrollPaneV(rootStage, list);
        contentLayer.addActor(scroll);
        scroll.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
        PositionUtil.setCenter(scroll, 0, -40);
    }

    /**
     * Orders entries oldest first by createDateTime. The long difference is reduced to its sign
     * because compare must return an int.
     */
    private void sortArray() {
        array.sort(new Comparator<InfoData>() {
            @Override
            public int compare(InfoData o1, InfoData o2) {
                long diff = o1.createDateTime * 1000L - o2.createDateTime * 1000L;
                return diff == 0 ? 0 : diff < 0 ? -1 : 1;
            }
        });
    }

    private void updateRewards() {
        sortArray();
        // Rows are 77 units apart and there is no 5-unit gap after the last one. For example, 3
        // entries give 77*3-5 = 226, and no entries give 0.
        float height = array.size == 0 ? 0 : 77 * array.size - 5;
        list.setSize(896, height);
        scroll.clearChildren();
        scroll.setActor(list);
        // Row creation waits half a second. Each row is built when this action runs, from whatever
        // the array holds at that moment.
        addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                Array<Action> actions = Array.of(true, array.size, Action.class);
                for (int i = 0; i < array.size; i++) {
                    final InfoData data = array.get(i);
                    final InfoModelAdapter row = new InfoModelAdapter(rootStage, InfoScene.this, data);
                    autoDisposables.add(row);
                    final float y = -i * 77;
                    // Each row is attached by its own 1/60-second delayed action, and the sequence
                    // runs them one after another. Rows therefore appear about one per frame: 10
                    // entries take roughly 10/60 s after the first half second.
                    actions.add(Actions.delay(0.0166666666667f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            actorArray.add(row);
                            list.addActor(row);
                            // Row i is placed at y = -77*i, so the third row (i = 2) sits at -154.
                            // This matches the list height computed above.
                            PositionUtil.setAnchor(row, 10, 0, y);
                        }
                    })));
                }
                addAction(Actions.sequence(actions.toArray()));
            }
        })));
    }

    private void updateMultipleReceiveButton() {
        multipleReceiveButton.setVisible(canReceiveMultipleItems());
    }

    /**
     * Built on the first call to getNotReceivableTypes and reused after that; update does not
     * reset it.
     */
    private IntSet notReceivableTypes;

    /**
     * 一括受け取り時、プレイヤーがまだ機能的に受け取れないタイプの報酬
     */
    public IntSet getNotReceivableTypes() {
        if (notReceivableTypes == null) {
            IntSet notReceivables = new IntSet(4);
            ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);

            // Types 13 and 14 stay excluded until the home tutorial is finished.
            if (!HomeDataManager.isFinishHomeTutorial(rootStage.gameData)) {
                notReceivables.add(13);
                notReceivables.add(14);
            }
            if (!SquareDecoManager.isFinishedExpansionTutorial(rootStage.gameData)) {
                // 予行演習を受けていない時は受け取れない
                notReceivables.add(15);
            }

            notReceivableTypes = notReceivables;
        }
        return notReceivableTypes;
    }

    /**
     * 一括受け取り可能か
     */
    private boolean canReceiveMultipleItems() {
        // 受取不可タイプが存在しない場合は受取可
        IntSet notReceivableTypes = getNotReceivableTypes();
        if (notReceivableTypes.size == 0) {
            return true;
        }

        // 受取可能なタイプが一つでも含まれる時は受取可
        for (InfoData infoData : getArray()) {
            if (!notReceivableTypes.contains(infoData.rewardType)) {
                return true;
            }
        }

        // Reached when every entry is excluded, which includes an empty list while some types are
        // excluded.
        return false;
    }

    public RootStage getRootStage() {
        return rootStage;
    }

    public Array<InfoData> getArray() {
        return array;
    }

    private String localizedText(String key) {
        return LocalizeHolder.INSTANCE.getText(key);
    }

    /**
     * Unloads the atlas that the constructor loaded. When the farm's home icon layer exists, the
     * home scene re-checks its tutorial after the inbox goes away.
     */
    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.INFO);
        if (farmScene.iconLayer.homeIconLayer != null) {
            farmScene.homeScene.checkTutorial();
        }
    }

    /**
     * The inbox story starts only when no other story is running and its progress is below 100,
     * the value the listeners below write.
     */
    private boolean shouldStartTutorial() {
        if (farmScene.storyManager.isActive())
            return false;
        return UserDataManager.getStoryProgress(rootStage.gameData, StoryId.INFO) < 100;
    }

    private void startTutorial() {
        // fadeIn runs its callback at once, so the talk layer appears without a fade. The layer is
        // attached to the farm scene's content layer, not to this scene.
        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene) {
            @Override
            public void fadeIn(Runnable r) {
                r.run();
            }
        };
        farmScene.contentLayer.addActor(storyTalkLayer);
        farmScene.storyManager.start(storyTalkLayer, StoryId.INFO, new StoryManager.ScriptListener() {

            @Override
            public void init() {
                Logger.debug("story init");
            }

            @Override
            public void onProgram(StoryScript script) {
                // Progress becomes 100 as soon as a program step is reached, before the story
                // advances, so it counts as seen from that point on.
                UserDataManager.setStoryProgress(InfoScene.this.rootStage.gameData, StoryId.INFO, 100);
                InfoScene.this.farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                Logger.debug("story onComplete");
                UserDataManager.setStoryProgress(InfoScene.this.rootStage.gameData, StoryId.INFO, 100);
            }
        });
    }

    @Override
    protected void onBack() {
        // Back does nothing while the loading layer is visible and until the inbox story progress
        // reaches 100.
        if (rootStage.loadingLayer.isVisible()) return;
        if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.INFO) >= 100) {
            super.onBack();
        }
    }

    @Override
    public void closeScene() {
        // After closing, the farm's shop badge and home storage badge are refreshed; the storage
        // badge gets the new decoration count.
        super.closeScene();
        farmScene.iconLayer.showShopBadge();
        farmScene.iconLayer.showHomeStorageBadge(HomeDataManager.getNewDecoSize(rootStage.gameData));
    }

    /**
     * Rebuilds from fresh game data. The same array object is refilled in place, so anything
     * holding getArray sees the new entries. Old rows are disposed before the new ones are
     * created.
     */
    public void update() {
        array.clear();
        list.clearChildren();
        for (Actor actor : actorArray) {
            if (actor instanceof InfoModelAdapter) {
                InfoModelAdapter adapter = (InfoModelAdapter) actor;
                adapter.dispose();
            }
        }
        actorArray.clear();
        array.addAll(InfoManager.createInfoList(rootStage.gameData));
        updateRewards();
        updateMultipleReceiveButton();
    }
}
