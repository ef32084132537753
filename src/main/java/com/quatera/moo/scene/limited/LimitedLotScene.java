/*
 * Builds and runs the draw screen for a limited roulette lot. `init` lays out a title, a period
 * label, a side-scrolling row of prize items, and the single, six and ticket draw buttons, with a
 * full-screen block layer on top. Each draw button sets `rouletteStarted` and calls a click
 * method. That method shows the loading layer and passes success and failure runnables to the
 * model. Success moves to the game thread, deducts rubies or tickets, and plays the curtain and
 * result popup. Failure sets `error`, which `closeScene` later reads to either close or refresh
 * the parent `LimitedScene`.
 */
package com.quatera.moo.scene.limited;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.RouletteManager.EventType;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.limited.layout.LimitedBg;
import com.quatera.moo.scene.limited.layout.LimitedItem;
import com.quatera.moo.scene.limited.layout.LimitedTile;
import com.quatera.moo.scene.limited.layout.RouletteButtonSingle;
import com.quatera.moo.scene.limited.layout.RouletteButtonSingleFirst;
import com.quatera.moo.scene.limited.layout.RouletteButtonSix;
import com.quatera.moo.scene.limited.layout.RouletteButtonTicket;
import com.quatera.moo.scene.limited.layout.RouletteResultWindow;
import com.quatera.moo.scene.limited.layout.RouletteResultWindow.ROULETTE_TYPE;
import com.quatera.moo.scene.limited.model.LimitedItemModel;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

public class LimitedLotScene extends SceneObject {
    public static final float EDGE_HEIGHT = 100;
    public static final float NAME_HEIGHT = 70;
    /**
     * Height of the scrolling prize strip, 200 less than the game height; `makeScroll` sizes the
     * item row to the same value and draws divider lines at 98% of it.
     */
    public static final float ITEM_HEIGHT = RootStage.GAME_HEIGHT - 200;
    /**
     * Item height minus the name band: for example, an `ITEM_HEIGHT` of 440 leaves 370 for
     * decoration.
     */
    public static final float MAX_DECO_HEIGHT = ITEM_HEIGHT - NAME_HEIGHT;
    public final FarmScene farmScene;
    public final LimitedModelInterface model;
    private CloseButton closeButton;
    private TextureAtlas limitAtlas;
    private AbstractButton multiButton;
    private AbstractButton singleButton;
    /**
     * Set to true by every draw-button callback before its click method runs. It is cleared only
     * by `refresh`, and while it is true `onBack` ignores the back action.
     */
    private boolean rouletteStarted = false;
    /**
     * A single shared info popup; `showItemInfo` moves it between items so at most one item shows
     * its description at a time.
     */
    private final InfoWindow infoWindow = new InfoWindow();
    /**
     * Full-screen group added last in `init`, so while visible it lies above the earlier content
     * and touches land on it instead of the buttons beneath.
     */
    private final Group blockLayer = new Group();
    private final Group buttonGroup = new Group();
    /**
     * Set by any draw failure; `closeScene` reads it to send the player back out of the parent
     * scene instead of refreshing it.
     */
    private boolean error = false;

    public LimitedLotScene(final RootStage rootStage, final FarmScene farmScene, final LimitedModelInterface model) {
        super(rootStage);
        this.farmScene = farmScene;
        this.model = model;
        // The info window is built at field initialisation, before `init`, so it is registered for
        // disposal here with the scene.
        autoDisposables.add(infoWindow);
    }

    @Override
    protected void init(final Group contentLayer) {
        // Fetched from the asset manager, so the limit atlas must already be loaded; `makeScroll`
        // and the character illustrations below read from it.
        this.limitAtlas = this.rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);

        final LimitedBg bg = new LimitedBg(rootStage);
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);

        // タイトル
        { TextObject to = new TextObject(rootStage, 512, 64);
            to.setScale(0.6f);
            autoDisposables.add(to);
            to.setFont(1);
            contentLayer.addActor(to);
            int fontSize = 45;
            // `setText` returns the measured text width in element 0. The loop retries one font
            // size smaller until the width fits the 512-wide text box. For example, a title
            // measuring 560 at size 45 is retried at 44, 43 and so on, and the loop stops at size
            // 0 whatever the width.
            float width = to.setText(model.getTitle(rootStage), fontSize, 0, Color.WHITE, -1)[0];
            while (width > to.getWidth()) {
                if (--fontSize <= 0) {
                    break;
                }
                width = to.setText(model.getTitle(rootStage), fontSize, 0, Color.WHITE, -1)[0];
            }
            PositionUtil.setAnchor(to, Align.top, 0, -15);
        }

        // The period label (localized prefix, a space, then the model's end date) appears only
        // outside the tutorial, anchored to the top right and shifted inward by the device corner
        // offsets.
        if (!LimitedScene.isLimitedTutorial(rootStage)) {
            final TextObject to = new TextObject(rootStage, 256, 64);
            autoDisposables.add(to);
            to.setFont(1);
            final StringBuilder sb = new StringBuilder(LocalizeHolder.INSTANCE.getText("w_event_period", ""));
            sb.append(" ");
            sb.append(model.getEndDateLabel(rootStage));
            to.setText(sb.toString(), 20, Align.left, Color.WHITE, -1);
            contentLayer.addActor(to);
            PositionUtil.setAnchor(to, Align.topRight, -80 - PositionUtil.IPhoneX.getCornerOffsetX(), -PositionUtil.IPhoneX.getCornerOffsetY());
        }

        // The scroll pane is created before its arrows because the arrows come from it. They are
        // added to the content layer rather than the pane, so they stay fixed while the items
        // scroll, inset by the sensor-housing offset.
        final ScrollPaneH scroll = makeScroll();
        contentLayer.addActor(scroll);
        PositionUtil.setCenter(scroll, 0, 0);

        final AtlasImage[] arrows = scroll.getAtlasImageArrows();
        contentLayer.addActor(arrows[0]);
        contentLayer.addActor(arrows[1]);
        final float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
        PositionUtil.setAnchor(arrows[0], Align.left, 8 + offset, 0);
        PositionUtil.setAnchor(arrows[1], Align.right, -8 - offset, 0);

        // Added after the scroll pane so the wavy edge is drawn over it.
        final WavyBorderObject wavy = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, EDGE_HEIGHT);
        contentLayer.addActor(wavy);

        {
            final AtlasImage img = new AtlasImage(limitAtlas.findRegion("limit_illust_chara1"));
            img.setScale(img.getScaleX() * 0.5f);
            contentLayer.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomLeft, 10, 0);
        }
        // The bottom-right corner holds either the odds-detail button or the second illustration,
        // never both.
        if (model.showsOddsDetail()) {
            final AbstractButton showOddsDetailButton = createShowOddsDetailButton();
            showOddsDetailButton.setScale(showOddsDetailButton.getScaleX() * 0.70f);
            this.autoDisposables.add(showOddsDetailButton);
            contentLayer.addActor(showOddsDetailButton);
            PositionUtil.setAnchor(showOddsDetailButton, Align.bottomRight, -10, 8);
        } else {
            final AtlasImage img = new AtlasImage(limitAtlas.findRegion("limit_illust_chara2"));
            img.setScale(img.getScaleX() * 0.5f);
            contentLayer.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomRight, -10, 0);
        }

        // The six-pull button is left out during the tutorial, so `multiButton` stays null and
        // `getMultipleRunButton` returns null there.
        if (!LimitedScene.isLimitedTutorial(rootStage)) {
            multiButton = new RouletteButtonSix(rootStage, this, new RouletteCallback() {
                @Override public void onClick() {
                    rouletteStarted = true;
                    clickMultiple();
                }
            });
            autoDisposables.add(multiButton);
            buttonGroup.addActor(multiButton);
        }
        // The single button is always present; `makeSingleButton` decides whether it is the normal
        // or the first-pull variant.
        singleButton = makeSingleButton();
        autoDisposables.add(singleButton);
        buttonGroup.addActor(singleButton);
        // The ticket button appears only when `isTicketAvailable` passes.
        if (isTicketAvailable()) {
            final AbstractButton btn = new RouletteButtonTicket(rootStage,
                this, new RouletteCallback() {
                @Override public void onClick() {
                    rouletteStarted = true;
                    clickTicket();
                }
            });
            autoDisposables.add(btn);
            buttonGroup.addActor(btn);
        }
        // The group gets a fixed size so that centring each child inside it, below, spreads the
        // buttons around the middle of the bottom edge.
        buttonGroup.setSize(671, 96);

        contentLayer.addActor(buttonGroup);
        PositionUtil.setAnchor(buttonGroup, Align.bottom, 0, 0);
        final SnapshotArray<Actor> buttons = buttonGroup.getChildren();
        final int space = 70;
        final int size = buttons.size;
        for (int i = 0; i < size; i++) {
            final Actor btn = buttons.get(i);
            // The offset centres the row. With 3 buttons the factors are -1, 0 and 1; with 2
            // buttons they are -0.5 and 0.5. Each factor is multiplied by the scaled button width
            // plus the 70 spacing, so this assumes all buttons share the first's size.
            PositionUtil.setAnchor(btn, Align.center,
                (i - (size / 2) + (1 - (size % 2)) * 0.5f) * (btn.getWidth() * btn.getScaleX() + space), 0);
        }

        closeButton = new CloseButton(rootStage) {
            @Override public void onClick() {
                LimitedLotScene.this.closeScene();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        contentLayer.addActor(closeButton);
        float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
        float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(closeButton, Align.topRight, xPos, yPos);
        // In the tutorial the close button stays hidden until `showTutorialCloseButton` reveals
        // it.
        if (LimitedScene.isLimitedTutorial(rootStage)) {
            closeButton.setVisible(false);
        }

        blockLayer.setVisible(false);
        // An empty listener on a sized, touchable group, kept hidden until a draw starts.
        blockLayer.addListener(new InputListener());
        blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        contentLayer.addActor(blockLayer);
        PositionUtil.setCenter(blockLayer, 0, 0);
    }

    /**
     * A ticket draw needs the ticket feature unlocked, no tutorial running, and a ticket cost
     * above zero on the roulette.
     */
    private boolean isTicketAvailable() {
        return UserDataManager.isTicketUnlocked(rootStage.gameData, TicketType.roulette)
            && !LimitedScene.isLimitedTutorial(rootStage)
            && model.getRoulette().ticket > 0;
    }

    /**
     * Creates the small "odds" button. `init` stacks a shadowed base icon and a black localized
     * label. A click hides the farm status bar and opens the odds scene above this one, and that
     * scene's close animation shows the bar again. The label is not in `autoDisposables`, so
     * `dispose` releases it.
     */
    private AbstractButton createShowOddsDetailButton() {
        return new CommonSmallButton(rootStage) {

            private TextObject label;

            @Override
            public void init() {
                super.init();
                final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
                final AtlasImage baseImage = new AtlasImage(atlas.findRegion("common_icon_base7")) {
                    @Override public void draw(final Batch batch, final float parentAlpha) {
                        // Shadow is drawn first at 33% strength, offset 3 right and 3 down, then
                        // the image itself on top.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
                imageGroup.addActor(baseImage);
                PositionUtil.setCenter(baseImage, 0, 2);
                label = new TextObject(rootStage, 128, 64);
                label.setColor(Color.BLACK);
                label.setFont(1);
                label.setText(LocalizeHolder.INSTANCE.getText("roulette_text41"), 28, 0, -1);
                imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0, 0);
            }

            @Override
            public void onClick() {
                farmScene.mainStatus.setVisible(false);
                new LimitedLotOddsScene(rootStage, model) {

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        farmScene.mainStatus.setVisible(true);
                    }

                }.showScene(LimitedLotScene.this);
            }

            @Override
            public void dispose() {
                super.dispose();
                if (label != null) {
                    label.dispose();
                }
            }

        };
    }

    /**
     * Reveals the close button and adds an untouchable wrapper the size of the scaled button to
     * point the story manager's arrow at. The wrapper is scaled 1.5 and rotated 90 on that device
     * layout or 180 otherwise. Being untouchable, it does not intercept the close button's clicks.
     */
    public void showTutorialCloseButton() {
        closeButton.setVisible(true);
        final Group wrapper = new Group();
        wrapper.setTouchable(Touchable.disabled);
        wrapper.setSize(closeButton.getWidth() * closeButton.getScaleX(), closeButton.getHeight() * closeButton.getScaleY());
        closeButton.addActor(wrapper);
        wrapper.setScale(1.5f);
        PositionUtil.setCenter(wrapper, 0, 0);
        if (RootStage.isIPhoneX) {
            wrapper.setRotation(90);
        } else {
            wrapper.setRotation(180);
        }
        farmScene.storyManager.addArrow(wrapper);
        // After `addArrow` the arrow is `currentArrow`; it is moved 100 units along the wrapper's
        // rotated y axis so it sits beside the button rather than over it.
        PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
    }

    /**
     * None of the draw success paths hide `blockLayer` themselves; this is the way input to the
     * scene is restored after a result.
     */
    public void removeBlockLayer() {
        blockLayer.setVisible(false);
    }

    /**
     * Makes the scene ready for another draw. A first-pull single button is rebuilt through
     * `makeSingleButton` and placed at the old one's centre, so it becomes a normal button once
     * `model.isNormalCost()` turns true. The removed button stays in `autoDisposables` and is
     * disposed with the scene.
     */
    public void refresh() {
        rouletteStarted = false;
        if (singleButton instanceof RouletteButtonSingleFirst) {
            final AbstractButton first = singleButton;
            singleButton.remove();
            singleButton = makeSingleButton();
            autoDisposables.add(singleButton);
            buttonGroup.addActor(singleButton);
            singleButton.setPosition(first.getX(Align.center), first.getY(Align.center), Align.center);
        }
    }

    @Override
    protected void dispose() {
        // nothing
    }

    /**
     * After closing, the parent `LimitedScene` is closed too if a draw failed, or otherwise
     * refreshed to reflect the draws just made. No action is taken when the parent is some other
     * actor.
     */
    @Override
    public void closeScene() {
        super.closeScene();
        final Actor parent = getParent();
        if (parent instanceof LimitedScene) {
            final LimitedScene limitedScene = (LimitedScene) parent;
            if (error) {
                Logger.debug("error, back to farm");
                limitedScene.closeScene();
            } else {
                limitedScene.refresh();
            }
        }
    }

    /**
     * The same callback serves both button types: in the tutorial it takes the scripted path,
     * otherwise the network path.
     */
    private AbstractButton makeSingleButton() {
        final RouletteCallback callback = new RouletteCallback() {
            @Override public void onClick() {
                rouletteStarted = true;
                if (LimitedScene.isLimitedTutorial(rootStage)) {
                    clickSingleTutorial();
                } else {
                    clickSingle();
                }
            }
        };
        return model.isNormalCost() ?
            new RouletteButtonSingle(rootStage, this, callback) :
            new RouletteButtonSingleFirst(rootStage, this, callback);
    }

    /**
     * Adds a divider line before every item and one after the last, so n items yield n + 1 lines.
     * For example, 3 items give line, item, line, item, line, item, line. The row takes its
     * preferred width, and a tile background at 95% of its height sits behind it in `base`.
     */
    private ScrollPaneH makeScroll() {
        final HorizontalGroup2 hg = new HorizontalGroup2();
        {
            hg.space(20);
            if (RootStage.isIPhoneX) {
                hg.padLeft(40);
                hg.padRight(40);
            }
            for (final LimitedItemModel itemModel : model.getItemModels()) {
                final Group stitch = LimitedSceneUtil.getLine(limitAtlas, ITEM_HEIGHT * 0.98f);
                hg.addActor(stitch);
                PositionUtil.setCenter(stitch, 0, 0);
                final LimitedItem item = new LimitedItem(rootStage, itemModel, new LimitedItemCallback() {
                    @Override public void onClickInfo(final LimitedItem item) {
                        showItemInfo(item);
                    }
                });
                hg.addActor(item);
                autoDisposables.add(item);
                PositionUtil.setCenter(item, 0, 0);
            }
            final Group stitch = LimitedSceneUtil.getLine(limitAtlas, ITEM_HEIGHT * 0.98f);
            hg.addActor(stitch);
            PositionUtil.setCenter(stitch, 0, 0);
        }
        hg.setSize(hg.getPrefWidth(), RootStage.GAME_HEIGHT - 200);
        final Group base = new Group();
        {
            base.setSize(hg.getWidth(), hg.getHeight());
            final LimitedTile tile = new LimitedTile(rootStage, hg.getWidth(), hg.getHeight() * 0.95f);
            base.addActor(tile);
            PositionUtil.setCenter(tile, 0, 0);
            base.addActor(hg);
            PositionUtil.setCenter(hg, 0, 0);
        }
        final ScrollPaneH scroll = new ScrollPaneH(rootStage, base);
        // The pane spans the whole game width and is 10 taller than the row, so the items scroll
        // horizontally inside it.
        scroll.setSize(RootStage.GAME_WIDTH, hg.getHeight() + 10);
        return scroll;
    }

    /**
     * Adds the result window hidden, then plays a curtain animation over it (a 10% chance of the
     * "running through" variant). When the curtain opens, the window appears at scale 0.2. When
     * opening completes, the window grows to full size over 0.55 seconds with a swing-out ease,
     * gains the sparkle effect and plays the hit sound.
     */
    private void curtainAndPopup(final ROULETTE_TYPE type, final EventType currentEvent) {
        final KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
        final RouletteResultWindow window = new RouletteResultWindow(this, type, currentEvent);
        autoDisposables.add(window);
        // Added to the content layer after `blockLayer`, so the result window sits above it and
        // stays clickable while the rest is blocked.
        contentLayer.addActor(window);
        PositionUtil.setCenter(window, 0, 0);
        window.setVisible(false);
        final Runnable onOpen = new Runnable() {
            @Override public void run() {
                window.setScale(0.2f);
                window.setVisible(true);
            }
        };
        final Runnable onOpenComplete = new Runnable() {
            @Override public void run() {
                window.addAction(Actions.scaleTo(1, 1, 0.55f, Interpolation.swingOut));
                window.addActor(kirakira);
                PositionUtil.setCenter(kirakira, 0, 0);
                rootStage.seManager.play("se/hit.wav");
            }
        };
        final CurtainAnimation animationLayer;
        if (MathUtils.randomBoolean(0.1f)) {
            animationLayer = CurtainAnimation.withMyRunningThrough(rootStage, 1500, onOpen, onOpenComplete);
        } else {
            animationLayer = CurtainAnimation.withMy(rootStage, 1500, onOpen, onOpenComplete);
        }
        contentLayer.addActor(animationLayer);
        PositionUtil.setCenter(animationLayer, 0, 0);
    }

    /**
     * Cost, completion state and current event are read before the request so the success handler
     * uses the values from before the draw. Comparing the old completion flag with the new one
     * shows the menu badge only when this draw finished the collection.
     */
    private void clickSingle() {
        blockLayer.setVisible(true);
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        final int cost = model.getSingleRouletteCost();
        // check if not complete
        final boolean rouletteCompleted = CollectionManager.isRouletteComplete(rootStage.gameData,
            model.getRoulette().id);
        final RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);

        final Runnable onSuccess = new Runnable() {
            @Override public void run() {
                // The model's callbacks are re-posted to the game thread before touching actors.
                // The ruby deduction and popup wait until the loading layer finishes hiding.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override public void run() {
                                // Only the local status display is adjusted here, by the cost
                                // captured before the draw; the model's `runSingle` handled the
                                // request itself.
                                farmScene.mainStatus.addRuby(-cost);
                                if (!rouletteCompleted &&
                                    CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id)) {
                                    farmScene.iconLayer.showMenuBadge(true);
                                }
                                curtainAndPopup(ROULETTE_TYPE.SINGLE_RUBY, currentEvent);
                            }
                        });
                    }
                });
            }
        };
        final Runnable onFailure = new Runnable() {
            @Override public void run() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override public void run() {
                        // Marking the error makes a later `closeScene` close the parent scene, and
                        // hiding the block layer lets the player reach the error dialog and the
                        // close button.
                        error = true;
                        blockLayer.setVisible(false);
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override public void run() {
                                new NetworkErrorDialog(rootStage).showScene(LimitedLotScene.this);
                            }
                        });
                    }
                });
            }
        };
        model.runSingle(this.rootStage, onSuccess, onFailure);
    }

    /**
     * Same flow as `clickSingle`, but with the multiple-draw cost, `runMultiple`, and the
     * `MULTIPLE` result type.
     */
    private void clickMultiple() {
        blockLayer.setVisible(true);
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        final int cost = model.getMultipleRouletteCost();
        // check if not complete
        final boolean rouletteCompleted = CollectionManager.isRouletteComplete(rootStage.gameData,
            model.getRoulette().id);
        final RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);

        final Runnable onSuccess = new Runnable() {
            @Override public void run() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                farmScene.mainStatus.addRuby(-cost);
                                if (!rouletteCompleted &&
                                    CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id)) {
                                    farmScene.iconLayer.showMenuBadge(true);
                                }
                                curtainAndPopup(ROULETTE_TYPE.MULTIPLE, currentEvent);
                            }
                        });
                    }
                });
            }
        };
        final Runnable onFailure = new Runnable() {
            @Override public void run() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override public void run() {
                        error = true;
                        blockLayer.setVisible(false);
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override public void run() {
                                new NetworkErrorDialog(rootStage).showScene(LimitedLotScene.this);
                            }
                        });
                    }
                });
            }
        };
        model.runMultiple(this.rootStage, onSuccess, onFailure);
    }

    /**
     * The tutorial draw shows no loading layer and waits for no result. It hides the single
     * button, raises both the stage-wide and local block layers, starts the curtain at once, and
     * advances the story script.
     */
    private void clickSingleTutorial() {
        singleButton.setVisible(false);
        rootStage.blockLayer.setVisible(true);
        blockLayer.setVisible(true);

        model.runSingle(this.rootStage, null, null);

        final RouletteManager.EventType currentEvent = RouletteManager.getCurrentEvent(rootStage.gameData);
        curtainAndPopup(ROULETTE_TYPE.SINGLE_RUBY, currentEvent);

        farmScene.storyManager.nextAction();
    }

    /**
     * Same flow as the ruby draws, except the success handler deducts the roulette's ticket cost
     * from the ticket status. The result popup always uses `EventType.None` rather than the
     * current event.
     */
    private void clickTicket() {
        blockLayer.setVisible(true);
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();

        // check if not complete
        final boolean rouletteCompleted = CollectionManager.isRouletteComplete(rootStage.gameData,
            model.getRoulette().id);

        final Runnable onSuccess = new Runnable() {
            @Override public void run() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override public void run() {
                                farmScene.mainStatus.ticketStatus.addTicket(TicketType.roulette, -model.getRoulette().ticket);
                                Logger.debug("roulette_ticket:" + rootStage.gameData.coreData.roulette_ticket);
                                if (!rouletteCompleted &&
                                    CollectionManager.isRouletteComplete(rootStage.gameData, model.getRoulette().id)) {
                                    farmScene.iconLayer.showMenuBadge(true);
                                }
                                curtainAndPopup(ROULETTE_TYPE.SINGLE_TICKET, EventType.None);
                            }
                        });
                    }
                });
            }
        };
        final Runnable onFailure = new Runnable() {
            @Override public void run() {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override public void run() {
                        error = true;
                        blockLayer.setVisible(false);
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override public void run() {
                                new NetworkErrorDialog(rootStage).showScene(LimitedLotScene.this);
                            }
                        });
                    }
                });
            }
        };
        model.runTicket(this.rootStage, onSuccess, onFailure);
    }

    /**
     * Back is ignored once a draw has started and throughout the tutorial; otherwise the default
     * back handling runs.
     */
    @Override
    protected void onBack() {
        if (!rouletteStarted && !LimitedScene.isLimitedTutorial(rootStage)) {
            super.onBack();
        }
    }

    public boolean isRouletteStarted() {
        return rouletteStarted;
    }

    public boolean isError() {
        return error;
    }

    /**
     * Restores the previously shown item's info button (white colour undoes the fade-out, and
     * touch is re-enabled) and detaches the window. A null item just closes it. Otherwise the
     * window is attached centred on the new item, whose button fades out over 0.1 seconds and
     * stops taking touches. For example, tapping item B while A is open restores A's button and
     * moves the window to B.
     */
    private void showItemInfo(final LimitedItem item) {
        if (infoWindow.currentItem != null) {
            infoWindow.currentItem.button.setColor(Color.WHITE);
            infoWindow.currentItem.button.setTouchable(Touchable.enabled);
            infoWindow.remove();
        }
        if (item == null) {
            infoWindow.currentItem = null;
        } else {
            infoWindow.currentItem = item;
            item.addActor(infoWindow);
            PositionUtil.setCenter(infoWindow, 0, 0);
            item.button.setTouchable(Touchable.disabled);
            item.button.addAction(Actions.fadeOut(0.1f));
        }
    }

    /**
     * Used from outside the scene, for instance by tutorial steps that need the current single
     * button; the instance changes when `refresh` replaces it.
     */
    public AbstractButton getSingleRunButton() {
        return singleButton;
    }

    public AbstractButton getMultipleRunButton() {
        return multiButton;
    }

    /**
     * The popup shown over an item. Any click on it calls `showItemInfo(null)` to close it, and
     * `init` fills the description from the current item's shop popup text in the session
     * language.
     */
    private class InfoWindow extends AbstractComponent {
        private LimitedItem currentItem;
        private final TextObject desc = new TextObject(rootStage, 256, 256);

        public InfoWindow() {
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage img = new AtlasImage(atlas.findRegion("common_window_info")) {
                @Override public void draw(final Batch batch, final float parentAlpha) {
                    // Shadow at 66% strength, offset 5 right and 5 down, drawn beneath the window
                    // art.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5, -5);
                    super.draw(batch, parentAlpha);
                }
            };
            this.setSize(img.getWidth(), img.getHeight());
            this.addActor(img);
            PositionUtil.setCenter(img, 0, 0);

            this.addActor(desc);
            PositionUtil.setCenter(desc, 0, 25);

            this.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    showItemInfo(null);
                }
            });
        }

        @Override
        public void init() {
            desc.setFont(1);
            // Reads `currentItem`, so this needs `showItemInfo` to have set it before the window
            // is initialised. The text is black at size 21 with a width limit of 250.
            desc.setText(currentItem.model.shop.getPopupText(rootStage.gameData.sessionData.lang),
                21f, 0, Color.BLACK, 250);
        }

        @Override
        public void dispose() {
            desc.dispose();
        }
    }

    /**
     * Passed to each roulette button, which calls `onClick` to start its kind of draw.
     */
    public interface RouletteCallback {
        void onClick();
    }

    /**
     * Lets each prize item ask the scene to open the info window for itself.
     */
    public interface LimitedItemCallback {
        void onClickInfo(LimitedItem item);
    }

}
