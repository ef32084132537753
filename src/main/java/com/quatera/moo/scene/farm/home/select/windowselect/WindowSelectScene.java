/*
 * Builds the wall-decoration selection for a window slot by handing the room, the chosen home
 * background id and the id of the given background set to the inherited selection scene.
 */
package com.quatera.moo.scene.farm.home.select.windowselect;

import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.select.bgselect.BgDecoSelectScene;

/**
 * Puts a curtain into the chosen window slot; the same choice as for the other wall
 * decorations, with the curtains of the storage offered.
 */
public class WindowSelectScene extends BgDecoSelectScene {
    public WindowSelectScene(final RootStage rootStage, final HomeScene homeScene, final HomeRoomData room, final RoomBgSet roomBgSet, final int homeBgId) {
        // Only roomBgSet.id goes on to the parent constructor.
        super(rootStage, homeScene, room, roomBgSet.id, homeBgId);
    }
}
