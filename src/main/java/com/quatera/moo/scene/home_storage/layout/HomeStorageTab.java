/*
 * Acts as one tab button of the home storage screen and owns that tab's horizontal list of storage
 * entries. init draws the tab icon, greys it for the desktop tab when the room has no table
 * decoration, and attaches a badge that tracks the model's new-item count every frame.
 * getDecoScroll builds the entry list lazily on first call: it creates the first five entries at
 * once, then queues further batches of five with short delays, and finally reveals all entries,
 * fixes the content width and restores the saved scroll offset. Clicks are passed to the callback
 * as a tab switch, except at one blocked step of the home story.
 */
package com.quatera.moo.scene.home_storage.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_storage.HomeStorageTabCallback;
import com.quatera.moo.scene.home_storage.model.HomeDecoModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel;

public class HomeStorageTab extends CommonSmallButton {
    private final HomeScene homeScene;
    public final HomeStorageTabModel model;
    private BadgeObject badge;
    private ScrollPaneH decoScroll;
    private final HomeStorageTabCallback homeStorageCallback;

    /**
     * Ordered, with a starting capacity of 1024. It holds every entry built by getDecoScroll so
     * dispose can release them.
     */
    private final Array<HomeStorageDeco> decoList = new Array<HomeStorageDeco>(true, 1024, HomeStorageDeco.class);

    public HomeStorageTab(final RootStage rootStage, final HomeScene homeScene, final HomeStorageTabModel model, final HomeStorageTabCallback homeStorageCallback) {
        super(rootStage);
        this.homeScene = homeScene;
        this.model = model;
        this.homeStorageCallback = homeStorageCallback;
        se = "se/select.wav";
    }

    @Override
    public void init() {
        super.init();

        final TextureAtlas common;
        // The debug tab takes its icon from the common atlas, and every other tab from the home UI
        // atlas.
        if (model.type == HomeStorageTabModel.HomeStorageTabType.debug) {
            common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        } else {
            common = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
        }
        final AtlasImage img = new AtlasImage(common.findRegion(model.type.getIconKey())) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -3f);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(img);
        PositionUtil.setAnchor(img, 1, 0, 2);

        if (model.type == HomeStorageTabModel.HomeStorageTabType.DESKTOP
                && !HomeDataManager.containsTableDeco(model.currentRoom)) {
            // Only the icon is in imageGroup at this point, so the greying does not affect the
            // badge added below.
            for (final Actor actor : imageGroup.getChildren()) {
                actor.setColor(Color.GRAY);
            }
        }

        if (model.newCount > 0) {
            badge = new BadgeObject(rootStage) {
                @Override
                public void act(final float delta) {
                    super.act(delta);
                    // Once the model's count drops to zero or below, the badge removes itself from
                    // the tab.
                    if (model.newCount <= 0) {
                        remove();
                    }
                }
            };
            imageGroup.addActor(badge);
            badge.setScale(badge.getScaleX() * 0.4f);
            updateBadgeCount();
            // Refreshes the badge text on every frame the tab acts, so changes to model.newCount
            // appear without an explicit call.
            addAction(Actions.forever(Actions.run(new Runnable() {

                @Override
                public void run() {
                    updateBadgeCount();
                }
            })));
        }
    }

    /**
     * Needs badge, which init creates only when newCount was above zero.
     */
    public void updateBadgeCount() {
        badge.updateText(Integer.toString(model.newCount));
    }

    @Override
    public void dispose() {
        if (badge != null) {
            badge.dispose();
        }
        for (final HomeStorageDeco deco : decoList) {
            deco.dispose();
        }
        decoList.clear();
    }

    @Override
    public final void onClick() {
        if (homeScene.storyManager.isActive()) {
            Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
            if (progress == null) {
                progress = 0;
            }
            // While the story is active and HOME progress is exactly 15, tab switching is ignored.
            // A missing progress value counts as 0.
            if (progress == 15) {
                return;
            }
        }
        Logger.debug("switchTab=" + this);
        homeStorageCallback.onTabSwitch(this);
    }

    public ScrollPaneH getDecoScroll() {
        // Caches the pane. Later calls return it without rebuilding entries or queuing their
        // actions again.
        if (decoScroll != null) {
            return decoScroll;
        }
        final Array<Action> actions = new Array<Action>(true, model.items.size, Action.class);
        final Group g = new Group();
        g.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158 - 25);

        decoScroll = new ScrollPaneH(rootStage, g);
        decoScroll.setSize(g.getWidth(), g.getHeight());

        class WidthAccumulator {
            /**
             * Starts at 40, which is the left margin before the first entry.
             */
            private float width = 40;
        }
        final WidthAccumulator acc = new WidthAccumulator();

        // items are created in batches spread over several frames
        final int mult = 5;
        class ItemInitializer implements Runnable {
            private final int start;

            public ItemInitializer(final int start) {
                this.start = start;
            }

            @Override
            public void run() {
                for (int i = start; i < start + mult && i < model.items.size; ++i) {
                    final HomeStorageDeco item = new HomeStorageDeco(rootStage, model.type, model.items.get(i));
                    item.setVisible(false);
                    decoList.add(item);
                    g.addActor(item);
                    // Advances past the item, places its left edge at the old position, then adds
                    // an 80 gap. For example, a 266-wide first item sits at x=40 and moves the
                    // running width to 386.
                    acc.width += item.getWidth();
                    item.setX(acc.width - item.getWidth());
                    acc.width += 80;

                    if (homeScene.storyManager.isActive()) {
                        Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
                        if (progress == null) {
                            progress = 0;
                        }
                        // During the story, before HOME progress reaches 100, the decoration with
                        // the tutorial id gets an arrow. The arrow starts hidden.
                        if (progress < 100 && item.model instanceof HomeDecoModel) {
                            if (item.model.getId() == HomeConstants.TUTORIAL_DECO_ID_HOME_STORAGE) {
                                homeScene.storyManager.addArrow(item);
                                PositionUtil.setAnchor(homeScene.storyManager.currentArrow, 1, 0, 50);
                                homeScene.storyManager.currentArrow.setVisible(false);
                            }
                        }
                    }
                }
            }
        }

        (new ItemInitializer(0)).run();

        // Each later batch of five gets its own delayed run. With 12 items, indices 0–4 are
        // created now, and 5–9 and 10–11 are created in two queued steps.
        for (int i = mult; i < model.items.size; i += mult) {
            final DelayAction action = Actions.delay(0.002f, Actions.run(new ItemInitializer(i)));
            actions.add(action);
        }

        // Runs after every batch because the actions form one sequence. Items stay hidden until
        // this point, so a partly built row is never shown.
        actions.add(Actions.run(new Runnable() {
            @Override
            public void run() {
                for (final HomeStorageDeco deco : decoList) {
                    deco.setVisible(true);
                }
                // Removes half of the trailing 80 gap, leaving a 40 right margin to match the left
                // one.
                acc.width -= 40;
                g.setWidth(acc.width);
                // Lays out first so the pane knows the new content width before the saved offset
                // is applied. The offset defaults to 0 when this tab has none saved.
                decoScroll.layout();
                final float scrollX = rootStage.gameData.sessionData.homeStorageScroll.get(model.type.index, 0f);
                decoScroll.setScrollX(scrollX);
                decoScroll.updateVisualScroll();
            }
        }));
        addAction(Actions.sequence(actions.toArray()));
        return decoScroll;
    }

    @Override
    public String toString() {
        // Used by the debug log in onClick.
        return this.getClass().getSimpleName() + "{"
                + "title=" + model.title
                + "}";
    }
}
