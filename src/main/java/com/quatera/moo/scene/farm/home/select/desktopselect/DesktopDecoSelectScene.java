/*
 * Shows an enlarged copy of a table, built from a copy of its tile data (previewTile), so a
 * desktop deco can be previewed in a slot without changing the room. Every change of slot, flip or
 * candidate calls rebuild, which recreates the close-up and its markers from tableTile plus the
 * current choice. A drag swap is written to the real table at once, but the chosen deco is only
 * put down by ok. Both then update the table in the room through tableTile.deco.refresh.
 */
package com.quatera.moo.scene.farm.home.select.desktopselect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.deco.HomeDecoObject;
import com.quatera.moo.scene.farm.home.select.bgselect.BgDecoSelectScene;

import java.util.Arrays;

/**
 * Close-up of a table for putting a desktop deco on it. The markers are the table's slots (one
 * slot over the whole table for a big desktop deco): a tap puts the deco there for a preview, a
 * second tap flips it, dragging one slot onto another swaps what they hold. OK stores the choice
 * (what was in the slot goes back to the storage).
 */
public class DesktopDecoSelectScene extends SceneObject {
    /**
     * -1 already means the big slot, so "nothing chosen" needs another value.
     */
    private static final int NONE = -2;
    /** Width of the table in the close-up. */
    private static final float CLOSE_UP_WIDTH = 420f;

    private final HomeScene homeScene;
    private final HomeTileData tableTile;
    /**
     * The desktop deco being placed; it is replaced when another candidate is picked.
     */
    private Home home;
    private HomeTileData previewTile;
    private HomeDecoObject closeUp;
    private final Group markers = new Group();
    /**
     * NONE, -1 for the big slot, or a small slot index from 0 to 8.
     */
    private int selectedIndex = NONE;
    private boolean flip;

    public DesktopDecoSelectScene(final RootStage rootStage, final HomeScene homeScene, final HomeRoomData room, final HomeTileData tableTile, final Home home) {
        super(rootStage);
        this.homeScene = homeScene;
        this.tableTile = tableTile;
        this.home = home;
    }

    @Override
    protected void init(final Group contentLayer) {
        final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final boolean story = homeScene.storyManager.isActive();
        if (!story) {
            // Back closes without putting the chosen deco down; swaps made by dragging stay.
            addButton(contentLayer, atlas, "common_icon_back", -47, new Runnable() {
                @Override
                public void run() {
                    closeScene();
                    homeScene.onPlacementFinished();
                }
            });
        }
        addButton(contentLayer, atlas, "common_icon_ok", story ? 0 : 47, new Runnable() {
            @Override
            public void run() {
                ok();
            }
        });
        // Covers the whole content layer so marker positions share its coordinates; only the
        // markers themselves take touches.
        markers.setSize(contentLayer.getWidth(), contentLayer.getHeight());
        markers.setTouchable(Touchable.childrenOnly);
        contentLayer.addActor(markers);
        rebuild();

        // 収納にある他の卓上デコ
        if (!story) {
            final Array<Home> candidates = new Array<>(Home.class);
            final Array<Actor> icons = new Array<>();
            for (final Home h : HomeDataManager.HomeDecoStrage.findByTab(rootStage.gameData, Home.TAB_TYPE_DESKTOP)) {
                // Keeps the current deco even with no free copy; other decos need one in storage.
                if (h.id == home.id || HomeDataManager.HomeDecoStrage.getStorageCount(rootStage.gameData, h.id) > 0) {
                    candidates.add(h);
                    icons.add(HomeDecoImage.createHomeDecoImage(rootStage.assetManager, h.id));
                }
            }
            if (candidates.size > 1) {
                final ScrollPaneH list = BgDecoSelectScene.createCandidateList(rootStage, icons, candidates.indexOf(home, true), new BgDecoSelectScene.CandidateListener() {
                    @Override
                    public void onSelect(final int index) {
                        home = candidates.get(index);
                        // A new deco starts over, with no slot and no flip.
                        selectedIndex = NONE;
                        flip = false;
                        rebuild();
                    }
                });
                contentLayer.addActor(list);
                PositionUtil.setAnchor(list, Align.top, 0, -10);
            }
        }
    }

    /** A big desktop deco (table_size 2) covers the whole table. */
    private boolean isBig() {
        // Only table_size 2 counts as big; other sizes use the nine small slots.
        return home.table_size == 2;
    }

    /** Builds the close-up from the real table plus the previewed choice, and its markers. */
    private void rebuild() {
        // A copy, so the previewed choice stays out of the real table.
        previewTile = new HomeTileData(tableTile);
        if (selectedIndex == -1) {
            previewTile.child_big_id = home.id;
            previewTile.child_big_flip = flip;
            // Example: choosing the big slot on a table with small decos in slots 0 and 4 previews
            // the big deco alone, because those slots are emptied in the copy.
            Arrays.fill(previewTile.child_small_id, -1);
        } else if (selectedIndex >= 0) {
            // A small choice clears the big slot in the preview.
            previewTile.child_big_id = -1;
            previewTile.child_small_id[selectedIndex] = home.id;
            previewTile.child_small_flip[selectedIndex] = flip;
        }
        if (closeUp != null) {
            // The old close-up is dropped each time, and a new one is built from the preview tile.
            closeUp.remove();
        }
        closeUp = new HomeDecoObject(rootStage, homeScene, previewTile, HomeDecoImage.createHomeDecoImage(rootStage.assetManager, tableTile.id));
        closeUp.setFlip(tableTile.is_flip);
        closeUp.refresh();
        closeUp.setTouchable(Touchable.disabled);
        // Scales the table to CLOSE_UP_WIDTH; e.g. a 140 px table gets scale 3. max(1, …) guards
        // against a zero width.
        closeUp.setScale(CLOSE_UP_WIDTH / Math.max(1f, closeUp.getWidth()));
        // Inserted below the markers so that they draw on top and receive taps.
        contentLayer.addActorBefore(markers, closeUp);
        // Centred horizontally, with its bottom at 30% of the layer height.
        closeUp.setPosition(contentLayer.getWidth() / 2f - closeUp.getWidth() * closeUp.getScaleX() / 2f, contentLayer.getHeight() * 0.3f);

        // Markers are rebuilt because their positions follow the new close-up.
        markers.clearChildren();
        if (isBig()) {
            addMarker(-1);
        } else {
            for (int i = 0; i < HomeDecoObject.DESKTOP_SLOT_NUM; i++) {
                addMarker(i);
            }
        }
    }

    private void addMarker(final int index) {
        // A slot this table lacks gets no marker.
        final float[] xy = closeUp.getDesktopPosition(index);
        if (xy == null) {
            return;
        }
        // Goes through stage coordinates so the close-up's scale and offset are included.
        final Vector2 v = closeUp.localToStageCoordinates(new Vector2(xy[0], xy[1]));
        markers.stageToLocalCoordinates(v);
        final RoundButton marker = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                // A second tap on the selected slot toggles flip; a tap on another slot selects it
                // unflipped.
                if (selectedIndex == index) {
                    flip = !flip;
                } else {
                    selectedIndex = index;
                    flip = false;
                }
                rebuild();
            }
        };
        marker.setScale(0.25f);
        // The selected slot is drawn fainter.
        marker.getColor().a = index == selectedIndex ? 0.4f : 0.8f;
        markers.addActor(marker);
        marker.setPosition(v.x, v.y, Align.center);
        // Only small slots can be dragged.
        if (index >= 0) {
            marker.addListener(new DragListener() {
                @Override
                public void dragStop(final InputEvent event, final float x, final float y, final int pointer) {
                    final Vector2 p = markers.stageToLocalCoordinates(new Vector2(event.getStageX(), event.getStageY()));
                    for (final Actor other : markers.getChildren()) {
                        final int target = (Integer) other.getUserObject();
                        // A drop inside another small marker's scaled radius swaps with that slot;
                        // the first match wins.
                        if (other != marker && target >= 0 && p.dst(other.getX(Align.center), other.getY(Align.center)) < other.getWidth() * other.getScaleX() / 2f) {
                            swap(index, target);
                            return;
                        }
                    }
                }
            });
        }
        // The other markers' drag handlers read the slot index from here.
        marker.setUserObject(index);
    }

    /** Swaps what two slots of the real table hold; a slot being previewed follows its deco. */
    private void swap(final int from, final int to) {
        // Written to the real table right away, so back does not undo a swap.
        HomeDataManager.swapDesktopDeco(rootStage.gameData, tableTile, to, from);
        // Keeps the preview on the same deco after that deco changes slot.
        if (selectedIndex == from) {
            selectedIndex = to;
        } else if (selectedIndex == to) {
            selectedIndex = from;
        }
        // Redraws the table in the room, then rebuilds the close-up from the updated tile.
        tableTile.deco.refresh();
        rebuild();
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

    private void ok() {
        if (selectedIndex == NONE) {
            // Nothing chosen yet: the first free slot (or the big one) is taken.
            selectedIndex = isBig() ? -1 : firstFreeSlot();
            // A full table leaves the scene open and saves nothing.
            if (selectedIndex == NONE) {
                return;
            }
        }
        HomeDataManager.deployDesktopDeco(rootStage.gameData, tableTile, selectedIndex, home.id);
        // The flip flag is cleared first, so the flip call below starts from an unflipped deco.
        if (selectedIndex < 0) {
            tableTile.child_big_flip = false;
        } else {
            tableTile.child_small_flip[selectedIndex] = false;
        }
        if (flip) {
            HomeDataManager.flipDesktopDeco(rootStage.gameData.sessionData, tableTile, selectedIndex);
        }
        // Updates the table in the room before the scene closes.
        tableTile.deco.refresh();
        closeScene();
        homeScene.onPlacementFinished();
    }

    private int firstFreeSlot() {
        for (int i = 0; i < HomeDecoObject.DESKTOP_SLOT_NUM; i++) {
            // A slot is free when its id is 0 or below and this table has a position for it.
            if (tableTile.child_small_id[i] <= 0 && closeUp.getDesktopPosition(i) != null) {
                return i;
            }
        }
        return NONE;
    }

    @Override
    protected void onBack() {
        // During a story, OK is the only way out.
        if (!homeScene.storyManager.isActive()) {
            super.onBack();
        }
    }

    @Override
    protected void dispose() {
    }
}
