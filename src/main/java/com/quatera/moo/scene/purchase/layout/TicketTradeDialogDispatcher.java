/*
 * Decides what happens when a ticket-trade item is tapped in the purchase scene. An icon reward
 * the player already holds, counting the inbox, gets an "already owned" message. A roulette ticket
 * balance below the price gets a not-enough-tickets message. Otherwise a confirm dialog opens, and
 * its trade button exchanges tickets for a single bonus row and then shows the BonusDialog result.
 * Both failure paths use one shared message-dialog factory. All checks and the trade itself read
 * the entity taken once from item.model.entity in the constructor.
 */
package com.quatera.moo.scene.purchase.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ProfileManager;
import com.quatera.moo.logic.TicketTradeManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.PurchaseEntity;

public class TicketTradeDialogDispatcher {

    private final RootStage rootStage;
    private final PurchaseScene parent;
    private final FarmScene farmScene;
    private final TicketTradeItem item;
    private final PurchaseEntity entity;

    public TicketTradeDialogDispatcher(final RootStage rootStage, final PurchaseScene parent, final FarmScene farmScene, final TicketTradeItem item) {
        this.rootStage = rootStage;
        this.parent = parent;
        this.farmScene = farmScene;
        this.item = item;
        // The entity reference is read once here, so every later price, product id and material
        // lookup goes through this field rather than re-reading item.model.entity.
        this.entity = item.model.entity;
    }

    /**
     * Only roulette tickets count, and an equal balance is enough: price 5 with 5 tickets returns
     * true, while price 5 with 4 tickets returns false.
     */
    private boolean hasEnoughTickets() {
        return entity.getPrice() <= UserDataManager.getTicket(rootStage.gameData, TicketType.roulette);
    }

    /**
     * Ownership is checked before the balance, so an owned icon shows trade_text19/trade_text20
     * even when the player has enough tickets.
     */
    public void dispatch() {
        if (isAlreadyOwnedIconReward()) {
            final String title = LocalizeHolder.INSTANCE.getText("trade_text19");
            final String body = LocalizeHolder.INSTANCE.getText("trade_text20");
            createFailedMessageDialog(title, body)
                    .showScene(parent);
        } else if (hasEnoughTickets()) {
            // The confirm dialog is built in an anonymous subclass so its buttons can reach both
            // the dialog's own members (closeScene, closeSe, window) and the dispatcher's fields.
            new CommonMessageDialog(this.rootStage, LocalizeHolder.INSTANCE.getText("trade_text3"), "", true) {
                @Override
                protected void init(final Group contentLayer) {
                    super.init(contentLayer);

                    final CloseButton btn = new CloseButton(rootStage) {
                        @Override
                        public void onClick() {
                            closeScene();
                        }
                    };
                    // Registering the button in autoDisposables ties its disposal to the dialog;
                    // the label and trade button below are registered the same way.
                    this.autoDisposables.add(btn);
                    btn.setScale(btn.getScaleX() * 0.79f);
                    btn.se = null;
                    this.window.addActor(btn);
                    PositionUtil.setAnchor(btn, 18, 5, 5);

                    final CommonButton tradeButton = new CommonButton(rootStage) {
                        @Override
                        public void onClick() {
                            // Order matters here: the trade runs and its BonusDialog is shown
                            // first. closeSe is then cleared so closing this confirm dialog plays
                            // no close sound. The badge on the farm scene's main status is
                            // refreshed last, once the ticket count has already changed.
                            onTrade();
                            removeDialogCloseSe();
                            closeScene();
                            farmScene.mainStatus.refreshBadge();
                        }
                    };
                    this.autoDisposables.add(tradeButton);
                    this.window.addActor(tradeButton);
                    tradeButton.setScale(0.66f);
                    PositionUtil.setAnchor(tradeButton, 4, 0, 70);
                    final AtlasImage icon = new AtlasImage(((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base4"));
                    tradeButton.imageGroup.addActor(icon);
                    PositionUtil.setCenter(icon, 0, 0);
                    final TextObject label = new TextObject(rootStage, 256, 64);
                    this.autoDisposables.add(label);
                    label.setFont(1);
                    final String text = LocalizeHolder.INSTANCE.getText("trade_text2");
                    label.setText(text, 35.0f, 0, Color.BLACK, -1);
                    tradeButton.imageGroup.addActor(label);
                    PositionUtil.setCenter(label, 0, 0);

                    // 高さ120に合わせて縮尺
                    final Actor itemImage = item.crerateImage();
                    // The scale is derived from the image's own height so it is drawn 120 tall: an
                    // image 240 high gets scale 0.5, and one 60 high gets 2.0.
                    itemImage.setScale(120f / itemImage.getHeight());
                    this.window.addActor(itemImage);
                    PositionUtil.setCenter(itemImage, 0, 20);
                }

                private void removeDialogCloseSe() {
                    // ダイアログの閉じる音を消す
                    this.closeSe = null;
                }

                private void onTrade() {
                    // A one-element Array is built here, and the same array is passed both to
                    // tradeToBonus and to the BonusDialog, so both describe the same reward.
                    final Array<BonusItemRow> items = Array.with(new BonusItemRow() {
                        @Override
                        public Actor getIconImage(final RootStage rootStage) {
                            return item.crerateImage();
                        }

                        @Override
                        public int getId() {
                            // The product id is stored as a string and parsed with
                            // Integer.valueOf, so a non-numeric id would throw
                            // NumberFormatException.
                            return Integer.valueOf(entity.getProductId());
                        }

                        @Override
                        public int getInfoRewardTypeId() {
                            // For ICON, DECO, HOME and HOME_BG the reward type id is the parsed
                            // product id; ITEM and any other material fall through to 0.
                            int rewardTypeId = 0;
                            switch (entity.getTradeType().material) {
                                case ICON:
                                case DECO:
                                case HOME:
                                case HOME_BG:
                                    rewardTypeId = Integer.valueOf(entity.getProductId());
                                    break;
                                default:
                                    break;
                            }
                            return rewardTypeId;
                        }

                        @Override
                        public int getInfoRewardType() {
                            // The trade material is mapped to an InfoData.RewardType constant,
                            // with HOME mapping to HOME_DECO and HOME_BG to HOME_BG_DECO; a
                            // material with no case leaves 0.
                            int rewardType = 0;
                            switch (entity.getTradeType().material) {
                                case ICON:
                                    rewardType = InfoData.RewardType.ICON;
                                    break;
                                case DECO:
                                    rewardType = InfoData.RewardType.DECO;
                                    break;
                                case HOME:
                                    rewardType = InfoData.RewardType.HOME_DECO;
                                    break;
                                case ITEM:
                                    rewardType = InfoData.RewardType.ITEM;
                                    break;
                                case HOME_BG:
                                    rewardType = InfoData.RewardType.HOME_BG_DECO;
                                    break;
                                default:
                                    break;
                            }
                            return rewardType;
                        }

                        @Override
                        public int getRewardCount() {
                            return entity.getAmount();
                        }

                        @Override
                        public String getBonusTitle() {
                            return LocalizeHolder.INSTANCE.getText("trade_text8");
                        }

                        @Override
                        public String getBonusNote() {
                            // The note text is formatted with the ticket price, so it shows the
                            // amount spent for this reward.
                            return LocalizeHolder.INSTANCE.getText("trade_text9", entity.getPrice());
                        }
                    });
                    // The trade is recorded in gameData through TicketTradeManager using the
                    // roulette ticket type and the price.
                    TicketTradeManager.tradeToBonus(rootStage.gameData, TicketType.roulette, entity.getPrice(), items);
                    // The on-screen ticket status is adjusted separately by the negated price: a
                    // price of 30 passes -30 to addTicket.
                    farmScene.mainStatus.ticketStatus.addTicket(TicketType.roulette, -entity.getPrice());
                    // Refreshing the item after the trade lets its list entry reflect the new
                    // state.
                    item.refresh();

                    // Whether the result dialog offers a go-to-inbox button follows the purchase
                    // scene's canShowGotoInboxButton flag.
                    new BonusDialog(rootStage, items, farmScene, TicketTradeDialogDispatcher.this.parent.canShowGotoInboxButton) {
                        @Override
                        protected void init(final Group contentLayer) {
                            super.init(contentLayer);
                            this.title.setText(LocalizeHolder.INSTANCE.getText("trade_text5"), 34f, 0, Color.BLACK, -1);
                            this.label.setText(LocalizeHolder.INSTANCE.getText("trade_text6"), 24f, 0, Color.BLACK, -1);
                            // The icon is scaled to a height of 120, matching the item image in
                            // the confirm dialog, and the count label is moved down 15 units to
                            // make room.
                            this.iconImage.setScale(120f / iconImage.getHeight());
                            this.countLabel.moveBy(0, -15f);
                        }
                    }.showScene(TicketTradeDialogDispatcher.this.parent);
                }
            }.showScene(parent);
        } else {
            final String title = LocalizeHolder.INSTANCE.getText("trade_text7");
            final String body = LocalizeHolder.INSTANCE.getText("trade_text13");
            createFailedMessageDialog(title, body)
                    .showScene(parent);
        }
    }

    /**
     * Both failure branches of dispatch use this factory. onOk is overridden with an empty body,
     * so the added close button is the dialog's own way out here.
     */
    private MessageDialog createFailedMessageDialog(final String title, final String body) {
        return new MessageDialog(this.rootStage, title, body, true) {
            @Override
            protected void init(final Group contentLayer) {
                super.init(contentLayer);

                final CloseButton btn = new CloseButton(rootStage) {
                    @Override
                    public void onClick() {
                        closeScene();
                    }
                };
                this.autoDisposables.add(btn);
                // The close button is shrunk to 79% of its current scale rather than set to a
                // fixed value, so any scale the CloseButton already had is kept proportionally.
                btn.setScale(btn.getScaleX() * 0.79f);
                btn.se = null;
                this.window.addActor(btn);
                PositionUtil.setAnchor(btn, 18, 5, 5);
            }

            @Override
            public void onOk() {
            }

            @Override
            protected void showContent(final String text) {
                // The body text is wrapped to a width of 510 inside a 1024×256 text object. It
                // starts fully transparent (alpha 0) and fades in over 0.3 seconds, so it appears
                // after the window.
                this.content = new TextObject(rootStage, 1024, 256);
                this.content.setFont(1);
                final int width = 510;
                this.content.setText(text, 26.f, 0, Color.BLACK, width);
                this.autoDisposables.add(this.content);
                this.content.getColor().a = 0;
                this.window.addActor(this.content);
                PositionUtil.setAnchor(this.content, 1, 0, 40);
                this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
            }
        };
    }

    /**
     * Only ICON materials can count as already owned. Any other material returns false without
     * consulting ProfileManager, so those trades are never blocked by this check.
     */
    private boolean isAlreadyOwnedIconReward() {
        final boolean owned;
        if (entity.getTradeType().material != TicketTradeType.Material.ICON) {
            owned = false;
        } else {
            final int rewardIconId = Integer.valueOf(entity.getProductId());
            // The icon id is parsed from the product id, the same value getId and
            // getInfoRewardTypeId return for an icon trade. hasIconWithInbox therefore checks the
            // exact icon that would be granted.
            owned = ProfileManager.hasIconWithInbox(rootStage.gameData, rewardIconId);
        }
        return owned;
    }

}
