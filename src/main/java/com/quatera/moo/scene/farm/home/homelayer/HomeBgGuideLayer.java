/*
 * Puts pulsing, tappable markers over the room and a back button on the screen, then reports the
 * chosen marker or a cancel through a GuideListener. showTabNum builds the markers from the room's
 * bg slots and maps the chosen index back to its RoomBgSet. showGuide holds the guide's state and
 * hideGuide tears it down, pairing setEditing(true) with setEditing(false). A cancel, or a room
 * without a matching slot, also calls onPlacementFinished so that a waiting story goes on.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Guide over the room: round markers on the places the player may choose (bg slots of one tab,
 * or tables for a desktop deco) and a back button at the bottom of the screen.
 */
public class HomeBgGuideLayer extends Group {
    private final RootStage rootStage;
    private final HomeScene homeScene;
    private RoundButton backButton;
    private GuideListener guideListener;

    public HomeBgGuideLayer(final RootStage rootStage, final HomeScene homeScene) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        // Sized as the room so that markers are placed in room coordinates; childrenOnly lets taps
        // between the markers reach the room below.
        setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
        setTouchable(Touchable.childrenOnly);
    }

    /**
     * Shows a marker on each bg slot of the current room whose category_tab is tabNumber; the
     * chosen slot goes to listener.onSelect. A room without such a slot cancels at once.
     */
    public void showTabNum(final int tabNumber, final BgSetSelectListener listener, final int homeBgId) {
        // sets and points are filled together, so a marker's index is also its slot's index in
        // sets.
        final Array<RoomBgSet> sets = new Array<>(RoomBgSet.class);
        final Array<float[]> points = new Array<>();
        // The marker sits on the middle of the decoration as it would hang in the slot.
        final HomeBgDecoImage image = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, homeBgId);
        // Half of the image's scaled width and height, added to the slot position.
        final float dx = image.getWidth() * image.getScaleX() / 2f;
        final float dy = image.getHeight() * image.getScaleY() / 2f;
        for (final RoomBgSet set : RoomBgSetHolder.INSTANCE.findByRoomId(homeScene.currentRoom.id)) {
            // A slot needs at least two numbers in set_position to be shown.
            if (set.category_tab == tabNumber && set.set_position != null && set.set_position.length >= 2) {
                sets.add(set);
                points.add(new float[]{set.set_position[0] + dx, set.set_position[1] + dy});
            }
        }
        if (sets.size == 0) {
            listener.onCancel();
            homeScene.onPlacementFinished();
            return;
        }
        showGuide(points, new GuideListener() {
            @Override
            public void onSelect(final int index) {
                listener.onSelect(sets.get(index));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /** Shows a marker at each point (room coordinates); a tap on one ends the guide. */
    void showGuide(final Array<float[]> points, final GuideListener listener) {
        // A guide that is already showing is cleared first, which balances its setEditing call.
        hideGuide();
        guideListener = listener;
        homeScene.setEditing(true);
        setVisible(true);
        for (int i = 0; i < points.size; i++) {
            final int index = i;
            final RoundButton marker = new RoundButton(rootStage) {
                @Override
                public void onClick() {
                    // The listener is read before hideGuide, because hideGuide clears it.
                    final GuideListener l = guideListener;
                    hideGuide();
                    l.onSelect(index);
                }
            };
            marker.setScale(0.4f);
            addActor(marker);
            marker.setPosition(points.get(i)[0], points.get(i)[1], Align.center);
            // Fades between alpha 0.5 and 1, 0.5 s each way, until the marker is removed.
            marker.imageGroup.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(0.5f, 0.5f, Interpolation.fade), Actions.alpha(1f, 0.5f, Interpolation.fade))));
        }

        backButton = new RoundButton(rootStage) {
            @Override
            public void onClick() {
                cancel();
            }
        };
        backButton.se = "se/dialog2.wav";
        backButton.setScale(0.48f);
        // While a story runs the guide has to be finished, so it cannot be left.
        backButton.setVisible(!homeScene.storyManager.isActive());
        // Added to the scene's contentLayer rather than to this group, so it stays at the bottom
        // of the screen while the room scrolls; that is why hideGuide removes it itself, since
        // clearChildren does not reach it.
        homeScene.contentLayer.addActor(backButton);
        PositionUtil.setAnchor(backButton, Align.bottom, 0, 10);
        final TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_back");
        final AtlasImage image = new AtlasImage(ar);
        image.setScale(1.25f);
        backButton.imageGroup.addActor(image);
        PositionUtil.setAnchor(image, Align.center, 0, 3);
    }

    public boolean isShowing() {
        // A guide counts as showing exactly while a listener is held.
        return guideListener != null;
    }

    /** 案内をやめる（戻るボタン・バックキー） */
    public void cancel() {
        final GuideListener l = guideListener;
        // Does nothing when no guide is showing.
        if (l != null) {
            hideGuide();
            l.onCancel();
            homeScene.onPlacementFinished();
        }
    }

    private void hideGuide() {
        // setEditing(false) runs only when a guide was showing, matching the setEditing(true) in
        // showGuide.
        if (guideListener != null) {
            homeScene.setEditing(false);
        }
        guideListener = null;
        clearChildren();
        setVisible(false);
        if (backButton != null) {
            backButton.remove();
            backButton = null;
        }
    }

    interface GuideListener {
        void onSelect(int index);

        void onCancel();
    }

    public interface BgSetSelectListener {
        void onSelect(RoomBgSet roomBgSet);

        void onCancel();
    }
}
