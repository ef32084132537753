/*
 * Keeps the client's list of SP tickets in step with the server, and consumes a ticket either by
 * exchanging it for a deco item or by converting an expired one into a substitute reward. fetch
 * gathers the candidate ticket item ids from the warehouse, the local mailbox and the limited-time
 * packages, posts them, and stores the returned list in SessionData.spTicketsModel on the game
 * thread. Each consume path first adds a local inbox entry, then builds a request that carries a
 * compressed snapshot of user data, tiles and home data, with one ticket already taken out of the
 * warehouse. The query helpers read the stored model, so a fetch must have succeeded before they
 * are called. startSPTicketConsume and completeSPTicketConsume toggle the session's
 * isSuspensionSaveData flag.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.spticket.SPTicket;
import com.quatera.moo.api.spticket.SPTicketConsume;
import com.quatera.moo.api.spticket.model.SPTicketConsumeReq;
import com.quatera.moo.api.spticket.model.SPTicketConsumeRes;
import com.quatera.moo.api.spticket.model.SPTicketReq;
import com.quatera.moo.api.spticket.model.SPTicketRes;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketsModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SPTicketManager {

    /**
     * Posts the ticket request at once; both callbacks later run on the game thread, and onSuccess
     * only runs after the refreshed spTicketsModel has been stored.
     */
    public static void fetch(final RootStage rootStage,
                             final Runnable onSuccess,
                             final Runnable onFailure) {

        SPTicket api = createSPTicket(rootStage, onSuccess, onFailure);
        rootStage.connectionManager.post(api);
    }

    /**
     * The returned call wraps each response so that the session state change and the caller's
     * callbacks both happen inside a game-thread runnable.
     */
    private static SPTicket createSPTicket(final RootStage rootStage,
                                           final Runnable onSuccess,
                                           final Runnable onFailure) {

        SPTicketReq instance = createSPTicketReq(rootStage);
        String url = "https://app.game-api.example/c/sp_ticket";

        return new SPTicket(url, instance, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(final SPTicketRes response) {
                super.onSuccess(response);

                // The model is replaced and onSuccess is run in the same runnable, so onSuccess
                // always sees the model built from this response.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {

                        SessionData sessionData = rootStage.gameData.sessionData;
                        // The previous model object is replaced outright by one built from this
                        // response, not merged with it.
                        sessionData.spTicketsModel = SPTicketsModel.createFrom(response.spTickets);

                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] rawBytes) {
                super.onFailure(status, rawBytes);

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {

                        onFailure.run();
                    }
                });
            }
        };
    }

    /**
     * Sends the account code, the app version and the de-duplicated item ids of every SP ticket
     * the player currently holds, as a plain int array.
     */
    private static SPTicketReq createSPTicketReq(final RootStage rootStage) {

        SPTicketReq instance = new SPTicketReq();
        instance.code = rootStage.gameData.coreData.code;
        instance.clientVersion = rootStage.environment.getAppVersion();

        IntArray spTicketItemIds = getSPTicketItemIds(rootStage.gameData);
        instance.itemIds = spTicketItemIds.toArray();

        return instance;
    }

    /**
     * Order matters: the inbox entry granting the deco is added first, and the request built next
     * also removes one ticket from the warehouse, so the uploaded snapshot already contains both
     * changes. If the request cannot be built, onFailure is still delivered on the game thread,
     * and neither of those local changes is undone here.
     */
    public static void consumeForExchange(final RootStage rootStage,
                                          final SPTicketModel spticketModel,
                                          final SPTicketTradeItemModel tradeItemModel,
                                          final Runnable onSuccess,
                                          final Runnable onFailure) {

        addExchangeItemIntoInbox(rootStage.gameData, spticketModel, tradeItemModel);

        SPTicketConsume api = createSPTicketConsume(rootStage,
                SPTicketConsumeReq.ConsumeType.Exchange,
                spticketModel, tradeItemModel, onSuccess, onFailure);

        // A null call means part of the save snapshot could not be serialized; the failure is
        // reported through a game-thread runnable, just as the network failure path does.
        if (api == null) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {

                    onFailure.run();
                }
            });

        } else {

            rootStage.connectionManager.post(api);
        }
    }

    private static void addExchangeItemIntoInbox(GameData gameData,
                                                 SPTicketModel spticket,
                                                 SPTicketTradeItemModel tradeItem) {

        InfoData ticketTradeInfo = new InfoData();
        ticketTradeInfo.type = InfoData.Type.SP_TICKET;
        // The id joins the ticket item id and the current milliseconds, e.g. item 501 at 123456 ms
        // gives "spticket_id=501,123456", so repeated exchanges of one ticket get distinct ids
        // unless they fall in the same millisecond.
        ticketTradeInfo.id = "spticket_id=" + spticket.itemId + "," + System.currentTimeMillis();
        ticketTradeInfo.title = LocalizeHolder.INSTANCE.getText("in_text12");
        ticketTradeInfo.note = LocalizeHolder.INSTANCE.getText("in_text13");
        ticketTradeInfo.rewardType = InfoData.RewardType.DECO;
        ticketTradeInfo.rewardId = tradeItem.decoId;
        ticketTradeInfo.rewardCount = tradeItem.amount;
        // createDateTime is in seconds, while the id above uses milliseconds.
        ticketTradeInfo.createDateTime = System.currentTimeMillis() / 1000;
        ticketTradeInfo.limitDateTime = 0;

        InfoManager.addLocalInfoData(gameData, ticketTradeInfo);
    }

    /**
     * Returns null when userData, tiles or homeData fail to serialize, and callers treat null as
     * failure. The deco fields are only filled for Exchange; for Expired, tradeItemModel is null
     * and is never read.
     */
    private static SPTicketConsumeReq createSPTicketConsumeReq(final RootStage rootStage,
                                                               final SPTicketConsumeReq.ConsumeType consumeType,
                                                               final SPTicketModel spticketModel,
                                                               final SPTicketTradeItemModel tradeItemModel) {

        SPTicketConsumeReq instance = new SPTicketConsumeReq();
        final GameData gameData = rootStage.gameData;
        instance.code = rootStage.gameData.coreData.code;
        instance.itemId = spticketModel.itemId;
        instance.type = consumeType;

        if (consumeType == SPTicketConsumeReq.ConsumeType.Exchange) {
            instance.decoId = tradeItemModel.decoId;
            instance.decoAmount = tradeItemModel.amount;
        }

        // One ticket is taken out of the warehouse before the snapshot is serialized, so the
        // uploaded userData already shows it consumed; this runs even when a later step returns
        // null.
        WarehouseManager.addWarehouse(gameData, spticketModel.itemId, -1);

        instance.uuid = gameData.localSaveData.uuid;
        instance.clientVersion = rootStage.environment.getAppVersion();
        instance.targetType = rootStage.environment.getOS();
        // device_time is stamped on the live coreData just before the request's CoreData is built
        // from it, so the request carries the send time.
        gameData.coreData.device_time = System.currentTimeMillis();
        instance.coreData = new CoreData(gameData.coreData);

        ObjectMapper mapper = new ObjectMapper();

        try {
            // save_version is written to the in-memory userData before serialization, so it keeps
            // the new value after this call.
            gameData.userData.save_version = rootStage.environment.getAppVersion();
            final String userDataStr = mapper.writeValueAsString(gameData.userData);
            // userData goes out as JSON, encoded as UTF-8 and passed through ZlibUtils.deflate.
            instance.userData = ZlibUtils.deflate(userDataStr.getBytes(ApiConstants.UTF8));

        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            return null;
        }

        try {
            String farmTilesStr = rootStage.saveDataManager.tileDataToJson(
                    rootStage.saveDataManager.getCurrentSaveTargetTiles(gameData));
            final int saveMode = rootStage.saveDataManager.getCurrentSaveMode(gameData);
            // The current save mode decides which field carries the tiles: mode 0 fills tiles,
            // mode 1 fills islandTiles, and the other field is left unset. Any other mode throws
            // IllegalStateException, which is not an IOException, so it propagates out of this
            // method instead of producing null.
            switch (saveMode) {
                case 0:
                    instance.tiles = ZlibUtils.deflate(farmTilesStr.getBytes(ApiConstants.UTF8));
                    break;
                case 1:
                    instance.islandTiles = ZlibUtils.deflate(farmTilesStr.getBytes(ApiConstants.UTF8));
                    break;
                default:
                    throw new IllegalStateException("SPTicketManager:不正なセーブモード");
            }
            instance.saveMode = saveMode;

            Logger.debug("SPTicketConsumeReq:saveMode=" + saveMode);

        } catch (IOException e) {
            Logger.debug(e.toString());
            return null;
        }

        // homeData is optional and the field stays unset when it is absent, but a conversion
        // failure aborts the whole request.
        if (gameData.homeData != null) {
            try {
                String homeDataStr = rootStage.saveDataManager.homeDataToJson(gameData.homeData);
                instance.homeData = ZlibUtils.deflate(homeDataStr.getBytes(ApiConstants.UTF8));
            } catch (IOException e) {
                Logger.debug("convert error homeData:", e);
                return null;
            }
        }

        instance.details = SaveDataManager.getApiDetailsCopy(gameData);

        return instance;
    }

    /**
     * Same order as the exchange: the inbox entry comes first, then a request that also removes
     * the ticket from the warehouse. tradeItemModel is null here because Expired sends no deco
     * fields.
     */
    public static void consumeForExpired(final RootStage rootStage,
                                         final SPTicketModel spticketModel,
                                         final Runnable onSuccess,
                                         final Runnable onFailure) {

        addSubstitutionItemIntoInbox(rootStage.gameData, spticketModel);

        SPTicketConsume api = createSPTicketConsume(rootStage,
                SPTicketConsumeReq.ConsumeType.Expired,
                spticketModel, null, onSuccess, onFailure);

        if (api == null) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {

                    onFailure.run();
                }
            });

        } else {

            rootStage.connectionManager.post(api);
        }
    }

    private static void addSubstitutionItemIntoInbox(GameData gameData, SPTicketModel spTicketModel) {

        InfoData ticketTradeInfo = new InfoData();
        ticketTradeInfo.type = InfoData.Type.SP_TICKET;
        ticketTradeInfo.id = "spticket_id=" + spTicketModel.itemId + "," + System.currentTimeMillis();
        ticketTradeInfo.title = LocalizeHolder.INSTANCE.getText("in_text14");
        ticketTradeInfo.note = LocalizeHolder.INSTANCE.getText("in_text15");
        ticketTradeInfo.rewardType = spTicketModel.convertType;

        // The substitute reward comes from the ticket's convert fields. A null or empty
        // convertCode gives rewardId 0; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException, and nothing in this method catches it.
        if (spTicketModel.convertCode != null && !spTicketModel.convertCode.isEmpty()) {
            ticketTradeInfo.rewardId = Integer.parseInt(spTicketModel.convertCode);
        } else {
            ticketTradeInfo.rewardId = 0;
        }

        ticketTradeInfo.rewardCount = spTicketModel.convertValue;
        ticketTradeInfo.createDateTime = System.currentTimeMillis() / 1000;
        ticketTradeInfo.limitDateTime = 0;

        InfoManager.addLocalInfoData(gameData, ticketTradeInfo);
    }

    /**
     * Returns null without creating a call when the request body cannot be built, so the public
     * consume methods can report failure without a network round trip. The consume response is not
     * stored anywhere by this code.
     */
    private static SPTicketConsume createSPTicketConsume(final RootStage rootStage,
                                                         final SPTicketConsumeReq.ConsumeType consumeType,
                                                         final SPTicketModel spticketModel,
                                                         final SPTicketTradeItemModel tradeItemModel,
                                                         final Runnable onSuccess,
                                                         final Runnable onFailure) {
        SPTicketConsumeReq requestBody = createSPTicketConsumeReq(rootStage,
                consumeType,
                spticketModel,
                tradeItemModel);

        if (requestBody == null) {
            return null;
        }

        String url = "https://app.game-api.example/c/sp_ticket/consume";

        return new SPTicketConsume(url, requestBody, rootStage.gameData.sessionData) {

            @Override
            public void onSuccess(SPTicketConsumeRes response) {
                super.onSuccess(response);

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {

                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int status, byte[] rawBytes) {
                super.onFailure(status, rawBytes);

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {

                        onFailure.run();
                    }
                });
            }
        };
    }

    /**
     * Requires spTicketsModel to have been set by a successful fetch; the lookup itself is done by
     * the model.
     */
    public static SPTicketModel getSPTicket(SessionData self, int itemId) {

        SPTicketsModel model = self.spTicketsModel;

        return model.getSPTicket(itemId);
    }

    public static Array<SPTicketModel> getSPTickets(SessionData self) {

        long nowMilliSec = System.currentTimeMillis();

        return getSPTickets(self, nowMilliSec);
    }

    /**
     * Returns the model's own tickets array, not a copy, so any change the caller makes alters the
     * session state.
     */
    static Array<SPTicketModel> getSPTickets(SessionData self, long nowMilliSec) {

        SPTicketsModel model = self.spTicketsModel;

        return model.tickets;
    }

    public static Array<SPTicketModel> getEnabledSPTickets(SessionData self) {

        long nowMilliSec = System.currentTimeMillis();

        return getEnabledSPTickets(self, nowMilliSec);
    }

    /**
     * The time is in milliseconds, and which tickets count as enabled is decided by the model.
     */
    public static Array<SPTicketModel> getEnabledSPTickets(SessionData self, long unixMilliSec) {

        SPTicketsModel model = self.spTicketsModel;

        return model.getEnabledSPTicket(unixMilliSec);
    }

    public static Array<SPTicketModel> getExpiredSPTickets(SessionData self) {

        long nowMilliSec = System.currentTimeMillis();

        return getExpiredSPTickets(self, nowMilliSec);
    }

    /**
     * Builds a new array of the tickets whose hasExpired is true at the given millisecond time;
     * with no tickets, it returns an empty array.
     */
    static Array<SPTicketModel> getExpiredSPTickets(SessionData self, long unixMilliSec) {

        Array<SPTicketModel> result = new Array<>();

        for (SPTicketModel model : self.spTicketsModel.tickets) {

            if (model.hasExpired(unixMilliSec)) {
                result.add(model);
            }
        }

        return result;
    }

    /**
     * Checks against the current time in milliseconds.
     */
    public static boolean isEnabledSPTicket(SessionData self, int itemId) {

        SPTicketsModel model = self.spTicketsModel;
        long nowMilliSec = System.currentTimeMillis();

        return model.isEnabledSPTicket(itemId, nowMilliSec);
    }

    static boolean isEnabledSPTicket(SessionData self, int itemId, long unixSec) {

        SPTicketsModel model = self.spTicketsModel;

        return model.isEnabledSPTicket(itemId, unixSec);
    }

    /**
     * Warehouse ids come first, then ids new to the result from the mailbox, then from the
     * packages, and duplicates across sources collapse. Example: warehouse [501], mailbox [501,
     * 502] and packages [503] give [501, 502, 503]. The order within the warehouse part follows
     * HashMap iteration and is not fixed.
     */
    public static IntArray getSPTicketItemIds(GameData gameData) {

        final IntArray warehouseArray = findSPTicketInWarehouse(gameData);
        final IntArray mailboxArray = findSPTicketInMailbox(gameData);
        final IntArray limitedPackageArray = findSPTicketInLimitedPackage(gameData.sessionData.limitedTimePackageData);

        IntArray spTicketArray = mergeArray(warehouseArray, mailboxArray, limitedPackageArray);

        return spTicketArray;
    }

    /**
     * Keeps each value at its first occurrence; contains is a linear scan, so the cost grows with
     * the square of the total count.
     */
    private static IntArray mergeArray(final IntArray... arrays) {

        IntArray result = new IntArray();

        for (IntArray arr : arrays) {

            for (int i = 0; i < arr.size; i++) {

                final int e = arr.get(i);

                if (!result.contains(e)) {
                    result.add(e);
                }
            }
        }

        return result;
    }

    /**
     * An id is a ticket only when ItemHolder knows the item and its item_type is 12; unknown ids
     * are rejected.
     */
    private static boolean isSPTicket(int itemId) {

        Item item = ItemHolder.INSTANCE.findById(itemId);

        return item != null && item.item_type == 12;
    }

    /**
     * Only entries with a positive count are considered; a null or empty warehouse map gives an
     * empty array.
     */
    private static IntArray findSPTicketInWarehouse(final GameData gameData) {

        final HashMap<Integer, Integer> map = WarehouseManager.findAll(gameData);

        if (map == null || map.size() == 0) {

            return new IntArray();
        }

        final IntArray result = new IntArray();

        for (Map.Entry<Integer, Integer> e : map.entrySet()) {

            if (e.getValue() > 0) {

                int itemId = e.getKey();

                if (isSPTicket(itemId)) {
                    result.add(itemId);
                }
            }
        }

        return result;
    }

    private static IntArray findSPTicketInLimitedPackage(final LimitedPackageListRes limitedTimePackageData) {

        if (limitedTimePackageData == null) {
            return new IntArray();
        }

        final List<LimitedPackage> packageList = limitedTimePackageData.limitedPackageList;

        if (packageList == null || packageList.isEmpty()) {
            return new IntArray();
        }

        final IntArray result = new IntArray();

        for (LimitedPackage pack : packageList) {

            for (LimitedPackageItem packageItem : pack.items) {

                // Only package items with a positive value and present type 19 are checked, and
                // their present code is parsed as the item id.
                if (packageItem.getValue() > 0 && packageItem.getPresentType() == 19) {

                    final String itemIdStr = packageItem.getPresentCode();
                    final int itemId = stringToInt(itemIdStr);

                    if (isSPTicket(itemId)) {
                        result.add(itemId);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns -1 when the text is not a valid int, null included, and -1 then goes through
     * isSPTicket like any other id.
     */
    private static int stringToInt(final String itemId) {

        int result = -1;

        try {
            result = Integer.parseInt(itemId);

        } catch (NumberFormatException e) {
            // ignore
        }

        return result;
    }

    /**
     * Scans the list InfoManager.createInfoList returns for this gameData with false as its second
     * argument. It keeps entries with a positive rewardCount and reward type 19 whose item passes
     * isSPTicket, duplicates included.
     */
    public static IntArray findSPTicketInMailbox(final GameData gameData) {

        if (gameData == null) {
            return new IntArray();
        }

        IntArray result = new IntArray();

        for (InfoData infoData : InfoManager.createInfoList(gameData, false)) {

            if (infoData.rewardCount > 0 && infoData.rewardType == 19) {
                int itemId = infoData.rewardId;
                if (isSPTicket(itemId)) {
                    result.add(itemId);
                }
            }
        }

        return result;
    }

    /**
     * Target 2 selects the ios page and target 1 the android page; Lang.JA gets the Japanese
     * version and any other language the English one. Any other target returns an empty string.
     */
    public static String getHelpUrl(RootStage rootStage) {

        int target = rootStage.environment.getOS();
        Lang lang = rootStage.gameData.sessionData.lang;

        return getHelpUrl(target, lang);
    }

    static String getHelpUrl(int target, Lang lang) {

        if (target == 2) {

            String platform = "ios";

            return lang == Lang.JA
                    ? "https://notice.game-help.example/notice/" + platform + "/release/web_ja/spticket.html"
                    : "https://notice.game-help.example/notice/" + platform + "/release/web_en/spticket.html";

        } else if (target == 1) {

            String platform = "android";

            return lang == Lang.JA
                    ? "https://notice.game-help.example/notice/" + platform + "/release/web_ja/spticket.html"
                    : "https://notice.game-help.example/notice/" + platform + "/release/web_en/spticket.html";

        } else {

            return "";
        }
    }

    /**
     * Sets isSuspensionSaveData and logs. When the flag is already set, it only logs, so calling
     * it again has no further effect.
     */
    public static void startSPTicketConsume(final RootStage rootStage) {

        final boolean isSuspension = rootStage.gameData.sessionData.isSuspensionSaveData;

        if (isSuspension) {

            Logger.debug("SP チケット消費開始。すでにセーブデータ送信停止済み");
            return;

        } else {

            rootStage.gameData.sessionData.isSuspensionSaveData = true;
            Logger.debug("SP チケット消費開始。セーブデータ送信停止");
        }
    }

    /**
     * Clears the flag. It is a plain boolean, not a counter, so one call ends the suspension
     * however many start calls came before it.
     */
    public static void completeSPTicketConsume(final RootStage rootStage) {

        final boolean isSuspension = rootStage.gameData.sessionData.isSuspensionSaveData;

        if (isSuspension) {

            rootStage.gameData.sessionData.isSuspensionSaveData = false;
            Logger.debug("SP チケット消費終了。セーブデータ送信再開");

        } else {

            Logger.debug("SP チケット消費終了。すでにセーブデータ送信再開済み");
            return;
        }
    }
}
