/*
 * Builds the room's background from a HomeRoomData and rebuilds it on demand. Each build resolves
 * the floor and wallpaper ids, swapping an image's texture through ResourceManager only when its
 * formatted name changes. It then recreates every wall decoration from the room's RoomBgSet slots.
 * The two name fields remember what is loaded, so setTexture can skip reloads and dispose can
 * release exactly those textures. The constructor builds from the room it is given, while refresh
 * builds from getCurrentRoom, which a subclass may answer differently.
 */
package com.quatera.moo.scene.farm.home.homelayer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.HomeRoomData;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;

/**
 * Room background: the wallpaper and floor textures (each a full 1320x990 room image; the floor
 * is drawn over the wallpaper, so it is transparent outside the floor) and the wall decorations of the room's bg slots (RoomBgSet: curtain, door, hanging,
 * wall ornament…), placed by their bottom left at set_position.
 */
public class HomeBgLayer extends Group implements Disposable {
    private final RootStage rootStage;
    private final HomeRoomData room;
    /**
     * Holds only the slot decorations; build clears and refills it each time while the wallpaper
     * and floor images stay in place.
     */
    private final Group decoLayer = new Group();
    private final Image floorImage = new Image();
    private final Image wallpaperImage = new Image();
    /**
     * Name of the texture floorImage currently shows, or null before the first build and after
     * dispose; setTexture compares against it and unloads it when it is replaced.
     */
    private String floorTexture;
    private String wallpaperTexture;

    public HomeBgLayer(final RootStage rootStage, final HomeScene homeScene, final HomeRoomData room) {
        this.rootStage = rootStage;
        this.room = room;
        setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
        // The add order is the draw order: wallpaper first, then the floor over it, then the
        // decorations on top.
        addActor(wallpaperImage);
        addActor(floorImage);
        addActor(decoLayer);
        // The visitor's getCurrentRoom() needs fields that are not set yet, so the first build
        // uses the given room.
        build(room);
    }

    /** Overridden by the visitor view, which swaps rooms. */
    protected HomeRoomData getCurrentRoom() {
        return room;
    }

    public void refresh() {
        build(getCurrentRoom());
    }

    private void build(final HomeRoomData room) {
        // A null room leaves the previous textures and decorations untouched.
        if (room == null) {
            return;
        }
        // A room whose floorId or wallpaperId is null falls back to the default ids, so even a
        // room with nothing chosen gets both textures.
        final int floorId = room.floorId == null ? HomeConstants.DEFAULT_FLOOR_HOME_BG : room.floorId;
        final int wallpaperId = room.wallpaperId == null ? HomeConstants.DEFAULT_WALLPAPER_HOME_BG : room.wallpaperId;
        floorTexture = setTexture(floorImage, floorTexture, String.format(TextureAtlasConstants.HOME_FLOOR, floorId));
        wallpaperTexture = setTexture(wallpaperImage, wallpaperTexture, String.format(TextureAtlasConstants.HOME_WALLPAPER, wallpaperId));

        decoLayer.clearChildren();
        // room.bg_deco maps a set id to the decoration chosen for that slot; slots with no choice,
        // or with a set_position of fewer than two values, are skipped rather than placed at the
        // origin.
        final Array<RoomBgSet> sets = RoomBgSetHolder.INSTANCE.findByRoomId(room.id);
        for (final RoomBgSet set : sets) {
            final Integer homeBgId = room.bg_deco.get(set.id);
            if (homeBgId == null || set.set_position == null || set.set_position.length < 2) {
                continue;
            }
            final HomeBgDecoImage image = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, homeBgId);
            // Only a flip_flag of exactly 1 mirrors the image; any other value draws it unflipped.
            image.setFlip(set.flip_flag == 1);
            image.setPosition(set.set_position[0], set.set_position[1]);
            decoLayer.addActor(image);
        }
    }

    /** Loads the new texture before releasing the old one, so an unchanged texture stays loaded. */
    private String setTexture(final Image image, final String oldName, final String newName) {
        // newName always comes from String.format, so it is never null; an equal name returns with
        // no load or unload, so a refresh with unchanged ids leaves the resource counts as they
        // were.
        if (newName.equals(oldName)) {
            return oldName;
        }
        final Texture texture = ResourceManager.INSTANCE.loadHomeBgTexture(newName);
        image.setDrawable(new TextureRegionDrawable(texture));
        // The image is resized to the full room after the drawable changes so the texture covers
        // the whole layer.
        image.setSize(HomeScene.HOME_WIDTH, HomeScene.HOME_HEIGHT);
        // On the first build there is no old name, so nothing is released.
        if (oldName != null) {
            ResourceManager.INSTANCE.unloadHomeBgTexture(oldName);
        }
        return newName;
    }

    @Override
    public void dispose() {
        // Each name is set to null after its unload, so a second dispose releases nothing again.
        if (floorTexture != null) {
            ResourceManager.INSTANCE.unloadHomeBgTexture(floorTexture);
            floorTexture = null;
        }
        if (wallpaperTexture != null) {
            ResourceManager.INSTANCE.unloadHomeBgTexture(wallpaperTexture);
            wallpaperTexture = null;
        }
    }
}
