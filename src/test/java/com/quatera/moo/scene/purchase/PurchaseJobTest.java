/*
 * Plays the purchase features end to end through the host, with GameServerStub answering the
 * game's calls. Most tests reach the valley at a chosen level through toFarm, open the purchase
 * scene from the status bar's ruby counter, pick a tab and an item, and step through confirm
 * dialogs. They then check currencies, warehouse, storage, inbox entries and, for some, the
 * coreData the server saved. The helpers share the stage and the host's frame clock: opened waits
 * for a visible, unblocked scene, shown searches the actor tree, closePopups taps away what the
 * valley queues, and finishStory taps through a tab's tutorial. Private buttons are read by
 * reflection.
 */
package com.quatera.moo.scene.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.GameTestBase;
import com.quatera.moo.component.CheckBoxObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.RewardButtons;
import com.quatera.moo.component.SelectRubyOrVideoDialog;
import com.quatera.moo.component.SquareButton;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.VideoUnavailableDialog;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CountLimitedRewardVideoManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.expansionshop.ExpansionItem;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopLogic;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopScene;
import com.quatera.moo.scene.expansionshop.ExpansionItemShopSuccessDialog;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.levelup.layout.ReceiveButton;
import com.quatera.moo.scene.loginbonus.LoginBonusReceiveDialog;
import com.quatera.moo.scene.loginbonus.LoginBonusScene;
import com.quatera.moo.scene.loginbonus.component.LoginBonusItemComponent;
import com.quatera.moo.scene.menu.MenuScene;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;
import com.quatera.moo.scene.purchase.layout.PurchaseTab;
import com.quatera.moo.scene.purchase.layout.SPTicketExchangeItem;
import com.quatera.moo.scene.purchase.layout.TicketTradeLineupButton;
import com.quatera.moo.scene.purchase.model.tab.PurchaseItemModel;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.recycle.layout.RecyclableDecoComponent;
import com.quatera.moo.scene.purchase.recycle.layout.RecycleCompleteDialog;
import com.quatera.moo.scene.purchase.recycle.layout.RecycleTab;
import com.quatera.moo.scene.purchase.spticket.SPTicketExchangeScene;
import com.quatera.moo.scene.purchase.spticket.SPTicketExpiredDialog;
import com.quatera.moo.scene.purchase.spticket.exchange.ExchangeDecoComponent;
import com.quatera.moo.scene.purchase.spticket.exchange.SelectingExchangeDecoArea;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackageAnnounceDialog;
import com.quatera.moo.scene.purchase.welcome.LimitedTimePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageAnnounceDialog;
import com.quatera.moo.scene.purchase.welcome.WelcomePackagePurchaseDialog;
import com.quatera.moo.scene.purchase.welcome.WelcomePackageReceiveDialog;
import com.quatera.moo.stub.server.GameServerStub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The purchase jobs as a player does them. The ruby counter of the status bar opens the purchase scene, whose
 * tabs sell rubies (refused: the store stand-in sells nothing), exchange rubies for shells, trade roulette
 * tickets, recycle decos and open the expansion-item shop; the valley announces sales and packages by itself.
 * Rubies spent are those the server granted (a new player has 100).
 */
public class PurchaseJobTest extends GameTestBase {
    /**
     * Warehouse item id of the SP ticket; it also forms the prefix of the inbox ids the exchange
     * and the expiry write.
     */
    private static final int SP_TICKET = 10061;

    // Buy rubies with real money.
    @Test
    public void aRubyPurchaseIsRefusedByTheStoreAndGrantsNothing() throws Exception {
        final PurchaseScene scene = openPurchaseScene(toFarm(1));
        final long ruby = stage().gameData.coreData.ruby;

        // The button of the first ruby item starts the real-money purchase.
        host.tap(items(scene, PurchaseItemModel.Type.RUBY).get(0).button);
        // The short wait lets the loading layer appear first; checking at once could find it still
        // hidden and end the wait before the refusal.
        host.seconds(0.2);
        waitFor("the refused purchase", () -> !stage().loadingLayer.isVisible(), 10);
        // One more second lets any dialog that follows the refusal settle before the scene and
        // data are read.
        host.seconds(1);

        assertNotNull(shown(PurchaseScene.class));
        assertEquals(ruby, stage().gameData.coreData.ruby);
        // No receipt, no last charge and no first-purchase flag together show that nothing was
        // recorded as paid.
        assertTrue("no receipt is kept", stage().gameData.localSaveData.receipts.isEmpty());
        assertEquals(0, stage().gameData.localSaveData.last_charge);
        assertFalse(stage().gameData.userData.firstPurchase.purchased);
    }

    // Exchange rubies for shells.
    @Test
    public void rubiesAreExchangedForShells() throws Exception {
        final PurchaseScene scene = openPurchaseScene(toFarm(1));
        host.tap(tab(scene, PurchaseTabModel.TabType.SHELL));
        // The tab needs time to lay out its items before items() can find them.
        host.seconds(1);
        final PurchaseItem shells = items(scene, PurchaseItemModel.Type.SHELL).get(0);
        final long shell = stage().gameData.coreData.shell;
        final long ruby = stage().gameData.coreData.ruby;

        exchange(shells);

        assertEquals(shell + shells.model.entity.getAmount(), stage().gameData.coreData.shell);
        // Shells rise by the item's amount and rubies fall by its price; e.g. price 10 from 100
        // rubies leaves 90.
        assertEquals(ruby - shells.model.entity.getPrice(), stage().gameData.coreData.ruby);
    }

    @Test
    public void anExchangeDearerThanTheRubiesHeldIsRefused() throws Exception {
        final PurchaseScene scene = openPurchaseScene(toFarm(1));
        host.tap(tab(scene, PurchaseTabModel.TabType.SHELL));
        host.seconds(1);
        final List<PurchaseItem> shells = items(scene, PurchaseItemModel.Type.SHELL);
        // items() keeps traversal order, so the last shell item is taken as the dearest.
        final PurchaseItem dearest = shells.get(shells.size() - 1);
        final long shell = stage().gameData.coreData.shell;
        final long ruby = stage().gameData.coreData.ruby;
        // Precondition: the held rubies must be below that price, or the test would not test a
        // refusal.
        assertTrue(dearest.model.entity.getPrice() > ruby);

        // Dragging from x 900 to 100 at y 384 scrolls the item row so the last item is on screen
        // before it is tapped.
        host.device.drag(900, 384, 100, 384, 10);
        host.seconds(1);
        host.tap(dearest.button);
        host.seconds(1);

        assertNotNull(shown(ShortRubyDialog.class));
        // A short-ruby dialog opens in place of the exchange dialog, and neither currency moves.
        assertNull(shown(PurchaseShellDialog.class));
        assertEquals(shell, stage().gameData.coreData.shell);
        assertEquals(ruby, stage().gameData.coreData.ruby);
    }

    // Trade roulette tickets for a deco.
    @Test
    public void ticketsAreTradedForADeco() throws Exception {
        final FarmScene farm = toFarm(3);
        // Five tickets are set straight into coreData so the trade can be afforded.
        stage().gameData.coreData.roulette_ticket = 5; // won on roulettes and login bonuses before
        final PurchaseScene scene = openPurchaseScene(farm);
        host.tap(tab(scene, PurchaseTabModel.TabType.TICKET_TRADE));
        // The tab starts a story the first time; it must be tapped through before the items take
        // taps.
        finishStory();
        final PurchaseItem trade = items(scene, PurchaseItemModel.Type.TICKET_TRADE).get(0);
        final int price = trade.model.entity.getPrice();

        // The trade item itself is tapped, not an inner button.
        host.tap(trade);
        host.seconds(1);
        // The first CommonButton of the dialog now on top confirms the trade.
        host.tap(find(host.topScene(), CommonButton.class));
        opened("the traded deco", BonusDialog.class);

        // Tickets fall by the trade's price; e.g. price 3 leaves 2 of the 5.
        assertEquals(5 - price, stage().gameData.coreData.roulette_ticket);
        // The traded deco arrives as exactly one inbox entry keyed by local_trade_id and the
        // product id.
        assertEquals(1, inbox("local_trade_id:" + trade.model.entity.getProductId()).size());
    }

    // A new lineup bought with rubies.
    @Test
    public void theLineupIsRerolledWithRubies() throws Exception {
        final long ruby = toRerollChoice(toFarm(3));
        // The ruby button is a private field of SelectRubyOrVideoDialog, read by reflection from
        // the dialog shown.
        host.tap(selectButton("useRubyButton"));
        opened("the new lineup", MessageDialog.class);

        // Rubies fall by the change_trade_ruby setting, the cost of a new lineup.
        assertEquals(ruby - SettingHolder.INSTANCE.getSetting().change_trade_ruby, stage().gameData.coreData.ruby);
        // The traded list, which toRerollChoice left with one entry, is emptied by the new lineup.
        assertTrue(stage().gameData.userData.ticket_trade_data.traded_reward_id.isEmpty());
    }

    /** Ticket trade tab, a traded reward, the lineup button: the ruby-or-video choice opens. Rubies before it. */
    private long toRerollChoice(FarmScene farm) throws Exception {
        final PurchaseScene scene = openPurchaseScene(farm);
        host.tap(tab(scene, PurchaseTabModel.TabType.TICKET_TRADE));
        finishStory();
        // Rubies are recorded after the tab's story, so any story reward is already in the base.
        final long ruby = stage().gameData.coreData.ruby;
        // One traded reward is added by hand so the lineup button offers a reroll.
        stage().gameData.userData.ticket_trade_data.traded_reward_id.add(1);
        host.tap(find(scene, TicketTradeLineupButton.class));
        host.seconds(1);
        return ruby;
    }

    // Recycle decos into roulette tickets.
    @Test
    public void decosAreRecycledForATicket() throws Exception {
        final FarmScene farm = toFarm(3);
        // Three decos of id 1002 are put straight into storage.
        UserDataManager.addStorage(stage().gameData, 1002, 3); // three roulette decos won before (rarity 3)
        final PurchaseScene scene = openPurchaseScene(farm);
        host.tap(tab(scene, PurchaseTabModel.TabType.RECYCLE));
        finishStory();
        final List<RecyclableDecoComponent> decos = all(scene, RecyclableDecoComponent.class);
        // Only two are listed for recycling because one is kept back.
        assertEquals("one of them is kept", 2, decos.size());

        host.tap(decos.get(0));
        host.tap(decos.get(1));
        host.seconds(0.5);
        // The small common button of the recycle tab starts recycling the two selected decos; the
        // CommonButton after it confirms.
        host.tap(find(find(scene, RecycleTab.class), CommonSmallButton.class));
        host.seconds(1);
        host.tap(find(host.topScene(), CommonButton.class));
        opened("the recycle result", RecycleCompleteDialog.class);

        assertEquals(1, stage().gameData.coreData.roulette_ticket);
        // Two decos gave one ticket and one of the three stays in storage: 3 - 2 = 1.
        assertEquals(1, (int) stage().gameData.userData.storage.get(1002));
    }

    // The expansion-item shop.
    @Test
    public void anExpansionItemIsBoughtWithShells() throws Exception {
        final PurchaseScene scene = openPurchaseScene(toFarm(3));
        host.tap(tab(scene, PurchaseTabModel.TabType.SHELL));
        host.seconds(1);
        // Exchanging the second shell item first gives enough shells for the expansion price; the
        // next test shows the shells held without it fall short.
        exchange(items(scene, PurchaseItemModel.Type.SHELL).get(1));
        final long shell = stage().gameData.coreData.shell;
        // Price and item id are read before buying, so the checks below compare with the values at
        // purchase time.
        final int price = ExpansionItemShopLogic.getExpansionItemPrice(stage().gameData);
        // The first item of type EXPANSION is taken as the one the shop sells.
        final int id = ItemHolder.INSTANCE.findByType(Item.ItemType.EXPANSION).first().id;

        host.tap(tab(scene, PurchaseTabModel.TabType.EXPANSION_ITEM_SHOP));
        opened("the expansion-item shop", ExpansionItemShopScene.class);
        host.tap(find(shown(ExpansionItemShopScene.class), ExpansionItem.class));
        host.seconds(1);
        host.tap(find(host.topScene(), CommonButton.class));
        opened("the bought item", ExpansionItemShopSuccessDialog.class);

        assertEquals(shell - price, stage().gameData.coreData.shell);
        // The warehouse goes from none to one of the item.
        assertEquals(1, WarehouseManager.getWarehouse(stage().gameData, id));
    }

    @Test
    public void anExpansionItemDearerThanTheShellsHeldIsRefused() throws Exception {
        final PurchaseScene scene = openPurchaseScene(toFarm(3));
        final long shell = stage().gameData.coreData.shell;
        // Precondition: the price exceeds the shells held, so the tap below must be refused.
        assertTrue(ExpansionItemShopLogic.getExpansionItemPrice(stage().gameData) > shell);

        host.tap(tab(scene, PurchaseTabModel.TabType.EXPANSION_ITEM_SHOP));
        opened("the expansion-item shop", ExpansionItemShopScene.class);
        host.tap(find(shown(ExpansionItemShopScene.class), ExpansionItem.class));
        host.seconds(1);

        // An IconNumDialog on top, with shells and warehouse unchanged, marks the refusal.
        assertTrue(host.topScene() instanceof IconNumDialog);
        assertEquals(shell, stage().gameData.coreData.shell);
        assertEquals(0, WarehouseManager.getWarehouse(stage().gameData, ItemHolder.INSTANCE.findByType(Item.ItemType.EXPANSION).first().id));
    }

    // The welcome package, announced at farm entry once the first-purchase notice is off for the day.
    @Test
    public void theWelcomePackageIsAnnouncedAndItsPurchaseRefused() throws Exception {
        FarmScene farm = toValley();
        // Level 3 is set before the tutorial ends, so the valley treats the player as past the
        // early levels.
        stage().gameData.coreData.lv = 3;
        finishTutorial(farm);
        closePopups(FirstPurchaseCampaignDialog.class);
        // Ticking the check box before closing turns the first-purchase notice off for the day,
        // which lets the welcome package be announced on the next entry.
        host.tap(find(shown(FirstPurchaseCampaignDialog.class), CheckBoxObject.class));
        host.tap(find(shown(FirstPurchaseCampaignDialog.class), CloseButton.class));
        closePopups(null);
        // Leaving to the title and entering the valley again is what triggers the announcement.
        backToTitle(farm);
        farm = toValley();
        closePopups(WelcomePackageAnnounceDialog.class);
        final long ruby = stage().gameData.coreData.ruby;

        host.tap(find(shown(WelcomePackageAnnounceDialog.class), CommonSmallButton.class));
        opened("the package", WelcomePackagePurchaseDialog.class);
        host.tap(find(shown(WelcomePackagePurchaseDialog.class), CommonSmallButton.class));
        // Same short wait as above: let the loading layer show before waiting for it to hide.
        host.seconds(0.2);
        waitFor("the refused purchase", () -> !stage().loadingLayer.isVisible(), 10);
        host.seconds(1);

        // Neither the purchase dialog nor the receive dialog is left open, and no rubies, receipt
        // or purchased package is recorded.
        assertNull(shown(WelcomePackagePurchaseDialog.class));
        assertNull(shown(WelcomePackageReceiveDialog.class));
        assertEquals(ruby, stage().gameData.coreData.ruby);
        assertTrue(stage().gameData.localSaveData.receipts.isEmpty());
        assertEquals(0, stage().gameData.sessionData.welcomePackageData.purchasedPackages.length);
    }

    // The limited-time package, paid with rubies from its announcement.
    @Test
    public void aLimitedTimePackageIsBoughtWithRubiesIntoTheInbox() throws Exception {
        final FarmScene farm = toValley();
        finishTutorial(farm);
        // Here the player stays at level 1 and the limited-time package announcement is awaited
        // among the valley's pop-ups.
        closePopups(LimitedTimePackageAnnounceDialog.class);
        final long ruby = stage().gameData.coreData.ruby;

        host.tap(find(shown(LimitedTimePackageAnnounceDialog.class), CommonSmallButton.class));
        opened("the package", LimitedTimePackagePurchaseDialog.class);
        host.tap(find(shown(LimitedTimePackagePurchaseDialog.class), CommonSmallButton.class));
        host.seconds(1);
        // The first CommonButton of the dialog now on top confirms paying in rubies.
        host.tap(find(host.topScene(), CommonButton.class));
        opened("the package's items", WelcomePackageReceiveDialog.class);

        // The package price is stored as a string on the first package and parsed here.
        final int price = Integer.parseInt(stage().gameData.sessionData.limitedTimePackageData.limitedPackageList.get(0).value);
        assertEquals(ruby - price, stage().gameData.coreData.ruby);
        // The package's items arrive as one inbox entry each, all with ids starting
        // limited_time_package_id=1.
        assertEquals(stage().gameData.sessionData.limitedTimePackageData.limitedPackageList.get(0).items.size(),
                inbox("limited_time_package_id=1").size());
        // The server's saved rubies match, so the spend reached the server and not only the local
        // data.
        assertEquals(ruby - price, server().path("ruby").asLong());
    }

    @Test
    public void aLimitedTimePackageDearerThanTheRubiesHeldIsNotBought() throws Exception {
        final PurchaseScene scene = openPurchaseScene(toFarm(1));
        host.tap(tab(scene, PurchaseTabModel.TabType.SHELL));
        host.seconds(1);
        // Exchanging the second shell item spends rubies so the package is no longer affordable.
        exchange(items(scene, PurchaseItemModel.Type.SHELL).get(1));
        final long ruby = stage().gameData.coreData.ruby;
        // The package is listed on the ruby tab.
        host.tap(tab(scene, PurchaseTabModel.TabType.RUBY));
        host.seconds(1);

        host.tap(items(scene, PurchaseItemModel.Type.LIMITED_PACKAGE).get(0).button);
        opened("the package", LimitedTimePackagePurchaseDialog.class);
        host.tap(find(shown(LimitedTimePackagePurchaseDialog.class), CommonSmallButton.class));
        host.seconds(1);

        assertNotNull(shown(ShortRubyDialog.class));
        assertEquals(ruby, stage().gameData.coreData.ruby);
        assertTrue(inbox("limited_time_package_id=1").isEmpty());
        // The package stays unbought, with no rubies spent and nothing in the inbox.
        assertFalse(stage().gameData.sessionData.limitedTimePackageData.limitedPackageList.get(0).isPurchased);
    }

    // The sale and first-purchase campaigns are announced at farm entry and in the purchase scene.
    @Test
    public void theSaleAndTheFirstPurchaseCampaignAreAnnounced() throws Exception {
        final FarmScene farm = toValley();
        stage().gameData.coreData.lv = 3;
        finishTutorial(farm);
        final long ruby = stage().gameData.coreData.ruby;

        // The sale dialog comes first and the first-purchase campaign opens only after it is
        // closed.
        opened("the sale", SaleDialog.class);
        host.seconds(1);
        host.tap(find(shown(SaleDialog.class), CloseButton.class));
        opened("the first-purchase campaign", FirstPurchaseCampaignDialog.class);
        host.seconds(1);
        host.tap(find(shown(FirstPurchaseCampaignDialog.class), CloseButton.class));
        closePopups(null);
        final PurchaseScene scene = openPurchaseScene(farm);
        // The scene's private campaignDetailButton, read by reflection, shows the sale dialog
        // again.
        host.tap(campaignButton(scene));
        host.seconds(1);

        assertNotNull(shown(SaleDialog.class));
        // Neither announcement costs anything.
        assertEquals(ruby, stage().gameData.coreData.ruby);
    }

    @Test
    public void withoutASaleThePurchaseBonusIsAnnounced() throws Exception {
        // The sale ended one hour ago (3 600 000 ms), so no sale is running at farm entry.
        GameServerStub.get().setSaleEnd(System.currentTimeMillis() - 3_600_000L);
        final FarmScene farm = toValley();
        finishTutorial(farm);

        // With no sale, the purchase bonus dialog is announced instead, and no sale dialog is
        // shown.
        final PurchaseBonusDialog bonus = opened("the purchase bonus", PurchaseBonusDialog.class);
        assertNull(shown(SaleDialog.class));
        host.tap(find(bonus, CloseButton.class));
        closePopups(null);
        final PurchaseScene scene = openPurchaseScene(farm);
        host.tap(campaignButton(scene));

        // The campaign button of the purchase scene now shows the purchase bonus as well.
        opened("the purchase bonus", PurchaseBonusDialog.class);
    }

    // An SP ticket (from a limited-time package) exchanged for one of its decos.
    @Test
    public void anSPTicketIsExchangedForADeco() throws Exception {
        final FarmScene farm = toFarm(1);
        WarehouseManager.addWarehouse(stage().gameData, SP_TICKET, 1); // received from a limited-time package
        final PurchaseScene scene = openPurchaseScene(farm);

        // The SP-ticket item's button opens the exchange scene.
        host.tap(find(scene, SPTicketExchangeItem.class).button);
        opened("the SP-ticket exchange", SPTicketExchangeScene.class);
        // The first deco component found in the exchange scene is the one exchanged.
        final ExchangeDecoComponent deco = find(shown(SPTicketExchangeScene.class), ExchangeDecoComponent.class);
        host.tap(deco);
        host.seconds(0.5);
        // The CommonButton inside the selecting area starts the exchange of the selected deco; the
        // next CommonButton confirms it.
        host.tap(find(find(shown(SPTicketExchangeScene.class), SelectingExchangeDecoArea.class), CommonButton.class));
        host.seconds(1);
        host.tap(find(host.topScene(), CommonButton.class));
        opened("the deco", BonusDialog.class);

        // The ticket is gone locally and on the server, and the deco came as an inbox entry of
        // reward type 6.
        assertEquals(0, WarehouseManager.getWarehouse(stage().gameData, SP_TICKET));
        // The trailing comma in the prefix keeps an id such as spticket_id=100610 from matching.
        assertEquals(6, inbox("spticket_id=" + SP_TICKET + ",").get(0).rewardType);
        assertEquals(0, server().path("warehouse").path(String.valueOf(SP_TICKET)).asInt());
    }

    // An SP ticket still held after its end is converted (here into shells) at farm entry.
    @Test
    public void anSPTicketHeldPastItsEndIsConverted() throws Exception {
        // The SP ticket period ended one hour ago, so a ticket still held is expired at farm
        // entry.
        GameServerStub.get().setSPTicketEnd(System.currentTimeMillis() - 3_600_000L);
        final FarmScene farm = toValley();
        // The ticket is added before the tutorial ends, so it is already held when the valley's
        // pop-ups run.
        WarehouseManager.addWarehouse(stage().gameData, SP_TICKET, 1); // received from a limited-time package
        finishTutorial(farm);

        closePopups(SPTicketExpiredDialog.class);
        // The expired dialog's CommonButton accepts the conversion.
        host.tap(find(shown(SPTicketExpiredDialog.class), CommonButton.class));
        closePopups(null);

        assertEquals(0, WarehouseManager.getWarehouse(stage().gameData, SP_TICKET));
        final InfoData shells = inbox("spticket_id=" + SP_TICKET + ",").get(0);
        // The conversion arrives as an inbox entry of reward type 3, where the exchange gave type
        // 6.
        assertEquals(3, shells.rewardType);
        assertEquals(0, server().path("warehouse").path(String.valueOf(SP_TICKET)).asInt());
    }

    // Rewarded video (none is ever ready).
    @Test
    public void noVideoIsReadySoTheVideoRerollGrantsNothing() throws Exception {
        final FarmScene farm = toFarm(3);
        assertFalse("the valley's video button stays hidden", farm.iconLayer.farmIconLayer.movieButton.isVisible());
        final long ruby = toRerollChoice(farm);
        // The video button is a private field of SelectRubyOrVideoDialog, like the ruby button.
        host.tap(selectButton("watchVideoButton"));
        host.seconds(1);

        assertNotNull(shown(VideoUnavailableDialog.class));
        assertEquals(ruby, stage().gameData.coreData.ruby);
        // The traded list keeps the one entry toRerollChoice added, so no new lineup came.
        assertEquals(1, stage().gameData.userData.ticket_trade_data.traded_reward_id.size());
        // The remaining video count is still the daily maximum, so the failed video was not
        // counted.
        assertEquals(SettingHolder.INSTANCE.getSetting().reward_video_max_trade,
                CountLimitedRewardVideoManager.TICKET_TRADE_UPDATE.getRemainingTodaysPlayableCounts(stage()));
    }

    // The offer wall (Tapjoy has no offers).
    @Test
    public void theOfferWallHasNoOffers() throws Exception {
        final FarmScene farm = toFarm(1);
        assertFalse("the valley's special offer button stays hidden", farm.iconLayer.farmIconLayer.offerButton.isVisible());
        final PurchaseScene scene = openPurchaseScene(farm);
        final long ruby = stage().gameData.coreData.ruby;

        // The first child of the reward buttons is tapped as the offer wall.
        host.tap(find(scene, RewardButtons.class).getChildren().first());
        host.seconds(1);

        assertNotNull(shown(NetworkErrorDialog.class));
        // A network error dialog opens and the block layer is hidden again, so the screen takes
        // taps; rubies stay the same.
        assertFalse(stage().blockLayer.isVisible());
        assertEquals(ruby, stage().gameData.coreData.ruby);
    }

    // ---------------------------------------------------------------------------------------------------------

    /** A player at the given level (set at the start, as a returning player has it) in the valley, pop-ups closed. */
    private FarmScene toFarm(int lv) {
        final FarmScene farm = toValley();
        // Level 1 is left as toValley set it; higher levels are written before the tutorial ends.
        if (lv > 1) {
            stage().gameData.coreData.lv = lv;
        }
        finishTutorial(farm);
        closePopups(null);
        return farm;
    }

    /**
     * Closes what the valley shows by itself (announcements, news, login bonus, level up) until the scene of the
     * given type opens, or (for null) until the valley stays quiet.
     */
    private void closePopups(Class<? extends SceneObject> until) {
        // One-element arrays let the lambda update values between frames: quiet holds the last
        // frame anything was showing, tapped the frame of the last tap.
        final long[] quiet = {host.frameCount};
        final long[] tapped = {0};
        waitFor("the valley's pop-ups", () -> {
            final SceneObject top = host.topScene();
            // Once the awaited scene shows, it only has to wait for the block and loading layers
            // to hide.
            if (until != null && shown(until) != null) {
                return !stage().blockLayer.isVisible() && !stage().loadingLayer.isVisible();
            }
            // Any scene over the valley, a queued pop-up or the loading layer restarts the quiet
            // count.
            if (!(top instanceof FarmScene) || stage().popupLayer.getQueueSize() > 0 || stage().loadingLayer.isVisible()) {
                quiet[0] = host.frameCount;
            }
            // For null, 60 frames of quiet end the wait; with a type given, only that scene's
            // arrival ends it.
            if (until == null && host.frameCount - quiet[0] > 60) {
                return true;
            }
            // Taps come at least 20 frames apart and only when something covers the valley; e.g. a
            // tap at frame 100 allows the next at 120.
            if (host.frameCount - tapped[0] < 20 || top instanceof FarmScene) {
                return false;
            }
            tapped[0] = host.frameCount;
            // Order matters: the login bonus wants its item picked, its receive dialog its common
            // button, level up its receive button, everything else its close button.
            if (top instanceof LoginBonusScene) {
                host.tap(find(find(top, LoginBonusItemComponent.class), SquareButton.class));
            } else if (top instanceof LoginBonusReceiveDialog) {
                host.tap(find(top, CommonButton.class));
            } else if (find(top, ReceiveButton.class) != null) {
                host.tap(find(top, ReceiveButton.class));
            } else if (find(top, CloseButton.class) != null) {
                host.tap(find(top, CloseButton.class));
            }
            return false;
        }, 60);
        // The 15 frames let the last closing animation finish before the caller taps.
        host.frames(15);
    }

    /** The ruby counter of the status bar opens the purchase scene (its first-purchase notice closed). */
    private PurchaseScene openPurchaseScene(FarmScene farm) throws Exception {
        // The ruby counter is a private field of the status bar, read by reflection.
        host.tap(field(farm.mainStatus, "rubyCounter"));
        final PurchaseScene scene = opened("the purchase scene", PurchaseScene.class);
        host.seconds(0.5);
        // The first-purchase notice may open over the purchase scene; it is closed so taps reach
        // the scene.
        if (shown(FirstPurchaseCampaignDialog.class) != null) {
            host.tap(find(opened("the first-purchase notice", FirstPurchaseCampaignDialog.class), CloseButton.class));
        }
        // The scene must be on top with the block layer hidden before the caller taps a tab.
        waitFor("the purchase scene", () -> host.topScene() == scene && !stage().blockLayer.isVisible(), 5);
        return scene;
    }

    /** Menu, back to the title. */
    private void backToTitle(FarmScene farm) {
        host.tap(farm.iconLayer.menuButton);
        opened("the menu", MenuScene.class);
        host.seconds(1);
        // The last square button in traversal order that is not a close button is taken as the
        // return to the title; with none, null is tapped.
        SquareButton last = null;
        for (SquareButton button : all(shown(MenuScene.class), SquareButton.class)) {
            last = button instanceof CloseButton ? last : button;
        }
        host.tap(last);
    }

    /** Exchanges rubies for the shells of the item (on the shell tab). */
    private void exchange(PurchaseItem shells) {
        host.tap(shells.button);
        opened("the exchange", PurchaseShellDialog.class);
        host.seconds(0.5);
        host.tap(find(shown(PurchaseShellDialog.class), CommonButton.class));
        // The exchange ends when its dialog has gone and the result dialog has opened; that one is
        // then closed.
        waitFor("the exchanged shells", () -> shown(PurchaseShellDialog.class) == null && shown(IconNumDialog.class) != null, 5);
        host.seconds(0.5);
        host.tap(find(shown(IconNumDialog.class), CloseButton.class));
        host.seconds(1);
    }

    /** Taps through the story (a tutorial) that a tab starts. */
    private void finishStory() {
        host.seconds(0.5);
        // tapped starts at 0, so the first tap comes at once; later taps come over 20 frames
        // apart.
        final long[] tapped = {0};
        waitFor("the end of the story", () -> {
            // The story ends when no StoryTalkLayer is left anywhere on the stage.
            if (find(stage().getRoot(), StoryTalkLayer.class) == null) {
                return true;
            }
            if (host.frameCount - tapped[0] > 20) {
                tapped[0] = host.frameCount;
                // A tap at screen point 600, 500 advances the story text.
                host.device.tap(600, 500);
            }
            return false;
        }, 30);
        host.seconds(1);
    }

    /** Waits until a scene of the type has opened, the screen takes taps again and it has settled; returns it. */
    private <T extends SceneObject> T opened(String what, Class<T> type) {
        waitFor(what, () -> shown(type) != null && !stage().blockLayer.isVisible() && !stage().loadingLayer.isVisible(), 10);
        // After 15 frames the scene is looked up again, so the instance returned is the one
        // showing at that moment.
        host.frames(15);
        return shown(type);
    }

    /** The open scene of the type (not closing) anywhere on the stage; null if none. */
    private <T extends SceneObject> T shown(Class<T> type) {
        return shown(stage().getRoot(), type);
    }

    /**
     * Depth-first in child order: a match must be visible with its contentLayer visible, which
     * leaves out closing scenes; only visible groups are searched, so hidden subtrees are skipped;
     * the first match wins.
     */
    private static <T extends SceneObject> T shown(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor) && actor.isVisible() && ((SceneObject) actor).contentLayer.isVisible()) {
                return type.cast(actor);
            }
            if (actor instanceof Group && actor.isVisible()) {
                final T found = shown((Group) actor, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static PurchaseTab tab(PurchaseScene scene, PurchaseTabModel.TabType type) {
        for (PurchaseTab tab : all(scene, PurchaseTab.class)) {
            if (tab.getType() == type) {
                return tab;
            }
        }
        // A missing tab fails the test with its type named, so a test cannot go on with a null
        // tab.
        throw new AssertionError("no tab " + type);
    }

    /**
     * Items are kept in traversal order, which the tests rely on when they pick the first or last
     * item of a type.
     */
    private static List<PurchaseItem> items(PurchaseScene scene, PurchaseItemModel.Type type) {
        final List<PurchaseItem> items = new ArrayList<>();
        for (PurchaseItem item : all(scene, PurchaseItem.class)) {
            if (item.model.type == type) {
                items.add(item);
            }
        }
        return items;
    }

    private Actor campaignButton(PurchaseScene scene) throws Exception {
        return field(scene, "campaignDetailButton");
    }

    private Actor selectButton(String name) throws Exception {
        // The field is looked up on SelectRubyOrVideoDialog itself; with no such dialog shown, get
        // is called with null and throws a NullPointerException.
        final Field button = SelectRubyOrVideoDialog.class.getDeclaredField(name);
        button.setAccessible(true);
        return (Actor) button.get(shown(SelectRubyOrVideoDialog.class));
    }

    private static Actor field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Actor) field.get(owner);
    }

    /** Entries of the inbox whose id starts so. */
    private List<InfoData> inbox(String id) {
        final List<InfoData> found = new ArrayList<>();
        for (InfoData info : stage().gameData.userData.local_info_data) {
            // A prefix match, so one id prefix collects every entry of one trade, package or
            // ticket.
            if (info.id.startsWith(id)) {
                found.add(info);
            }
        }
        return found;
    }

    /** The coreData the server holds for the player (as last saved). */
    private com.fasterxml.jackson.databind.JsonNode server() {
        // path returns a missing node in place of null, so asLong or asInt on an unknown player or
        // field gives 0.
        return GameServerStub.get().player(stage().gameData.coreData.code).path("coreData");
    }
}
