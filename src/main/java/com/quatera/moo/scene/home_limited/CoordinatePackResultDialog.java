/*
 * Shows the items granted by a coordinate pack as a grid of icons on a popup background, each icon
 * carrying its decoration image, an amount label and a star row for rarity. init loads the
 * HOME_LIMITED atlas set synchronously before building anything, and dispose unloads it, so the
 * two are paired over the dialog's life. showSceneWithCurtain is another way to open it: the
 * window starts hidden at a fifth of its size, appears when the curtain opens, then springs to
 * full size. closeScene refuses to close while the window's scale is below 1.
 */
package com.quatera.moo.scene.home_limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class CoordinatePackResultDialog extends CommonWindow {
    /**
     * Items to display, one icon each in array order; an empty array gives a dialog with no icons,
     * since the layout loop then never runs.
     */
    private final CoordinateItem[] items;

    public CoordinatePackResultDialog(RootStage rootStage, final CoordinateItem[] items) {
        super(rootStage, false);
        this.items = items;
    }

    @Override
    protected void init(Group contentLayer) {
        // Loaded and finished synchronously before super.init, so the set is fully available
        // before the window and icons are built; dispose unloads the same set.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
        rootStage.assetManager.finishLoading();

        super.init(contentLayer);

        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
        final AtlasImage img = new AtlasImage(atlas.findRegion("roulette_popup_bg"));
        img.setScale(0.75833327f);
        window.addActor(img);
        PositionUtil.setCenter(img, -5, 0);

        // lay out the icons in rows of three, centering each row and the whole grid
        final int len = items.length;
        // maxIndexY is the index of the last row: with 7 items, maxIndex is 6 and maxIndexY is 2.
        final int maxIndex = len - 1;
        final int maxIndexY = maxIndex / 3;
        for (int i = 0; i < len; i++) {
            final CoordinateItem item = items[i];

            final Icon icon = new Icon(item);
            window.addActor(icon);
            final int indexX = i % 3;
            final int indexY = i / 3;

            // columnCount is the last column index of this row: 2 for a full row, and for the last
            // row the remainder maxIndex % 3, e.g. 0 when 7 items leave one icon in the last row.
            final int columnCount;
            if (indexY == maxIndexY) {
                columnCount = maxIndex % 3;
            } else {
                columnCount = 2;
            }

            // Centers each row: a full row gives multipliers -1, 0, 1; a last row of two
            // (columnCount 1) gives (0-1)+0.5 = -0.5 and (1-1)+0.5 = 0.5; a single icon gives 0.
            // Each step is the icon width plus a 13-unit gap.
            final float offsetX = ((indexX - (columnCount + 1) / 2) + (columnCount % 2) / 2f) * (icon.getWidth() + 13f);
            // Centers the rows with row 0 highest: two rows (maxIndexY 1) give 0+0.5 = 0.5 and
            // -0.5, three rows give 1, 0, -1, each step being the icon height plus 15.
            final float offsetY = ((maxIndexY / 2 - indexY) + (maxIndexY % 2) / 2f) * (icon.getHeight() + 15f);
            PositionUtil.setCenter(icon, offsetX, offsetY);
        }

        // Two localized lines frame the grid: a size-27 heading anchored to the top and a size-22
        // line anchored to the bottom, each a 512x32 text object registered for automatic
        // disposal.
        TextObject t = new TextObject(rootStage, 512, 32);
        autoDisposables.add(t);
        window.addActor(t);
        t.setFont(1);
        t.setColor(Color.BLACK);
        String text = LocalizeHolder.INSTANCE.getText("home_pack4", "");
        t.setText(text, 27, 0, -1);
        PositionUtil.setAnchor(t, Align.top, 0, -30);

        t = new TextObject(rootStage, 512, 32);
        autoDisposables.add(t);
        window.addActor(t);
        t.setFont(1);
        t.setColor(Color.BLACK);
        text = LocalizeHolder.INSTANCE.getText("home_pack5", "");
        t.setText(text, 22, 0, -1);
        PositionUtil.setAnchor(t, Align.bottom, 0, 36);

        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        // Same 79% scaling and top-right anchoring as the confirm dialog's close button; its click
        // goes through the overridden closeScene below.
        btn.setScale(btn.getScaleX() * 0.79f);
        window.addActor(btn);
        PositionUtil.setAnchor(btn, Align.right | Align.top, 5, 5);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the atlas set loaded at the start of init, after the superclass has disposed
        // its own resources.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
    }

    public void showSceneWithCurtain(SceneObject so) {
        // useAnimation is cleared and the window is shrunk to 0.2 and hidden before showScene, so
        // nothing shows until the curtain's onOpen makes it visible.
        useAnimation = false;
        window.setScale(0.2f);
        window.setVisible(false);
        showScene(so);
        Runnable onOpen = new Runnable() {
            @Override
            public void run() {
                window.setVisible(true);
            }
        };
        Runnable onOpenComplete = new Runnable() {
            @Override
            public void run() {
                // Grows from 0.2 to full size over 0.55 seconds, then a sparkle effect is centered
                // on the window and the hit sound plays; closeScene stays blocked until the scale
                // reaches 1.
                window.addAction(Actions.scaleTo(1f, 1f, 0.55f, Interpolation.swingOut));

                KiraKiraEffectObject eff = new KiraKiraEffectObject(rootStage);
                window.addActor(eff);
                PositionUtil.setCenter(eff, 0, 0);

                rootStage.seManager.play("se/hit.wav");
            }
        };
        CurtainAnimation anime;
        // On average one open in ten uses the running-through curtain variant; both variants get
        // the same 1500f argument and the same two callbacks.
        if (MathUtils.randomBoolean(0.1f)) {
            anime = CurtainAnimation.withMyRunningThrough(rootStage, 1500f, onOpen, onOpenComplete);
        } else {
            anime = CurtainAnimation.withMy(rootStage, 1500f, onOpen, onOpenComplete);
        }
        contentLayer.addActor(anime);
        // Dividing by the dialog's own scale offsets that scale for the curtain, and the negative
        // x scale mirrors it horizontally: with a dialog scale of 0.5 the curtain gets (-2, 2).
        anime.setScale(-1 / getScaleY(), 1 / getScaleY());
        PositionUtil.setCenter(anime, 0f, 0f);
    }

    @Override
    public void closeScene() {
        // ignore close requests while the window is still scaling in
        if (window.getScaleX() < 1.0f) return;
        super.closeScene();
    }

    /**
     * Star drawn twice from the same region: a 1.2-scaled copy with a drop shadow, which also sets
     * the component's size, and an unscaled tinted copy centered on top, so the larger copy forms
     * a rim around it.
     */
    private class Star extends AbstractComponent {

        @Override
        public void init() {
            TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage star;
            {
                star = new AtlasImage(common.findRegion("collection_icon_star")) {

                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
                        super.draw(batch, parentAlpha);
                    }
                };
                star.setScale(1.2f);
                addActor(star);
                setSize(star.getWidth() * star.getScaleX(), star.getHeight() * star.getScaleY());
                PositionUtil.setCenter(star, 0, 0);
            }
            {
                AtlasImage i = new AtlasImage(common.findRegion("collection_icon_star"));
                i.setColor(new Color(0.98039216f, 0.73333335f, 0.0f, 1.0f));
                addActor(i);
                PositionUtil.setCenter(i, 0, 0);
            }

        }
    }

    /**
     * One grid cell: a shadowed base that fixes the cell's size, a sparkle effect, the item's
     * decoration with a flat shadow copy, an optional amount label, a corner badge and a rarity
     * star row.
     */
    private class Icon extends AbstractComponent {

        final CoordinateItem item;
        public Icon(CoordinateItem item) {
            this.item = item;
        }

        @Override
        public void init() {

            TextureAtlas roulette = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

            AtlasImage icon;
            AtlasImage base = new AtlasImage(roulette.findRegion("roulette_popup_base")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1.75f, -1.75f);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(base);
            base.setScale(base.getScaleX() * 0.35f);
            // The cell size is the base's scaled size; the grid spacing and the decoration fit
            // below both read it.
            setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
            PositionUtil.setAnchor(base, Align.center, 0, 0);

            {
                KiraEffectObject eff = new KiraEffectObject(rootStage.assetManager);
                eff.setScale(0.45000002f);
                addActor(eff);
                PositionUtil.setCenter(eff, 0, 0);
            }

            Actor decoImg, decoShadow;
            // Types 1 and 2 use different decoration factories, each called twice for the image
            // and its shadow; any other type gets plain Actors of zero size, which pass both fit
            // checks unchanged.
            switch (item.type) {
                case 1:
                    decoImg = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, item.id);
                    decoShadow = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, item.id);
                    break;
                case 2:
                    decoImg = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, item.id);
                    decoShadow = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, item.id);
                    break;
                default:
                    decoImg = new Actor();
                    decoShadow = new Actor();
                    break;
            }
            addActor(decoImg);
            // The shadow copy is inserted just before the image among the children, so it draws
            // behind it; its half-transparent black tint and the 1.75, -1.75 offset match the
            // base's drop shadow.
            addActorBefore(decoImg, decoShadow);
            decoShadow.setColor(new Color(0, 0, 0, 0.5f));

            // shrink the decoration so it fits inside the base
            final float statusFactor = 0.7f;
            // The height check runs on the width-fitted scale and replaces it only when the image
            // is still too tall: in a 100x100 cell a 100x200 image first gets 0.7, then 140 > 70
            // gives 0.35, while a 200x100 image gets 0.35 and passes the height check.
            if (getWidth() * statusFactor < decoImg.getWidth() * decoImg.getScaleX()) {
                float s = getWidth() * statusFactor / decoImg.getWidth();
                decoImg.setScale(s);
                decoShadow.setScale(s);
            }
            if (getHeight() * statusFactor < decoImg.getHeight() * decoImg.getScaleY()) {
                float s = getHeight() * statusFactor / decoImg.getHeight();
                decoImg.setScale(s);
                decoShadow.setScale(s);
            }
            PositionUtil.setCenter(decoImg, 0, 0);
            PositionUtil.setCenter(decoShadow, 1.75f, -1.75f);

            // Only amounts above 1 get a label, written as × followed by the number in white text
            // with a black edge.
            if (item.amount > 1) {
                final EdgingTextObject t = new EdgingTextObject(rootStage, 128, 32);
                autoDisposables.add(t);
                addActor(t);
                t.setFont(2);
                t.setColor(Color.WHITE);
                t.setEdgeColor(Color.BLACK);
                final String text = String.format("×%d", item.amount);
                final int[] size = t.setText(text, 26, 0, -1);
                // The x offset is half the difference between the decoration's scaled width and
                // size[0], the first value setText returns: a 60-wide decoration and a size[0] of
                // 20 give 20.
                PositionUtil.setAnchor(t, Align.bottom, (decoImg.getWidth() * decoImg.getScaleX() - size[0]) / 2, 20);
            }


            {
                TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

                icon = new AtlasImage(common.findRegion("firstcamp_pop_deco_get")) {

                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1.75f, -1.75f);
                        super.draw(batch, parentAlpha);
                    }
                };
                addActor(icon);
                icon.setScale(icon.getScaleX() * 0.35f);
                // Badge from the common atlas pinned to the cell's top-left corner at 35% scale,
                // with the same drop shadow as the base.
                PositionUtil.setAnchor(icon, Align.left | Align.top, 0, 0);

                // three stars in a row; the second and third show the rarity
                Group g = new Group();
                addActor(g);
                Star star;

                star = new Star();
                g.addActor(star);
                star.setScale(star.getScaleX() * 0.35f);
                // Each star is appended at the group's current width, which then grows by the
                // star's scaled width; the group height takes the unscaled star height.
                float p = g.getWidth();
                g.setSize(p + star.getWidth() * star.getScaleX(), Math.max(g.getHeight(), star.getHeight()));
                star.setPosition(p, 0);

                final HomeLimitedLogic.Rarity rarity = HomeLimitedLogic.getRarity(item);

                star = new Star();
                g.addActor(star);
                star.setScale(star.getScaleX() * 0.35f);
                // Hidden stars keep their place and width, so the row is always three stars wide
                // and its bottom anchoring does not shift with rarity.
                star.setVisible(rarity == HomeLimitedLogic.Rarity.RARE || rarity == HomeLimitedLogic.Rarity.SUPER_RARE);
                p = g.getWidth();
                g.setSize(p + star.getWidth() * star.getScaleX(), Math.max(g.getHeight(), star.getHeight()));
                star.setPosition(p, 0);

                star = new Star();
                g.addActor(star);
                star.setScale(star.getScaleX() * 0.35f);
                star.setVisible(rarity == HomeLimitedLogic.Rarity.SUPER_RARE);
                p = g.getWidth();
                g.setSize(p + star.getWidth() * star.getScaleX(), Math.max(g.getHeight(), star.getHeight()));
                star.setPosition(p, 0);

                PositionUtil.setAnchor(g, Align.bottom, 0, -10.5f);
            }

        }
    }
}
