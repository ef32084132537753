package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import static com.quatera.moo.stub.server.Wire.JSON;
import static com.quatera.moo.stub.server.Wire.arr;
import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game server's shop-side endpoints: campaigns and reward codes, login bonus, roulette,
 * coordinate packs, ruby-priced limited packages and SP tickets. Spending is counted by the client; the
 * server keeps the uploaded save, refuses a negative balance and tracks what each player has had.
 */
final class ShopApi {
    private final Store store;

    ShopApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Wire.Api> r) {
        r.put("c/campaign/sale", c -> store.content.sale);
        r.put("c/campaign/bonus", c -> store.content.bonus);
        r.put("c/campaign/prereg", this::serial);
        r.put("c/login_bonus/list", c -> o("loginBonusList", loginBonuses(c.me)));
        r.put("c/login_bonus/receive", this::loginBonusReceive);
        r.put("c/deco/rlist", c -> o("rouletteList", roulettes(c.me)));
        r.put("c/deco/roulette", c -> roulette(c, false));
        r.put("c/deco/roulettes/ticket", c -> roulette(c, true));
        r.put("c/coordinate/list", c -> o("coordinateList", coordinatePacks(c.me)));
        r.put("c/coordinate/purchase", this::coordinatePurchase);
        r.put("c/limited_package/list", c -> {
            ObjectNode pack = store.content.limitedPackage.deepCopy();
            pack.put("isPurchased", c.me.bought.contains("limited:" + pack.path("id").asInt()));
            return o("limitedPackageList", current(pack) ? arr(pack) : arr());
        });
        r.put("c/limited_package/purchase", c -> {
            ObjectNode pack = store.content.limitedPackage;
            String key = "limited:" + pack.path("id").asInt();
            if (c.req.path("packageId").asLong() != pack.path("id").asLong() || !current(pack) || c.me.bought.contains(key)) {
                throw Wire.ApiError.bad("package not on sale");
            }
            paid(c);
            c.me.bought.add(key);
            store.save(c.me, c.req);
            return o();
        });
        r.put("c/sp_ticket", c -> {
            ArrayNode tickets = JSON.createArrayNode();
            ObjectNode ticket = store.content.spTicket;
            for (JsonNode id : c.req.path("itemIds")) {
                if (ticket != null && tickets.isEmpty() && id.asInt() == ticket.path("itemId").asInt()) {
                    tickets.add(ticket);
                }
            }
            return o("spTickets", tickets);
        });
        r.put("c/sp_ticket/consume", this::spTicketConsume);
    }

    private boolean current(JsonNode e) {
        long now = Store.sec();
        return now >= e.path("startDate").asLong() && now < e.path("endDate").asLong() + 60;
    }

    /** The uploaded save has the price already taken off; it must not have gone below zero. */
    private static void paid(Wire.Call c) throws Wire.ApiError {
        JsonNode core = c.req.path("coreData");
        if (core.path("ruby").asInt() < 0 || core.path("roulette_ticket").asInt() < 0) {
            throw new Wire.ApiError(400, "400", "not enough rubies or tickets");
        }
    }

    private ObjectNode serial(Wire.Call c) {
        String code = c.text("serialCode");
        JsonNode reward = store.content.serials.get(code);
        if (reward == null || !c.me.bought.add("serial:" + code)) {
            return o("resultCode", 9, "mail", null);
        }
        ObjectNode coupon = store.coupon(c.me, "シリアルコード特典", "Reward code", reward.path("presentType").asInt(),
                reward.path("presentCode").asText(), reward.path("value").asLong(), 0);
        return o("resultCode", 1, "mail", c.me.mails.get(coupon.path("id").asText()));
    }

    /** One day is received per day played (UTC days); the list shows which days are past, today and to come. */
    private ArrayNode loginBonuses(Store.Player p) {
        ObjectNode bonus = store.content.loginBonus.deepCopy();
        long today = Store.sec() / Content.DAY;
        int current = p.bonusDay == today ? p.bonusDays : p.bonusDays + 1;
        if (!current(bonus) || current > bonus.path("items").size()) {
            return arr();
        }
        for (JsonNode item : bonus.path("items")) {
            int day = item.path("day").asInt();
            ((ObjectNode) item).put("today", day < current ? 1 : day == current ? 2 : 3).put("isReceived", day <= p.bonusDays);
        }
        return arr(bonus);
    }

    private ObjectNode loginBonusReceive(Wire.Call c) throws Wire.ApiError {
        Store.Player p = c.me;
        long today = Store.sec() / Content.DAY;
        if (c.req.path("loginBonusId").asLong() != store.content.loginBonus.path("id").asLong()
                || p.bonusDay == today || c.num("day") != p.bonusDays + 1) {
            throw Wire.ApiError.bad("nothing to receive today");
        }
        p.bonusDays++;
        p.bonusDay = today;
        store.save(p, c.req);
        return o();
    }

    private ArrayNode roulettes(Store.Player p) {
        ObjectNode roulette = store.content.roulette.deepCopy();
        roulette.put("executed", p.rouletteRuns.containsKey(roulette.path("id").asText()) ? 1 : 0);
        return current(roulette) ? arr(roulette) : arr();
    }

    /**
     * Draws count decos by weight from the roulette's item set and mails them (reason 6, roulette). The upload must
     * carry the price: rubies (the first single spin at firstUnit, six for five units) or the roulette's tickets.
     */
    private ObjectNode roulette(Wire.Call c, boolean ticket) throws Wire.ApiError {
        ObjectNode roulette = store.content.roulette;
        String id = roulette.path("id").asText();
        int count = c.num("count");
        if (!id.equals(c.text("rouletteId")) || !current(roulette) || (count != 1 && (ticket || count != 6))) {
            throw Wire.ApiError.bad("no such roulette");
        }
        int unit = roulette.path("unit").asInt();
        int first = roulette.path("firstUnit").asInt();
        int price = ticket ? roulette.path("ticket").asInt() : count == 6 ? unit * 5
                : first > 0 && first <= unit && !c.me.rouletteRuns.containsKey(id) ? first : unit;
        int charged = 0;
        for (JsonNode d : c.req.path("details")) {
            if (d.path("type").asText().equals(ticket ? "ROULETTE_TICKET" : "RUBY") && id.equals(d.path("apiCause").path("id").asText())) {
                charged -= d.path("value").asInt();
            }
        }
        if (charged != price) {
            throw Wire.ApiError.bad("the spin costs " + price + (ticket ? " tickets" : " rubies") + ", " + charged + " paid");
        }
        paid(c);
        store.save(c.me, c.req);
        JsonNode set = roulette.path("itemSets").path("items");
        int total = 0;
        for (JsonNode item : set) {
            total += item.path("weight").asInt();
        }
        ArrayNode items = JSON.createArrayNode();
        ArrayNode coupons = JSON.createArrayNode();
        for (int i = 0; i < count; i++) {
            int pick = store.random.nextInt(Math.max(total, 1));
            for (JsonNode item : set) {
                pick -= item.path("weight").asInt();
                if (pick < 0) {
                    items.add(item);
                    coupons.add(store.coupon(c.me, roulette.path("titleJa").asText(), roulette.path("titleEn").asText(),
                            6, item.path("id").asText(), 1, 6));
                    break;
                }
            }
        }
        c.me.rouletteRuns.merge(id, count, Integer::sum);
        // Spins with rubies during the groke event (open from level 9) earn its points: 40 a spin, 200 for six.
        int point = 0;
        ObjectNode groke = store.content.groke;
        if (!ticket && Content.running(groke, Store.sec()) && c.req.path("coreData").path("lv").asInt() >= 9) {
            Store.EventState s = c.me.event(groke.path("id").asText());
            s.point += count == 6 ? 200 : 40;
            point = s.point;
        }
        return o("items", items, "coupons", coupons, "rouletteList", roulettes(c.me), "grokeCurrentPoint", point);
    }

    private ArrayNode coordinatePacks(Store.Player p) {
        ObjectNode pack = store.content.coordinatePack;
        return current(pack) && !p.bought.contains(pack.path("id").asText()) ? arr(pack) : arr();
    }

    /** Mails the pack's home items (13 home deco, 14 home background; reason 9). */
    private ObjectNode coordinatePurchase(Wire.Call c) throws Wire.ApiError {
        ObjectNode pack = store.content.coordinatePack;
        String id = pack.path("id").asText();
        if (!id.equals(c.text("coordinatePackId")) || !coordinatePacks(c.me).elements().hasNext()) {
            throw Wire.ApiError.bad("pack not on sale");
        }
        paid(c);
        c.me.bought.add(id);
        store.save(c.me, c.req);
        JsonNode items = pack.path("homeItemSets").path("items");
        ArrayNode coupons = JSON.createArrayNode();
        for (JsonNode item : items) {
            coupons.add(store.coupon(c.me, pack.path("titleJa").asText(), pack.path("titleEn").asText(),
                    item.path("type").asInt() == 1 ? 13 : 14, item.path("id").asText(), item.path("amount").asLong(), 9));
        }
        return o("homeItems", items, "coupons", coupons, "coordinateList", coordinatePacks(c.me));
    }

    /** type 1 trades the ticket for one of its decos, type 2 converts an expired one. */
    private ObjectNode spTicketConsume(Wire.Call c) throws Wire.ApiError {
        ObjectNode ticket = store.content.spTicket;
        boolean ok = ticket != null && c.num("itemId") == ticket.path("itemId").asInt();
        if (ok && c.num("type") == 1) {
            ok = false;
            for (JsonNode trade : ticket.path("tradeItems")) {
                ok |= trade.path("decoId").asInt() == c.num("decoId");
            }
        }
        if (!ok) {
            throw Wire.ApiError.bad("no such SP ticket trade");
        }
        store.save(c.me, c.req);
        return o();
    }
}
