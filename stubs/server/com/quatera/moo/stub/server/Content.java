/*
 * Builds once, at construction, a fixed set of JSON content definitions, mostly dated within a
 * window from a day before nowSec to fourteen days after it; the ranking or groke definition is
 * built only when eventKind names it, and is otherwise null. That event runs six days from
 * eventStart, and its results run from an hour after its end to three days after it. Ids come from
 * ids(), which keeps up to max matching rows of staticdata/<table>.json in file order, and falls
 * back to 1..max only where asked when a read fails or nothing matches. Decos therefore fall back
 * to any shop rows when none is rare, and the SP-ticket trade and package item are dropped when
 * the item table has no type-12 row. Roulette weights fall by 10 per place, so five ids weigh 50,
 * 40, 30, 20 and 10. running and resultOpen give false for null and allow 60 seconds past the end
 * date.
 */
package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.quatera.moo.stub.server.Wire.JSON;
import static com.quatera.moo.stub.server.Wire.arr;
import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game server's own content (campaigns, roulette, packages, events): one small definition
 * of each, dated relative to when it is built. Deco, home and item ids come from the client's static tables
 * when they are there, so the rewards name things the client knows.
 */
final class Content {
    static final long DAY = 86_400L;
    static final String BANNER = "https://game-assets.example/banner/";

    /** Window of the campaigns, in seconds: from a day before the server started to two weeks after. */
    final long start;
    final long end;
    final String eventKind;
    final long eventStart;

    final List<Integer> decos;
    final List<Integer> homes;
    final List<Integer> homeBgs;
    final List<Integer> crops;
    /** The one SP-ticket item (item_type 12), or 0 when the item table has none. */
    final int spTicketItem;

    final ArrayNode rubyList;
    final ObjectNode sale;
    final ObjectNode bonus;
    final ObjectNode event;
    final ObjectNode ranking;
    final ObjectNode groke;
    final ObjectNode roulette;
    final ObjectNode coordinatePack;
    final ObjectNode limitedPackage;
    final ArrayNode welcomePackages;
    final ObjectNode loginBonus;
    final ObjectNode spTicket;
    /** serial code to the reward it mails: {presentType, presentCode, value} */
    final ObjectNode serials;

    private final Path staticData;

    /** eventKind is "ranking", "groke" or "" (none); the client fetches the groke event only when no ranking event runs. */
    Content(Path staticData, long nowSec, String eventKind, long eventStart) {
        this.staticData = staticData;
        this.start = nowSec - DAY;
        this.end = start + 15 * DAY;
        this.eventKind = eventKind;
        this.eventStart = eventStart;
        List<Integer> rare = ids("shop", row -> row.path("rare").asInt() >= 2, 5, false);
        decos = rare.isEmpty() ? ids("shop", row -> true, 5, true) : rare;
        homes = ids("home", row -> true, 2, true);
        homeBgs = ids("home_bg", row -> true, 1, true);
        crops = ids("item", row -> row.path("item_type").asInt() == 1, 2, true);
        List<Integer> sp = ids("item", row -> row.path("item_type").asInt() == 12, 1, false);
        spTicketItem = sp.isEmpty() ? 0 : sp.get(0);

        rubyList = arr(ruby(1, "ruby_100", 100, 0, 1, 0), ruby(2, "ruby_550", 500, 50, 2, 0),
                ruby(3, "ruby_1200", 1000, 200, 3, 0), ruby(6, "ruby_100_sale", 100, 50, 1, 1));
        sale = o("saleId", 1, "productIdList", arr("ruby_100_sale"), "startDate", start, "endDate", end);
        bonus = o("id", 1, "productId", "ruby_550", "titleJa", "購入ボーナス", "titleEn", "Purchase bonus", "currencyPaid", 500,
                "bonusItems", arr(o("presentType", 3, "presentCode", "", "value", 500)), "startDate", start, "endDate", end,
                "imgUrlJa", BANNER + "bonus.png", "imgUrlEn", BANNER + "bonus.png");
        event = o("id", "event-" + start, "titleJa", "旅のイベント", "titleEn", "Travel event",
                "descriptionJa", "旅でシェルが増えます", "descriptionEn", "Travels bring more shells",
                "imgUrlJa", BANNER + "event.png", "imgUrlEn", BANNER + "event.png", "type", 0, "scaleFactor", 150,
                "frequency", 0, "probability", 0, "amount", 0, "characterIds", "", "startDate", start, "endDate", end,
                "clientVersion", "1.0.0", "targetType", 0,
                "goalList", arr(goal(100, 1, 300), goal(300, 5, 3), goal(600, 0, 30)), "coopGoalList", arr(), "optionalData", "");
        ranking = "ranking".equals(eventKind) ? ranking() : null;
        groke = "groke".equals(eventKind) ? groke() : null;

        // The roulette's lineup: the decos sold nowhere else (unlocked_lv 999 and up, which the collection counts).
        List<Integer> limited = ids("shop", row -> row.path("unlocked_lv").asInt() >= 999, 5, false);
        List<Integer> lineup = limited.isEmpty() ? decos : limited;
        ArrayNode items = JSON.createArrayNode();
        int weight = lineup.size();
        for (int id : lineup) {
            items.add(o("id", id, "item", String.valueOf(id), "weight", 10 * weight--));
        }
        roulette = o("id", "roulette-" + start, "titleJa", "限定デコ", "messageJa", "限定デコが当たります",
                "titleEn", "Limited decorations", "messageEn", "Win a limited decoration", "startDate", start, "endDate", end,
                "clientVersion", "1.0.0", "itemSet", 1, "type", 1, "firstUnit", 50, "unit", 100, "priority", 1,
                "targetType", 0, "remarks", "", "itemSets", o("id", "set-1", "name", "set-1", "items", items),
                "executed", 0, "ticket", 1, "detailView", 1);

        ArrayNode homeItems = JSON.createArrayNode();
        homes.forEach(id -> homeItems.add(o("id", id, "amount", 1, "type", 1)));
        homeBgs.forEach(id -> homeItems.add(o("id", id, "amount", 1, "type", 2)));
        coordinatePack = o("id", "coordinate-1", "titleJa", "おへやセット", "messageJa", "家具のセットです",
                "titleEn", "Room set", "messageEn", "A set of furniture", "startDate", start, "endDate", end,
                "price", 100, "priority", 1, "homeItemSets", o("items", homeItems));

        ArrayNode packageItems = arr(packageItem(1, 3, "", 1000, "シェル", "Shells"), packageItem(2, 11, "", 3, "チケット", "Tickets"));
        if (spTicketItem != 0) {
            packageItems.add(packageItem(3, 19, String.valueOf(spTicketItem), 1, "SP交換券", "SP ticket"));
        }
        limitedPackage = o("id", 1, "startDate", start, "endDate", end, "isPurchased", false,
                "nameJa", "期間限定パック", "nameEn", "Limited-time pack", "value", "100",
                "bannerImgUrlJa", BANNER + "limited.png", "bannerImgUrlEn", BANNER + "limited.png",
                "displayTextJa", "お得なパックです", "displayTextEn", "A pack at a good price",
                "confirmTextJa", "購入しますか？", "confirmTextEn", "Buy this pack?",
                "cautionTextJa", "1回のみ購入できます", "cautionTextEn", "Can be bought once", "priority", 1, "items", packageItems);

        welcomePackages = arr(welcome(1, 1, "welcome_package_1", 300), welcome(2, 2, "welcome_package_2", 600),
                welcome(3, 3, "welcome_package_3", 900));

        ArrayNode days = JSON.createArrayNode();
        int[][] rewards = {{3, 100}, {3, 200}, {11, 1}, {3, 300}, {3, 400}, {11, 2}, {4, 10}};
        for (int d = 1; d <= rewards.length; d++) {
            int type = rewards[d - 1][0];
            int value = rewards[d - 1][1];
            days.add(o("day", d, "today", 3, "isReceived", false, "isSpecial", d == rewards.length, "itemType", type,
                    "itemCode", "", "itemValue", value, "itemTextJa", (type == 3 ? "シェル" : type == 4 ? "ルビー" : "チケット") + value,
                    "itemTextEn", value + (type == 3 ? " shells" : type == 4 ? " rubies" : " tickets")));
        }
        loginBonus = o("id", 1, "startDate", start, "endDate", end, "switchTime", "00:00", "titleJa", "ログインボーナス",
                "titleEn", "Login bonus", "descriptionJa", "毎日ログインでプレゼント", "descriptionEn", "A present for every day you play",
                "bgUrlJa", BANNER + "login_bonus.png", "bgUrlEn", BANNER + "login_bonus.png", "items", days);

        ArrayNode trade = JSON.createArrayNode();
        decos.stream().limit(3).forEach(id -> trade.add(o("decoId", id, "amount", 1)));
        spTicket = spTicketItem == 0 ? null : o("itemId", spTicketItem, "startDate", start, "endDate", end, "alertHour", 24,
                "convertType", 3, "convertCode", "", "convertValue", 100, "tradeItems", trade);
        serials = o("PREREG", o("presentType", 4, "presentCode", "", "value", 50));
    }

    private ObjectNode ranking() {
        long end = eventStart + 6 * DAY;
        // The event map shows milestones five to a page.
        ArrayNode milestones = JSON.createArrayNode();
        int[] clear = {100, 300, 600, 1000, 1500};
        for (int i = 0; i < clear.length; i++) {
            milestones.add(o("id", i + 1, "milestoneType", 1, "idSpecified", 0, "clearValue", clear[i], "charaId", 0,
                    "exploreId", 1, "hintJa", "イベントポイントを{0}集めよう", "hintEn", "Collect {0} event points",
                    "presentType", 3, "presentCode", "", "presentValue", 100 * (i + 1), "eventPoint", 10));
        }
        return o("id", "ranking-" + eventStart, "announceDate", eventStart, "startDate", eventStart, "endDate", end,
                "resultStartDate", end + 3600, "resultEndDate", end + 3 * DAY, "titleJa", "ランキングイベント",
                "titleEn", "Ranking event", "imgUrlJa", BANNER + "ranking.png", "imgUrlEn", BANNER + "ranking.png",
                "milestones", milestones, "rankingRewards", borders());
    }

    private ObjectNode groke() {
        long end = eventStart + 6 * DAY;
        ObjectNode textJa = o("name", "グローク", "normals", arr("荷物を届けて"), "clear", "ありがとう");
        ObjectNode textEn = o("name", "Groke", "normals", arr("Bring me the cargo"), "clear", "Thank you");
        ArrayNode milestones = arr(o("id", 1, "clearCount", 1, "presentType", 3, "presentCode", "", "value", 300),
                o("id", 2, "clearCount", 3, "presentType", 11, "presentCode", "", "value", 2),
                o("id", 3, "clearCount", 5, "presentType", 4, "presentCode", "", "value", 20));
        return o("id", "groke-" + eventStart, "announceDate", eventStart, "startDate", eventStart, "endDate", end,
                "resultStartDate", end + 3600, "resultEndDate", end + 3 * DAY, "titleJa", "グロークイベント",
                "titleEn", "Groke event", "bossTextJa", textJa, "bossTextEn", textEn,
                "descriptionJa", "グロークに荷物を届けよう", "descriptionEn", "Ship cargo to the Groke",
                "imgUrlJa", BANNER + "groke.png", "imgUrlEn", BANNER + "groke.png",
                "bossImageFilename", "groke_event_groke_front", "smileImageFilename", "groke_event_groke_smile",
                "milestoneRewards", milestones, "grokeRewards", borders(), "point", 0, "completedCount", 0, "maxHelpCount", 3);
    }

    /** Ranking rewards by border: rank 1, ranks 2-10, ranks 11-100. */
    private static ArrayNode borders() {
        return arr(o("id", 1, "border", 1, "presentType", 4, "presentCode", "", "value", 50),
                o("id", 2, "border", 10, "presentType", 4, "presentCode", "", "value", 20),
                o("id", 3, "border", 100, "presentType", 3, "presentCode", "", "value", 500));
    }

    /** True while an event's definition says its dates include now (seconds). */
    static boolean running(ObjectNode e, long now) {
        return e != null && now >= e.path("startDate").asLong() && now < e.path("endDate").asLong() + 60;
    }

    static boolean resultOpen(ObjectNode e, long now) {
        return e != null && now >= e.path("resultStartDate").asLong() && now < e.path("resultEndDate").asLong() + 60;
    }

    private static ObjectNode ruby(int id, String productId, int paid, int free, int image, int saleId) {
        return o("id", id, "product_id", productId, "virtual_currency_paid", paid, "virtual_currency_free", free,
                "image_id", image, "sale_id", saleId, "orders", id);
    }

    private static ObjectNode goal(int goal, int rewardType, int value) {
        return o("goal", goal, "rewardType", rewardType, "rewardItem", "", "rewardValue", value);
    }

    private static ObjectNode packageItem(int id, int presentType, String code, int value, String ja, String en) {
        return o("itemId", id, "presentType", presentType, "presentCode", code, "value", value, "messageJa", ja, "messageEn", en);
    }

    private static ObjectNode welcome(int id, int type, String productId, int ruby) {
        return o("id", id, "product_id", productId, "package_type", type, "present_type", 4, "present_code", "",
                "value", ruby, "title_ja", "スペシャルパック", "message_ja", ruby + "ルビー",
                "title_en", "Special pack", "message_en", ruby + " rubies");
    }

    /** Ids of the first rows of staticdata/<table>.json that match; plain ids 1..max (with fallback) when there are none. */
    private List<Integer> ids(String table, Predicate<JsonNode> match, int max, boolean fallback) {
        List<Integer> ids = new ArrayList<>();
        try {
            for (JsonNode row : JSON.readTree(staticData.resolve(table + ".json").toFile()).path(table)) {
                if (ids.size() < max && match.test(row)) {
                    ids.add(row.path("id").asInt());
                }
            }
        } catch (IOException e) {
            ids.clear();
        }
        if (fallback && ids.isEmpty()) {
            for (int i = 1; i <= max; i++) {
                ids.add(i);
            }
        }
        return ids;
    }
}
