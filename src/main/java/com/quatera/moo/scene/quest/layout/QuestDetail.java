/*
 * Builds one 640×76 quest row from a QuestDetailModel. init sizes the row, then adds a tinted
 * frame, shadowed XP and money icons, the title, the XP and shell amounts, the description, and a
 * new-quest badge when QuestManager reports the quest as new. The frame is the inner Background
 * actor: it cuts one atlas tile into corners and edges, draws them at half scale and covers the
 * interior with a solid rectangle. The priority flag sets both the frame tint and the description
 * color. Text actors made in init are kept in autoDisposables and released by dispose.
 */
package com.quatera.moo.scene.quest.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.quest.model.QuestDetailModel;

/**
 * Every child is created in init rather than in the constructor, so the constructor only stores
 * the stage and the model.
 */
public class QuestDetail extends AbstractComponent {
    private final RootStage rootStage;
    private final QuestDetailModel model;
    /**
     * Holds the text actors created in init so dispose can release them. It is unordered (false)
     * with an initial capacity of 16.
     */
    private final Array<Disposable> autoDisposables = new Array<>(false, 16);

    /**
     * Row size in pixels. QuestList also uses HEIGHT to space its rows.
     */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 76;
    private static final int FONT_SIZE_MEDIUM = 20;
    private static final int FONT_SIZE_SMALL = 18;
    private static final int FONT_SIZE_LARGE = 28;

    public QuestDetail(RootStage rootStage, QuestDetailModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        setSize(WIDTH, HEIGHT);

        // The asset manager must already have this atlas loaded when init runs. Background loads
        // the same atlas again for its frame tile.
        final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
        final Quest quest = QuestHolder.INSTANCE.findById(model.getId());

        // Added first, so it is drawn beneath every later child.
        final Background bg = new Background(model.isPriority());
        addActor(bg);

        // The anonymous subclass draws the sprite's shadow before the icon itself, so the icon
        // paints over it.
        final AtlasImage iconXp = new AtlasImage(common.findRegion("common_icon_XP")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(iconXp);
        // This multiplies the existing scale, so an icon at scale 1 ends at 0.3.
        iconXp.setScale(iconXp.getScaleX() * 0.3f);
        PositionUtil.setAnchor(iconXp, 1, 125, 0);

        final AtlasImage iconMoney = new AtlasImage(common.findRegion("common_icon_money1")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2f, -2f);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(iconMoney);
        iconMoney.setScale(iconMoney.getScaleX() * 0.3f);
        PositionUtil.setAnchor(iconMoney, 1, 230, 0);

        final TextObject titleText = new TextObject(rootStage, 512, 64);
        // Added to the list before it is added as a child, so dispose releases it even though it
        // is never removed from the row.
        autoDisposables.add(titleText);
        addActor(titleText);
        titleText.setFont(1);
        titleText.setText(model.getTitle(), FONT_SIZE_MEDIUM, 4, 400);
        titleText.setColor(Color.BLACK);
        PositionUtil.setAnchor(titleText, 10, 10, 13 + 0);

        final BitmapTextObject xpText = new BitmapTextObject(rootStage, 64, 32);
        autoDisposables.add(xpText);
        addActor(xpText);
        // The model's integer is shown as its decimal string, so an XP of 150 displays as "150".
        xpText.setText(Integer.toString(model.getXp()), FONT_SIZE_LARGE, 4, -1);
        xpText.setColor(Color.BLACK);
        PositionUtil.setAnchor(xpText, 8, 470, 0);

        final BitmapTextObject shellText = new BitmapTextObject(rootStage, 64, 32);
        autoDisposables.add(shellText);
        addActor(shellText);
        shellText.setText(Integer.toString(model.getShell()), FONT_SIZE_LARGE, 4, -1);
        shellText.setColor(Color.BLACK);
        PositionUtil.setAnchor(shellText, 8, 570, 0);


        final TextObject descriptionText = new TextObject(rootStage, 512, 64);
        autoDisposables.add(descriptionText);
        addActor(descriptionText);
        descriptionText.setFont(1);
        descriptionText.setText(model.getDescription(), FONT_SIZE_SMALL, 4, 400);
        // Priority rows use the lighter GRAY, which pairs with their light frame tint. Other rows
        // use DARK_GRAY on their dimmer frame.
        if (model.isPriority()) {
            descriptionText.setColor(Color.GRAY);
        } else {
            descriptionText.setColor(Color.DARK_GRAY);
        }
        PositionUtil.setAnchor(descriptionText, 10, 15, -18);

        if (QuestManager.isNewQuest(rootStage.gameData, model.getId())) {
            final NewIcon icon = new NewIcon(rootStage);
            addActor(icon);
            icon.setScale(0.7f);
            // The x offset is minus the scaled badge width minus 5. It is read after setScale, so
            // a 100-pixel badge at 0.7 gives -75.
            PositionUtil.setAnchor(icon, 8, -icon.getWidth() * icon.getScaleX() - 5, 0);
        }
    }

    /**
     * A frame built from nine slices of one atlas tile. The top and bottom edges repeat 21 times
     * across, and the side edges repeat twice down. Every piece is halved in size, and a solid
     * rectangle in the same tint fills the middle.
     */
    private class Background extends Actor {
        private static final int HORIZONTAL_REPEAT = 21;
        /**
         * VERTICAL_REPEAT (2) also serves as the 2-pixel lift of the whole frame and as the
         * downward shadow offset.
         */
        private static final int VERTICAL_REPEAT = 2;
        private static final float SCALE = 0.5f;

        /**
         * Frame pieces and their shadows are kept in separate ordered arrays, so draw can paint
         * every shadow before any frame piece.
         */
        private final Array<AtlasSprite> sprites = new Array<>(true, 64, AtlasSprite.class);
        private final Array<AtlasSprite> shadows = new Array<>(true, 64, AtlasSprite.class);
        private final Color BG_COLOR;
        private final FillRectObject fill;

        public Background(boolean isPriority) {
            // The light tint is kept for priority rows and replaced with a darker one otherwise.
            // The same values color the edge sprites and the interior fill.
            float R = 1f, G = 0.9453125f, B = 0.75390625f;
            if(isPriority) {
                BG_COLOR = new Color(R, G, B, 1.0f);
                fill = new FillRectObject(R, G, B, 1.0f);
            } else {
                R = 0.75f;
                G = 0.7089844f;
                B = 0.5654297f;
                BG_COLOR = new Color(R, G, B, 1.0f);
                fill = new FillRectObject(R, G, B, 1.0f);
            }
            setSize(WIDTH, HEIGHT);

            final AtlasRegion base = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_tile");

            final Texture texture = base.getTexture();

            // size is the corner width in source pixels. hWidth and hHeight are what remains of
            // the tile between two corners, so a 45×45 tile gives 15×15 middles.
            final int size = 15;
            final int hHeight = base.originalHeight - size * 2;
            final int hWidth = base.originalWidth - size * 2;

            //左上
            final AtlasRegion leftTopRegion = new AtlasRegion(texture, base.getRegionX(), base.getRegionY(), size, size);
            final AtlasSprite topLeft = new AtlasSprite(leftTopRegion);
            // The top row sits above the lift, one scaled corner and two middle heights. With
            // hHeight 15 that is 2 + (15 + 30) × 0.5 = 24.5.
            setupSprite(topLeft, 0f, VERTICAL_REPEAT + (size + hHeight * VERTICAL_REPEAT) * SCALE);

            //上
            final AtlasRegion topCenterRegion = new AtlasRegion(texture, base.getRegionX() + size, base.getRegionY(), hWidth, size);
            final AtlasSprite[] topCenter = new AtlasSprite[HORIZONTAL_REPEAT];
            for (int i = 0; i < HORIZONTAL_REPEAT; i++) {
                topCenter[i] = new AtlasSprite(topCenterRegion);
                // Each top tile starts after the corner and i middles. With hWidth 15, tile 1 sits
                // at (15 + 15) × 0.5 = 15.
                setupSprite(topCenter[i], (i * hWidth + size) * SCALE, VERTICAL_REPEAT + (size + hHeight * VERTICAL_REPEAT) * SCALE);
            }

            //右上
            final AtlasRegion topRightRegion = new AtlasRegion(texture, base.getRegionX() + size + hWidth, base.getRegionY(), size, size);
            final AtlasSprite topRight = new AtlasSprite(topRightRegion);
            // The right column starts after the corner and all 21 middles. With hWidth 15 that is
            // (15 + 315) × 0.5 = 165.
            setupSprite(topRight, (size + hWidth * HORIZONTAL_REPEAT) * SCALE, VERTICAL_REPEAT + (size + hHeight * VERTICAL_REPEAT) * SCALE);
            // Shadows go only on right and bottom pieces, shifted 2 right and 2 down, so the dark
            // band shows along the right and lower edges.
            setupShadow(new AtlasSprite(topRightRegion), topRight.getX() + 2f, topRight.getY() - VERTICAL_REPEAT);

            //左
            final AtlasRegion leftCenterRegion = new AtlasRegion(texture, base.getRegionX(), base.getRegionY() + size, size, hHeight);
            for (int i = 0; i < VERTICAL_REPEAT; i++) {
                final AtlasSprite sprite = new AtlasSprite(leftCenterRegion);
                // Side pieces stack upward from the bottom corner, one scaled middle height per
                // step.
                setupSprite(sprite, 0f, VERTICAL_REPEAT + (size + (i * hHeight)) * SCALE);
            }

            //右
            final AtlasRegion rightCenterRegion = new AtlasRegion(texture, base.getRegionX() + size + hWidth, base.getRegionY() + size, size, hHeight);
            for (int i = 0; i < VERTICAL_REPEAT; i++) {
                final AtlasSprite sprite = new AtlasSprite(rightCenterRegion);
                setupSprite(sprite, (size + hWidth * HORIZONTAL_REPEAT) * SCALE, VERTICAL_REPEAT + (size + (i * hHeight)) * SCALE);
                setupShadow(new AtlasSprite(rightCenterRegion), sprite.getX() + 2f, sprite.getY() - VERTICAL_REPEAT);
            }

            final AtlasRegion bottomLeftRegion = new AtlasRegion(texture, base.getRegionX(), base.getRegionY() + size + hHeight, size, size);
            final AtlasSprite bottomLeft = new AtlasSprite(bottomLeftRegion);
            // Bottom pieces sit at the 2-pixel lift, so the shadows placed 2 below them land at y
            // 0.
            setupSprite(bottomLeft, 0f, VERTICAL_REPEAT);
            setupShadow(new AtlasSprite(bottomLeftRegion), bottomLeft.getX() + 2f, bottomLeft.getY() - VERTICAL_REPEAT);

            //下
            final AtlasRegion bottomCenterRegion = new AtlasRegion(texture, base.getRegionX() + size, base.getRegionY() + size + hHeight, hWidth, size);
            final AtlasSprite[] bottomCenter = new AtlasSprite[HORIZONTAL_REPEAT];
            for (int i = 0; i < HORIZONTAL_REPEAT; i++) {
                bottomCenter[i] = new AtlasSprite(bottomCenterRegion);
                setupSprite(bottomCenter[i], (i * hWidth + size) * SCALE, VERTICAL_REPEAT);
                setupShadow(new AtlasSprite(bottomCenterRegion), bottomCenter[i].getX() + 2f, bottomCenter[i].getY() - VERTICAL_REPEAT);
            }

            final AtlasRegion bottomRightRegion = new AtlasRegion(texture, base.getRegionX() + size + hWidth, base.getRegionY() + size + hHeight, size, size);
            final AtlasSprite bottomRight = new AtlasSprite(bottomRightRegion);
            setupSprite(bottomRight, (size + hWidth * HORIZONTAL_REPEAT) * SCALE, VERTICAL_REPEAT);
            setupShadow(new AtlasSprite(bottomRightRegion), bottomRight.getX() + 2f, bottomRight.getY() - VERTICAL_REPEAT);

            // The fill spans only the interior between the corners, hWidth × 21 × 0.5 wide and
            // hHeight × 2 × 0.5 tall. It is placed at (7.5, 9.5): one scaled corner in from the
            // left and above the lift.
            fill.setSize(hWidth * HORIZONTAL_REPEAT * SCALE, hHeight * VERTICAL_REPEAT * SCALE);
            fill.setPosition(size * SCALE, VERTICAL_REPEAT + size * SCALE);
        }

        /**
         * The size is halved from the region's own size, so a 15-pixel corner draws at 7.5. The
         * BG_COLOR tint is applied to each piece.
         */
        private void setupSprite(AtlasSprite sprite, float x, float y) {
            sprites.add(sprite);
            sprite.setColor(BG_COLOR);
            sprite.setSize(sprite.getWidth() * SCALE, sprite.getHeight() * SCALE);
            sprite.setPosition(x, y);
        }

        /**
         * Shadows reuse the frame regions but are tinted black at 50% alpha.
         */
        private void setupShadow(AtlasSprite sprite, float x, float y) {
            shadows.add(sprite);
            sprite.setColor(new Color(0, 0, 0, 0.5f));
            sprite.setSize(sprite.getWidth() * SCALE, sprite.getHeight() * SCALE);
            sprite.setPosition(x, y);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            for (AtlasSprite shadow : shadows) {
                shadow.draw(batch);
            }
            for (AtlasSprite sprite : sprites) {
                sprite.draw(batch);
            }
            fill.draw(batch, parentAlpha);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable d : autoDisposables) {
            d.dispose();
        }
    }
}
