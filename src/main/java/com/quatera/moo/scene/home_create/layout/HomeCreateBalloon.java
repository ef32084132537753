/*
 * Builds the inside of a speech-bubble panel for the home creation scene's current category and
 * rebuilds it whenever the category's state changes. init() must run first, because it creates the
 * contents group. show() makes the panel visible and calls refresh(), which clears that group and
 * lays out the title and level mark. It then picks one of three layouts from the category status:
 * a materials list with a start button, a remaining-time view with an instant-finish button, or a
 * finished view. Starting a creation can first buy missing materials with ruby, then save to the
 * server, and then run the deco scene's creation animation. Text objects and item views made
 * during each rebuild are collected and released together in dispose().
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortItemDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.HomeConstants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.adventure.layout.RestTime;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;
import com.quatera.moo.scene.home_create.HomeCreateLogic;
import com.quatera.moo.scene.home_create.HomeCreateScene;
import com.quatera.moo.scene.home_create.ShortCreateHomeConfirmDialog;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateItemModel;
import com.quatera.moo.scene.purchase.PurchaseScene;

import java.util.concurrent.TimeUnit;

/**
 * A panel whose children are rebuilt on every refresh. Other code reads the public button and
 * items fields, and both are replaced or refilled during each rebuild.
 */
public class HomeCreateBalloon extends AbstractComponent {
    /**
     * Compared with fast_free_count in making(). The button shows FAST_FREE minus that count as
     * the free uses left, so a count of 1 shows 2.
     */
    public static final int FAST_FREE = 3; //ムーミンパパのすぐに完成を無料で使える回数

    private final RootStage rootStage;
    private final HomeCreateScene homeCreateScene;
    /**
     * Created once in init() and cleared at the start of every refresh(). Every status-specific
     * actor goes here, so show() or refresh() must not run before init().
     */
    private Group contentsGroup;
    /**
     * Replaced by ready(), making() or made() on each rebuild. The story arrow and the start point
     * of the flying event-point effect both use whichever button is current.
     */
    public CommonSmallButton button;
    /**
     * Refilled only by categoryInfo(), with one view per requested material in request order.
     */
    public Array<HomeCreateItem> items = new Array<>();
    /**
     * Each rebuild appends its text objects, item views and event badge here, as do dialogs opened
     * from this panel. dispose() releases every entry.
     */
    private Array<Disposable> autoDisposables = new Array<>();
    /**
     * Set by categoryStatus(). dispose() releases the one assigned last.
     */
    private HomeCreateRestTime restTime;
    /**
     * The remaining time read when categoryStatus() ran. The once-per-second tick compares it with
     * the current remaining time to measure how much time has passed.
     */
    private long firstRestTime;
    /**
     * Holds the pedestal and the creation image. It is removed and recreated on each
     * categoryStatus() call, and making() and made() add their status image to it, so
     * categoryStatus() must run before they use it.
     */
    private Group base2Group;

    public HomeCreateBalloon(final RootStage rootStage, final HomeCreateScene homeCreateScene) {
        this.rootStage = rootStage;
        this.homeCreateScene = homeCreateScene;
    }

    @Override
    public void init() {
        setSize(500, 425);
        final float BUBBLE_SCALE = 0.65f;
        //背景
        final BubbleObject bubbleObject = new BubbleObject(rootStage);
        bubbleObject.removePointer();
        bubbleObject.setScale(bubbleObject.getScaleX() * BUBBLE_SCALE);
        bubbleObject.setShadowOffset(5, -5);
        // Dividing by the 0.65 scale makes the drawn bubble 425 wide and 500 tall. The width comes
        // from getHeight() (425) and the height from getWidth() (500), so the unscaled size is
        // about 653.8 by 769.2.
        bubbleObject.setSize(getHeight() / BUBBLE_SCALE, getWidth() / BUBBLE_SCALE);
        addActor(bubbleObject);
        PositionUtil.setCenter(bubbleObject, 0, 0);

        //背景が画面からはみ出ないように修正
        final float BALLOON_SCREEN_OFFSET = 20;
        final float MAX_HEIGHT = RootStage.GAME_HEIGHT - BALLOON_SCREEN_OFFSET;
        // The drawn height is 769.2 × 0.65 = 500. The whole panel is scaled down only when that
        // exceeds GAME_HEIGHT − 20, so any GAME_HEIGHT of 520 or more leaves the scale at 1.
        if (MAX_HEIGHT < bubbleObject.getHeight() * bubbleObject.getScaleY()) {
            setScale(MAX_HEIGHT / (bubbleObject.getHeight() * bubbleObject.getScaleY()));
        }

        contentsGroup = new Group();
        // Given the same 425 by 500 footprint as the drawn bubble, with width and height swapped
        // in the same way.
        contentsGroup.setSize(getHeight(), getWidth());
        addActor(contentsGroup);
        PositionUtil.setCenter(contentsGroup, 0, 0);
        // Stays hidden until show() is called.
        setVisible(false);
    }

    public void show() {
        setVisible(true);
        refresh();
    }

    public void refresh() {
        //作成完了してればCOMPLETEにする
        if (HomeCreateDataManager.isMade(rootStage.gameData, homeCreateScene.currentCategory.model.createType)) {
            // Done before the status switch below, so a finished category reaches made() and not
            // making().
            homeCreateScene.currentCategory.model.toStatusComplete();
        }
        // Removes the previous rebuild's actors from the panel. Their disposables stay in
        // autoDisposables until dispose().
        contentsGroup.clear();
        // With a 425-wide contents group this gives 300, the widest the title may be drawn.
        final float MAX_WIDTH = contentsGroup.getWidth() - 125;
        final TextObject title = new TextObject(rootStage, 512, 32);
        title.setFont(1);
        // setText returns the rendered size, and size[0] is used below as the title's width.
        int[] size = title.setText(homeCreateScene.currentCategory.model.createType.getName(rootStage.gameData.sessionData.lang), 32, 0, Color.BLACK, -1);
        contentsGroup.addActor(title);
        // size[0] / 2 is integer division. For a width of 200, diff is −26 and the offset is 0.
        // For 280, diff is 14 and the title shifts by 14. For 400, diff is 74, so the shift is
        // capped at 20 and the title is scaled to 300 / 400 = 0.75.
        final float diff = size[0] / 2 - 126;
        if (0 < diff) {
            if (20 < diff) {
                if (MAX_WIDTH < size[0]) {
                    title.setScale(MAX_WIDTH / size[0]);
                }
                PositionUtil.setAnchor(title, 2, 20, -20);
            } else {
                PositionUtil.setAnchor(title, 2, diff, -20);
            }
        } else {
            PositionUtil.setAnchor(title, 2, 0, -20);
        }
        autoDisposables.add(title);

        final TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt");
        final TextureAtlas.AtlasRegion ar = productAtlas.findRegion("product_window_infomation3");
        final AtlasImage line = new AtlasImage(ar);
        contentsGroup.addActor(line);
        PositionUtil.setAnchor(line, 10, 10, -60);

        //作成レベルテキスト
        final Group createLvGroup = new Group();
        // A star with the creation level number drawn over it, grouped so the whole mark can be
        // scaled to 0.9 as one.
        final Star star = Star.largePink(rootStage);
        createLvGroup.setSize(star.getWidth(), star.getHeight());
        contentsGroup.addActor(createLvGroup);
        PositionUtil.setAnchor(createLvGroup, 2, -180, -35);
        createLvGroup.setScale(0.90f);

        createLvGroup.addActor(star);
        PositionUtil.setAnchor(star, 1, 0, 0);
        star.setScale(star.getScaleX() * 1.3f);

        // The level comes from HomeDataManager for this creation type's id.
        final String text = String.valueOf(HomeDataManager.getCreateLv(rootStage.gameData, homeCreateScene.currentCategory.model.createType.id));
        final EdgingTextObject to = new EdgingTextObject(rootStage, 128, 32);
        to.setFont(2);
        to.setEdgeColor(HomeCreateRestTime.TIME_COLOR);
        autoDisposables.add(to);
        to.setText(text, 32, 0, Color.WHITE, -1);
        to.setScale(to.getScaleX() * 1.3f);
        createLvGroup.addActor(to);
        PositionUtil.setAnchor(to, 1, 5, -5);

        final CreateLvIcon mark = new CreateLvIcon(rootStage);
        // Scales the level icon so that it is drawn 33 units wide.
        mark.setScale((float) 33 / mark.getWidth());
        createLvGroup.addActor(mark);
        PositionUtil.setAnchor(mark, 1, -20, 0);
        //ステータスセット
        switch (HomeCreateCategoryModel.HomeCreateCategoryStatus.valueOf(homeCreateScene.currentCategory.model.data.status)) {
            case READY:
                ready();
                break;
            case MAKING:
                making();
                break;
            case COMPLETE:
                made();
                break;
        }

        // While the home story is running and below 100, the story arrow is attached to the new
        // button but kept hidden. callStartCreateProduction later advances the story with
        // nextAction().
        if (homeCreateScene.homeScene.storyManager.isActive()) {
            final Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
            if (progress != null && progress < 100) {
                homeCreateScene.homeScene.storyManager.addArrow(button);
                PositionUtil.setAnchor(homeCreateScene.homeScene.storyManager.currentArrow, 1, 0, 100);
                homeCreateScene.homeScene.storyManager.currentArrow.setVisible(false);
            }
        }
    }

    /**
     * Builds the ready layout: the description and material list from categoryInfo(), plus a start
     * button. Snufkin categories get a different button label key.
     */
    private void ready() {
        categoryInfo();
        String localizeKey = "home_create2";
        if (HomeCreateCategoryModel.isSnufkin(homeCreateScene.currentCategory.model.createType)) {
            localizeKey = "home_create17";
        }
        button = new HomeCreateButton(rootStage, localizeKey) {
            @Override
            public void onClick() {
                // Maps each requested item id to how many are still missing, and keeps only the
                // positive shortages. If the same id appears twice, the later put replaces the
                // earlier value.
                final IntIntMap shortMap = new IntIntMap(5);
                for (final HomeCreateItemModel itemModel : homeCreateScene.currentCategory.model.request) {
                    final int shortNum = itemModel.checkEnough();
                    if (0 < shortNum) {
                        shortMap.put(itemModel.itemId, shortNum);
                    }
                }

                // If anything is missing, a dialog offers to buy all of it with ruby. Otherwise
                // creation starts at once.
                if (shortMap.size != 0) {
                    final ApiCause cause = new ApiCause(ApiCause.CauseType.HOME_CREATE, "homeCreate short item createType=" + homeCreateScene.currentCategory.model.createType.id);
                    final ShortItemDialog dialog = new ShortItemDialog(rootStage, homeCreateScene.homeScene.farmScene, "", shortMap, cause) {
                        // The total ruby cost of all missing materials. It is summed in init() and
                        // read by canPay() and onClick().
                        private int ruby = 0;

                        @Override
                        protected void init(final Group contentLayer) {
                            super.init(contentLayer);
                            final TextObject to = new TextObject(rootStage, 256, 32);
                            // Added to the panel's list, so it is released by the panel's
                            // dispose() and not by the dialog.
                            autoDisposables.add(to);
                            to.setFont(1);
                            String text = LocalizeHolder.INSTANCE.getText("function_text14");
                            to.setText(text, 20, 0, Color.BLACK, -1);
                            button.imageGroup.addActor(to);
                            to.setScale(to.getScaleX() * 1.3f);
                            PositionUtil.setCenter(to, 0, -13);

                            // Adds up the purchase cost of each shortage entry. For example,
                            // entries costing 10 and 15 make ruby 25, and that total is shown as
                            // the dialog's price.
                            for (IntIntMap.Entry item : shortMap) {
                                ruby += homeCreateScene.decoScene.model.getBuyMaterialItemCost(item.key, item.value);
                            }
                            text = Integer.toString(ruby);
                            setRubyText(text);
                        }

                        @Override
                        protected void showTitle(final String text) {
                            // Ignores the text passed in and always shows the home_create10 title.
                            super.showTitle(LocalizeHolder.INSTANCE.getText("home_create10"));
                        }

                        @Override
                        protected void onClick() {
                            // Without enough ruby, the purchase scene opens and nothing is bought
                            // or started.
                            if (!canPay()) {
                                //購入画面へ
                                new PurchaseScene(rootStage, farmScene).showScene(this);
                            } else {
                                // Puts each entry of the dialog's itemMap into the warehouse, then
                                // charges the whole total once.
                                for (final IntIntMap.Entry e : itemMap) {
                                    //購入処理
                                    WarehouseManager.addWarehouse(rootStage.gameData, e.key, e.value);
                                }
                                // The stored balance is changed with the ApiCause and the
                                // on-screen counter is changed separately. afterPaid() then
                                // rebuilds the panel before the dialog closes and creation starts.
                                UserDataManager.addRuby(rootStage.gameData, -ruby, cause);
                                farmScene.mainStatus.addRuby(-ruby);
                                afterPaid();
                                closeScene();
                                callStartCreate();
                            }
                        }

                        @Override
                        protected void afterPaid() {
                            HomeCreateBalloon.this.refresh();
                        }

                        @Override
                        protected boolean canPay() {
                            return rootStage.gameData.coreData.ruby >= ruby;
                        }
                    };
                    // Shown over the deco scene, not over this panel.
                    dialog.showScene(homeCreateScene.decoScene);
                } else {
                    callStartCreate();
                }
            }
        };

        // A badge showing the points earnable per creation is added only while the ranking event
        // status is EVENT. It is not touchable, so clicks reach the button under it.
        if (canGetRankingEventPoint()) {
            final EventBalloon eventBalloon = new EventBalloon(rootStage, HomeCreateDataManager.getEarnableRankingEventPointAtTime(), true);
            autoDisposables.add(eventBalloon);
            eventBalloon.setTouchable(Touchable.disabled);
            button.addActor(eventBalloon);
            PositionUtil.setAnchor(eventBalloon, 18, 80, 20);
            // Runs on every act of the badge and removes the badge once the event status is no
            // longer EVENT.
            eventBalloon.addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (!canGetRankingEventPoint()) {
                        eventBalloon.remove();
                    }
                }
            })));
        }

        contentsGroup.addActor(button);
        // All three layouts anchor their button at the same offset, so the flying-points effect
        // can use the button's position whichever layout is showing.
        PositionUtil.setAnchor(button, 4, 0, 20);
    }

    boolean canGetRankingEventPoint() {
        // Checked against the current wall-clock time on each call, so the result can change
        // between two calls.
        return (RankingEventManager.getEventStatus(rootStage.gameData, System.currentTimeMillis()) == RankingEventManager.RankingEventStatus.EVENT);
    }

    private void callStartCreate() {
        //作成演出中のフラグを立てる
        homeCreateScene.isDirecting = true;
        // startCreate() is expected to fill createDeco. If it is still null, nothing was started,
        // so the directing flag is cleared and the method returns.
        homeCreateScene.decoScene.model.startCreate();
        if (homeCreateScene.decoScene.model.createDeco == null) {
            homeCreateScene.isDirecting = false;
            return;
        }
        //ランキングイベント加算可能かの判定
        final boolean canGetRankingEventPoint = canGetRankingEventPoint();
        // アイテム作成以外かつチュートリアル外なら、セーブしてから作成演出を開始する
        if ((homeCreateScene.currentCategory.model.createType.type != 2) && !homeCreateScene.decoScene.model.isTutorial()) {
            // The loading layer stays up until the save finishes, and both outcomes hide it before
            // going on.
            rootStage.loadingLayer.showAndInitWaitMode();
            rootStage.loadingLayer.showNoTips();
            // Both callbacks pass their work to runGameThread, so scene and actor changes happen
            // there and only after the loading layer is hidden.
            rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                @Override
                public void onSuccess() {
                    rootStage.getEnvironment().runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    callStartCreateProduction(canGetRankingEventPoint);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(final int status) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                @Override
                                public void run() {
                                    homeCreateScene.decoScene.closeScene();
                                    homeCreateScene.closeScene();
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Item creations and tutorial creations skip the save and start the animation right
            // away.
            callStartCreateProduction(canGetRankingEventPoint);
        }
    }

    private void callStartCreateProduction(final boolean showFlyingRankingEventPoint) {
        // The runnable runs after the deco scene's creation animation.
        homeCreateScene.decoScene.startCreate(new Runnable() {
            @Override
            public void run() {
                // If time is still left, the panel is rebuilt into the making layout. A creation
                // with no remaining time is completed at once.
                if (0 < HomeCreateDataManager.getRestTime(rootStage.gameData, homeCreateScene.currentCategory.model.createType, System.currentTimeMillis())) {
                    refresh();

                    if (homeCreateScene.homeScene.storyManager.isActive()) {
                        final Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
                        if (progress != null && progress < 100) {
                            // Moves the home story on after the first creation starts. This
                            // matches the arrow set up in refresh().
                            homeCreateScene.homeScene.storyManager.nextAction();
                        }
                    }
                } else {
                    homeCreateScene.decoScene.complete();
                }
                //制作開始したのでフラグを戻す
                homeCreateScene.isDirecting = false;

                // ランキングイベントのポイント獲得演出
                if (showFlyingRankingEventPoint) {
                    int points = HomeCreateDataManager.getEarnableRankingEventPointAtTime();
                    // Starts from the button's position plus (80, 20), the same offset the event
                    // badge uses in ready(), converted to stage coordinates through this panel.
                    final Vector2 startPosition = localToStageCoordinates(new Vector2(button.getX() + 80, button.getY() + 20));
                    rootStage.effectLayer.showGetEventPoint(homeCreateScene.homeScene.farmScene,
                            points, (int) startPosition.x, (int) startPosition.y, 0.3f);
                }
            }
        });
    }


    /**
     * Builds the in-progress layout: the pedestal and remaining time from categoryStatus(), a
     * making banner, and an instant-finish button that is either paid or free.
     */
    private void making() {
        categoryStatus();
        final int reqRuby;
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        // The region name ends with the lowercase language enum name, so each language needs its
        // own banner region in the atlas.
        final AtlasImage image = new AtlasImage(atlas.findRegion("create_making_" + rootStage.gameData.sessionData.lang.name().toLowerCase())) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        image.setScale(1.5f);
        base2Group.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, -65);

        // モーミンパパさくせいかつ無料の判定
        if (homeCreateScene.currentCategory.model.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA && rootStage.gameData.homeData.home_create_data.fast_free_count < FAST_FREE) {
            // Free only for the Moomin Papa type while the count is below FAST_FREE. A count of 2
            // is free, and a count of 3 uses create_next_price from the settings.
            reqRuby = 0;
        } else {
            reqRuby = SettingHolder.INSTANCE.getSetting().create_next_price;
        }

        // Passed an empty label key because the label is built in init() below.
        button = new HomeCreateButton(rootStage, "") {
            // Used by onClick() to load the type-1 creation image for the confirm dialog.
            TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);

            @Override
            public void init() {
                super.init();

                final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt");
                final TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_icon_money2");
                final AtlasImage rubyImage = new AtlasImage(ar);
                imageGroup.addActor(rubyImage);
                rubyImage.setScale(0.35f);
                PositionUtil.setCenter(rubyImage, -25, 10);

                final TextObject to = new TextObject(rootStage, 128, 64);
                String text;
                // A price above zero is shown as a number in font 2. Zero shows the localized free
                // label in font 1.
                if (reqRuby > 0) {
                    //必要ルビー数
                    text = String.valueOf(reqRuby);
                    to.setFont(2);
                } else {
                    //無料
                    text = LocalizeHolder.INSTANCE.getText("rw_text1");
                    to.setFont(1);
                }
                HomeCreateBalloon.this.autoDisposables.add(to);
                to.setText(text, 26, 0, Color.BLACK, -1);
                imageGroup.addActor(to);
                PositionUtil.setCenter(to, 13, 10);

                // モーミンパパさくせいかつ 「あと$[NUM]回」のテキスト追加
                if (reqRuby <= 0) {
                    final TextObject lest = new TextObject(rootStage, 128, 64);
                    lest.setFont(1);
                    // The free uses left are FAST_FREE minus the count, so a count of 0 shows 3.
                    text = LocalizeHolder.INSTANCE.getText("home_create24", FAST_FREE - rootStage.gameData.homeData.home_create_data.fast_free_count);
                    HomeCreateBalloon.this.autoDisposables.add(lest);
                    lest.setText(text, 14, 0, Color.BLACK, -1);
                    imageGroup.addActor(lest);

                    // Both branches shrink the label to 0.9 and only the offsets differ, which
                    // makes room for the remaining-count text beside it.
                    if (rootStage.gameData.sessionData.lang == Lang.JA) {
                        to.setScale(to.getScaleX() * 0.9f);
                        PositionUtil.setCenter(to, -17, 10);

                        PositionUtil.setCenter(rubyImage, -55, 10);

                        PositionUtil.setCenter(lest, 37, 8);
                    } else {
                        to.setScale(to.getScaleX() * 0.9f);
                        PositionUtil.setCenter(to, -25, 10);

                        PositionUtil.setCenter(rubyImage, -62, 10);

                        PositionUtil.setCenter(lest, 35, 8);
                    }
                }

                // A second label, placed under the price.
                text = LocalizeHolder.INSTANCE.getText("home_create3");
                TextObject to2 = new TextObject(rootStage, 128, 64);
                to2.setFont(1);
                to2.setText(text, 22, 0, Color.BLACK, -1);
                imageGroup.addActor(to2);
                PositionUtil.setCenter(to2, 0, -13);
                HomeCreateBalloon.this.autoDisposables.add(to2);
            }

            @Override
            public void onClick() {
                Actor decoImage = null;
                // Type 1 uses its atlas image and type 2 uses the chosen deco image. Any other
                // type passes a null image to the dialog.
                if (homeCreateScene.currentCategory.model.createType.type == 1) {
                    decoImage = new AtlasImage(atlas.findRegion(HomeCreateLogic.cutPng(homeCreateScene.currentCategory.model.createType.img))) {
                        @Override
                        public void draw(Batch batch, float parentAlpha) {
                            ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                            super.draw(batch, parentAlpha);
                        }
                    };
                } else if (homeCreateScene.currentCategory.model.createType.type == 2) {
                    decoImage = HomeCreateScene.getDecoImage(rootStage, homeCreateScene.currentCategory.model.data.create_deco_id);
                }

                if (reqRuby > 0) {
                    final ShortCreateHomeConfirmDialog dialog = new ShortCreateHomeConfirmDialog(rootStage, decoImage, reqRuby) {
                        @Override
                        public void onOK() {
                            // The ruby still missing. With a price of 30 and 12 held, 18 is
                            // missing, and a dialog for buying 18 opens. Nothing is charged and
                            // nothing completes.
                            final int ruby = reqRuby - rootStage.gameData.coreData.ruby;
                            if (ruby > 0) {
                                final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, homeCreateScene.homeScene.farmScene, ruby); //ルビーを購入できるダイアログを表示
                                dialog.showScene(homeCreateScene.decoScene);
                            } else {
                                // With enough ruby, the price is paid, the on-screen counter is
                                // lowered, and the creation is finished and completed.
                                homeCreateScene.decoScene.model.payNextPrice(reqRuby); //ルビー支払い
                                homeCreateScene.homeScene.farmScene.mainStatus.addRuby(-reqRuby); //ステータス表示のルビーにマイナス
                                rootStage.seManager.play("se/ruby.wav");
                                homeCreateScene.decoScene.model.makeNow(); //すぐに完成状態にする。
                                homeCreateScene.decoScene.complete();
                            }
                        }
                    };
                    dialog.showScene(homeCreateScene.decoScene);
                } else {
                    // The free path pays 0 and also records one more free use. Only this branch
                    // raises the count, so a paid finish never uses up a free one.
                    homeCreateScene.decoScene.model.payNextPrice(reqRuby); //ルビー支払い
                    homeCreateScene.homeScene.farmScene.mainStatus.addRuby(-reqRuby); //ステータス表示のルビーにマイナス
                    rootStage.seManager.play("se/ruby.wav");
                    HomeCreateDataManager.updateFastFreeCount(rootStage.gameData); //すぐに完成 使用回数を記録する
                    homeCreateScene.decoScene.model.makeNow(); //すぐに完成状態にする。
                    homeCreateScene.decoScene.complete();
                }
            }
        };
        contentsGroup.addActor(button);
        PositionUtil.setAnchor(button, 4, 0, 20);
    }

    /**
     * Builds the finished layout: the pedestal, a complete banner, and a button that completes the
     * creation.
     */
    private void made() {
        categoryStatus();
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        final AtlasImage image = new AtlasImage(atlas.findRegion("create_complete2_" + rootStage.gameData.sessionData.lang.name().toLowerCase())) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                super.draw(batch, parentAlpha);
            }
        };
        // Drawn at scale 1, while the making banner uses 1.5.
        image.setScale(1f);
        base2Group.addActor(image);
        PositionUtil.setAnchor(image, 1, 0, -65);
        button = new HomeCreateButton(rootStage, "home_create4") {
            @Override
            public void onClick() {
                homeCreateScene.decoScene.complete();
            }
        };
        contentsGroup.addActor(button);
        PositionUtil.setAnchor(button, 4, 0, 20);
    }

    /**
     * Fills the ready layout. It wraps the category sentence to the group width minus 40 (385 for
     * a 425-wide group), draws a second divider lower down, adds a header, and then adds the
     * material views.
     */
    private void categoryInfo() {
        final TextObject textObject = new TextObject(rootStage, 512, 128);
        textObject.setFont(1);
        textObject.setText(homeCreateScene.currentCategory.model.createType.getSentence(rootStage.gameData.sessionData.lang), 24, 0, Color.BLACK, (int) contentsGroup.getWidth() - 40);
        contentsGroup.addActor(textObject);
        PositionUtil.setAnchor(textObject, 2, 0, -80);
        autoDisposables.add(textObject);

        final TextureAtlas productAtlas = rootStage.assetManager.get("image/product.txt");
        final TextureAtlas.AtlasRegion ar = productAtlas.findRegion("product_window_infomation3");
        final AtlasImage line = new AtlasImage(ar);
        contentsGroup.addActor(line);
        PositionUtil.setAnchor(line, 10, 10, -220);

        final TextObject text = new TextObject(rootStage, 256, 32);
        text.setFont(1);
        final String str = LocalizeHolder.INSTANCE.getText("ep_text10");
        text.setText(str, 22, 0, Color.BLACK, -1);
        contentsGroup.addActor(text);
        PositionUtil.setAnchor(text, 1, 0, 0);
        autoDisposables.add(text);

        final Group group = new Group();
        group.setWidth(400);
        group.setHeight(220);
        contentsGroup.addActor(group);
        PositionUtil.setAnchor(group, 4, 0, 15);
        items.clear();
        int x = 0;
        // Material views are placed left to right, each starting where the previous one ended.
        // Widths of 100 give x positions 0, 100, 200 and 300.
        for (final HomeCreateItemModel itemModel : homeCreateScene.currentCategory.model.request) {
            final HomeCreateItem item = new HomeCreateItem(rootStage, itemModel);
            group.addActor(item);
            PositionUtil.setAnchor(item, 8, x, 0);
            items.add(item);
            autoDisposables.add(item);
            x += item.getWidth();
        }
    }

    private void categoryStatus() {
        final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
        // Removes the previous pedestal group so that repeated rebuilds do not stack pedestals.
        if (base2Group != null) {
            base2Group.remove();
        }
        base2Group = new Group();
        base2Group.setSize(250, 250);
        contentsGroup.addActor(base2Group);
        PositionUtil.setAnchor(base2Group, 1, 0, 50);

        AtlasImage base2 = null;
        Actor decoImage = null;
        // Type 1 fits its atlas image into 150 by 150 with getFitScale. Type 2 uses the deco image
        // with getHomeFitScale. Both are then enlarged by 1.3.
        if (1 == homeCreateScene.currentCategory.model.createType.type) {
            base2 = new AtlasImage(atlas.findRegion("create_base")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            decoImage = new AtlasImage(atlas.findRegion(HomeCreateLogic.cutPng(homeCreateScene.currentCategory.model.createType.img))) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            decoImage.setScale(HomeCreateLogic.getFitScale(decoImage, 150, 150) * 1.3f);
        } else if (2 == homeCreateScene.currentCategory.model.createType.type) {
            base2 = new AtlasImage(atlas.findRegion("create_base_confirm")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            decoImage = HomeCreateScene.getDecoImage(rootStage, homeCreateScene.currentCategory.model.data.create_deco_id);
            decoImage.setScale(HomeCreateLogic.getHomeFitScale(decoImage, 150, 150) * 1.3f);

        }

        base2Group.addActor(base2);
        // Stretches the pedestal to fill the 250 by 250 group, scaling each axis separately.
        base2.setScale(base2Group.getWidth() / base2.getWidth(), base2Group.getHeight() / base2.getHeight());
        PositionUtil.setAnchor(base2, 1, 0, 0);

        // The origin is set to the centre so the pulse below grows and shrinks around the middle
        // and not a corner.
        base2.setOrigin(Align.center);
        final Vector2 baseScale = new Vector2(base2.getScaleX(), base2.getScaleY());
        // Loops forever. The pedestal grows to 1.15 times its base scale over 0.6 s, then returns
        // over 0.6 s, both with pow2 easing, so one cycle lasts 1.2 s.
        base2.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(baseScale.x * 1.15f, baseScale.x * 1.15f, 0.6f, Interpolation.pow2),
                Actions.scaleTo(baseScale.y, baseScale.y, 0.6f, Interpolation.pow2))));

        base2Group.addActor(decoImage);
        PositionUtil.setAnchor(decoImage, 1, 0, 0);

        if (2 == homeCreateScene.currentCategory.model.createType.type) {
            //画像がアイテムだったときデコアイテムの時だけキラキラ
            final KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
            kira.setScale(0.9f);
            base2Group.addActor(kira);
            PositionUtil.setAnchor(kira, 1, 0, 0);
        }
        // Shrinks the whole pedestal group, including the image and sparkle, to 0.9 of its current
        // scale.
        base2Group.setScale(base2Group.getScaleX() * 0.9f);

        final String text = LocalizeHolder.INSTANCE.getText("w_remaining");
        final TextObject to = new TextObject(rootStage, 128, 32);
        to.setFont(1);
        to.setText(text, 28, 8, RestTime.TIME_COLOR, -1);
        contentsGroup.addActor(to);
        PositionUtil.setAnchor(to, 1, -90, -100);
        autoDisposables.add(to);

        restTime = new HomeCreateRestTime(rootStage);
        contentsGroup.addActor(restTime);
        PositionUtil.setAnchor(restTime, 1, 70, -100);

        // Recorded once here and used by the tick below as the starting point for measuring
        // elapsed time.
        firstRestTime = HomeCreateDataManager.getRestTime(rootStage.gameData, homeCreateScene.currentCategory.model.createType, System.currentTimeMillis());
        restTime.refresh(firstRestTime);
        // Added to the panel itself. It waits one second, reads the remaining time again and
        // redraws it, repeating forever.
        addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
            @Override
            public void run() {
                final long time = HomeCreateDataManager.getRestTime(rootStage.gameData, homeCreateScene.currentCategory.model.createType, System.currentTimeMillis());
                //ストーリー進行中及びモーミンパパを初回つくっている場合のみ
                if (homeCreateScene.homeScene.storyManager.isActive()) {
                    if (homeCreateScene.currentCategory.model.createType.id == HomeConstants.CREATE_TYPE_MOOMIN_PAPA && homeCreateScene.currentCategory.model.data.total_count == 0) {
                        // Once at least 60 000 ms of remaining time has passed since
                        // firstRestTime, the elapsed time is added to complete_millis and stored.
                        // For example, a first value of 300 000 and a current value of 240 000
                        // passes complete_millis + 60 000.
                        if (TimeUnit.SECONDS.toMillis(60) <= firstRestTime - time) {
                            HomeCreateDataManager.updateCompleteMillis(rootStage.gameData, homeCreateScene.currentCategory.model.createType,
                                    homeCreateScene.currentCategory.model.data.complete_millis + (firstRestTime - time));
                            restTime.refresh(time);
                        } else {
                            restTime.refresh(time);
                        }
                    } else {
                        restTime.refresh(time);
                    }
                } else {
                    restTime.refresh(time);
                }
            }
        }))));
    }

    @Override
    public void dispose() {
        // Releases everything collected across every rebuild and every dialog opened from this
        // panel, then releases the last rest-time view.
        for (final Disposable dis : autoDisposables) {
            dis.dispose();
        }
        if (restTime != null) {
            restTime.dispose();
        }
    }

}
