/*
 * Shows a tabbed in-app purchase screen and keeps its widgets in step with the selected tab. The
 * constructor loads a platform-specific texture atlas, builds a PurchaseModel and one PurchaseTab
 * per tab model, and init then lays out the current tab's scroll pane, the tab buttons, the
 * ribbon, the reward buttons, the campaign, help and close buttons. showScene and showQueue first
 * make sure price strings are cached, querying the IAP manager otherwise. model.currentTab is the
 * shared state that decides which tab, title and scroll pane are active; onTabSwitch resets shared
 * visibility through applySwitch, then enables per-tab widgets.
 */
package com.quatera.moo.scene.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.RewardButtons;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.framework.iap.QueryCallback;
import com.quatera.moo.logic.PurchaseBonusManager;
import com.quatera.moo.logic.SaleManager;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WelcomePackageManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.callback.QueryCallbackImpl;
import com.quatera.moo.scene.purchase.layout.PurchaseSaleRibbon;
import com.quatera.moo.scene.purchase.layout.PurchaseSceneBackground;
import com.quatera.moo.scene.purchase.layout.PurchaseTab;
import com.quatera.moo.scene.purchase.layout.TicketTradeLineupButton;
import com.quatera.moo.scene.purchase.model.PurchaseModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.transfer.TransferManager;

public class PurchaseScene extends SceneObject {
    private final TextObject title;
    /**
     * Positions must match TabType.index, because the current tab is looked up with
     * tabs.get(model.currentTab.type.index).
     */
    private final Array<PurchaseTab> tabs;
    private final AtlasImage nyoronyoro;
    /**
     * Its only effect here is to stop checkDialog from showing the first-purchase dialog.
     */
    private final boolean useNotificationMode;
    private final CommonButton campaignDetailButton;
    private final HelpInfoButton helpButton;
    public final FarmScene farmScene;
    public final boolean canShowGotoInboxButton;
    /**
     * Not final because it is switched to the iOS set after construction starts; dispose unloads
     * whichever set was loaded.
     */
    private ResourceManager.TextureAtlasSet atlasSet;
    private final PurchaseModel model;
    /**
     * The scroll pane currently in contentLayer; every switch replaces it through replaceTo, so it
     * must always belong to the selected tab.
     */
    private ScrollPaneH scroll;
    /**
     * Created in init, so it is null until init runs; applySwitch touches it, so tab switches must
     * not happen before init.
     */
    private TicketTradeLineupButton lineupButton;
    private final PurchaseSaleRibbon ribbon;
    /**
     * Also created in init; onTabSwitch toggles it, so the same ordering rule applies.
     */
    private RewardButtons rewardButtons;

    /**
     * Defaults to normal mode, with the inbox button flag passed on as true by the next
     * constructor.
     */
    public PurchaseScene(RootStage rootStage, FarmScene farmScene) {
        this(rootStage, farmScene, false);
    }

    public PurchaseScene(RootStage rootStage, FarmScene farmScene, boolean useNotificationMode) {
        this(rootStage, farmScene, useNotificationMode, true);
    }

    public PurchaseScene(RootStage rootStage, FarmScene farmScene, boolean useNotificationMode, boolean canShowGotoInboxButton) {
        super(rootStage);
        this.title = new TextObject(rootStage, 512, 64);
        // Ordered array with an initial capacity of 3, typed so its backing storage is a
        // PurchaseTab array.
        this.tabs = new Array<>(true, 3, PurchaseTab.class);
        this.nyoronyoro = new AtlasImage(0, 0);
        this.farmScene = farmScene;
        this.useNotificationMode = useNotificationMode;
        this.canShowGotoInboxButton = canShowGotoInboxButton;

        // Androidの場合はpurchase_androidのアトラスを読み込む。
        this.atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_ANDROID;

        // iOSの場合は purchase_iosのアトラスを読み込む。
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            atlasSet = ResourceManager.TextureAtlasSet.PURCHASE_IOS;
        }

        // Loaded before any tab is built, and released again in dispose.
        ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);

        model = new PurchaseModel(rootStage.getEnvironment(), rootStage.gameData);

        autoDisposables.add(title);

        for (PurchaseTabModel tabModel : model.tabs) {
            // Each tab gets its own callback, bound to that tab's model and to the shared tabs
            // array.
            PurchaseCallback callback = new PurchaseCallbackImpl(this, tabs, rootStage, farmScene, tabModel);
            PurchaseTab tab = new PurchaseTab(this, rootStage, tabModel, callback);
            tabs.add(tab);
            autoDisposables.add(tab);
            // The reduced scale feeds later layout math: the tab row spacing in init and the
            // campaign button height.
            tab.setScale(tab.getScaleX() * .66f);
        }

        // ルビーセール広告リボン ---------------
        ribbon = new PurchaseSaleRibbon(rootStage, model);
        autoDisposables.add(ribbon);

        // キャンペーンボタン ---------------
        campaignDetailButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                clickCampaignDetail();
            }
        };

        // ヘルプボタン
        this.helpButton = new HelpInfoButton(rootStage, this, getHelpUrl(rootStage));
    }

    /**
     * Picks one of four pages: the first test selects the OS and the inner tests the language, and
     * any language other than JA gets the English page.
     */
    private static String getHelpUrl(RootStage rootStage) {
        // OS 2 は iOS
        return rootStage.environment.getOS() == 2 ?
                (rootStage.gameData.sessionData.lang == Lang.JA ? "https://app.example/notice/ios/release/web_ja/compliance.html" : "https://app.example/notice/ios/release/web_en/compliance.html") :
                (rootStage.gameData.sessionData.lang == Lang.JA ? "https://app.example/notice/android/release/web_ja/compliance.html" : "https://app.example/notice/android/release/web_en/compliance.html");
    }

    @Override
    protected void init(Group contentLayer) {
        // Blocks until every queued asset is loaded so the following get calls find the shop
        // atlas.
        rootStage.assetManager.finishLoading();
        TextureAtlas shop = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

        // Undoes shrinking from parent groups: if parents add up to a scale of 0.8, this scene is
        // set to 1 / 0.8 = 1.25 around its center, so content is drawn at full size.
        float parentTotalScale = calcParentTotalScale();
        if (parentTotalScale < 1f) {
            float scale = 1f / parentTotalScale;
            setScale(scale);
            setOrigin(Align.center);
            Logger.debug(getClass().getSimpleName() + "のスケール調整 scale=" + scale);
        }

        PurchaseSceneBackground bg = new PurchaseSceneBackground(rootStage, this);
        contentLayer.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);
        autoDisposables.add(bg);

        contentLayer.addActor(nyoronyoro);
        nyoronyoro.updateAtlasRegion(shop.findRegion("shop_illust_chara2"));
        nyoronyoro.setScale(nyoronyoro.getScaleX() * .65f);
        // The character image takes the top-left slot only when there is no campaign; otherwise
        // the campaign button uses that anchor.
        nyoronyoro.setVisible(model.campaign == PurchaseModel.Campaign.none);
        PositionUtil.setAnchor(nyoronyoro, 20, 0, 0);

        title.setFont(1);
        setCurrentTabTitleText();
        title.setColor(1f, 1f, 1f, 1f);
        contentLayer.addActor(title);
        PositionUtil.setAnchor(title, 2, 0, 0);

        // The initially selected tab's scroll pane becomes the shared scroll field and gets its
        // arrows placed.
        PurchaseTab tab = tabs.get(model.currentTab.type.index);
        scroll = tab.getScroll();
        contentLayer.addActor(scroll);
        PositionUtil.setAnchor(scroll, 1, 0, 0);
        tab.select();
        scroll.addArrows();
        reviseArrowsPosition();

        // Same tab as above; the lineup button starts hidden and is only shown when the
        // TICKET_TRADE tab is selected.
        PurchaseTab tab2 = tabs.get(model.currentTab.type.index);
        lineupButton = tab2.createLineUpButton();
        lineupButton.setScale(.65f);
        contentLayer.addActor(lineupButton);
        PositionUtil.setAnchor(lineupButton, 18, -130, -5);
        lineupButton.setVisible(false);
        autoDisposables.add(lineupButton);

        for (int i = 0; i < tabs.size; i++) {
            PurchaseTab tabItem = tabs.get(i);
            contentLayer.addActor(tabItem);
            // Centers the row around zero: with 3 tabs the factors are -1, 0 and 1, and with width
            // 200 and scale 0.66 each step is (200 + 13) * 0.66 = 140.58.
            float xPos = (i - (tabs.size / 2f) + .5f) * (tabItem.getWidth() + 13) * tabItem.getScaleX();
            xPos = xPos - PositionUtil.IPhoneX.getCornerOffsetX(); // iPhoneXの余白問題
            PositionUtil.setAnchor(tabItem, 4, xPos, 7);
            // リサイクルとチケット交換は該当ストーリーが未完了なら点滅させる
            if(tabItem.getType() == PurchaseTabModel.TabType.RECYCLE) {
                // Blinks while the related story progress is below 100, that is, until the story
                // is completed; onTabSwitch turns the blink off once the tab is opened.
                tabItem.setBlink(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RECYCLE) < 100);
            } else if(tabItem.getType() == PurchaseTabModel.TabType.TICKET_TRADE) {
                tabItem.setBlink(UserDataManager.getStoryProgress(rootStage.gameData, StoryId.TICKET_TRADE) < 100);
            }
        }

        contentLayer.addActor(ribbon);
        ribbon.setScale(ribbon.getScaleX() * .8f);
        PositionUtil.setAnchor(ribbon, 2, 0, -10);

        // 受け取り状況を出すアイコン
        rewardButtons = RewardButtons.create(rootStage, farmScene, this);
        contentLayer.addActor(rewardButtons);
        PositionUtil.setAnchor(rewardButtons, 18, -PositionUtil.IPhoneX.getSensorHousingOffset(), 0);

        // Campaign widgets and the end-of-campaign polling are set up only for a sale or bonus
        // campaign.
        if (model.campaign != PurchaseModel.Campaign.none) {
            contentLayer.addActor(campaignDetailButton);
            TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
            AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base3"));
            campaignDetailButton.imageGroup.addActor(img);
            PositionUtil.setCenter(img, 0, 0);

            AtlasImage presentImg = new AtlasImage(shop.findRegion("sale_icon_present"));
            campaignDetailButton.imageGroup.addActor(presentImg);
            PositionUtil.setAnchor(presentImg, 8, 15, 0);

            TextObject campaignText = new TextObject(rootStage, 256, 64);
            autoDisposables.add(campaignText);
            campaignDetailButton.imageGroup.addActor(campaignText);
            campaignText.setFont(1);
            campaignText.setColor(Color.BLACK);
            campaignText.setText(LocalizeHolder.INSTANCE.getText("sale_text9"), 30, 0, -1);
            PositionUtil.setCenter(campaignText, 20, 0);
            PurchaseTab firstTab = tabs.first();
            // Scales the button so its scaled height equals a tab's scaled height, for example tab
            // height 100 at 0.66 gives 66, and a button height of 110 then yields a scale of 0.6.
            campaignDetailButton.setScale(firstTab.getHeight() * firstTab.getScaleX() / campaignDetailButton.getHeight());
            PositionUtil.setAnchor(campaignDetailButton, 20, -8 - PositionUtil.IPhoneX.getCornerOffsetX(), 7);

            if (model.campaign == PurchaseModel.Campaign.bonus) {
                // The repeat action is created empty first so the runnable can refer to the final
                // variable and remove its own action when the campaign ends.
                final RepeatAction bonusIconRefreshAction = Actions.forever(null);
                // Checks once per second against the current wall-clock time.
                bonusIconRefreshAction.setAction(Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // キャンペーン終了時はボーナスアイコン・ボタン・リボンを消して監視を止める
                        if(!PurchaseBonusManager.hasPurchaseBonus(rootStage.gameData, System.currentTimeMillis())) {
                            removeIconsOfItem();
                            removeSaleButton();
                            removeSaleRibbon();
                            removeAction(bonusIconRefreshAction);
                        }
                    }
                })));
                addAction(bonusIconRefreshAction);
            } else if (model.campaign == PurchaseModel.Campaign.sale) {
                // Same polling pattern as the bonus branch, but driven by SaleManager.
                final RepeatAction saleIconRefreshAction = Actions.forever(null);
                saleIconRefreshAction.setAction(Actions.delay(1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // セール終了時はセールアイコン・ボタン・リボンを消して監視を止める
                        if(!SaleManager.hasSale(rootStage.gameData, System.currentTimeMillis())) {
                            removeIconsOfItem();
                            removeSaleButton();
                            removeSaleRibbon();
                            removeAction(saleIconRefreshAction);
                        }
                    }
                })));
                addAction(saleIconRefreshAction);
            }
        }

        // ヘルプボタン
        contentLayer.addActor(helpButton);
        // Shifted by the corner offset so the button clears screen corners on notched devices; the
        // close button below uses the same adjustment.
        float yPos = 5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(helpButton, 18, -112, yPos);

        final CloseButton btn = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeScene();
            }
        };
        btn.setScale(btn.getScaleX() * .79f);
        contentLayer.addActor(btn);
        float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
        yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
        PositionUtil.setAnchor(btn, 18, xPos, yPos);

        // The first-purchase dialog check runs only when the token status is already confirmed;
        // otherwise checkTokenStatus retries it after the asynchronous confirmation.
        if(checkTokenStatus()) {
            checkDialog();
        }
    }

    /**
     * Returns true only when tokenStatus is 2. For -1 it shows the loading layer, starts an
     * asynchronous confirmation and returns false at once; on success it re-runs this check and
     * then checkDialog. On failure it closes the scene if two or more popups are queued, and
     * otherwise shows a network error dialog over this scene. Any other status returns false with
     * no action.
     */
    private boolean checkTokenStatus() {
        final boolean result;
        switch (rootStage.gameData.sessionData.tokenStatus) {
            case -1: {
                rootStage.loadingLayer.showAndInitWaitMode();
                TransferManager.confirmTokenStatus(rootStage, new TransferManager.TransferCallback<ModelChangeReq>() {

                    @Override
                    public void onSuccess(ModelChangeReq modelChangeReq) {
                        // Network callbacks are moved onto the game thread before they touch the
                        // loading layer or scene actors.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (checkTokenStatus()) {
                                            checkDialog();
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(int status, byte[] response) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (rootStage.popupLayer.getQueueSize() >= 2) {
                                            closeScene();
                                        } else {
                                            NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                                            dialog.showScene(PurchaseScene.this);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
            // The -1 case leaves its block and falls into this assignment, so the immediate result
            // for -1 is false.
            result = false;
            break;
            case 2: {
                result = true;
            }
            break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected void dispose() {
        // Releases the same atlas set that the constructor loaded.
        ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
        // Closing while on the ticket trade tab marks the lineup as checked, the same as opening
        // that tab does.
        if (model.currentTab.type == PurchaseTabModel.TabType.TICKET_TRADE) {
            TicketTradeManager.checkedLineup(rootStage.gameData.sessionData, rootStage.gameData.userData);
        }
        // Hides the ticket status that the TICKET_TRADE tab shows, and refreshes the farm badge
        // after purchases.
        farmScene.mainStatus.hideTicketStatus();
        farmScene.mainStatus.refreshBadge();
    }

    @Override
    protected void onBack() {
        // ローディング中は戻るを無効化する
        if (!rootStage.loadingLayer.isVisible()) {
            super.onBack();
        }
    }

    /**
     * Mirrors showScene but for queued display: either proceeds immediately or waits for the price
     * query, and on failure queues the error dialog instead.
     */
    @Override
    public void showQueue() {
        // priceStringsの有無
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            // 存在するなら初期化の続きの処理
            super.showQueue();
        } else {
            // ネットワーク通信を伴うのでローディングウィンドウをかぶせる
            rootStage.loadingLayer.setVisible(true);
            IapManager iapManger = rootStage.environment.getIapManager();
            final QueryCallback callback = new QueryCallbackImpl(rootStage) {
                @Override
                protected void afterSuccess() {
                    // 成功したらシーンのキューを表示
                    PurchaseScene.super.showQueue();
                }

                @Override
                protected void afterFail(NetworkErrorDialog dialog) {
                    dialog.showQueue();
                }
            };
            // The query covers ruby product ids plus welcome package product ids, so both kinds
            // have prices before the scene appears.
            Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
            productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
            iapManger.queryPriceStrings(productIds, callback);
        }

    }

    @Override
    public void showScene(final Group parent) {
        // priceStringsの有無
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            // 存在するなら初期化の続きの処理
            super.showScene(parent);
        } else {
            // ネットワーク通信を伴うのでローディングウィンドウをかぶせる
            rootStage.loadingLayer.setVisible(true);
            IapManager iapManger = rootStage.environment.getIapManager();
            final QueryCallback callback = new QueryCallbackImpl(rootStage) {
                @Override
                protected void afterSuccess() {
                    // 成功したらシーンを表示
                    PurchaseScene.super.showScene(parent);
                }

                @Override
                protected void afterFail(NetworkErrorDialog dialog) {
                    dialog.showScene(parent);
                }
            };
            Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
            productIds.addAll(WelcomePackageManager.getProductIds(rootStage.gameData));
            iapManger.queryPriceStrings(productIds, callback);
        }
    }

    /**
     * Only acts on the RUBY tab: it builds the first-purchase campaign dialog when the model asks
     * for it, unless notification mode is on.
     */
    private void checkDialog() {
        if (model.currentTab.type == PurchaseTabModel.TabType.RUBY) {
            SceneObject dialog = null;
            if (model.shouldShowFirstPurchaseDialog()) {
                // notificationModeの場合は初回購入ダイアログを出さない
                if (useNotificationMode) {
                    return;
                }
                dialog = new FirstPurchaseCampaignDialog(rootStage, farmScene);
            } else {
                dialog = null;
            }
            if (dialog != null) {
                final SceneObject object = dialog;
                // The dialog opens 0.1 s later through an action on this scene, so it appears
                // after the scene's own setup in init has finished.
                addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        object.showScene(PurchaseScene.this);
                    }
                })));
            }
        }
    }

    /**
     * Opens the dialog matching the current campaign; with no campaign the click does nothing.
     */
    private void clickCampaignDetail() {
        final AbstractAnnouncement dialog;
        switch (model.campaign) {
            case sale:
                dialog = new SaleDialog(rootStage);
                break;
            case bonus:
                dialog = new PurchaseBonusDialog(rootStage);
                break;
            case none:
            default:
                return;
        }
        dialog.showScene(this);
        // The checkbox is hidden after showScene so the announcement opened from here has no
        // checkbox.
        dialog.hideCheckBox();
    }

    private void setCurrentTabTitleText() {
        title.setText(model.currentTab.title, 29, 0, Color.WHITE, -1);
    }

    /**
     * Rebuilds the current tab from a fresh model and swaps it in place. It reads the current tab
     * index but stores the new tab at the TICKET_TRADE index, so it expects TICKET_TRADE to be the
     * current tab.
     */
    public void refreshTicketTradeTabItems() {
        PurchaseTabModel newTabModel = tabs.get(model.currentTab.type.index).createTabModel();
        PurchaseTab oldTab = tabs.get(model.currentTab.type.index);
        // Removed from autoDisposables before the explicit dispose so the old tab is not disposed
        // twice.
        autoDisposables.removeValue(oldTab, true);
        oldTab.dispose();
        PurchaseTab newTab = oldTab.refreshTab(newTabModel,
                new PurchaseCallbackImpl(this, tabs, rootStage, farmScene, newTabModel));
        autoDisposables.add(newTab);
        tabs.set(PurchaseTabModel.TabType.TICKET_TRADE.index, newTab);
        // The new tab's scroll pane takes over the slot of the old one and is re-anchored to the
        // same spot.
        scroll = scroll.replaceTo(newTab.getScroll());
        PositionUtil.setAnchor(scroll, 1, 0, 0);
        contentLayer.addActor(newTab);
        newTab.badge.setVisible(false);
        // Copying origin and position keeps the new tab button exactly where the old one was in
        // the tab row.
        newTab.setOrigin(oldTab.getOriginX(), oldTab.getOriginY());
        newTab.setPosition(oldTab.getX(), oldTab.getY());
        reviseArrowsPosition();
        // The model is updated last, after every lookup above has used the old current-tab index.
        model.currentTab = newTabModel;
    }

    /**
     * 指定したタイプのタブを開く
     *
     * @param tabType 開くタブのタイプ
     */
    public void showTab(PurchaseTabModel.TabType tabType) {
        // Goes through the tab's own click handler, so the switch follows the same callback path
        // as a tap; if no tab has that type, nothing happens.
        for (PurchaseTab tab : tabs) {
            if (tab.getType() == tabType) {
                tab.onClick();
                return;
            }
        }
    }

    /**
     * applySwitch first puts every shared widget back in its default state, then the switch below
     * re-enables the widgets that belong to the newly current tab type.
     */
    void onTabSwitch(PurchaseTab nextTab, PurchaseTabModel tabModel) {
        applySwitch(nextTab, tabModel);
        switch (model.currentTab.type) {
            case RUBY:
                ribbon.setVisible(true);
                // The ribbon stands in for the title, so the title is shown only when the ribbon
                // has nothing to show.
                title.setVisible(!ribbon.shouldShow());
                boolean hasCampaign = model.campaign != PurchaseModel.Campaign.none;
                campaignDetailButton.setVisible(hasCampaign);
                // On the RUBY tab the character image and the campaign button swap places,
                // matching the layout chosen in init.
                nyoronyoro.setVisible(!hasCampaign);
                rewardButtons.setVisible(true);
                helpButton.setVisible(true);
                break;
            case SHELL:
                rewardButtons.setVisible(true);
                helpButton.setVisible(true);
                break;
            case RECYCLE:
                scroll.removeArrows();
                rewardButtons.setVisible(false);
                nextTab.setBlink(false);
                break;
            case TICKET_TRADE:
                // Opening this tab marks the current lineup as checked and hides its badge, so the
                // badge does not come back for the same lineup.
                TicketTradeManager.checkedLineup(rootStage.gameData.sessionData, rootStage.gameData.userData);
                farmScene.mainStatus.showTicketStatus(TicketType.roulette);
                nextTab.badge.setVisible(false);
                lineupButton.setVisible(true);
                nextTab.setBlink(false);
                rewardButtons.setVisible(false);
                break;
        }
    }

    /**
     * The previous tab is read before model.currentTab is overwritten; swapping these steps would
     * unselect the wrong tab.
     */
    private void applySwitch(PurchaseTab nextTab, PurchaseTabModel tabModel) {
        PurchaseTab beforeTab = tabs.get(model.currentTab.type.index);
        beforeTab.unselect();
        nextTab.select();
        farmScene.mainStatus.hideTicketStatus();
        lineupButton.setVisible(false);
        campaignDetailButton.setVisible(false);
        // Defaults applied on every switch: the character image is shown and the ribbon, help
        // button, campaign button and lineup button are hidden until onTabSwitch re-enables them.
        nyoronyoro.setVisible(true);
        ribbon.setVisible(false);
        title.setVisible(true);
        helpButton.setVisible(false);
        model.currentTab = tabModel;
        // replaceTo returns the pane that is now in the layer, which becomes the new current
        // scroll.
        scroll = scroll.replaceTo(nextTab.getScroll());
        PositionUtil.setAnchor(scroll, 1, 0, 0);
        reviseArrowsPosition();
        setCurrentTabTitleText();
    }

    /**
     * Places the left arrow (anchor 8) and right arrow (anchor 16) 10 units inside the edges, plus
     * the sensor housing offset so they stay clear of a notch.
     */
    private void reviseArrowsPosition() {
        final AtlasImage[] arrows = this.scroll.getAtlasImageArrows();
        float offset = PositionUtil.IPhoneX.getSensorHousingOffset();

        PositionUtil.setAnchor(arrows[0], 8, 10 + offset, 0);
        PositionUtil.setAnchor(arrows[1], 16, -10 - offset, 0);
    }


    /**
     * Called when a campaign ends, so the campaign icons are removed from every tab, not only the
     * visible one.
     */
    public void removeIconsOfItem() {
        for(PurchaseTab tab : tabs) {
            tab.removeIcons();
        }
    }

    /**
     * Takes the campaign button out of the layer; a later switch to the RUBY tab only changes its
     * visibility and does not re-add it.
     */
    public void removeSaleButton() {
        if(campaignDetailButton != null){
            contentLayer.removeActor(campaignDetailButton);
        }
    }

    /**
     * Switches the ribbon to its no-sale look and recomputes the title visibility, since whether
     * the ribbon shows can change at this point.
     */
    public void removeSaleRibbon() {
        if(ribbon != null) {
            ribbon.showAsNoSale();
            title.setVisible(!ribbon.shouldShow());
        }
    }

}
