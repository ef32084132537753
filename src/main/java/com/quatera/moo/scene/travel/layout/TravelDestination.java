/*
 * Shows one travel destination as a card with two stacked layers. The front layer draws the
 * destination's name, its two rewards and any event or special-slot marks. The back layer shows a
 * countdown and a button that ends the wait early, either for rubies or by watching a reward
 * video. A cancel slides the front layer down to reveal the back layer. An early finish, or a
 * cancel that the model reports as over, slides the front layer back up. Each layer keeps itself
 * current with repeating actions that poll the shared TravelDestinationModel, so the model is the
 * only source of state that both layers read.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.EventBalloon;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.SelectRubyOrVideoDialog;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.model.TravelDestinationModel;

public class TravelDestination extends AbstractComponent {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final TravelDestinationModel model;
    private final ActiveGroup activeGroup;
    private final WaitingGroup waitGroup;
    /**
     * Holds everything this card must dispose: the waiting layer, the front layer's text objects,
     * the event balloon and the exclamation mark while it exists. The list is unordered (false)
     * with a typed backing array, so removeValue may reorder entries.
     */
    private final Array<Disposable> disposables = new Array<Disposable>(false, 16, Disposable.class);

    /**
     * Only builds the two layers here; they are attached and sized in init, which must run before
     * any other public method.
     */
    public TravelDestination(final RootStage rootStage, final FarmScene farmScene, final TravelDestinationModel model) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.model = model;
        this.activeGroup = new ActiveGroup();
        this.waitGroup = new WaitingGroup();
        disposables.add(waitGroup);
    }

    @Override
    public void init() {
        // The front layer is added first so the card can take its size; the waiting layer is then
        // inserted beneath it and, in its own init, sizes itself to this parent.
        addActor(activeGroup);
        setSize(activeGroup.getWidth(), activeGroup.getHeight());
        addActorBefore(activeGroup, waitGroup);
        // Exactly one layer starts visible, chosen by whether the model is already waiting.
        if (model.isWaiting()) {
            activeGroup.setVisible(false);
        } else {
            waitGroup.setVisible(false);
        }
    }

    @Override
    public void dispose() {
        // Stops the repeating actions on the card and both layers first, so no polling tick runs
        // against half-disposed text objects.
        clearActions();
        activeGroup.clearActions();
        waitGroup.clearActions();
        for (Disposable d : disposables) {
            d.dispose();
        }
        // A destination still flagged new that was not canceled is reported to the model through
        // addNewExplore as the card goes away.
        if ((!model.isCanceled()) && model.isNew()) {
            model.addNewExplore();
        }
    }

    /**
     * Swaps the plain base for the highlighted one and plays the select sound; it does nothing for
     * a canceled destination.
     */
    private void activate() {
        if (!model.isCanceled()) {
            rootStage.seManager.play("se/select.wav");
            activeGroup.selectedBase.setVisible(true);
            activeGroup.base.setVisible(false);
        }
    }

    /**
     * Unlike activate, this always restores the plain base, whatever the model state.
     */
    public void deactivate() {
        activeGroup.selectedBase.setVisible(false);
        activeGroup.base.setVisible(true);
    }

    public void onTap() {
        activate();
    }

    /**
     * Input is blocked for the whole slide-down and unblocked by the last steps of the action
     * sequence. The waiting layer is updated before it shows, so its countdown is already current
     * when the front layer moves away.
     */
    public void onCancel() {
        rootStage.blockLayer.setVisible(true);
        deactivate();
        model.startWaiting(rootStage.gameData);

        waitGroup.setVisible(true);
        waitGroup.update();
        // Resets the cached event type to its starting value so the next ActiveGroup.update sees a
        // change and re-applies balloon, colors and arrow, unless the model itself reports -2.
        activeGroup.eventType = -2;
        // The front layer moves down by its height plus 20 over 0.5 s and then hides. Its
        // per-frame loop sets it visible again whenever the model is not canceled, so it stays
        // hidden only while the model reports canceled.
        activeGroup.addAction(Actions.sequence(
                Actions.moveBy(0, -activeGroup.getHeight() - 20,
                        0.5f, Interpolation.pow2),
                Actions.visible(false),
                Actions.addAction(Actions.visible(false), rootStage.blockLayer),
                Actions.addAction(Actions.visible(false), activeGroup)
        ));
    }

    /**
     * Charges the given rubies and tells the model to finish the wait. For example, 30 calls
     * model.forceUpdate(30) and then mainStatus.addRuby(-30); the video path passes 0, so no
     * rubies are taken.
     */
    private void onForceUpdate(final int costRuby) {
        Logger.debug("Force activation index:" + model.index);
        model.forceUpdate(costRuby);
        if (costRuby != 0) {
            farmScene.mainStatus.addRuby(-costRuby);
        }
    }

    /**
     * Forces the event styling to be re-applied on the next frame, as onCancel does, and asks the
     * model to update the destination.
     */
    public void refresh() {
        activeGroup.eventType = -2;
        model.updateExplore();
    }

    /**
     * Only valid after the waiting layer's init has run, because the icons it toggles are created
     * there.
     */
    public void updateReloadRequiredItemIcon() {
        waitGroup.updateRequiredItemDisplay();
    }

    /**
     * Runs the daily-limited reward video for reloading this destination. On success it counts the
     * play, finishes the wait at zero ruby cost and sends save data. A failed load does nothing.
     * The slide-in runs on dismissal, not on success.
     */
    void forceUpdateByWatchingVideo() {
        CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.playVideo(rootStage, TravelDestination.this, new CountLimitedRewardVideoManager.CountLimitedRewardVideoCallback() {
            @Override
            public void onClientSideSuccess() {
                CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.increasePlayCount(rootStage);
                onForceUpdate(0);
                rootStage.saveDataManager.sendSaveData(rootStage);
            }

            @Override
            public void didFailToLoadRewardedVideo() {
            }

            @Override
            public void didDismissRewardedVideoSuccessfully() {
                // The connection manager's errorDialog being set is the sign of a server error
                // here.
                if (rootStage.connectionManager.errorDialog != null) {
                    // サーバーエラーが発生している場合は、このシーン自体を閉じる
                    TravelLayoutUtil.getParentScene(TravelDestination.this).closeScene();
                } else {
                    waitGroup.slideInNewDestination();
                }
            }
        });
    }

    /**
     * The back layer: a countdown of the remaining wait, a box showing the reload cost (rubies, or
     * a video icon) and a button that ends the wait early.
     */
    private class WaitingGroup extends AbstractComponent {
        /**
         * Disposed only by this layer's dispose, which the outer card triggers. Text objects made
         * by the confirmation dialogs are added here too, so each opening of that dialog adds
         * entries that live until the card is disposed.
         */
        private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16, Disposable.class);
        private final TextObject rest = new TextObject(rootStage, 64, 32);
        private final BitmapTextObject ruby;
        /**
         * restText and rubyAmount cache the last drawn values, so the once-a-second update redraws
         * text only when the model's value changes.
         */
        private String restText = "";
        private int rubyAmount = 0;
        private AtlasImage rubyIcon;
        private AtlasImage videoIcon;

        {
            this.ruby = new BitmapTextObject(rootStage, 32, 32);
        }

        @Override
        public void init() {
            // Reads the parent's size, so this must run after the layer is attached to the
            // TravelDestination.
            setSize(getParent().getWidth(), getParent().getHeight());
            final long restTime = model.getRestTime();
            restText = model.getRestString(restTime);
            rubyAmount = model.getCostRuby();

            final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            final AtlasImage img = new AtlasImage(atlas.findRegion("travel_button", 4));
            // Scales the panel image so its width matches the layer. For example, a 200-wide layer
            // and a 250-wide image give 0.8, applied uniformly to both axes.
            float scale = getWidth() / img.getWidth();
            img.setScale(img.getScaleX() * scale);
            addActor(img);
            PositionUtil.setCenter(img, 0, 0);

            final String text = LocalizeHolder.INSTANCE.getText("ep_text1", "");
            final TextObject to = new TextObject(rootStage, 128, 32);
            autoDisposables.add(to);
            to.setFont(1);
            to.setText(text, 22, Align.center, Color.WHITE, 128);
            addActor(to);
            PositionUtil.setAnchor(to, Align.top, 0, -7);

            autoDisposables.add(rest);
            rest.setFont(1);
            rest.setText(restText, 24, 0, Color.WHITE, -1);
            addActor(rest);
            PositionUtil.setAnchor(rest, Align.top, 0, -28);

            // The cost box: a small window image scaled by 0.73, with the group sized to the
            // scaled window so the icons and number anchored inside line up with it.
            final Group group = new Group();
            addActor(group);
            final TextureAtlas atlas1 = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
            final AtlasImage base = new AtlasImage(atlas1.findRegion("product_window_mini")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            base.setScale(base.getScaleX() * 0.73f);
            base.setOrigin(Align.bottomLeft);
            group.addActor(base);
            group.setSize(base.getWidth() * base.getScaleX(), base.getHeight() * base.getScaleY());
            PositionUtil.setAnchor(group, Align.bottomLeft, 0, 5);

            final TextureAtlas atlas2 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            // rubyIcon and videoIcon are fields because updateRequiredItemDisplay moves and
            // toggles them on every tick.
            rubyIcon = new AtlasImage(atlas2.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setScale(rubyIcon.getScaleX() * 0.39f);
            group.addActor(rubyIcon);

            videoIcon = new AtlasImage(atlas2.findRegion("top_button_movie")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            videoIcon.setScale(videoIcon.getScaleX() * 0.37f);
            group.addActor(videoIcon);
            PositionUtil.setAnchor(videoIcon, Align.center, 20, 0);

            autoDisposables.add(ruby);
            ruby.setFont(2);
            // The first drawing uses size 28; later redraws in update use 26.
            ruby.setText(Integer.toString(rubyAmount), 28, 0, Color.WHITE, -1);
            ruby.setColor(Color.BLACK);
            group.addActor(ruby);
            PositionUtil.setAnchor(ruby, Align.center, 22, 0);

            updateRequiredItemDisplay();

            final SquareButton btn = new SquareButton(rootStage) {
                @Override
                public void onClick() {
                    onClickShortenTimeButton();
                }
            };
            scale = 0.58f;
            btn.setDefaultScale(scale);
            // Clears the button's own sound effect, so a click on it plays none.
            btn.se = null;
            addActor(btn);
            // Corrects the bottom-right anchor for the 0.58 button scale by a quarter of the size
            // change. For a 100 by 100 button, (0.58 - 1) / 4 = -0.105, giving x = -2 + 10.5 = 8.5
            // and y = 5 - 10.5 = -5.5.
            PositionUtil.setAnchor(btn, Align.bottomRight, -2f - (btn.getWidth() * (scale - 1) / 4), 5 + (btn.getHeight() * (scale - 1) / 4));

            final TextureAtlas atlas3 = rootStage.assetManager.get("image/product.txt", TextureAtlas.class);
            final AtlasImage img1 = new AtlasImage(atlas3.findRegion("product_icon_accelerate")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 8, -6);
                    super.draw(batch, parentAlpha);
                }
            };
            img1.setOrigin(Align.bottomLeft);
            img1.setScale(img1.getScaleX() * 2.5f);
            btn.imageGroup.addActor(img1);
            PositionUtil.setCenter(img1, 0, 6);

            // Polls the model once per second for the countdown, the cost and the cancel state.
            addAction(Actions.forever(Actions.delay(1, Actions.run(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            }))));
        }

        /**
         * With the video option, the ruby icon moves to -20 and the video icon at +20 shows beside
         * it. Otherwise the ruby icon sits at -12, left of the cost number at +22. This follows
         * the model's canUseRewardVideoForReloadDestination, while a click decides by the
         * manager's remaining play count.
         */
        void updateRequiredItemDisplay() {
            if (model.canUseRewardVideoForReloadDestination()) {
                // 動画表示
                videoIcon.setVisible(true);
                ruby.setVisible(false);
                PositionUtil.setAnchor(rubyIcon, Align.center, -20, 0);
            } else {
                // ルビー表示
                videoIcon.setVisible(false);
                ruby.setVisible(true);
                PositionUtil.setAnchor(rubyIcon, Align.center, -12, 0);
            }
        }

        void onClickShortenTimeButton() {
            // With no videos left today, the choice depends only on rubies. A positive shortCount
            // opens the dialog for a ruby shortfall; zero or less goes straight to confirming the
            // charge.
            final int canPlayCount = CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST.getRemainingTodaysPlayableCounts(rootStage);
            if (canPlayCount > 0) {
                // 動画視聴可能なのでルビーか動画のどちらを使うのかを決めるダイアログを表示
                showSelectRubyOrVideoDialog();
            } else {
                // 動画視聴ができない場合は短縮に必要な数のルビーが足りているか確認して即表示/即時短縮
                final int shortCount = model.getForceRubyShortCount();
                if (shortCount > 0) {
                    final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, shortCount);
                    dialog.showScene(TravelLayoutUtil.getParentScene(this));
                } else {
                    // 足りてるのでルビー使用確認
                    showRubyConfirmDialog();
                }
            }
        }

        @Override
        public void dispose() {
            for (final Disposable d : autoDisposables) {
                d.dispose();
            }
        }

        /**
         * Refreshes the cost icons on every tick. While waiting, it redraws the countdown and cost
         * only when they change. When not waiting but canceled, it tells the model and slides the
         * front layer back in. This repeats on every tick that finds that state, so updateCanceled
         * is expected to leave it.
         */
        void update() {
            updateRequiredItemDisplay();
            if (model.isWaiting()) {
                final long restTime = model.getRestTime();
                final String newRestString = model.getRestString(restTime);
                if (!newRestString.equals(restText)) {
                    restText = newRestString;
                    rest.setText(restText, 24, 0, Color.WHITE, -1);
                }
                final int newRubyAmount = model.getCostRuby();
                if (newRubyAmount != rubyAmount) {
                    rubyAmount = newRubyAmount;
                    ruby.setText(Integer.toString(rubyAmount), 26, 0, Color.BLACK, -1);
                }
            } else if (model.isCanceled()) {
                model.updateCanceled();
                slideInNewDestination();
            }
        }

        /**
         * Blocks input, puts the front layer just below the card (y = -height), waits 0.1 s, then
         * raises it to y = 0 over 0.5 s before unblocking input and hiding this layer. The front
         * layer's own per-frame update makes it visible again while the model is not canceled.
         */
        private void slideInNewDestination() {
            rootStage.blockLayer.setVisible(true);

            activeGroup.setY(-activeGroup.getHeight());
            // The x position is read when the action is built, so the layer keeps its current
            // horizontal place.
            activeGroup.addAction(Actions.sequence(
                    Actions.delay(0.1f),
                    Actions.moveTo(activeGroup.getX(), 0, 0.5f, Interpolation.pow2),
                    Actions.addAction(Actions.visible(false), rootStage.blockLayer),
                    Actions.addAction(Actions.visible(false), waitGroup)
            ));
        }

        /**
         * A confirmation dialog titled by ep_text18 that shows the ruby icon with the cached
         * rubyAmount. The charge made on click is model.getCostRuby() at that moment, so it can
         * differ from the shown number by up to one polling second.
         */
        private void showRubyConfirmDialog() {
            final String title = LocalizeHolder.INSTANCE.getText("ep_text18", "");
            final String content = "";
            final ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1);
            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            iconMap.put(atlas.findRegion("common_icon_money2"), waitGroup.rubyAmount);
            // Adds its own confirm button below the content, because the base dialog is given only
            // the title, an empty content string and the icon map.
            final IconNumDialog dialog = new IconNumDialog(rootStage, title, content, iconMap) {
                @Override
                protected void init(Group contentLayer) {
                    super.init(contentLayer);
                    final CommonButton btn = new CommonButton(rootStage) {

                        @Override
                        public void onClick() {
                            // Charges, starts the slide-in, then clears the close sound, since the
                            // button itself is set to play ruby.wav.
                            onForceUpdate(model.getCostRuby());
                            waitGroup.slideInNewDestination();
                            closeSe = null; //ruby.wav
                            closeScene();
                        }
                    };
                    btn.se = "se/ruby.wav";
                    contentLayer.addActor(btn);
                    PositionUtil.setCenter(btn, 0, -130);
                    // The button is scaled 1.5 around its content: a base image at 0.75 with the
                    // ep_text19 label centered on it.
                    btn.setScale(btn.getScaleX() * 1.5f);
                    final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base6"));
                    btn.imageGroup.addActor(img);
                    PositionUtil.setCenter(img, 0, 0);
                    img.setScale(0.75f);
                    TextObject label = new TextObject(rootStage, 256, 32);
                    label.setFont(1);
                    final String text = LocalizeHolder.INSTANCE.getText("ep_text19", "");
                    label.setText(text, 24, 0, Color.BLACK, -1);
                    autoDisposables.add(label);
                    btn.imageGroup.addActor(label);
                    PositionUtil.setCenter(label, 0, 0);
                }

                @Override
                protected void showTitle(final String text) {
                    // Replaces the standard title with a wider black text that starts fully
                    // transparent and fades in over 0.3 s. It is registered on the waiting layer's
                    // dispose list.
                    this.title = new TextObject(rootStage, 1024, 64);
                    this.title.setFont(1);
                    this.title.setText(text, 28, 0, Color.BLACK, -1);
                    autoDisposables.add(this.title);
                    this.title.getColor().a = 0;
                    this.window.addActor(this.title);
                    PositionUtil.setAnchor(this.title, Align.top, 0, -53);
                    this.title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
                }
            };
            // Opening this dialog plays the ruby sound.
            dialog.openSe = "se/ruby.wav";
            dialog.showScene(TravelLayoutUtil.getParentScene(this));
        }

        /**
         * Offered only while videos remain today. Paying with rubies either opens the purchase
         * scene, when rubies are short, or charges and slides in. Choosing the video starts the
         * reward video flow, and this dialog is not closed here.
         */
        private void showSelectRubyOrVideoDialog() {
            final SelectRubyOrVideoDialog dialog = new SelectRubyOrVideoDialog(rootStage, CountLimitedRewardVideoManager.TRAVEL_RELOAD_DEST, model.getCostRuby(), LocalizeHolder.INSTANCE.getText("ep_text25")) {
                @Override
                protected void init(Group contentLayer) {
                    super.init(contentLayer);
                    PositionUtil.setAnchor(title, Align.top, 0, -50);
                }

                @Override
                protected void onClickUseRubyButton() {
                    // Keeps a reference to the ruby button so its sound can be set just before the
                    // dialog closes.
                    final AbstractButton clickedButton = useRubyButton;
                    final int shortCount = model.getForceRubyShortCount();
                    if (shortCount > 0) {
                        // ルビーが足らないのでルビー購入画面へ
                        new PurchaseScene(rootStage, farmScene).showScene(TravelLayoutUtil.getParentScene(this));
                    } else {
                        onForceUpdate(model.getCostRuby());
                        waitGroup.slideInNewDestination();
                        // As in the confirmation dialog, the close sound is cleared and the
                        // clicked button is given ruby.wav instead.
                        closeSe = null;
                        clickedButton.se = "se/ruby.wav";
                        closeScene();
                    }
                }

                @Override
                protected void onClickWatchVideoButton() {
                    forceUpdateByWatchingVideo();
                }
            };
            dialog.showScene(TravelLayoutUtil.getParentScene(WaitingGroup.this));
        }
    }

    /**
     * A light warm tint for the base image of any event destination, and a blue used to mark the
     * reward that the event boosts.
     */
    private static final Color EVENT_BASE_COLOR = new Color(1, 249 / 255f, 223 / 255f, 1);
    private static final Color EVENT_TEXT_COLOR = new Color(22 / 255f, 105 / 255f, 176 / 255f, 1);

    /**
     * The front layer: a tappable card that shows the destination name, two reward values and
     * marks driven by the model's event type and by the special-slot check. The model is polled
     * and the layer redrawn every frame while the model is not canceled.
     */
    private class ActiveGroup extends Group {
        private final TextObject nameText = new TextObject(rootStage, 256, 32);
        private final BitmapTextObject rewardText1;
        private final BitmapTextObject rewardText2;
        private final NewIcon newIcon;
        private final AtlasImage base;
        private final AtlasImage selectedBase;
        private final AtlasImage baseImage;
        private final AtlasImage tick;
        private final Group materialGroup;
        private final AtlasImage xpIcon;
        private final AtlasImage rubyIcon;
        private final EventBalloon eventBalloon;
        private final AtlasImage eventArrow;
        EmoObject exclamationEmo;
        private String name = "";
        /**
         * -2 is the starting value, and onCancel and refresh set it again so that the next update
         * treats the event type as changed. The NEW mark needs -1.
         */
        private int eventType = -2;
        private int reward1;
        private int reward2;

        public ActiveGroup() {
            nameText.setFont(1);
            disposables.add(nameText);

            rewardText1 = new BitmapTextObject(rootStage, 128, 32);
            rewardText1.setFont(2);
            disposables.add(rewardText1);

            rewardText2 = new BitmapTextObject(rootStage, 128, 32);
            rewardText2.setFont(2);
            disposables.add(rewardText2);

            newIcon = new NewIcon(rootStage);

            // Ignores secondary touch pointers (index above 0) and any tap on a canceled
            // destination.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (event.getPointer() <= 0 && !model.isCanceled()) {
                        onTap();
                    }
                }
            });

            final TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
            final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

            // The plain base and the highlighted selectedBase share scale 0.72 and the same group
            // size, so only one of them is shown at a time without shifting anything.
            base = new AtlasImage(travelAtlas.findRegion("travel_button", 2)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            float scale = 0.72f;
            base.setOrigin(Align.bottomLeft);
            base.setScale(base.getScaleX() * scale);
            setSize(base.getWidth() * scale, base.getHeight() * scale);
            addActor(base);
            PositionUtil.setCenter(base, 0, 0);

            selectedBase = new AtlasImage(travelAtlas.findRegion("travel_button", 3)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 4, -4);
                    super.draw(batch, parentAlpha);
                }
            };
            scale = 0.72f;
            selectedBase.setOrigin(Align.bottomLeft);
            selectedBase.setScale(selectedBase.getScaleX() * scale);
            setSize(selectedBase.getWidth() * scale, selectedBase.getHeight() * scale);
            addActor(selectedBase);
            PositionUtil.setCenter(selectedBase, 0, 0);
            selectedBase.setVisible(false);

            // A special slot uses variant 5 of the button image instead of 1. The half-second loop
            // below can later swap it either way.
            final boolean isGrokeAppearingSlot = TravelDataManager.isGrokeAppearingSlot(rootStage.gameData, model.index);
            if (isGrokeAppearingSlot) {
                baseImage = new AtlasImage(travelAtlas.findRegion("travel_button", 5));
            } else {
                baseImage = new AtlasImage(travelAtlas.findRegion("travel_button", 1));
            }
            scale = 0.72f;
            baseImage.setOrigin(Align.bottomLeft);
            baseImage.setScale(baseImage.getScaleX() * scale);
            addActor(baseImage);
            PositionUtil.setCenter(baseImage, 0, 2);

            final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            tick = new AtlasImage(atlas.findRegion("common_icon_ok")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
                    super.draw(batch, parentAlpha);
                }
            };
            // The tick at the top-right shows when the model reports it can execute.
            scale = 0.33f;
            tick.setOrigin(Align.bottomLeft);
            tick.setScale(tick.getScaleX() * scale);
            tick.setVisible(false);
            addActor(tick);
            PositionUtil.setAnchor(tick, Align.topRight, -6, -3);

            addActor(nameText);
            PositionUtil.setAnchor(nameText, Align.top, 0, -5);

            materialGroup = new Group();
            materialGroup.setSize(getWidth(), getHeight());
            addActor(materialGroup);
            // At this point base still names the field; the local declared just below shadows it
            // only from its declaration on.
            PositionUtil.setAnchor(base, Align.bottomRight, 0, 0);

            final TextureAtlas atlas1 = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            final AtlasImage base = new AtlasImage(atlas1.findRegion("home_common_icon_base2"));
            // The backing image for the material mark is squashed non-uniformly to 0.55 by 0.3.
            base.setScale(0.55f, 0.3f);
            materialGroup.addActor(base);
            PositionUtil.setAnchor(base, Align.bottomRight, -3, 8);

            final AtlasImage img = new AtlasImage(atlas1.findRegion("home_button_out"));
            img.setScale(0.5f);
            materialGroup.addActor(img);
            PositionUtil.setAnchor(img, Align.bottomRight, -13, 13);

            final AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_money1")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            icon.setOrigin(Align.bottomLeft);
            icon.setScale(icon.getScaleX() * 0.38f);
            addActor(icon);
            // The first reward row: a money icon at x 15 and its number at x 55. The second row
            // sits 30 lower, and its icon alternates between XP and ruby by event type.
            PositionUtil.setAnchor(icon, Align.left, 15, 0);
            addActor(rewardText1);
            PositionUtil.setAnchor(rewardText1, Align.left, 55, 0);

            xpIcon = new AtlasImage(commonAtlas.findRegion("common_icon_XP")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            xpIcon.setOrigin(Align.bottomLeft);
            xpIcon.setScale(xpIcon.getScaleX() * 0.35f);
            addActor(xpIcon);
            PositionUtil.setAnchor(xpIcon, Align.left, 13, -30);

            addActor(rewardText2);
            PositionUtil.setAnchor(rewardText2, Align.left, 55, -30);

            rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            rubyIcon.setOrigin(Align.bottomLeft);
            rubyIcon.setScale(rubyIcon.getScaleX() * 0.35f);
            addActor(rubyIcon);
            PositionUtil.setAnchor(rubyIcon, Align.left, 18, -30);
            rubyIcon.setVisible(false);

            newIcon.setScale(newIcon.getScaleX() * 0.7f);
            addActor(newIcon);
            PositionUtil.setAnchor(newIcon, Align.top, 0, 20);

            // The balloon shows the model's event point and is set not touchable, so taps on it
            // reach the card's click listener.
            eventBalloon = new EventBalloon(rootStage, model.getEventPoint());
            eventBalloon.setTouchable(Touchable.disabled);
            disposables.add(eventBalloon);
            addActor(eventBalloon);
            eventBalloon.setScale(eventBalloon.getScaleX() * 0.7f);
            // Raises the balloon by its scaled height minus 10 so it stands above the card's
            // top-left. For example, a height of 100 at scale 0.7 gives an offset of 60.
            PositionUtil.setAnchor(eventBalloon, Align.topLeft, 0, eventBalloon.getHeight() * eventBalloon.getScaleY() - 10);
            eventBalloon.setVisible(false);

            final TextureAtlas atlas2 = rootStage.assetManager.get("image/tutorial.txt", TextureAtlas.class);
            eventArrow = new AtlasImage(atlas2.findRegion("tutori_icon_arrow")) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 1, -1);
                    super.draw(batch, parentAlpha);
                }
            };
            addActor(eventArrow);
            // A flipped, slightly squashed arrow that update places beside whichever reward the
            // event boosts.
            eventArrow.setVFlip(true);
            eventArrow.setScale(0.2f, 0.17f);
            eventArrow.setVisible(false);

            if (isGrokeAppearingSlot) {
                //グローク出現を示すアイコン追加
                initGrokeExclamationMark();
            }

            // Runs every frame with no delay. It first refreshes the model's event type, then
            // redraws only what changed.
            addAction(Actions.forever(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (!model.isCanceled()) {
                        model.updateEventType();
                        update();
                    }
                }
            })));

            // Registered only if cargo is enabled when the card is built, so a card created while
            // it is disabled never gains the mark later.
            if (GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        final boolean isGrokeAppearingSlot = TravelDataManager.isGrokeAppearingSlot(rootStage.gameData, model.index);
                        //グロークアイコンの有無
                        if (exclamationEmo != null) {
                            // When the slot is no longer special or cargo is off, the mark is
                            // taken off the dispose list by identity, removed and disposed, and
                            // the base image returns to variant 1.
                            if (!isGrokeAppearingSlot || !GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                                disposables.removeValue(exclamationEmo, false);
                                exclamationEmo.remove();
                                exclamationEmo.dispose();
                                exclamationEmo = null;
                                final TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
                                baseImage.updateAtlasRegion(travelAtlas.findRegion("travel_button", 1));
                            }
                        } else {
                            // When the slot becomes special while cargo is on, the mark is created
                            // again and the base image switches to variant 5.
                            if (isGrokeAppearingSlot && GrokeEventManager.isEnabledCargo(rootStage.gameData)) {
                                initGrokeExclamationMark();
                                final TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
                                baseImage.updateAtlasRegion(travelAtlas.findRegion("travel_button", 5));
                            }
                        }
                    }
                }))));
            }
        }

        /**
         * The mark starts at half its default scale, with its bottom-left at the card's horizontal
         * middle and 3 below the top edge. It pulses to 1.1 times that scale and back, 0.6 s each
         * way. For example, 0.5 pulses to 0.55.
         */
        void initGrokeExclamationMark() {
            exclamationEmo = new EmoObject(rootStage, EmoObject.EmoType.EXCLAMATION);

            float scale = exclamationEmo.getScaleX() * 0.5f;
            exclamationEmo.setScale(scale);
            disposables.add(exclamationEmo);
            addActor(exclamationEmo);
            final float w = getWidth() / 2;
            final float h = getHeight() - 3;
            PositionUtil.setAnchor(exclamationEmo, Align.bottomLeft, w, h);
            exclamationEmo.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(scale * 1.1f, scale * 1.1f, 0.6f, Interpolation.pow2),
                    Actions.scaleTo(scale, scale, 0.6f, Interpolation.pow2)
            )));
        }

        /**
         * Called every frame while not canceled. It forces the layer visible, which undoes the
         * hiding done by onCancel.
         */
        private void update() {
            this.setVisible(true);
            final String newName = model.getExploreName();
            if (!name.equals(newName)) {
                name = newName;
                // Fits the name into a width of 150 at size 20.
                TravelLayoutUtil.fitTo(nameText, name, 20, 0, Color.BLACK, -1, 150);
            }
            int tmp = model.getReward1();
            if (reward1 != tmp) {
                reward1 = tmp;
                rewardText1.setText(Integer.toString(reward1), 30, 4, Color.BLACK, -1);
            }
            tmp = model.getReward2();
            if (reward2 != tmp) {
                reward2 = tmp;
                rewardText2.setText(Integer.toString(reward2), 30, 4, Color.BLACK, -1);
            }
            // Reads eventType before it is refreshed below, so the NEW mark follows an event-type
            // change one frame later.
            newIcon.setVisible(model.isNew() && eventType == -1);
            tick.setVisible(model.canExecute());
            materialGroup.setVisible(model.hasMaterialItem());

            // Restyling happens only when the event type changes, and the balloon's point is
            // refreshed each time it does.
            final int currentEventType = model.getEventType();
            if (eventType != currentEventType) {
                eventType = currentEventType;
                eventBalloon.setPoint(model.getEventPoint());
                switch (eventType) {
                    // Type 0 marks the first reward in blue and points the arrow just right of its
                    // text. The text width comes back from setText: a width of 40 puts the arrow
                    // at 40 + 56 = 96, 5 above center.
                    case 0:
                        baseImage.setColor(EVENT_BASE_COLOR);
                        rewardText1.setColor(EVENT_TEXT_COLOR);
                        rewardText2.setColor(Color.BLACK);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(true);
                        eventArrow.setVisible(true);
                        final int[] size = rewardText1.setText(Integer.toString(reward1), 30, 4, -1);
                        PositionUtil.setAnchor(eventArrow, Align.left, size[0] + 55 + 1, 5);
                        break;
                    // Type 1 marks the second reward, shows the ruby icon instead of the XP icon
                    // and places the arrow at that row's height (-25).
                    case 1:
                        baseImage.setColor(EVENT_BASE_COLOR);
                        rewardText2.setColor(EVENT_TEXT_COLOR);
                        rewardText1.setColor(Color.BLACK);
                        xpIcon.setVisible(false);
                        rubyIcon.setVisible(true);
                        eventBalloon.setVisible(true);
                        eventArrow.setVisible(true);
                        final int[] size1 = rewardText2.setText(Integer.toString(reward2), 30, 4, -1);
                        PositionUtil.setAnchor(eventArrow, Align.left, size1[0] + 55 + 1, -25);
                        break;
                    // Type 100 tints the base and shows the balloon but marks no reward and shows
                    // no arrow.
                    case 100:
                        baseImage.setColor(EVENT_BASE_COLOR);
                        rewardText2.setColor(Color.BLACK);
                        rewardText1.setColor(Color.BLACK);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(true);
                        eventArrow.setVisible(false);
                        break;
                    // Any other value, including -1 and -2, restores the plain look with no
                    // balloon or arrow.
                    default:
                        baseImage.setColor(Color.WHITE);
                        rewardText1.setColor(Color.BLACK);
                        rewardText2.setColor(Color.BLACK);
                        xpIcon.setVisible(true);
                        rubyIcon.setVisible(false);
                        eventBalloon.setVisible(false);
                        eventArrow.setVisible(false);
                        break;
                }
            }
        }
    }
}
