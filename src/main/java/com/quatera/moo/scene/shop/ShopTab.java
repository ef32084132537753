/*
 * A shop tab button that hands itself to the ShopCallback when clicked and builds its horizontally
 * scrolling content lazily, on the first getScroll call. Regular tabs lay ShopItem actors left to
 * right in a Group and build five at a time. The first batch is built at once and the rest run in
 * a timed action sequence, whose last step shows every item, fixes the group width and restores
 * this tab's saved scroll offset. Storage and debug tabs wrap a StorageTabContent instead. A
 * badge, refreshed every frame, mirrors the model's new count. search reads text input and either
 * scrolls to the matching item or passes the text to the storage content.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BadgeObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.shop.model.ShopItemModel;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.shop.storage.StorageTabContent;

public class ShopTab extends CommonSmallButton {
    /**
     * Ordered array holding items in layout order; search relies on this order when it adds up
     * widths to find a scroll offset.
     */
    final Array<ShopItem> items = new Array<>(true, 1024, ShopItem.class);
    final ShopTabModel model;
    /**
     * Set only by getScroll for storage and debug tabs and null otherwise; search uses this to
     * pick its branch.
     */
    StorageTabContent storageTabContent;

    private ScrollPaneH scroll;
    private final FarmScene farmScene;
    private final ShopCallback shopCallback;
    /**
     * Count last written to the badge, so update rewrites the text only when the model's count
     * changes.
     */
    private int newCount;
    private BadgeObject badge;

    ShopTab(RootStage rootStage, FarmScene farmScene, ShopTabModel model, ShopCallback shopCallback) {
        super(rootStage);
        this.farmScene = farmScene;
        this.model = model;
        this.shopCallback = shopCallback;
        this.se = "se/select.wav";
    }

    @Override
    public void init() {
        super.init();
        // AssetManager.get throws if the tab's atlas has not been loaded yet.
        TextureAtlas atlas = rootStage.assetManager.get(model.type.getAtlasName(), TextureAtlas.class);
        AtlasImage img = new AtlasImage(atlas.findRegion(model.type.getIconKey())) {
            @Override
            public void draw(final Batch batch, final float parentAlpha) {
                // The shadow is drawn before the image so the image covers it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -3);
                super.draw(batch, parentAlpha);
            }
        };
        imageGroup.addActor(img);
        PositionUtil.setAnchor(img, 1, 0, 2);
        // The badge is created only if there are new items at init time, so a count that rises
        // from zero later shows no badge.
        if (model.newCount > 0) {
            badge = new BadgeObject(rootStage) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    // The badge removes itself from its parent once the model's new count reaches
                    // zero or less.
                    if (ShopTab.this.model.newCount <= 0) {
                        remove();
                    }
                }
            };
            imageGroup.addActor(badge);
            badge.setScale(badge.getScaleX() * 0.4f);
            newCount = model.newCount;
            badge.updateText(Integer.toString(newCount));
        }
        // Runs update on every act, because the model's new count can change while the tab is
        // shown.
        addAction(Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                update();
            }
        })));
    }

    private void update() {
        if (badge != null && newCount != model.newCount) {
            newCount = model.newCount;
            badge.updateText(Integer.toString(newCount));
        }
    }

    @Override
    public void dispose() {
        if (badge != null) {
            badge.dispose();
        }
        // The items are cleared after being disposed, so a later dispose does not dispose them
        // again.
        for (ShopItem item : items) {
            item.dispose();
        }
        if (storageTabContent != null) {
            storageTabContent.dispose();
        }
        items.clear();
    }

    @Override
    public final void onClick() {
        Logger.debug(model.type.name());
        // The callback gets this tab and decides how to switch to it.
        shopCallback.onTabSwitch(this);
    }

    /**
     * Builds the content on the first call and returns the cached pane after that; search calls
     * this too, so it can trigger the build.
     */
    ScrollPaneH getScroll() {
        if (scroll != null) {
            return scroll;
        }

        if (!showsContentsWithStorageLayout()) {
            Array<Action> actions = new Array<>(true, model.items.size, Action.class);
            final Group group = new Group();
            group.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT - 158 - 18);
            scroll = new ScrollPaneH(rootStage, group);
            scroll.setSize(group.getWidth(), group.getHeight());
            // A local holder class lets the runnables below share and change the running x extent.
            // It starts at 40, which is taken off again in the final step.
            final class WidthAccumulator {
                private float width = 40;
            }

            final WidthAccumulator acc = new WidthAccumulator();

            // Builds up to 5 items per run so that the work is spread over several frames
            final class ItemInitializer implements Runnable {
                private final int start;

                public ItemInitializer(int start) {
                    this.start = start;
                }

                @Override
                public void run() {
                    // Each run builds indices start to start+4, stopping early at the end of the
                    // model's list.
                    final int end = start + 5;
                    for (int i = start; i < end && i < model.items.size; i++) {
                        final ShopItemModel itemModel = model.items.get(i);
                        final ShopItem item = new ShopItem(rootStage, farmScene,
                                itemModel,
                                shopCallback);
                        // Items stay hidden until the final action of the sequence, so a
                        // half-built row is never shown.
                        item.setVisible(false);//最初は見えない
                        items.add(item);
                        group.addActor(item);
                        // Each item is placed at the old extent, and an 80px gap is added after
                        // it. Example with 200px items: the first item's x is 40 plus the offset
                        // and the extent becomes 320, so the second item's x is 320 plus the
                        // offset.
                        acc.width += item.getWidth();
                        item.setX(acc.width - item.getWidth() + PositionUtil.IPhoneX.getSensorHousingOffset());
                        item.setY(group.getHeight() / 2 - item.getHeight() / 2);
                        acc.width += 80;
                    }
                }
            }

            // The first batch is built at once, so items.first() works straight after getScroll.
            new ItemInitializer(0).run();

            // For 12 items this queues batches at 5 and 10, covering indices 5 to 9 and 10 to 11.
            // Each batch sits behind its own 0.002s delay in the sequence, so later batches run on
            // later frames.
            for (int i = 5; i < model.items.size; i += 5) {
                DelayAction action = Actions.delay(0.002f, Actions.run(new ItemInitializer(i)));
                actions.add(action);
            }
            actions.add(Actions.run(new Runnable() {
                @Override
                public void run() {
                    for (ShopItem item : items) {
                        item.setVisible(true);
                    }
                    // The extent ends with a trailing 80px gap, and 40 is taken off. Two 200px
                    // items give 40+200+80+200+80 = 600, so the group width is 560 plus twice the
                    // offset.
                    acc.width -= 40;
                    group.setWidth(acc.width + PositionUtil.IPhoneX.getSensorHousingOffset() * 2);
                    scroll.layout();
                    // Restores the offset saved for this tab's index, or 0 if none was saved.
                    float scrollX = rootStage.gameData.sessionData.shopScroll.get(model.type.index, 0);
                    scroll.setScrollX(scrollX);
                    scroll.updateVisualScroll();
                }
            }));
            // The sequence runs the delayed batches in order and the final reveal step last.
            addAction(Actions.sequence(actions.toArray()));
        } else {
            // 収納タブ、デバッグタブは専用の初期化処理を行う
            storageTabContent = new StorageTabContent(rootStage, farmScene, model.items, shopCallback);
            scroll = new ScrollPaneH(rootStage, storageTabContent);
            scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        }
        return scroll;
    }

    /**
     * 収納タブやデバッグタブのコンテンツのみが収納タブと同じレイアウトになる。
     * それ以外のタブは通常の商品棚に置くべき家具を配置する。
     */
    public boolean showsContentsWithStorageLayout() {
        return model.type == ShopTabModel.TabType.storage ||
                // デバッグと収納は同じレイアウト
                model.type == ShopTabModel.TabType.debug;
    }

    /**
     * 最初に配置されているShopItemを取得する。
     *
     * @return Tabに配置されている最初のShopItem
     */
    public Group getFirstShopItem() {
        // For storage and debug tabs getScroll must have run first, or this throws. For other tabs
        // items.first() throws if the tab has no items.
        if (showsContentsWithStorageLayout()) {
            if (storageTabContent == null) {
                throw new IllegalStateException("収納タブ、もしくはデバックタブのコンテンツを初期化前に先頭のActorを取得しようとしました。");
            }
            return storageTabContent.getFirstShopItem();
        }

        return items.first();
    }

    public void search() {
        // The input listener's work is moved onto the game thread with runGameThread before it
        // touches the layout.
        Gdx.input.getTextInput(new Input.TextInputListener() {
            @Override
            public void input(String text) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (storageTabContent == null) {
                            final int id;
                            try {
                                // Text that is not a number is logged and ignored.
                                id = Integer.parseInt(text);
                            } catch (NumberFormatException e) {
                                Logger.debug("Invalid number:" + text, e);
                                return;
                            }
                            // Only items built so far are searched; batches still waiting in the
                            // sequence are not in items yet.
                            final ScrollPaneH scroll = getScroll();
                            int amount = 0;
                            for (ShopItem item : items) {
                                if (item.model.shop.id == id) {
                                    scroll.setScrollX(amount);
                                    scroll.updateVisualScroll();
                                    return;
                                }
                                // Adds each item's width plus the 80px gap, matching the layout.
                                // With a 200px and a 150px item before it, the third item is found
                                // at 510.
                                amount += item.getWidth() + 80;
                            }
                            Logger.debug("deco id:" + id + " not found in " + model.type + " tab.");
                        } else {
                            // Storage and debug content gets the raw text, because it does its own
                            // search and selection.
                            storageTabContent.searchAndSelect(text);
                        }
                    }
                });
            }

            @Override
            public void canceled() {

            }
        }, "デコID検索", "", "検索したいデコのIDを入力してください。");
    }
}
