/*
 * Edits one wall slot of a room in place. preview writes the chosen id straight into room.bg_deco
 * and redraws the room, while originalId keeps the id the slot held on entry. cancel restores that
 * id. finish calls deploy, which also restores it before moving counts to and from storage and
 * saving through HomeDataManager, so the storage change always starts from the original state.
 * Subclasses can change the data source through the protected hooks, and createCandidateList is
 * shared with the desktop deco scene.
 */
package com.quatera.moo.scene.farm.home.select.bgselect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Puts a wall decoration into one bg slot (RoomBgSet) of the room. The room shows the chosen
 * decoration while the player decides; the row at the top offers the other decorations of the
 * same tab in the storage. OK moves it out of the storage (the one taken down goes back), the
 * middle button takes the slot's decoration down, back leaves everything as it was.
 */
public class BgDecoSelectScene extends SceneObject {
    protected final HomeScene homeScene;
    protected final HomeRoomData room;
    private final int roomBgSetId;
    /**
     * Read in the constructor, before any preview changes the slot.
     */
    protected final Integer originalId;
    /**
     * The id shown in the slot and saved on OK; it changes as candidates are picked.
     */
    private int selectedId;
    private AbstractButton selectedButton;

    public BgDecoSelectScene(final RootStage rootStage, final HomeScene homeScene, final HomeRoomData room, final int roomBgSetId, final int homeBgId) {
        super(rootStage);
        this.homeScene = homeScene;
        this.room = room;
        this.roomBgSetId = roomBgSetId;
        this.originalId = getDeployedId();
        this.selectedId = homeBgId;
        this.useAnimation = false;
    }

    /** The decoration in the slot now, or null. */
    protected Integer getDeployedId() {
        return room.bg_deco.get(roomBgSetId);
    }

    /** Shows id in the slot without touching the storage; null empties it. */
    protected void preview(final Integer id) {
        if (id == null) {
            room.bg_deco.remove(roomBgSetId);
        } else {
            room.bg_deco.put(roomBgSetId, id);
        }
        homeScene.homeLayer.refreshBg();
    }

    /** How many of id could still be put up. */
    protected int getFreeCount(final int id) {
        // Storage count; any candidate other than the current choice needs at least 1.
        return HomeDataManager.HomeBgStrage.getStorageCount(rootStage.gameData, id);
    }

    /** Whether bg, of the same tab, may take the slot. */
    protected boolean isCandidate(final HomeBg bg) {
        // Hook for subclasses; here every decoration of the tab qualifies.
        return true;
    }

    protected boolean canRemove() {
        // The remove button appears only when the slot held something on entry.
        return originalId != null;
    }

    /** Puts id (null: nothing) into the slot for real, moving decorations to and from the storage. */
    protected void deploy(final Integer id) {
        // Returns the slot to its entry state first, so the save below sees what was there.
        // Example: original 5 and chosen 7 give storage 5 +1 and 7 -1; choosing 5 again gives +1
        // then -1, with no net change.
        preview(originalId);
        if (originalId != null) {
            HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, originalId, 1);
        }
        if (id != null) {
            HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, id, -1);
        }
        // A null id saves the slot as empty.
        HomeDataManager.updateRoomBg(rootStage.gameData.sessionData, room, roomBgSetId, id);
    }

    @Override
    protected void init(final Group contentLayer) {
        // The room stays visible behind the buttons.
        fill.setVisible(false);
        // Shows the incoming choice at once, before any button is pressed.
        preview(selectedId);

        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        // During a story only OK is offered, and it moves to the centre; back, remove and the
        // candidate row are left out.
        final boolean story = homeScene.storyManager.isActive();
        if (!story) {
            // The buttons sit 94 px apart along the bottom: back on the left, remove in the
            // centre, OK on the right.
            addButton(contentLayer, atlas, "common_icon_back", -94, new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
            if (canRemove()) {
                addButton(contentLayer, atlas, "common_icon_cancell", 0, new Runnable() {
                    @Override
                    public void run() {
                        finish(null);
                    }
                });
            }
        }
        addButton(contentLayer, atlas, "common_icon_ok", story ? 0 : 94, new Runnable() {
            @Override
            public void run() {
                finish(selectedId);
            }
        });

        // Candidates share the tab of the first choice; if that choice has no data, no row is
        // built.
        final HomeBg homeBg = HomeBgHolder.INSTANCE.findById(selectedId);
        if (homeBg != null && !story) {
            final Array<Actor> icons = new Array<>();
            final Array<HomeBg> candidates = new Array<>(HomeBg.class);
            for (final HomeBg bg : HomeDataManager.HomeBgStrage.findByTab(rootStage.gameData, homeBg.tab_number)) {
                // The current choice stays listed even with no free copy, since it is already on
                // the wall.
                if (isCandidate(bg) && (bg.id == selectedId || getFreeCount(bg.id) > 0)) {
                    candidates.add(bg);
                    icons.add(HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, bg.id));
                }
            }
            // A single candidate needs no row.
            if (candidates.size > 1) {
                // indexOf compares by identity; a result of -1 leaves no button selected.
                final ScrollPaneH list = createCandidateList(rootStage, icons, candidates.indexOf(homeBg, true), new CandidateListener() {
                    @Override
                    public void onSelect(final int index) {
                        selectedId = candidates.get(index).id;
                        preview(selectedId);
                    }
                });
                contentLayer.addActor(list);
                PositionUtil.setAnchor(list, Align.top, 0, -10);
            }
        }
    }

    private void addButton(final Group parent, final TextureAtlas atlas, final String region, final float x, final Runnable onClick) {
        final RoundButton button = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                onClick.run();
            }
        };
        button.setScale(0.48f);
        // Added first: attaching the button builds its base image, which the icon must cover.
        parent.addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, x, 10);
        final AtlasImage image = new AtlasImage(atlas.findRegion(region));
        button.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 3);
    }

    private void finish(final Integer id) {
        // Saves first, then redraws the room from the saved data.
        deploy(id);
        homeScene.homeLayer.refreshBg();
        closeScene();
        homeScene.onPlacementFinished();
    }

    private void cancel() {
        // Undoes the previews; storage was never touched.
        preview(originalId);
        closeScene();
        homeScene.onPlacementFinished();
    }

    @Override
    protected void onBack() {
        // The back key is ignored during a story, matching the missing back button.
        if (!homeScene.storyManager.isActive()) {
            cancel();
        }
    }

    @Override
    protected void dispose() {
    }

    /**
     * A row of round buttons, one per image (scaled to fit), that scrolls sideways when it is
     * wider than the screen. The button of selectedIndex starts selected (greyed); a tap selects
     * another one.
     */
    public static ScrollPaneH createCandidateList(final RootStage rootStage, final Array<Actor> images, final int selectedIndex, final CandidateListener listener) {
        final Group row = new Group();
        // A one-element array, so the anonymous buttons can share and replace the selected button.
        final AbstractButton[] selected = new AbstractButton[1];
        float x = 0;
        for (int i = 0; i < images.size; i++) {
            final int index = i;
            final RoundButton button = new RoundButton(rootStage) {
                @Override
                public void onClick() {
                    if (selected[0] != null) {
                        selected[0].unselect();
                    }
                    selected[0] = this;
                    select();
                    listener.onSelect(index);
                }
            };
            button.setScale(0.4f);
            row.addActor(button);
            final Actor image = images.get(i);
            image.setTouchable(Touchable.disabled);
            // Fits the longer image side into 70% of the button's image area; max(1, …) avoids a
            // division by zero. Example: an area of 200 and an image of 280 × 140 give fit 0.5,
            // drawn at 140 × 70.
            final float fit = button.imageGroup.getWidth() * 0.7f / Math.max(1f, Math.max(image.getWidth(), image.getHeight()));
            image.setScale(fit);
            // Centres the scaled image in the button.
            image.setPosition(button.imageGroup.getWidth() / 2f - image.getWidth() * fit / 2f, button.imageGroup.getHeight() / 2f - image.getHeight() * fit / 2f);
            button.imageGroup.addActor(image);
            button.setPosition(x, 0);
            // Advances by the button's scaled width plus a 10 px gap.
            x += button.getWidth() * button.getScaleX() + 10;
            if (i == selectedIndex) {
                selected[0] = button;
                button.select();
            }
        }
        // The buttons are scaled by 0.4, so the row height is the first button's height × 0.4; an
        // empty list has height 0.
        final float height = images.size == 0 ? 0 : row.getChildren().first().getHeight() * 0.4f;
        // Drops the gap after the last button.
        row.setSize(Math.max(0, x - 10), height);
        final ScrollPaneH list = new ScrollPaneH(rootStage, row);
        // Capped at the screen width minus 40 px, so a longer row scrolls.
        list.setSize(Math.min(row.getWidth(), RootStage.GAME_WIDTH - 40), height);
        return list;
    }

    public interface CandidateListener {
        void onSelect(int index);
    }
}
