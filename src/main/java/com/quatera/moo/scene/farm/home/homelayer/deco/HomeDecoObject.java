/*
 * Wraps a furniture image in a group sized to the image's scaled bounds. For tables it adds an
 * untouchable layer of desktop deco images drawn above the furniture. refresh rebuilds that layer
 * from the tile data's big and small child slots, placing each one with getDesktopPosition. That
 * method takes slot offsets from home_connect rows or falls back to a 3 x 3 grid, and mirrors them
 * when the table is flipped. The image may also implement effect interfaces: effect 3 for a tap
 * animation, and effect 4 for an animation shared with a character. For effect 4, findCharaLink
 * must return a link before startCharaAnimation is called.
 */
package com.quatera.moo.scene.farm.home.homelayer.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.component.home.HomeEffect3Interface;
import com.quatera.moo.component.home.HomeEffect4Interface;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.AnimationLink2;
import com.quatera.moo.entity.staticdata.AnimationLink2Holder;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeConnect;
import com.quatera.moo.entity.staticdata.HomeConnectHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.social2.view.home.ViewHomeDecoObject;
import com.quatera.moo.scene.social2.view.home.ViewHomeScene;

/**
 * One placed piece of furniture (HomeTileData.deco). The group is as large as its image, so the
 * tile data can place it by its bottom centre. A table also draws the desktop decos set on it.
 */
public class HomeDecoObject extends Group {
    /** 卓上デコの小枠の数 */
    public static final int DESKTOP_SLOT_NUM = 9;

    protected final RootStage rootStage;
    protected final HomeScene homeScene;
    protected final HomeTileData td;
    protected final HomeDecoImage decoImage;
    public Home home;
    private final Group desktopLayer = new Group();

    /**
     * Builds the image for the tile's id and wraps it; the view variant does the same for the
     * visiting-home scene, with its own subclass.
     */
    public static HomeDecoObject createHomeDecoObject(final RootStage rootStage, final HomeScene homeScene, final HomeTileData td) {
        return new HomeDecoObject(rootStage, homeScene, td, HomeDecoImage.createHomeDecoImage(rootStage.assetManager, td.id));
    }

    public static HomeDecoObject createViewHomeDecoObject(final RootStage rootStage, final ViewHomeScene homeScene, final HomeTileData td) {
        return new ViewHomeDecoObject(rootStage, homeScene, td, HomeDecoImage.createHomeDecoImage(rootStage.assetManager, td.id));
    }

    public HomeDecoObject(final RootStage rootStage, final HomeScene homeScene, final HomeTileData td, final HomeDecoImage decoImage) {
        this.rootStage = rootStage;
        this.homeScene = homeScene;
        this.td = td;
        this.decoImage = decoImage;
        this.home = decoImage.home;
        addActor(decoImage);
        decoImage.setPosition(0, 0);
        // Size includes the image's scale, so the group covers the image as it is drawn.
        setSize(decoImage.getWidth() * decoImage.getScaleX(), decoImage.getHeight() * decoImage.getScaleY());
        // Added after the image so desktop decos draw on top; untouchable so taps reach the
        // furniture itself.
        desktopLayer.setTouchable(Touchable.disabled);
        addActor(desktopLayer);
    }

    public HomeTileData getTileData() {
        return td;
    }

    public void setFlip(final boolean flip) {
        decoImage.setFlip(flip);
    }

    public boolean isFlip() {
        return decoImage.isFlip();
    }

    /** Tints the furniture image (red while it cannot be put down). */
    public void setImageColor(final Color color) {
        decoImage.setColor(color);
    }

    /**
     * Rebuilds the desktop decos of a table from its tile data; other furniture has none.
     */
    public void refresh() {
        // Cleared first so repeated refreshes never stack images; furniture that is not a table
        // ends with an empty layer.
        desktopLayer.clearChildren();
        if (home == null || home.tab_number != Home.TAB_TYPE_TABLE) {
            return;
        }
        // An id of 0 or below marks an empty slot; the big slot uses index -1.
        if (td.child_big_id > 0) {
            addDesktopImage(td.child_big_id, td.child_big_flip, -1);
        }
        for (int i = 0; i < DESKTOP_SLOT_NUM; i++) {
            if (td.child_small_id[i] > 0) {
                addDesktopImage(td.child_small_id[i], td.child_small_flip[i], i);
            }
        }
    }

    private void addDesktopImage(final int homeId, final boolean flip, final int index) {
        final float[] xy = getDesktopPosition(index);
        // A slot this table does not have is skipped.
        if (xy == null) {
            return;
        }
        final HomeDecoImage image = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, homeId);
        image.setFlip(flip);
        desktopLayer.addActor(image);
        // Centres the image's scaled width on the slot point; y is the image's bottom.
        image.setPosition(xy[0] - image.getWidth() * image.getScaleX() / 2f, xy[1]);
    }

    /**
     * Position of a desktop slot in this object's coordinates (bottom centre of the small deco),
     * or null when the table has no such slot. Index -1 is the big slot that covers the whole
     * table. The slots come from home_connect: row id = slot index + 1, column connect2 for a
     * size 2 table, otherwise connect1_&lt;table_size 1..4&gt;, each {x, y} measured from the
     * table's bottom centre. Without such a row the slots form a 3 x 3 grid on the table top.
     */
    public float[] getDesktopPosition(final int index) {
        if (index < 0) {
            // The big slot sits at the table's horizontal centre, half way up, and is not
            // mirrored.
            return new float[]{getWidth() / 2f, getHeight() * 0.5f};
        }
        // Rows are shared by all tables; getConnect picks the column that fits this table.
        final HomeConnect connect = HomeConnectHolder.INSTANCE.findById(index + 1);
        float x;
        float y;
        if (connect != null) {
            final int[] offset = getConnect(connect);
            if (offset == null || offset.length < 2) {
                return null;
            }
            x = offset[0];
            y = offset[1];
        } else {
            // Fallback example: index 4 gives column 4 % 3 - 1 = 0 and row 4 / 3 = 1, so x = 0 and
            // y = 0.55 × height; index 0 gives x = -0.2 × width and y = 0.45 × height.
            x = getWidth() * 0.2f * (index % 3 - 1);
            y = getHeight() * (0.45f + 0.1f * (index / 3));
        }
        // Only the offset is mirrored, so the slot stays on the same part of the flipped image.
        if (isFlip()) {
            x = -x;
        }
        return new float[]{getWidth() / 2f + x, y};
    }

    private int[] getConnect(final HomeConnect connect) {
        // A size-2 table always uses connect2, whatever its table_size. table_size 1, and any
        // value outside 2..4, use connect1_1.
        if (home.size == 2) {
            return connect.connect2;
        }
        switch (home.table_size) {
            case 2:
                return connect.connect1_2;
            case 3:
                return connect.connect1_3;
            case 4:
                return connect.connect1_4;
            default:
                return connect.connect1_1;
        }
    }

    /**
     * タップ演出(effect 3)を再生する。再生した場合 true。
     */
    public boolean startTapAnimation() {
        // Only an idle effect (state 0) starts, so taps during playback return false.
        if (decoImage instanceof HomeEffect3Interface) {
            final HomeEffect3Interface effect = (HomeEffect3Interface) decoImage;
            if (effect.getState() == 0) {
                // Nothing follows the tap animation.
                effect.setState(1, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * The character link (effect 4) of this deco for the given chara, or null when it has none
     * or is already playing.
     */
    public AnimationLink2 findCharaLink(final int charaId) {
        // Requires an effect 4 image in the idle state; the first link whose chara_id matches is
        // returned.
        if (decoImage instanceof HomeEffect4Interface && ((HomeEffect4Interface) decoImage).getState() == 0) {
            final Array<AnimationLink2> links = AnimationLink2Holder.INSTANCE.getCharas(home.id);
            for (final AnimationLink2 link : links) {
                if (link.chara_id == charaId) {
                    return link;
                }
            }
        }
        return null;
    }

    /**
     * キャラクターがこの家具を使う演出(effect 4)。onFinish runs when the deco is idle again.
     */
    public void startCharaAnimation(final AnimationLink2 link, final Runnable onFinish) {
        ((HomeEffect4Interface) decoImage).setState(1, link, onFinish);
    }
}
