/*
 * Builds a full-screen scene for one coordinate pack: its title, end-date text, a row of pack
 * items, two character illustrations, a price button and a close button. The pack data lives in a
 * CoordinatePackModel created in the constructor. The price button leads to onClick, which shows
 * either a short-ruby dialog or a confirm dialog that runs model.purchase. Purchase success and
 * failure callbacks post their UI work to the game thread. While this scene is fully shown it
 * hides the parent's content layer. On close it either closes the parent as well (model error) or
 * asks it to refresh.
 */
package com.quatera.moo.scene.home_limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.SpriteRegionObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.MainStatus;
import com.quatera.moo.scene.home_limited.layout.InfoWindow;
import com.quatera.moo.scene.home_limited.layout.LimitedBg;
import com.quatera.moo.scene.home_limited.layout.LimitedTile;
import com.quatera.moo.scene.home_limited.layout.PackItem;
import com.quatera.moo.scene.home_limited.model.CoordinatePackModel;
import com.quatera.moo.scene.home_limited.model.PackItemModel;

public class CoordinatePackScene extends SceneObject {

    /**
     * Used for the main status (title width limit, ruby count), for hiding and showing the
     * parent's content layer, and for closing or refreshing the parent.
     */
    public final HomeLimitedScene parent;
    private final CoordinatePackModel model;

    public CoordinatePackScene(RootStage rootStage, HomeLimitedScene parent, CoordinatePack pack) {
        super(rootStage);
        this.parent = parent;
        // Every later read of pack data, error state, ruby shortfall, purchase and purchased items
        // goes through this model.
        this.model = new CoordinatePackModel(rootStage.gameData, pack);
    }

    @Override
    protected void init(Group contentLayer) {
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
        // Blocks until the queued atlases are loaded, so the synchronous assetManager.get calls
        // later in init and in Line.init can find their atlases.
        rootStage.assetManager.finishLoading();

        {
            // BG
            LimitedBg bg = new LimitedBg(rootStage);
            contentLayer.addActor(bg);
            PositionUtil.setCenter(bg, 0, 0);
        }

        {
            // Title テキスト
            TextObject obj = new TextObject(rootStage, 512, 32);
            autoDisposables.add(obj);
            contentLayer.addActor(obj);
            obj.setFont(1);
            obj.setColor(Color.WHITE);
            int fontsize = 30;
            Lang lang = rootStage.gameData.sessionData.lang;
            String text = model.pack.getTitle(lang);
            // setText returns measurements whose first entry is used as the rendered width.
            float metrics = obj.setText(text, fontsize, 0, -1)[0];
            // Steps the font size down by one until the text fits the 512-wide box. If fontsize
            // reaches 0 the loop stops without re-rendering, so the text stays at size 1. For
            // example, a title 560 wide at size 30 is re-rendered at 29, 28 and so on until it
            // fits.
            while (metrics > obj.getWidth() && --fontsize > 0) {
                metrics = obj.setText(text, fontsize, 0, -1)[0];
            }

            MainStatus mainStatus = parent.homeScene.farmScene.mainStatus;
            // w is the right edge of the main status, including its scale; maxWidth keeps an equal
            // margin of w on each side.
            float w = mainStatus.getX() + mainStatus.getWidth() * mainStatus.getScaleX();
            float maxWidth = RootStage.GAME_WIDTH - w * 2;
            // For example, with a game width of 1000 and w = 300, maxWidth is 400, so a 500-wide
            // title gets scale 0.8.
            if (metrics > maxWidth) {
                float scale = maxWidth / metrics;
                obj.setScale(scale);
            }
            // With scale 1 the extra term is 0. With scale 0.8 on 32-high text, the offset becomes
            // -15 - 16 * 0.2 = -18.2.
            PositionUtil.setAnchor(obj, Align.top, 0, -15 - obj.getHeight() / 2 * (1 - obj.getScaleY()));
        }

        {
            // 開催期間
            TextObject obj = new TextObject(rootStage, 256, 32);
            autoDisposables.add(obj);
            contentLayer.addActor(obj);
            obj.setFont(1);
            obj.setColor(Color.WHITE);
            String label = LocalizeHolder.INSTANCE.getText("w_event_period", "");
            String date = model.getEndDateText(rootStage.environment.getTimeZone());
            obj.setText(label + " " + date, 20f, 8, -1);
            // The right margin grows by the corner offset, so the text moves further in on devices
            // where that offset is non-zero.
            PositionUtil.setAnchor(obj, Align.topRight, -80 - PositionUtil.IPhoneX.getCornerOffsetX(), -16);
        }

        {
            // Line
            final ScrollContent g = new ScrollContent();
            // setUp must run first because it sets the size that the width check below reads.
            g.setUp();

            float extraSpace = PositionUtil.IPhoneX.getSensorHousingOffset();

            // The row is wrapped in a horizontal scroll pane only when it is wider than the game
            // width minus the sensor housing offset. Otherwise it is centered as is.
            if (g.getWidth() > RootStage.GAME_WIDTH - extraSpace) {
                ScrollPaneH pane = new ScrollPaneH(rootStage, g);
                contentLayer.addActor(pane);
                pane.setSize(RootStage.GAME_WIDTH, g.getHeight() + 10);
                PositionUtil.setCenter(pane, 0, 0);
                AtlasImage[] arrow = pane.getAtlasImageArrows();
                // The arrows are added to contentLayer rather than to the pane, so they stay at
                // the screen edges, inset by extraSpace, while the row scrolls.
                contentLayer.addActor(arrow[0]);
                contentLayer.addActor(arrow[1]);
                PositionUtil.setAnchor(arrow[0], Align.left, 8 + extraSpace, 0);
                PositionUtil.setAnchor(arrow[1], Align.right, -8 - extraSpace, 0);
            } else {
                contentLayer.addActor(g);
                PositionUtil.setCenter(g, 0, 0);
            }
        }

        TextureAtlas atlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
        {
            // 波線
            WavyBorderObject wavyBorder = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79);
            contentLayer.addActor(wavyBorder);
        }

        // Both illustrations are halved relative to whatever scale the image already has.
        final float charaScale = 0.5f;

        {
            // chara
            AtlasImage img = new AtlasImage(atlas.findRegion("set_illust_chara1"));
            img.setScale(img.getScaleX() * charaScale);
            contentLayer.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomLeft, 10, 0);
        }

        {
            // chara
            AtlasImage img = new AtlasImage(atlas.findRegion("set_illust_chara2"));
            img.setScale(img.getScaleX() * charaScale);
            contentLayer.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomRight, -10, 0);
        }

        {
            // ボタン
            CommonSmallButton button = new CommonSmallButton(rootStage) {
                @Override
                public void onClick() {
                    // Routes the click to the scene's private onClick, which holds the purchase
                    // flow.
                    CoordinatePackScene.this.onClick();
                }
            };
            contentLayer.addActor(button);
            button.setScale(1);
            // Image and shadow are squashed to 0.8 vertically. imageGroup is then resized to the
            // squashed image, so the children centered in it use the reduced height.
            float scaleY = 0.8f;
            button.image.setScaleY(scaleY);
            button.shadow.setScaleY(scaleY);
            button.imageGroup.setSize(
                    button.image.getWidth() * button.image.getScaleX(),
                    button.image.getHeight() * button.image.getScaleY());
            PositionUtil.setCenter(button.image, 0, 0);
            // The shadow sits 7 right and 7 down from the image center.
            PositionUtil.setCenter(button.shadow, 7, -7);
            PositionUtil.setCenter(button.touchArea, 0, 0);
            PositionUtil.setCenter(button.imageGroup, 0, 0);

            PositionUtil.setAnchor(button, Align.bottom, 0, -10);

            {
                // icon base
                TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt");
                AtlasImage img = new AtlasImage(common_atlas.findRegion("common_icon_base8")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn before the sprite so it appears underneath, offset 3
                        // right and 3 down at 0.33 alpha.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(img);
                img.setScale(0.62f);
                PositionUtil.setCenter(img, 0, 4);

                // ruby
                AtlasImage img2 = new AtlasImage(common_atlas.findRegion("common_icon_money2")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 1, -1);
                        super.draw(batch, parentAlpha);
                    }
                };
                button.imageGroup.addActor(img2);
                img2.setScale(0.35f);

                // 価格
                BitmapTextObject obj = new BitmapTextObject(rootStage, 128, 32);
                autoDisposables.add(obj);
                button.imageGroup.addActor(obj);
                obj.setFont(2);
                obj.setColor(Color.BLACK);
                String number = Integer.toString(model.pack.price);
                float metrics = obj.setText(number, 28, 4, -1)[0];
                // fullWidth is the scaled ruby icon plus a 4-pixel gap plus the measured price
                // width. The icon center is then placed half an icon from the row's left edge.
                float fullWidth = img2.getWidth() * img2.getScaleX() + metrics + 4;
                // For example, an 80-wide icon at 0.35 is 28 wide. With a 40-wide price, fullWidth
                // is 72 and the icon center lands at -36 + 14 = -22.
                PositionUtil.setCenter(img2, -fullWidth / 2 + img2.getWidth() * img2.getScaleX() / 2, -13);
                PositionUtil.setCenter(obj, -fullWidth / 2 + img2.getWidth() * img2.getScaleX() + 4 + obj.getWidth() * obj.getScaleX() / 2, -13);
            }

            {
                // テキスト
                TextObject obj = new TextObject(rootStage, 256, 32);
                autoDisposables.add(obj);
                button.imageGroup.addActor(obj);
                obj.setFont(1);
                obj.setColor(Color.BLACK);
                String text = LocalizeHolder.INSTANCE.getText("home_pack2");
                obj.setText(text, 20, 0, -1);
                // The label sits 13 above the center and the price row 13 below it.
                PositionUtil.setCenter(obj, 0, 13);
            }
        }

        {
            CloseButton button = new CloseButton(rootStage) {
                @Override
                public void onClick() {
                    CoordinatePackScene.this.closeScene();
                }
            };
            // Shrinks the close button to 0.79 of its current scale and pulls it inward by both
            // corner offsets.
            button.setScale(button.getScaleX() * 0.79f);
            contentLayer.addActor(button);
            float margin = -5;
            PositionUtil.setAnchor(button, Align.topRight, margin - PositionUtil.IPhoneX.getCornerOffsetX(), margin - PositionUtil.IPhoneX.getCornerOffsetY());
        }
    }

    private void onClick() {
        // While the model reports an error, a tap does nothing.
        if (model.isError()) {
            return;
        }
        // A positive value is passed to ShortRubyDialog as the amount shown there, and the
        // purchase flow is not entered.
        int shortRuby = model.getShortRuby();
        if (shortRuby > 0) {
            ShortRubyDialog dialog = new ShortRubyDialog(rootStage, parent.homeScene.farmScene, shortRuby);
            dialog.showScene(this);
        } else {
            CoordinatePackConfirmDialog confirmDialog = new CoordinatePackConfirmDialog(rootStage) {
                @Override
                public void onOk() {
                    // The loading layer is shown before the request. Each callback hides it
                    // through hideWaitTime before opening the next dialog.
                    rootStage.loadingLayer.showAndInitWaitMode();
                    rootStage.loadingLayer.showNoTips();
                    model.purchase(rootStage, new Runnable() {
                        @Override
                        public void run() {
                            // Loading-layer and dialog work is posted to the game thread instead
                            // of running directly inside the purchase callback.
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {

                                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Lowers the displayed ruby count by the pack price.
                                            // The result dialog reads model.purchasedItems, so it
                                            // relies on purchase having filled them before this
                                            // callback runs.
                                            parent.homeScene.farmScene.mainStatus.addRuby(-model.pack.price);
                                            CoordinatePackResultDialog dialog = new CoordinatePackResultDialog(rootStage, model.purchasedItems);
                                            dialog.showSceneWithCurtain(CoordinatePackScene.this);
                                        }
                                    });
                                }
                            });
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            // On failure only a network error dialog is shown; the
                                            // ruby count is not changed.
                                            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                                            dialog.showScene(CoordinatePackScene.this);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            };
            confirmDialog.showScene(this);
        }
    }

    @Override
    protected void dispose() {
        // Releases the atlas set that init loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_LIMITED);
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // After an error the parent is closed too (the log says back to farm). Otherwise the
        // parent refreshes, for example after a purchase.
        if (model.isError()) {
            Logger.debug("error, back to farm");
            parent.closeScene();
        } else {
            parent.refresh();
        }
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The parent's content is hidden only once this scene fully covers it.
        parent.contentLayer.setVisible(false);
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        // The parent's content is made visible again at the start of the close animation, so it
        // shows while this scene animates away.
        parent.contentLayer.setVisible(true);
    }

    /**
     * Lays out the pack items in a horizontal group with a Line separator before each item and one
     * after the last. Three items therefore give four separators. Items are spaced 20 apart, with
     * 40 extra padding at each end when RootStage.isIPhoneX.
     */
    private class ScrollContent extends Group {
        public void setUp() {
            final HorizontalGroup2 g = new HorizontalGroup2();
            g.space(20);
            if (RootStage.isIPhoneX) {
                g.padLeft(40);
                g.padRight(40);
            }

            final InfoWindow infoWindow = new InfoWindow(rootStage);
            // One InfoWindow is shared by every PackItem in the row.
            autoDisposables.add(infoWindow);
            for (PackItemModel model : CoordinatePackScene.this.model.createItemModels()) {
                {
                    Group img2 = new Line(PackItem.ITEM_HEIGHT * 0.98f);
                    g.addActor(img2);
                    PositionUtil.setCenter(img2, 0, 0);
                }
                PackItem item = new PackItem(rootStage, infoWindow, model);
                autoDisposables.add(item);
                g.addActor(item);
                PositionUtil.setCenter(item, 0, 0);
            }

            {
                Group img2 = new Line(PackItem.ITEM_HEIGHT * 0.98f);
                g.addActor(img2);
                PositionUtil.setCenter(img2, 0, 0);
            }

            // Width follows the group's preferred width, while height is fixed from the game
            // height regardless of item count.
            g.setSize(g.getPrefWidth(), RootStage.GAME_HEIGHT - 200); // こんな固定で良いのか
            // ScrollContent takes the row's size, which the scroll-or-center choice in init reads.
            setSize(g.getWidth(), g.getHeight());

            // The background is 95% of the row height and is added before the row, so it draws
            // behind the items.
            LimitedTile backgroundBorder = new LimitedTile(rootStage, g.getWidth(), g.getHeight() * 0.95f);
            addActor(backgroundBorder);
            PositionUtil.setCenter(backgroundBorder, 0, 0);

            addActor(g);
            PositionUtil.setCenter(g, 0, 0);
        }
    }

    /**
     * Builds a vertical separator by stacking thin slices of one atlas region, each with a shadow
     * copy, until the next slice would reach targetHeight.
     */
    private class Line extends AbstractComponent {
        final float targetHeight;

        public Line(float targetHeight) {
            this.targetHeight = targetHeight;
        }

        @Override
        public void init() {
            TextureAtlas.AtlasRegion atlasRegion = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class).findRegion(
                    "limit_window_nuime");
            // Width is the unscaled region width, although each slice is drawn at 0.66 scale.
            setWidth(atlasRegion.getRegionWidth());
            
            // Each slice shows a tenth of the region's height and keeps its full width.
            float h = 0.1f;

            // A slice is added only while the current height plus one more slice stays below the
            // target, so the result never exceeds targetHeight. For example, a 100-high region
            // gives 6.6-high slices.
            while (getHeight() + atlasRegion.getRegionHeight() * 0.1f * 0.66f < targetHeight) {
                SpriteRegionObject image = new SpriteRegionObject(atlasRegion);
                image.setTextureRegionSize(1, h);
                image.setScale(0.66f);

                addActor(image);

                SpriteRegionObject shadow = new SpriteRegionObject(atlasRegion);
                shadow.setTextureRegionSize(1, h);
                shadow.setColor(new Color(0, 0, 0, 100f / 255f));
                shadow.setScale(0.66f);
                addActor(shadow);

                float height = image.getHeight() * image.getScaleX() * h; // Y方向も同じ倍率で
                // The group grows by one slice, and the slice is placed at the new top, so slices
                // stack upward from y = 0.
                sizeBy(0, height);
                image.setY(getHeight() - height);
                // The shadow copy is drawn 3 right and 3 down from its slice, in black at alpha
                // 100/255.
                shadow.setPosition(image.getX() + 3, image.getY() - 3);
            }
        }
    }
}
