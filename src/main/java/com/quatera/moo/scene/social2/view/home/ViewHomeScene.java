/*
 * Shows a home room inside a scroll pane holding a ViewHomeLayer. init opens home resources with
 * beginHome, builds the layer and pane, rebuilds blocker marks, scatters the characters and resets
 * the camera; dispose disposes the layer and then calls endHome. update resets the camera, then
 * either only rescatters the characters for the same room or switches rooms, refreshing the layers
 * and blockers first.
 */
package com.quatera.moo.scene.social2.view.home;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.home.HomeTileUtil;

public class ViewHomeScene extends SceneObject {

    private HomeRoomData currentRoom;
    /**
     * Unscaled home size in content units; the layer maps this width to 1024 at home scale 1.
     */
    static final float HOME_WIDTH = 1320.0f;
    static final float HOME_HEIGHT = 990.0f;

    private ViewHomeLayer viewHomeLayer;
    ScrollPane scroll;

    public ViewHomeScene(final RootStage rootStage, final FarmScene farmScene, final HomeRoomData currentRoom) {
        super(rootStage);
        this.currentRoom = currentRoom;
        this.setName(ViewHomeScene.class.getSimpleName());
    }

    @Override
    protected void init(final Group contentLayer) {
        ResourceManager.INSTANCE.beginHome();
        viewHomeLayer = new ViewHomeLayer(rootStage, this);
        scroll = new ScrollPane(viewHomeLayer);
        contentLayer.addActor(scroll);

        scroll.setSize(contentLayer.getWidth(), contentLayer.getHeight() + 1.0f);
        scroll.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        scroll.setOverscroll(false, false);
        resetBlockers(currentRoom);
        viewHomeLayer.resetCharasPosition();
        defaultCamera();
    }

    public void update(final HomeRoomData room) {
        defaultCamera();
        // Reference comparison: the same room object only gets its characters rescattered.
        if (room == currentRoom) {
            viewHomeLayer.resetCharasPosition();
        } else {
            currentRoom = room;
            // The layers are rebuilt before resetBlockers runs, so they filter on the blocker
            // values the new room held at that moment.
            viewHomeLayer.refresh();
            resetBlockers(room);
            viewHomeLayer.resetCharasPosition();
        }
    }

    private static void resetBlockers(final HomeRoomData room) {
        // Clears existing marks first so repeated calls start from the same state.
        HomeDataManager.clearBlocker(room);
        addBlockers(room.deco);
        addBlockers(room.floor);
    }

    private static void addBlockers(final HomeTileData[][] tiles) {
        for (final HomeTileData[] element : tiles) {
            for (final HomeTileData td : element) {
                // Non-null tiles whose blocker is zero or negative are passed to
                // HomeTileUtil.addBlocker together with their own grid.
                if (td != null && td.blocker <= 0) {
                    HomeTileUtil.addBlocker(tiles, td);
                }
            }
        }
    }

    public HomeRoomData getCurrentRoom() {
        return currentRoom;
    }

    public void homeZoom(float from, float to) {
        if (viewHomeLayer != null) {
            viewHomeLayer.homeZoom(from, to);
        }
    }

    private void defaultCamera() {
        // Applies scale 1.15 and relays out the pane so its scroll limits match the new size
        // before the percentages are set: centered horizontally and a third of the way down.
        viewHomeLayer.setHomeScale(ViewHomeLayer.DEFAULT_SCALE);
        scroll.layout();
        scroll.setScrollPercentX(0.5f);
        scroll.setScrollPercentY(0.33f);
        scroll.updateVisualScroll();
    }

    @Override
    protected void dispose() {
        viewHomeLayer.dispose();
        ResourceManager.INSTANCE.endHome();
    }

}
