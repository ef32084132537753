/*
 * Draws a speech balloon that shows an item's name and detail. init builds the fixed parts once: a
 * 3x3 grid of pieces cut from one atlas region and stretched to the balloon size, a tail image,
 * and a dashed separator line. It also attaches the front group that holds the text, and init must
 * run before show. show disposes any earlier texts in front, adds a new title and detail, each
 * shrunk to fit, moves the balloon's bottom-left corner to the given point and makes it visible.
 * Text objects are tracked in autoDisposables so dispose can free the ones still shown.
 */
package com.quatera.moo.scene.levelup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.levelup.model.LongTappable;

public class ItemBalloon extends AbstractComponent {
    /**
     * Holds only the TextObjects made by show; show removes replaced ones so dispose never frees
     * one twice.
     */
    private final Array<Disposable> autoDisposables = new Array<>();
    private final RootStage rootStage;
    private final Group front;

    private static final float BALLOON_AREA_WIDTH = 270;
    private static final float BALLOON_AREA_HEIGHT = 120;
    private static final float LINE_WIDTH = 8;
    private static final float LINE_INTERVAL = 4;
    /**
     * Inset from the left and right edges of the dashed separator line.
     */
    private static final float BALLOON_LINE_MARGIN = 17;
    private static final int FONT_SIZE = 18;

    public ItemBalloon(RootStage rootStage) {
        this.rootStage = rootStage;
        front = new Group();
        // The front width, 270, sets the fit limit for text: 0.9 * 270 = 243.
        front.setSize(BALLOON_AREA_WIDTH, 80);
    }

    @Override
    public void init() {
        // The balloon stays hidden until show is called.
        setVisible(false);
        setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);

        Group backGround = new Group();
        backGround.setSize(BALLOON_AREA_WIDTH, BALLOON_AREA_HEIGHT);

        TextureAtlas product = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);

        // For each row and column, a sub-rectangle is cut from the region at offset (move, move)
        // with size cut, then stretched to the display size. For example, CENTER x MIDDLE takes a
        // 53x26 piece at offset (40, 40) and draws it 206x16 at (32, -32). The display widths add
        // up to 32 + 206 + 32 = 270, and the heights to 80.
        for (BalloonHeights height : BalloonHeights.values()) {
            for (BalloonWidths width : BalloonWidths.values()) {
                final AtlasRegion region = product.findRegion("product_window_infomation1");

                // The offsets are added to the region's own atlas position, so each piece is cut
                // from inside this region.
                AtlasRegion resizedRegion = new AtlasRegion(region.getTexture(),
                        region.getRegionX() + width.move(),
                        region.getRegionY() + height.move(),
                        width.cut(),
                        height.cut());

                final Image image = new Image(resizedRegion);
                image.setSize(width.width(), height.height());
                backGround.addActor(image);
                PositionUtil.setAnchor(image, Align.topLeft, width.right(), -height.down());
            }
        }

        Image image2 = new Image(product.findRegion("product_window_infomation2"));
        image2.setSize(54, 40);
        backGround.addActor(image2);
        // The tail sits at the bottom, 20 left of centre and 12 up, below the 80-high body of the
        // 120-high area.
        PositionUtil.setAnchor(image2, Align.bottom, -20, 12);

        // Each step is 12 px: an 8-wide dash plus a 4 px gap. Since i * 12 must be below 270 - 34
        // = 236, i runs from 0 to 19, making 20 dashes; the last one spans 245 to 253, which is 17
        // from the right edge. All dashes sit 36 below the top.
        for (int i = 0; (i * 12) < (BALLOON_AREA_WIDTH - BALLOON_LINE_MARGIN - BALLOON_LINE_MARGIN); i++) {
            FillRectObject line2 = new FillRectObject(0, 0, 0, 1);
            line2.setSize(8, 0.875f);
            backGround.addActor(line2);
            PositionUtil.setAnchor(line2, Align.topLeft,
                    BALLOON_LINE_MARGIN + (i * 12),
                    -(BALLOON_AREA_HEIGHT - 84));
        }

        addActor(backGround);

        // The background is centred, and front is then centred 25 above it.
        PositionUtil.setCenter(backGround, 0, 0);

        addActor(front);

        PositionUtil.setCenter(front, 0, 25);
    }

    public void show(LongTappable item, float x, float y) {


        SnapshotArray<Actor> children = front.getChildren();
        // The loop iterates a copy because removeActor changes the children list. Only TextObjects
        // are ever added to front, so the cast to Disposable holds.
        for (Actor actor : children.toArray()) {
            front.removeActor(actor);
            Disposable disposable = (Disposable) actor;
            autoDisposables.removeValue(disposable, true);
            disposable.dispose();
        }

        Lang lang = rootStage.gameData.sessionData.lang;

        String itemName = item.getName(lang);
        String detail = item.getDetail(lang);


        final TextObject title = new TextObject(rootStage, 512, 32);
        title.setFont(1);
        // setText returns the rendered size; index 0 is the width used for the fit check below.
        int[] size = title.setText(itemName, FONT_SIZE, 0, Color.BLACK, -1);

        // Text is shrunk only when it is wider than 243: a width of 300 gives a scale of 243 / 300
        // = 0.81. Each show makes a fresh object, so narrower text keeps scale 1.
        if (front.getWidth() * 0.9f < size[0]) {
            float v = (front.getWidth() * 0.9f) / size[0];
            title.setScale(v);
        }
        front.addActor(title);
        // The title sits 10 above centre and the detail 20 below it.
        PositionUtil.setAnchor(title, Align.center, 0, 10);
        autoDisposables.add(title);

        final TextObject detailText = new TextObject(rootStage, 512, 32);
        detailText.setFont(1);
        size = detailText.setText(detail, FONT_SIZE, 0, Color.BLACK, -1);
        if (front.getWidth() * 0.9f < size[0]) {
            float v = (front.getWidth() * 0.9f) / size[0];
            detailText.setScale(v);
        }
        front.addActor(detailText);
        PositionUtil.setAnchor(detailText, Align.center, 0, -20);
        autoDisposables.add(detailText);

        // x and y give the balloon's bottom-left corner.
        PositionUtil.setAnchor(this, Align.bottomLeft, x, y);

        setVisible(true);
    }

    public void hide() {
        // hide keeps the current texts; the next show disposes them.
        setVisible(false);
    }

    /**
     * move is the source x offset, the sum of the cuts before this piece, and right is the display
     * x, the sum of the widths before it. RIGHT therefore starts at 93 in the source and at 238 on
     * screen.
     */
    private enum BalloonWidths implements BalloonImage {
        LEFT {
            @Override
            public int move() {
                return 0;
            }

            @Override
            public int cut() {
                return 40;
            }

            @Override
            float width() {
                return 32;
            }

            @Override
            float right() {
                return 0;
            }
        }, CENTER {
            @Override
            public int move() {
                return LEFT.cut();
            }

            @Override
            public int cut() {
                return 53;
            }

            @Override
            float width() {
                return 206;
            }

            @Override
            float right() {
                return LEFT.width();
            }
        }, RIGHT {
            @Override
            public int move() {
                return LEFT.cut() + CENTER.cut();
            }

            @Override
            public int cut() {
                return 40;
            }

            @Override
            float width() {
                return 32;
            }

            @Override
            float right() {
                return LEFT.width() + CENTER.width();
            }
        };

        abstract float width();

        abstract float right();
    }

    /**
     * Same scheme vertically: move is the sum of the earlier cuts and down is the sum of the
     * earlier heights, so BOTTOM starts at source y 66 and is drawn 48 below the top.
     */
    private enum BalloonHeights implements BalloonImage {
        TOP {
            @Override
            public int move() {
                return 0;
            }

            @Override
            public int cut() {
                return 40;
            }

            @Override
            float height() {
                return 32;
            }

            @Override
            float down() {
                return 0;
            }
        }, MIDDLE {
            @Override
            public int move() {
                return TOP.cut();
            }

            @Override
            public int cut() {
                return 26;
            }

            @Override
            float height() {
                return 16;
            }

            @Override
            float down() {
                return TOP.height();
            }
        }, BOTTOM {
            @Override
            public int move() {
                return TOP.cut() + MIDDLE.cut();
            }

            @Override
            public int cut() {
                return 40;
            }

            @Override
            float height() {
                return 32;
            }

            @Override
            float down() {
                return TOP.height() + MIDDLE.height();
            }
        };

        abstract float height();

        abstract float down();
    }

    @Override
    public void dispose() {
        // Only the texts still held are disposed here; the background images and lines are not in
        // this list.
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }

    private interface BalloonImage {
        int move();

        int cut();
    }

    /**
     * These hold the same display sizes that BalloonWidths returns.
     */
    private interface ImageWidths {
        float LEFT = 32;
        float CENTER = 206;
        float RIGHT = 32;
    }

    /**
     * These hold the same source cut sizes that BalloonWidths returns.
     */
    private interface RegionWidths {
        int LEFT = 40;
        int CENTER = 53;
        int RIGHT = 40;
    }

    private interface ImageHeights {
        float TOP = 32;
        float MIDDLE = 16;
        float BOTTOM = 32;
    }

    private interface RegionHeights {
        int TOP = 40;
        int MIDDLE = 26;
        int BOTTOM = 40;
    }
}
