package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.quatera.moo.stub.server.Wire.JSON;
import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game server's social endpoints (follow graph, search, recommendations and views of
 * other players' valley, house and island, all over the players the stand-in holds) and saved layouts.
 */
final class SocialApi {
    private static final int FOLLOW_MAX = 60;
    private static final int FOLLOWER_MAX = 1000;

    private final Store store;

    SocialApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Wire.Api> r) {
        r.put("c/social/followers", c -> {
            List<Map.Entry<String, Long>> followers = new ArrayList<>();
            for (Store.Player p : store.players.values()) {
                if (p.following.containsKey(c.me.code)) {
                    followers.add(Map.entry(p.code, p.following.get(c.me.code)));
                }
            }
            return o("users", page(followers, c));
        });
        r.put("c/social/following", c -> o("users", page(new ArrayList<>(c.me.following.entrySet()), c)));
        r.put("c/social/followers/filtering", c -> {
            ArrayNode ids = JSON.createArrayNode();
            for (String code : c.texts("targetIds")) {
                Store.Player p = store.players.get(code);
                if (p != null && p.following.containsKey(c.me.code)) {
                    ids.add(code);
                }
            }
            return o("followerIds", ids);
        });
        r.put("c/social/follow", c -> {
            Store.Player target = target(c);
            if (!c.me.following.containsKey(target.code)) {
                if (c.me.following.size() >= FOLLOW_MAX) {
                    throw new Wire.ApiError(400, "20", "following too many");
                }
                if (store.players.values().stream().filter(p -> p.following.containsKey(target.code)).count() >= FOLLOWER_MAX) {
                    throw new Wire.ApiError(400, "22", "too many followers");
                }
                c.me.following.put(target.code, Store.now());
            }
            return o();
        });
        r.put("c/social/unfollow", c -> {
            c.me.following.remove(target(c).code);
            return o();
        });
        r.put("c/social/search2", c -> {
            ArrayNode users = JSON.createArrayNode();
            for (String code : c.texts("ids")) {
                Store.Player p = store.players.get(code);
                if (p != null) {
                    users.add(o("code", p.code, "name", Store.name(p), "lv", p.coreData.path("lv").asInt(),
                            "iconId", p.coreData.path("icon_id").asInt(), "lastLogin", p.lastLogin));
                }
            }
            // The search tab (SearchTabLogic) tells "not found" by the status 404.
            if (users.size() == 0 && !c.texts("ids").isEmpty()) {
                throw new Wire.ApiError(404, "14", "no such user");
            }
            return o("users", users);
        });
        r.put("c/social/rul", c -> {
            ArrayNode codes = JSON.createArrayNode();
            for (Store.Player p : others(c.me)) {
                if (!c.me.following.containsKey(p.code) && codes.size() < 10) {
                    codes.add(p.code);
                }
            }
            return o("codes", codes, "enableTime", Store.now() + Content.DAY * 1000L, "type", 1);
        });
        r.put("c/social/rdl", this::recommendDataList);
        r.put("c/social/garden", c -> {
            Store.Player p = store.player(c.text("friendCode"));
            return o("userData", p.userData, "tiles", p.tiles, "coreData", p.coreData);
        });
        r.put("c/social/homedata", c -> o("homeData", base64(store.player(c.text("friendCode")).homeData)));
        r.put("c/social/islanddata", c -> o("islandTiles", base64(store.player(c.text("friendCode")).islandTiles)));

        r.put("c/garden_layout/list", c -> {
            ArrayNode layouts = JSON.createArrayNode();
            layouts(c).values().forEach(l -> layouts.add(l.deepCopy().without("thumbnail")));
            return o("layouts", layouts);
        });
        r.put("c/garden_layout/thumbnail", c -> {
            ArrayNode thumbnails = JSON.createArrayNode();
            for (JsonNode frameId : c.req.path("frameIds")) {
                ObjectNode l = layouts(c).get(frameId.asInt());
                if (l != null) {
                    thumbnails.add(o("code", c.me.code, "frameId", frameId.asInt(), "thumbnail", l.get("thumbnail")));
                }
            }
            return o("thumbnails", thumbnails);
        });
        r.put("c/garden_layout/save", c -> {
            layouts(c).put(c.num("frameId"), o("code", c.me.code, "frameId", c.num("frameId"), "name", c.text("name"),
                    "landType", c.num("landType"), "squareDeco", c.num("squareDeco"), "layout", c.req.get("layout"),
                    "thumbnail", c.req.get("thumbnail")));
            return o();
        });
        r.put("c/garden_layout/rename", c -> {
            ObjectNode l = layouts(c).get(c.num("frameId"));
            if (l == null) {
                throw Wire.ApiError.bad("no layout in frame " + c.num("frameId"));
            }
            l.put("name", c.text("name"));
            return o();
        });
        r.put("c/garden_layout/delete", c -> {
            layouts(c).remove(c.num("frameId"));
            return o();
        });
    }

    private Store.Player target(Wire.Call c) throws Wire.ApiError {
        if (c.me.code.equals(c.text("targetCode"))) {
            throw new Wire.ApiError(400, "10", "that is the player's own code");
        }
        return store.player(c.text("targetCode"));
    }

    /** {code, created_at} newest first, from offset up to limit. */
    private static ArrayNode page(List<Map.Entry<String, Long>> list, Wire.Call c) {
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        ArrayNode users = JSON.createArrayNode();
        int limit = c.num("limit") > 0 ? c.num("limit") : list.size();
        for (int i = Math.max(0, c.num("offset")); i < list.size() && users.size() < limit; i++) {
            users.add(o("code", list.get(i).getKey(), "created_at", list.get(i).getValue()));
        }
        return users;
    }

    /** The other players, last seen first. */
    private List<Store.Player> others(Store.Player me) {
        List<Store.Player> list = new ArrayList<>(store.players.values());
        list.remove(me);
        list.sort((a, b) -> Long.compare(b.lastLogin, a.lastLogin));
        return list;
    }

    /** Valleys of other players (type 1) and, where they have one, their house's first room (type 2). */
    private ObjectNode recommendDataList(Wire.Call c) {
        ArrayNode list = JSON.createArrayNode();
        for (Store.Player p : others(c.me)) {
            if (list.size() >= 10) {
                break;
            }
            int bgcolor = p.coreData.path("bgcolor").asInt();
            ObjectNode valley = o("RawExpansion", p.coreData.path("expansion").toString(),
                    "RawSaveData", Wire.inflateText(p.userData), "RawTiles", Wire.inflateText(p.tiles));
            list.add(o("type", 1, "clientId", p.code, "bgcolor", bgcolor,
                    "userData", base64(Wire.deflateText(valley.toString())), "homeData", null));
            String home = Wire.inflateText(p.homeData);
            try {
                if (!home.isEmpty() && JSON.readTree(home).path("rooms").has("1")) {
                    list.add(o("type", 2, "clientId", p.code, "bgcolor", bgcolor, "userData", null,
                            "homeData", base64(Wire.deflateText(o("RawHomeData", home).toString()))));
                }
            } catch (IOException e) {
                // a house that does not parse is not shown
            }
        }
        return o("recommendDataList", list);
    }

    private static String base64(byte[] data) {
        return data == null ? "" : Base64.getEncoder().encodeToString(data);
    }

    /** Kept per host the client named: the valley's and the island's layouts use the same paths on two hosts. */
    private static Map<Integer, ObjectNode> layouts(Wire.Call c) {
        return c.me.layouts.computeIfAbsent(c.host == null ? "" : c.host, k -> new TreeMap<>());
    }
}
