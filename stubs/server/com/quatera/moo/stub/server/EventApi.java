package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.quatera.moo.stub.server.Wire.JSON;
import static com.quatera.moo.stub.server.Wire.arr;
import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game server's events: the travel/party event, the ranking event (points come with the
 * save upload) and the groke event (cargo, help between players and points kept here), with rankings over
 * the players the stand-in holds.
 */
final class EventApi {
    private final Store store;

    EventApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Wire.Api> r) {
        r.put("c/event/event", c -> Content.running(store.content.event, Store.sec()) ? store.content.event : o("id", ""));
        r.put("c/ranking_event/event", c -> shown(store.content.ranking) ? store.content.ranking : o("id", ""));
        r.put("c/groke_event/event", c -> {
            ObjectNode groke = store.content.groke;
            if (!shown(groke)) {
                return o("id", "");
            }
            Store.EventState s = c.me.event(groke.path("id").asText());
            return groke.deepCopy().put("point", s.point).put("completedCount", s.completed);
        });
        for (String kind : new String[]{"ranking_event", "groke_event"}) {
            r.put("c/" + kind + "/user/progress", c -> o("rank", store.rank(c.me, c.text("id"))));
            r.put("c/" + kind + "/user/result", c -> {
                Store.EventState s = c.me.events.get(c.text("id"));
                return o("rank", store.rank(c.me, c.text("id")), "point", s == null ? 0 : s.point, "received", s != null && s.received);
            });
            r.put("c/" + kind + "/all/progress", this::rankers);
            r.put("c/" + kind + "/all/results", this::rankers);
            r.put("c/" + kind + "/friends/progress", this::friends);
            r.put("c/" + kind + "/border/progress", c -> o("borderRankers", borders(c.text("id"))));
            r.put("c/" + kind + "/user/receive", this::receive);
        }
        r.put("c/groke_event/cargo/list", c -> {
            ArrayNode cargos = JSON.createArrayNode();
            for (String code : c.texts("codes")) {
                Store.Player p = store.players.get(code);
                Store.EventState s = p == null ? null : p.events.get(c.text("grokeEventId"));
                cargos.add(s != null && s.cargo != null ? s.cargo
                        : o("appearanceId", 0, "code", code, "lv", 0, "slots", arr(), "bossReward", o("rewardPoint", 0)));
            }
            return o("cargos", cargos);
        });
        r.put("c/groke_event/cargo/create", this::cargoCreate);
        r.put("c/groke_event/cargo/update", this::cargoUpdate);
        r.put("c/groke_event/cargo/publish", this::cargoPublish);
        r.put("c/groke_event/help/me/request", this::helpRequest);
        r.put("c/groke_event/help/other/availables", c -> {
            ArrayNode helps = JSON.createArrayNode();
            String id = grokeId();
            for (String code : c.texts("targetIds")) {
                Store.Player p = store.players.get(code);
                Store.EventState s = p == null || id == null ? null : p.events.get(id);
                ArrayNode slotIds = JSON.createArrayNode();
                if (s != null && s.cargo != null) {
                    for (JsonNode slot : s.cargo.path("slots")) {
                        if (slot.path("helpState").asInt() == 1 && slot.path("slotState").asInt() == 0) {
                            slotIds.add(slot.path("slotId").asInt());
                        }
                    }
                }
                if (slotIds.size() > 0) {
                    helps.add(o("code", code, "appearanceId", s.cargo.path("appearanceId").asLong(), "slotIds", slotIds));
                }
            }
            return o("helps", helps);
        });
        r.put("c/groke_event/help/other/process", this::helpProcess);
    }

    /** From the announcement until the results close; the client works out the phase from the dates. */
    private static boolean shown(ObjectNode e) {
        long now = Store.sec();
        return e != null && now >= e.path("announceDate").asLong() && now < e.path("resultEndDate").asLong() + 60;
    }

    private ObjectNode rankers(Wire.Call c) {
        String id = c.text("id");
        int limit = c.num("limit") > 0 ? c.num("limit") : 300;
        List<Store.Player> list = store.ranked(id);
        ArrayNode rankers = JSON.createArrayNode();
        for (int i = Math.max(0, c.num("offset")); i < list.size() && rankers.size() < limit; i++) {
            rankers.add(store.ranker(list.get(i), id));
        }
        return o("rankers", rankers);
    }

    /** The player and those they follow. */
    private ObjectNode friends(Wire.Call c) {
        String id = c.text("id");
        ArrayNode rankers = JSON.createArrayNode();
        for (Store.Player p : store.ranked(id)) {
            if (p == c.me || c.me.following.containsKey(p.code)) {
                rankers.add(store.ranker(p, id));
            }
        }
        return o("rankers", rankers);
    }

    /** The player standing at each reward border, where that many players take part. */
    private ArrayNode borders(String id) {
        ArrayNode out = JSON.createArrayNode();
        ObjectNode e = id.equals(rankingId()) ? store.content.ranking : id.equals(grokeId()) ? store.content.groke : null;
        if (e == null) {
            return out;
        }
        List<Store.Player> list = store.ranked(id);
        List<Integer> seen = new ArrayList<>();
        for (JsonNode reward : e.path(e == store.content.ranking ? "rankingRewards" : "grokeRewards")) {
            int border = reward.path("border").asInt();
            if (!seen.contains(border) && border <= list.size()) {
                seen.add(border);
                out.add(store.ranker(list.get(border - 1), id).put("border", border));
            }
        }
        return out;
    }

    /** Once the results are open, mails the rewards of the player's rank, once. */
    private ObjectNode receive(Wire.Call c) {
        String id = c.text("id");
        ObjectNode e = id.equals(rankingId()) ? store.content.ranking : id.equals(grokeId()) ? store.content.groke : null;
        Store.EventState s = c.me.events.get(id);
        if (e == null || s == null || s.received || !Content.resultOpen(e, Store.sec())) {
            return o("coupons", arr());
        }
        s.received = true;
        boolean ranking = e == store.content.ranking;
        return o("coupons", store.rankReward(c.me, (ArrayNode) e.path(ranking ? "rankingRewards" : "grokeRewards"),
                store.rank(c.me, id), e.path("titleJa").asText(), e.path("titleEn").asText(), ranking ? 11 : 10));
    }

    private String rankingId() {
        ObjectNode e = store.content.ranking;
        return e == null ? null : e.path("id").asText();
    }

    private String grokeId() {
        ObjectNode e = store.content.groke;
        return e == null ? null : e.path("id").asText();
    }

    /** The player's state in the running groke event, or null when none runs. */
    private Store.EventState groke(Store.Player p) {
        return Content.running(store.content.groke, Store.sec()) ? p.event(grokeId()) : null;
    }

    /** A cargo for the player's level: two item slots and a shell slot (slotExtension 2), plus the boss reward. */
    private ObjectNode cargoCreate(Wire.Call c) {
        Store.EventState s = groke(c.me);
        if (s == null || !c.text("id").equals(grokeId())) {
            return o("appearanceId", 0, "createResult", 0, "cargo", null, "bossTypeId", 0);
        }
        if (s.cargo != null) {
            return o("appearanceId", s.cargo.path("appearanceId").asLong(), "createResult", 2, "cargo", s.cargo, "bossTypeId", 1);
        }
        int lv = Math.max(1, c.num("lv"));
        ArrayNode slots = JSON.createArrayNode();
        for (int item : store.content.crops) {
            slots.add(slot(slots.size() + 1, 5, item, 1 + lv / 10, lv, 1));
        }
        slots.add(slot(slots.size() + 1, 3, 0, 20 * lv, lv, 2));
        long appearanceId = store.nextSerial();
        s.cargo = o("appearanceId", appearanceId, "code", c.me.code, "lv", lv, "slots", slots, "bossReward", o("rewardPoint", 50));
        return o("appearanceId", appearanceId, "createResult", 1, "cargo", s.cargo, "bossTypeId", 1);
    }

    private static ObjectNode slot(int id, int itemType, int itemId, int amount, int lv, int extension) {
        return o("slotId", id, "slotState", 0, "helpState", 0, "helperId", "", "helperName", "", "itemType", itemType,
                "itemId", itemId, "itemAmount", amount, "rewardXp", 5 * lv, "rewardShell", 10 * lv, "rewardPoint", 10,
                "slotExtension", extension);
    }

    private static ObjectNode findSlot(ObjectNode cargo, int slotId) {
        for (JsonNode slot : cargo.path("slots")) {
            if (slot.path("slotId").asInt() == slotId) {
                return (ObjectNode) slot;
            }
        }
        return null;
    }

    /** Fills one of the player's own slots: 1 done, 2 no such cargo or slot, 4 already filled. */
    private ObjectNode cargoUpdate(Wire.Call c) throws Wire.ApiError {
        store.save(c.me, c.req);
        Store.EventState s = groke(c.me);
        ObjectNode slot = s == null || s.cargo == null ? null : findSlot(s.cargo, c.num("slotId"));
        if (slot == null) {
            return o("currentPoint", s == null ? 0 : s.point, "updateResult", 2);
        }
        if (slot.path("slotState").asInt() == 1) {
            return o("currentPoint", s.point, "updateResult", 4);
        }
        slot.put("slotState", 1);
        s.point += slot.path("rewardPoint").asInt();
        return o("currentPoint", s.point, "updateResult", 1);
    }

    /** Ships the cargo as it is; only a full one counts as completed and earns the boss reward. */
    private ObjectNode cargoPublish(Wire.Call c) {
        Store.EventState s = groke(c.me);
        if (s == null || s.cargo == null || !c.text("grokeEventId").equals(grokeId())) {
            return o("currentPoint", 0, "completedCount", s == null ? 0 : s.completed, "completed", 0, "publishResult", 2,
                    "requiredSlotIds", arr(), "completedSlotIds", arr());
        }
        ArrayNode required = JSON.createArrayNode();
        ArrayNode filled = JSON.createArrayNode();
        for (JsonNode slot : s.cargo.path("slots")) {
            required.add(slot.path("slotId").asInt());
            if (slot.path("slotState").asInt() == 1) {
                filled.add(slot.path("slotId").asInt());
            }
        }
        boolean completed = filled.size() == required.size();
        if (completed) {
            s.completed++;
            s.point += s.cargo.path("bossReward").path("rewardPoint").asInt();
        }
        s.cargo = null;
        return o("currentPoint", s.point, "completedCount", s.completed, "completed", completed ? 1 : 0, "publishResult", 1,
                "requiredSlotIds", required, "completedSlotIds", filled);
    }

    /** Asks the player's friends to fill a slot: 1 asked, 2 not possible (no such open slot, or already asked). */
    private ObjectNode helpRequest(Wire.Call c) throws Wire.ApiError {
        store.save(c.me, c.req);
        Store.EventState s = groke(c.me);
        ObjectNode slot = s == null || s.cargo == null ? null : findSlot(s.cargo, c.num("slotId"));
        if (slot == null || slot.path("slotState").asInt() == 1 || slot.path("helpState").asInt() == 1) {
            return o("helpResult", 2);
        }
        slot.put("helpState", 1);
        return o("helpResult", 1);
    }

    /** Fills a friend's slot they asked help for; the helper earns twice its points. 3 = that cargo is gone, 4 = slot filled. */
    private ObjectNode helpProcess(Wire.Call c) throws Wire.ApiError {
        store.save(c.me, c.req);
        Store.EventState mine = groke(c.me);
        Store.Player owner = store.players.get(c.text("targetId"));
        Store.EventState s = owner == null || mine == null ? null : owner.events.get(grokeId());
        if (s == null || s.cargo == null || s.cargo.path("appearanceId").asLong() != c.req.path("appearanceId").asLong()) {
            return o("currentPoint", mine == null ? 0 : mine.point, "helpResult", 3);
        }
        ObjectNode slot = findSlot(s.cargo, c.num("slotId"));
        if (slot == null || slot.path("helpState").asInt() != 1) {
            return o("currentPoint", mine.point, "helpResult", 2);
        }
        if (slot.path("slotState").asInt() == 1) {
            return o("currentPoint", mine.point, "helpResult", 4);
        }
        slot.put("slotState", 1).put("helperId", c.me.code).put("helperName", Store.name(c.me));
        mine.point += 2 * slot.path("rewardPoint").asInt();
        return o("currentPoint", mine.point, "helpResult", 1);
    }
}
