/*
 * Turns pending rewards into received ones. Rewards come from two places: entries kept in the save
 * data's local_info_data and server mail in the session mailList, which createInfoList merges into
 * one list of InfoData. receiveAll credits each reward to the game data and drops local entries at
 * once. For server entries it posts a mailbox read request that carries the coupon ids plus
 * compressed snapshots of user, tile and home data. The InfoCallback runs on the game thread once
 * the server answers, or at once when nothing is remote, and the purchase and pack helpers reuse
 * the same request path.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.mailbox.MailRead;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.api.mailbox.model.MailReadReq;
import com.quatera.moo.api.mailbox.model.MailReadRes;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;
import com.quatera.moo.scene.ranking.RankingEventScene;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class InfoManager {
    /**
     * Completion hook for a receive operation. Request paths invoke it on the game thread, and
     * exactly one of its methods runs per call unless an unchecked exception escapes first.
     */
    public interface InfoCallback {
        void onSuccess();
        void onFailure();
    }

    private InfoManager() {
    }

    /**
     * Defaults to hiding SP tickets that have no matching model, which is also what the badge
     * count uses.
     */
    public static Array<InfoData> createInfoList(GameData gameData) {
        return createInfoList(gameData, true);
    }

    /**
     * Local entries come first, then server mail in mailList order. Mail is rebuilt into a fresh
     * InfoData on every call, so callers get new objects for server rewards but the stored objects
     * for local ones.
     */
    public static Array<InfoData> createInfoList(GameData gameData, boolean ignoreUnknownSPTicket) {
        Array<InfoData> result = new Array<>();
        for (InfoData info : gameData.userData.local_info_data) {
            // With the filter on, an SP ticket whose rewardId has no model in the session is
            // skipped, while every other reward type passes.
            if (ignoreUnknownSPTicket && isUnknownSPTicket(gameData.sessionData, info)) {
                continue;
            }
            result.add(info);
        }
        for (Mailbox box : gameData.sessionData.mailList) {
            InfoData info = toInfoData(gameData, box.coupon);
            if (ignoreUnknownSPTicket && isUnknownSPTicket(gameData.sessionData, info)) {
                continue;
            }
            result.add(info);
        }
        return result;
    }

    /**
     * Only SP_TICKET rewards can be unknown; the test is whether SPTicketManager returns null for
     * the rewardId.
     */
    private static boolean isUnknownSPTicket(SessionData sessionData, InfoData infoData) {
        boolean unknown = false;
        if (infoData.rewardType == InfoData.RewardType.SP_TICKET) {
            SPTicketModel spTicket = SPTicketManager.getSPTicket(sessionData, infoData.rewardId);
            if(spTicket == null) {
                unknown = true;
            }
        }
        return unknown;
    }

    /**
     * Copies a server coupon into an InfoData tagged as SERVER, which later sends it down the
     * remote path in receiveAll. Title and note use the session language.
     */
    private static InfoData toInfoData(GameData gameData, Coupon coupon) {
        InfoData result = new InfoData();
        result.id = coupon.id;
        result.type = InfoData.Type.SERVER;
        result.title = coupon.getTitle(gameData.sessionData.lang);
        result.note = coupon.getMessage(gameData.sessionData.lang);
        result.rewardType = coupon.presentType;
        // presentCode is parsed only when it fits an int. Otherwise rewardId keeps its default, so
        // a code such as "abc" or one too large for an int yields no reward id.
        if (isNumber(coupon.presentCode)) {
            result.rewardId = Integer.parseInt(coupon.presentCode);
        }
        // The coupon value is narrowed to int by the cast.
        result.rewardCount = (int) coupon.value;
        result.createDateTime = coupon.startDate;
        result.limitDateTime = coupon.endDate;
        result.reasonCode = coupon.reasonCode;
        result.orderId = coupon.orderId;
        return result;
    }

    /**
     * Setting isModifySaveData marks the save data as changed after the new entry is appended.
     */
    public static void addLocalInfoData(GameData gameData, InfoData localInfoData) {
        gameData.userData.local_info_data.add(localInfoData);
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * For each received local entry this credits a collection when its id encodes one, then
     * removes the entry from local_info_data. The save data is flagged as modified even when the
     * list was empty.
     */
    private static void removeLocalInfoData(GameData gameData, Array<InfoData> localInfoDatas) {
        for (InfoData data : localInfoDatas) {
            if (data.id != null) {
                // An id of the form "prefix:12" credits collection 12. Ids without exactly one
                // colon-separated numeric tail give -1 and are skipped.
                int id = getCollectionId(data.id);
                if (id != -1) {
                    CollectionManager.receiveFromInfo(gameData, id);
                }
            }
            // Array.contains and remove compare with equals, so the first equal entry is removed.
            if (gameData.userData.local_info_data.contains(data)) {
                gameData.userData.local_info_data.remove(data);
            }
        }
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Any parse failure, including a null value or one outside int range, gives false rather than
     * throwing.
     */
    private static boolean isNumber(String value) {
        boolean result = false;
        try {
            Integer.parseInt(value);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    private static int getCollectionId(String val) {
        // "set:7" splits into two parts and returns 7. "set:x", "a:b:3" and "plain" all return -1.
        String[] s = val.split(":");
        return s.length == 2 && isNumber(s[1]) ? Integer.parseInt(s[1]) : -1;
    }

    /**
     * Every reward is credited locally before any server call, then entries are split by
     * isRemoteInfoData. Local entries are removed from save data immediately, and remote ones
     * become one mailbox request. The callback fires only after the server responds, or
     * synchronously when no entry is remote.
     */
    public static void receiveAll(final RootStage rootStage, final FarmScene farmScene, Array<InfoData> infoDatas, final InfoCallback callback) {
        Array<InfoData> remote = new Array<>(InfoData.class);
        Array<InfoData> local = new Array<>(InfoData.class);
        for (InfoData infoData : infoDatas) {
            // Crediting happens for both local and remote entries, so the server request is only
            // the acknowledgement of coupons already applied.
            addInfoDataItem(rootStage, farmScene, infoData);
            if (isRemoteInfoData(infoData)) {
                remote.add(infoData);
            } else {
                local.add(infoData);
            }
        }
        removeLocalInfoData(rootStage.gameData, local);
        if (remote.size > 0) {
            sendReceiveRequest(rootStage, remote, callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Dispatches one InfoData to the manager that owns its reward type. Types not listed fall to
     * default and are ignored. The cause attached to currency changes is derived from reasonCode
     * and tagged with the coupon id.
     */
    private static void addInfoDataItem(final RootStage rootStage, final FarmScene farmScene, InfoData infoData) {
        ApiCause.CauseType causeType = getCauseType(infoData.reasonCode);
        switch (infoData.rewardType) {
            case InfoData.RewardType.XP: {
                UserDataManager.addXp(rootStage.gameData, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                break;
            }
            case InfoData.RewardType.SHELL: {
                UserDataManager.addShell(rootStage.gameData, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                // Shell also advances the SHELL milestone of the ranking event. The Runnable
                // queues a RankingEventScene in EVENT state, and when it runs is decided by
                // addMilestoneProgress.
                RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(),
                        RankingEventManager.MilestoneType.SHELL, 0, infoData.rewardCount, new Runnable() {
                            @Override
                            public void run() {
                                RankingEventManager.RankingEventStatus state = RankingEventManager.RankingEventStatus.EVENT;
                                new RankingEventScene(rootStage, farmScene, state).showQueue();
                            }
                        });
                break;
            }
            case InfoData.RewardType.RUBY: {
                // reasonCode 4 maps to RUBY_SHOP in getCauseType, and only in that case is the
                // purchase orderId attached to the cause.
                if (infoData.reasonCode == 4) {
                    ApiCause cause = new ApiCause(causeType, "coupon_id=" + infoData.id);
                    cause.id = infoData.orderId;
                    UserDataManager.addRuby(rootStage.gameData, infoData.rewardCount, cause);
                } else {
                    UserDataManager.addRuby(rootStage.gameData, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                }
                break;
            }
            case InfoData.RewardType.ITEM:
            case InfoData.RewardType.EXPANSION:
            case InfoData.RewardType.DINNER:
            case InfoData.RewardType.EGG:
            case InfoData.RewardType.GOLD_EGG:
            case InfoData.RewardType.MATERIAL:
            case InfoData.RewardType.BG_COLOR_CHANGE_ITEM:
            case InfoData.RewardType.ISLAND_EXPANSION:
            // All of these are credited as warehouse items keyed by rewardId, with no per-type
            // handling.
            case InfoData.RewardType.SP_TICKET: {
                WarehouseManager.addWarehouse(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                break;
            }
            case InfoData.RewardType.DECO: {
                // Besides storing the deco, its locked-new state is updated and the roulette
                // collection entry is marked collected.
                UserDataManager.updateLockedNewDecos(rootStage.gameData, infoData.rewardId);
                UserDataManager.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                CollectionManager.setRouletteDecoCollected(rootStage.gameData, infoData.rewardId);
                break;
            }
            case InfoData.RewardType.ROULETTE_TICKET: {
                UserDataManager.addTicket(rootStage.gameData, TicketType.roulette, infoData.rewardCount, new ApiCause(causeType, "coupon_id=" + infoData.id));
                break;
            }
            case InfoData.RewardType.HOME_DECO: {
                // The item is stored, marked purchased in the collection, and its id is added to
                // new_home_deco, presumably for a new-item marker.
                HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                CollectionManager.setHomePurchased(rootStage.gameData, HomeHolder.INSTANCE.findById(infoData.rewardId));
                rootStage.gameData.homeData.new_home_deco.add(infoData.rewardId);
                break;
            }
            case InfoData.RewardType.HOME_BG_DECO: {
                HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                CollectionManager.setHomeBgPurchased(rootStage.gameData, HomeBgHolder.INSTANCE.findById(infoData.rewardId));
                rootStage.gameData.homeData.new_home_bg_deco.add(infoData.rewardId);
                break;
            }
            case InfoData.RewardType.SQUARE_DECO: {
                UserDataManager.updateNewSquareDecos(rootStage.gameData, infoData.rewardId);
                SquareDecoManager.addSquareDecoWarehouse(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                break;
            }
            case InfoData.RewardType.ICON: {
                // The exchange is computed before addIcon, so hasIcon still reflects ownership
                // before this grant. A first copy therefore becomes the icon and only the extra
                // copies are exchanged. The exchanged reward is then credited by a recursive call.
                InfoData exchangedIconInfoData = createExchangedIconInfoData(rootStage.gameData, infoData.rewardId, infoData);
                if (!ProfileManager.hasIcon(rootStage.gameData, infoData.rewardId)) {
                    ProfileManager.addIcon(rootStage.gameData, infoData.rewardId);
                }
                if (exchangedIconInfoData != null) {
                    addInfoDataItem(rootStage, farmScene, exchangedIconInfoData);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Looks up current ownership of the icon and delegates. Returns null for non-icon rewards,
     * unknown icons, or an exchange count of zero.
     */
    public static InfoData createExchangedIconInfoData(GameData gameData, int iconId, InfoData originInfoData) {
        return createExchangedIconInfoData(gameData, iconId, originInfoData, ProfileManager.hasIcon(gameData, iconId));
    }

    /**
     * Builds a reward that replaces duplicate icon copies with the icon's exchange item, keeping
     * the origin's id, texts, dates, reason and order so it is credited under the same coupon.
     */
    private static InfoData createExchangedIconInfoData(GameData gameData, int iconId, InfoData originInfoData, boolean hasIcon) {
        InfoData exchangedInfoData;
        //アイコン以外はnullを返す
        if (originInfoData.rewardType != InfoData.RewardType.ICON) {
            exchangedInfoData = null;
        } else {
            Icon icon = IconHolder.INSTANCE.findById(iconId);
            if (icon == null) {
                exchangedInfoData = null;
            } else {
                exchangedInfoData = new InfoData();
                exchangedInfoData.type = originInfoData.type;
                exchangedInfoData.id = originInfoData.id;
                exchangedInfoData.title = originInfoData.title;
                exchangedInfoData.note = originInfoData.note;
                exchangedInfoData.rewardType = icon.exchange_item_type;
                exchangedInfoData.rewardId = icon.exchange_item_id;
                // When the icon is already owned, every copy is exchanged: 3 copies at 10 each
                // gives 30. When it is not owned, one copy is kept as the icon: 3 copies gives
                // (3-1)*10 = 20, and a single copy gives 0, which becomes null below.
                if (hasIcon) {
                    exchangedInfoData.rewardCount = originInfoData.rewardCount * icon.exchange_item_amount;
                } else {
                    exchangedInfoData.rewardCount = (originInfoData.rewardCount - 1) * icon.exchange_item_amount;
                }
                if (exchangedInfoData.rewardCount == 0) {
                    exchangedInfoData = null;
                } else {
                    exchangedInfoData.createDateTime = originInfoData.createDateTime;
                    exchangedInfoData.limitDateTime = originInfoData.limitDateTime;
                    exchangedInfoData.reasonCode = originInfoData.reasonCode;
                    exchangedInfoData.orderId = originInfoData.orderId;
                }
            }
        }
        return exchangedInfoData;
    }

    /**
     * アイコン獲得時に、重複アイコンをアイテムに交換した結果を返す
     *
     * @return key:元のアイコンのInfoData, value:アイコン交換後のInfoData
     * 交換後個数が0になるものは結果に含まれない
     */
    public static ObjectMap<InfoData, InfoData> getExchangeResultInfoDatas(GameData gameData, Array<InfoData> infoDatas) {
        // The keys are the original InfoData objects, so lookups depend on InfoData equality and
        // hashing.
        ObjectMap<InfoData, InfoData> result = new ObjectMap<>();
        //infoDatasのアイコンのうち既に所持しているアイコンIDのSetを取得
        IntSet havingIconIds = getHavingIconIds(gameData, infoDatas);
        for (InfoData infoData : infoDatas) {
            if (infoData.rewardType == InfoData.RewardType.ICON) {
                int iconId = infoData.rewardId;
                // Ownership is tracked across the batch. For example, with two unowned entries for
                // icon 5, each of count 1, the first keeps the icon and yields nothing. The second
                // is then treated as owned and is fully exchanged.
                InfoData exchangedInfoData = createExchangedIconInfoData(gameData, iconId, infoData, havingIconIds.contains(iconId));
                if (exchangedInfoData != null) {
                    result.put(infoData, exchangedInfoData);
                }
                // Adding the id after each icon entry is what makes later entries with the same
                // icon count as duplicates.
                havingIconIds.add(iconId);
            }
        }
        return result;
    }

    /**
     * infoDatasに含まれるアイコンのうち、既に所持しているアイコンIDのSetを返す
     */
    private static IntSet getHavingIconIds(GameData gameData, Array<InfoData> infoDatas) {
        // Only icons that appear in infoDatas are checked, so the set stays limited to this batch.
        IntSet havingIcons = new IntSet();
        for (InfoData infoData : infoDatas) {
            if (infoData.rewardType == InfoData.RewardType.ICON && ProfileManager.hasIcon(gameData, infoData.rewardId)) {
                havingIcons.add(infoData.rewardId);
            }
        }
        return havingIcons;
    }

    /**
     * reasonCode 4 gives RUBY_SHOP, 8 gives WELCOME_PACKAGE, and any other value, including 0,
     * gives COUPON.
     */
    private static ApiCause.CauseType getCauseType(int reasonCode) {
        ApiCause.CauseType type;
        switch (reasonCode) {
            case 4:
                type = ApiCause.CauseType.RUBY_SHOP;
                break;
            case 8:
                type = ApiCause.CauseType.WELCOME_PACKAGE;
                break;
            default:
                type = ApiCause.CauseType.COUPON;
                break;
        }
        return type;
    }

    /**
     * Only SERVER entries need a server acknowledgement; every other type is handled as local save
     * data.
     */
    private static boolean isRemoteInfoData(InfoData infoData) {
        boolean remote;
        switch (infoData.type) {
            case InfoData.Type.SERVER:
                remote = true;
                break;
            default:
                remote = false;
                break;
        }
        return remote;
    }

    /**
     * Single-item form of receiveAll, with the same crediting and callback rules.
     */
    public static void receive(final RootStage rootStage, final FarmScene farmScene, final InfoData infoData, final InfoCallback callback) {
        receiveAll(rootStage, farmScene, Array.with(infoData), callback);
    }

    /**
     * Builds and posts the mailbox read request. Every exit calls the callback exactly once: it
     * fails immediately on serialization errors, and otherwise it is called on the game thread
     * after the HTTP result. infoDatas must carry the coupon ids, since only id is read from each
     * entry here and in the later mailList cleanup.
     */
    private static void sendReceiveRequest(final RootStage rootStage, final Array<InfoData> infoDatas, final InfoCallback callback) {
        // device_time is set before coreData is copied below, so the request's snapshot carries
        // this timestamp.
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();
        MailReadReq req = new MailReadReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.uuid = rootStage.gameData.localSaveData.uuid;
        req.couponIds = new ArrayList<>(infoDatas.size);
        for (InfoData infoData : infoDatas) {
            req.couponIds.add(infoData.id);
        }
        req.coreData = new CoreData(rootStage.gameData.coreData);
        ObjectMapper objectMapper = new ObjectMapper();
        String json;
        try {
            // save_version is stamped onto userData before serialization so the uploaded JSON
            // records the running app version. The stamp stays on the in-memory data even if
            // serialization fails.
            rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
            json = objectMapper.writeValueAsString(rootStage.gameData.userData);
            req.userData = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
        } catch (IOException ex) {
            Logger.debug("userData parse error:", ex);
            callback.onFailure();
            return;
        }

        try {
            json = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
            // Save mode 0 sends the tiles as tiles and mode 1 as islandTiles. Any other mode
            // throws IllegalStateException, which is not caught here because only IOException is
            // handled, so the callback is not invoked in that case.
            int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
            if (saveMode == 0) {
                req.tiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else if (saveMode == 1) {
                req.islandTiles = ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
            } else {
                throw new IllegalStateException("InfoManager:不正なセーブモード");
            }
            req.saveMode = saveMode;
            Logger.debug("MailRead:saveMode=" + saveMode);
        } catch (IOException ex) {
            Logger.debug(ex.toString());
            callback.onFailure();
            return;
        }
        req.targetType = rootStage.environment.getOS();

        // Home data is optional; when it is null, the request goes without it.
        if (rootStage.gameData.homeData != null) {
            try {
                String jsonHomeData = rootStage.saveDataManager.homeDataToJson(
                        rootStage.gameData.homeData);
                req.homeData = ZlibUtils.deflate(jsonHomeData.getBytes(ApiConstants.UTF8));
            } catch (IOException ex) {
                Logger.debug("convert error homeData:", ex);
                callback.onFailure();
                return;
            }
        }

        req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

        String url = "https://api.example/c/mailbox/read";

        MailRead mailRead = new MailRead(url, req, rootStage.gameData.sessionData) {
            // Set in onFailure so getResultState reports the failure. The anonymous request
            // otherwise has no error flag of its own.
            private boolean isError = false;

            @Override
            public HttpClient.ResultState getResultState() {
                // Keeps the maintenance, retry and retry-count values from the base state and
                // replaces only the error flag with isError.
                HttpClient.ResultState r = super.getResultState();
                return new HttpClient.ResultState(isError, r.getMaintenanceRes(),
                        r.isRetry(), r.getRetryCount());
            }

            @Override
            public void onSuccess(MailReadRes response) {
                super.onSuccess(response);

                // The mailList update and callback run on the game thread. This keeps session
                // state changes off the HTTP callback thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        removeMailboxFromSessionMailList(rootStage, infoDatas);
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final int status, byte[] response) {
                // Resetting lastMillisToSendSavedataSuccess to -1 and setting isError happen
                // before super.onFailure, so the base handling already sees both.
                rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
                isError = true;
                super.onFailure(status, response);

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(mailRead);
    }

    private static void removeMailboxFromSessionMailList(final RootStage rootStage, final Array<InfoData> infoDatas) {
        // Called from the game thread in onSuccess, so the removal is done before callback.onSuccess.
        Array<Mailbox> list = rootStage.gameData.sessionData.mailList;
        for (InfoData infoData : infoDatas) {
            // A probe Mailbox holding only the coupon id is used for the lookup. removeValue with
            // identity false compares by equals and removes only the first match per id.
            Mailbox box = new Mailbox();
            box.coupon = new Coupon();
            box.coupon.id = infoData.id;
            list.removeValue(box, false);
        }
    }

    /**
     * Credits the purchased ruby at once under RUBY_SHOP with the order id. It then builds a
     * minimal InfoData whose only role in the request is to carry the coupon id to the server.
     */
    public static void receivePurchasedRuby(final RootStage rootStage, Coupon coupon, final InfoCallback callback) {
        int value = (int) coupon.value;
        ApiCause cause = new ApiCause(ApiCause.CauseType.RUBY_SHOP, "coupon_id=" + coupon.id);
        cause.id = coupon.orderId;
        UserDataManager.addRuby(rootStage.gameData, value, cause);

        InfoData infoData = new InfoData();
        infoData.id = coupon.id;
        infoData.type = 5;
        infoData.rewardCount = (int) coupon.value;
        infoData.rewardType = 4;
        sendReceiveRequest(rootStage, Array.with(infoData), callback);
    }

    public static void receivePurchasedWelcomePackage(final RootStage rootStage, final FarmScene farmScene, Coupon[] coupons, final InfoCallback callback) {
        // The unordered Array is presized to the coupon count. Every coupon is sent to the server,
        // including those whose presentType has no case below.
        Array<InfoData> infoDataList = Array.of(false, coupons.length, InfoData.class);
        for (Coupon coupon : coupons) {
            InfoData infoData = toInfoData(rootStage.gameData, coupon);
            infoDataList.add(infoData);
            // The cause is always WELCOME_PACKAGE here, whatever reasonCode the coupon carries.
            ApiCause cause = new ApiCause(ApiCause.CauseType.WELCOME_PACKAGE, "coupon_id=" + infoData.id);
            // The switch is on the raw presentType. Each case calls the same manager as the
            // matching branch of addInfoDataItem, and unlisted types are not credited.
            switch (coupon.presentType) {
                case 2: {
                    UserDataManager.addXp(rootStage.gameData, infoData.rewardCount, cause);
                    break;
                }
                case 3: {
                    UserDataManager.addShell(rootStage.gameData, infoData.rewardCount, cause);
                    RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(),
                            RankingEventManager.MilestoneType.SHELL, 0, infoData.rewardCount, new Runnable() {
                                @Override
                                public void run() {
                                    RankingEventManager.RankingEventStatus state = RankingEventManager.RankingEventStatus.EVENT;
                                    new RankingEventScene(rootStage, farmScene, state).showQueue();
                                }
                            });
                    break;
                }
                case 4: {
                    UserDataManager.addRuby(rootStage.gameData, infoData.rewardCount, cause);
                    break;
                }
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 17: {
                    WarehouseManager.addWarehouse(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    break;
                }
                case 6: {
                    UserDataManager.updateLockedNewDecos(rootStage.gameData, infoData.rewardId);
                    UserDataManager.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    CollectionManager.setRouletteDecoCollected(rootStage.gameData, infoData.rewardId);
                    break;
                }
                case 11: {
                    UserDataManager.addTicket(rootStage.gameData, TicketType.roulette, infoData.rewardCount, cause);
                    break;
                }
                default:
                    break;
            }
        }
        sendReceiveRequest(rootStage, infoDataList, callback);
    }

    /**
     * Only DECO coupons are credited and acknowledged. Coupons of other types are skipped
     * entirely, and an empty array still sends a request.
     */
    public static void receiveRouletteDecos(final RootStage rootStage, int costRuby, Roulette roulette
            , Coupon[] coupons, final InfoCallback callback) {
        Array<InfoData> infoDatas = new Array<>(true, coupons.length, InfoData.class);
        for (Coupon coupon : coupons) {
            InfoData infoData = toInfoData(rootStage.gameData, coupon);
            switch (infoData.rewardType) {
                case InfoData.RewardType.DECO: {
                    UserDataManager.updateLockedNewDecos(rootStage.gameData, infoData.rewardId);
                    UserDataManager.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    CollectionManager.setRouletteDecoCollected(rootStage.gameData, infoData.rewardId);
                    infoDatas.add(infoData);
                    break;
                }
                default:
                    break;
            }
        }
        sendReceiveRequest(rootStage, infoDatas, callback);
    }

    /**
     * Only HOME_DECO and HOME_BG_DECO coupons are credited; the default branch continues the loop
     * so other coupons are never added to the request. homeData must be non-null for these cases.
     */
    public static void receiveCoordinatePackDecos(final RootStage rootStage,
                                                  Coupon[] coupons, final InfoCallback callback) {
        Array<InfoData> infoDataList = new Array<>(true, coupons.length, InfoData.class);
        for (Coupon coupon : coupons) {
            InfoData infoData = toInfoData(rootStage.gameData, coupon);
            switch (infoData.rewardType) {
                case InfoData.RewardType.HOME_DECO: {
                    HomeDataManager.HomeDecoStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    CollectionManager.setHomePurchased(rootStage.gameData, HomeHolder.INSTANCE.findById(infoData.rewardId));
                    rootStage.gameData.homeData.new_home_deco.add(infoData.rewardId);
                    break;
                }
                case InfoData.RewardType.HOME_BG_DECO: {
                    HomeDataManager.HomeBgStrage.addStorage(rootStage.gameData, infoData.rewardId, infoData.rewardCount);
                    CollectionManager.setHomeBgPurchased(rootStage.gameData, HomeBgHolder.INSTANCE.findById(infoData.rewardId));
                    rootStage.gameData.homeData.new_home_bg_deco.add(infoData.rewardId);
                    break;
                }
                default:
                    continue;
            }
            infoDataList.add(infoData);
        }
        sendReceiveRequest(rootStage, infoDataList, callback);
    }


    /**
     * Returns an empty string at zero so no badge number is shown, otherwise the count as text.
     */
    public static String getBadgeText(GameData gameData) {
        int count = getInfoCount(gameData);
        return count == 0 ? "" : String.valueOf(count);
    }

    /**
     * Builds the full merged list just to count it, so unknown SP tickets are excluded from the
     * count.
     */
    public static int getInfoCount(GameData gameData) {
        Array<InfoData> infoList = InfoManager.createInfoList(gameData);
        return infoList.size;
    }

    /**
     * Replaces the session mail list. Only mail whose coupon presentType is between 2 and 19
     * inclusive is kept, and everything else is dropped before createInfoList ever sees it.
     */
    public static void refreshMailList(GameData gameData, Mailbox[] mails) {
        gameData.sessionData.mailList.clear();
        for (Mailbox mail : mails) {
            switch (mail.coupon.presentType) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    gameData.sessionData.mailList.add(mail);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only rewardType 19 is checked; any other type is reported as not expired. The check uses the
     * SP ticket model and the current wall-clock time.
     */
    public static boolean isExpiredSPTicket(SessionData sessionData, InfoData infoData) {
        boolean expired;
        if (infoData.rewardType != 19) {
            expired = false;
        } else {
            SPTicketModel spTicket = SPTicketManager.getSPTicket(sessionData, infoData.rewardId);
            long currentTimeMillis = System.currentTimeMillis();
            expired = spTicket.hasExpired(currentTimeMillis);
        }
        return expired;
    }

    /**
     * Keeps the input order and returns a new Array, leaving infoDatas unchanged.
     */
    public static Array<InfoData> getExpiredSPTicketInfoDatas(SessionData sessionData, Array<InfoData> infoDatas) {
        Array<InfoData> result = new Array<>();
        for (InfoData infoData : infoDatas) {
            if(isExpiredSPTicket(sessionData, infoData)) {
                result.add(infoData);
            }
        }
        return result;
    }


}
