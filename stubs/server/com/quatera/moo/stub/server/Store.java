package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quatera.moo.entity.CoreData;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.quatera.moo.stub.server.Wire.JSON;
import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game server's database: the players it has seen (in memory only; the players of
 * stubs/server/players are there from its start), their sessions, mailboxes and per-event state, and the
 * server-side content they are answered from.
 */
final class Store {
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    volatile Content content;
    private long serial;

    Store(Content content) {
        this.content = content;
    }

    static final class Session {
        final String id;
        final String code;
        final byte[] key;

        Session(String id, String code, byte[] key) {
            this.id = id;
            this.code = code;
            this.key = key;
        }
    }

    static final class Player {
        final String code;
        final long created = now();
        String uuid;
        /** Save data as last uploaded: coreData as JSON, the rest as the client's zlib bytes. */
        ObjectNode coreData;
        byte[] userData;
        byte[] tiles;
        byte[] islandTiles;
        byte[] homeData;
        long lastLogin;
        String lastVersion = "0.0.0";
        /** coupon id to Mailbox {coupon, sendDateTime, message} */
        final Map<String, JsonNode> mails = new LinkedHashMap<>();
        /** followed code to the time it was followed (ms) */
        final Map<String, Long> following = new LinkedHashMap<>();
        /** host the client named (valley and island layouts differ only by host) to frameId to layout */
        final Map<String, Map<Integer, ObjectNode>> layouts = new HashMap<>();
        String token;
        int tokenStatus = 2;
        /** coordinate pack, limited package and serial code ids already used */
        final Set<String> bought = new HashSet<>();
        final Map<String, Integer> rouletteRuns = new HashMap<>();
        int bonusDays;
        long bonusDay = -1;
        final Map<String, EventState> events = new HashMap<>();

        Player(String code) {
            this.code = code;
        }

        EventState event(String id) {
            return events.computeIfAbsent(id, k -> new EventState());
        }
    }

    /** A player's standing in one ranking or groke event. */
    static final class EventState {
        int point;
        int completed;
        boolean received;
        ObjectNode cargo;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static long sec() {
        return now() / 1000L;
    }

    Player create(byte[] userData, byte[] tiles) {
        // Six capital letters: the only form the search tab (SearchTabLogic) takes.
        String code;
        do {
            char[] letters = new char[6];
            for (int i = 0; i < letters.length; i++) {
                letters[i] = (char) ('A' + random.nextInt(26));
            }
            code = new String(letters);
        } while (players.containsKey(code));
        Player p = new Player(code);
        p.uuid = UUID.randomUUID().toString();
        CoreData core = new CoreData();
        core.code = code;
        // A new player has an empty name until they choose one (the client shows the name as it is).
        core.user_name = "";
        p.coreData = JSON.valueToTree(core);
        p.userData = userData;
        p.tiles = tiles;
        p.homeData = Wire.deflateText("");
        p.lastLogin = now();
        players.put(code, p);
        return p;
    }

    /**
     * Adds the players of the directory's *.json files: code, transfer token and the save as the client uploads
     * it (coreData, userData, tiles, islandTiles, homeData), each grid written as {"grid": [rows, columns],
     * "cells": [the cells that are not null, each naming its x and y]}. Last seen a day before the start.
     */
    void seed(Path dir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                JsonNode f = JSON.readTree(file.toFile());
                Player p = new Player(f.path("code").asText());
                p.uuid = UUID.randomUUID().toString();
                p.token = f.path("token").asText();
                p.lastLogin = now() - Content.DAY * 1000L;
                p.coreData = (ObjectNode) f.get("coreData");
                p.userData = pack(f.get("userData"));
                p.tiles = pack(f.get("tiles"));
                p.islandTiles = pack(f.get("islandTiles"));
                p.homeData = pack(f.get("homeData"));
                players.put(p.code, p);
            }
        }
    }

    private static byte[] pack(JsonNode save) {
        return save == null || save.isNull() ? null : Wire.deflateText(grids(save).toString());
    }

    private static JsonNode grids(JsonNode n) {
        if (n.has("grid")) {
            ArrayNode rows = JSON.createArrayNode();
            for (int y = 0; y < n.get("grid").get(0).asInt(); y++) {
                ArrayNode row = rows.addArray();
                for (int x = 0; x < n.get("grid").get(1).asInt(); x++) {
                    row.addNull();
                }
            }
            for (JsonNode cell : n.get("cells")) {
                ((ArrayNode) rows.get(cell.get("y").asInt())).set(cell.get("x").asInt(), cell);
            }
            return rows;
        }
        if (n.isObject()) {
            n.fields().forEachRemaining(e -> e.setValue(grids(e.getValue())));
        }
        return n;
    }

    Session open(Player p) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        Session s = new Session(UUID.randomUUID().toString(), p.code, key);
        sessions.put(s.id, s);
        return s;
    }

    Player player(String code) throws Wire.ApiError {
        Player p = players.get(code);
        if (p == null) {
            throw new Wire.ApiError(404, "14", "unknown code " + code);
        }
        return p;
    }

    static String name(Player p) {
        return p.coreData.path("user_name").asText("");
    }

    /** Stores what a full-save request carries, exactly as c/user/update does. */
    void save(Player p, JsonNode r) throws Wire.ApiError {
        if (r.path("coreData").isObject()) {
            p.coreData = (ObjectNode) r.get("coreData");
        }
        byte[] userData = Wire.bytes(r.get("userData"));
        byte[] tiles = Wire.bytes(r.get("tiles"));
        byte[] islandTiles = Wire.bytes(r.get("islandTiles"));
        byte[] homeData = Wire.bytes(r.get("homeData"));
        if (userData != null) {
            p.userData = userData;
        }
        if (tiles != null && r.path("saveMode").asInt() == 0) {
            p.tiles = tiles;
        }
        if (islandTiles != null && r.path("saveMode").asInt() == 1) {
            p.islandTiles = islandTiles;
        }
        if (homeData != null) {
            p.homeData = homeData;
        }
        JsonNode ranking = r.path("rankingEventData");
        ObjectNode current = content.ranking;
        if (current != null && ranking.path("id").asText().equals(current.path("id").asText())) {
            p.event(ranking.path("id").asText()).point = ranking.path("point").asInt();
        }
    }

    /** Puts a coupon into the player's mailbox; it stays there until c/mailbox/read names it. */
    ObjectNode coupon(Player p, String titleJa, String titleEn, int presentType, String presentCode, long value, int reasonCode) {
        String id = "coupon-" + (++serial);
        ObjectNode coupon = o("id", id, "titleJa", titleJa, "messageJa", titleJa, "titleEn", titleEn, "messageEn", titleEn,
                "startDate", sec(), "endDate", 0, "orderId", null, "presentCode", presentCode, "presentType", presentType,
                "reasonCode", reasonCode, "reason", "", "value", value);
        p.mails.put(id, o("coupon", coupon, "sendDateTime", now(), "message", titleEn));
        return coupon;
    }

    ArrayNode mailList(Player p) {
        return Wire.JSON.createArrayNode().addAll(p.mails.values());
    }

    long nextSerial() {
        return ++serial;
    }

    /** The players taking part in an event, best first. */
    List<Player> ranked(String eventId) {
        List<Player> list = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.events.containsKey(eventId)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((Player p) -> -p.event(eventId).point));
        return list;
    }

    /** 1 + the number of players with more points; 0 when the player has not taken part. */
    int rank(Player p, String eventId) {
        if (!p.events.containsKey(eventId)) {
            return 0;
        }
        int point = p.event(eventId).point;
        int rank = 1;
        for (Player other : players.values()) {
            if (other.events.containsKey(eventId) && other.event(eventId).point > point) {
                rank++;
            }
        }
        return rank;
    }

    ObjectNode ranker(Player p, String eventId) {
        return o("rank", rank(p, eventId), "code", p.code, "name", name(p),
                "iconId", p.coreData.path("icon_id").asInt(), "point", p.event(eventId).point);
    }

    /** Mails the rewards of the tier the rank falls in (entries sorted by border, tier = one border). */
    ArrayNode rankReward(Player p, ArrayNode rewards, int rank, String titleJa, String titleEn, int reasonCode) {
        ArrayNode coupons = JSON.createArrayNode();
        int low = 1;
        int border = -1;
        for (JsonNode r : rewards) {
            if (r.path("border").asInt() != border) {
                low = border + 1 > 0 ? border + 1 : 1;
                border = r.path("border").asInt();
            }
            if (rank >= low && rank <= border) {
                coupons.add(coupon(p, titleJa, titleEn, r.path("presentType").asInt(), r.path("presentCode").asText(),
                        r.path("value").asLong(), reasonCode));
            }
        }
        return coupons;
    }
}
