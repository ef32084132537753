package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.UUID;

import static com.quatera.moo.stub.server.Wire.arr;
import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game server's account endpoints: begin, session, login, save upload, home data, ruby,
 * asset list, device transfer, mailbox and the (always refused) real-money purchases.
 */
final class UserApi {
    private final Store store;
    private final AssetPacks packs;
    private final String baseUrl;

    UserApi(Store store, AssetPacks packs, String baseUrl) {
        this.store = store;
        this.packs = packs;
        this.baseUrl = baseUrl;
    }

    void register(Map<String, Wire.Api> r) {
        r.put("x/user/begin", this::begin);
        r.put("x/user/session", c -> {
            Store.Session s = store.open(store.player(c.text("code")));
            return o("sessionId", s.id, "cryptoKey", s.key);
        });
        r.put("c/user/login", this::login);
        r.put("c/user/update", c -> {
            store.save(c.me, c.req);
            return o("minimumVersion", c.text("clientVersion"), "mailList", store.mailList(c.me));
        });
        r.put("c/user/homedata", c -> o("homeData", c.me.homeData));
        // No purchase is ever verified here, so every ruby a player holds was given free.
        r.put("c/user/ruby", c -> o("coreData", c.me.coreData.deepCopy().put("freeRuby", c.me.coreData.path("ruby").asInt())));
        r.put("c/user/assets", c -> o("assetList", packs.list(baseUrl, c.text("clientVersion"), c.num("resolutionType"))));
        r.put("c/user/welcome_package2", c -> o("welcomePackageItems", store.content.welcomePackages, "purchasedPackages", arr()));
        r.put("c/user/token", c -> {
            c.me.token = String.format("%08d", store.random.nextInt(100_000_000));
            c.me.tokenStatus = 1;
            return o("token", c.me.token);
        });
        r.put("c/user/mchange", this::modelChange);
        r.put("c/user/mc_complete", c -> {
            c.me.tokenStatus = 2;
            return o("uuid", c.me.uuid, "result", 1);
        });
        r.put("c/user/mc_confirm", c -> o("uuid", c.me.uuid, "result", c.me.tokenStatus));
        r.put("c/user/mc_cancel", c -> {
            c.me.token = null;
            c.me.tokenStatus = 2;
            return o("uuid", c.me.uuid, "result", 2);
        });
        r.put("c/mailbox/read", c -> {
            c.texts("couponIds").forEach(c.me.mails::remove);
            store.save(c.me, c.req);
            return o();
        });
        // No receipt can be verified here, so nothing bought with real money is granted.
        Wire.Api refuse = c -> {
            throw new Wire.ApiError(400, "1", "the receipt cannot be verified");
        };
        r.put("c/purchase/android", refuse);
        r.put("c/purchase/welcome_package/android", refuse);
    }

    private ObjectNode begin(Wire.Call c) throws Wire.ApiError {
        byte[] userData = c.bytes("userdata");
        byte[] tiles = c.bytes("tiles");
        if (userData == null || tiles == null) {
            throw Wire.ApiError.bad("userdata and tiles are required");
        }
        Store.Player p = store.create(userData, tiles);
        p.lastVersion = c.text("clientVersion");
        return o("uuid", p.uuid, "code", p.code);
    }

    private ObjectNode login(Wire.Call c) throws Wire.ApiError {
        Store.Player p = c.me;
        if (!p.code.equals(c.text("code")) || !p.uuid.equals(c.text("uuid"))) {
            throw new Wire.ApiError(403, "403", "this device does not hold the account");
        }
        long now = Store.now();
        long deviceTime = c.req.path("deviceTime").asLong();
        if (deviceTime != 0 && Math.abs(deviceTime - now) > Content.DAY * 1000L) {
            throw new Wire.ApiError(400, "98", "the device time is wrong");
        }
        String version = c.text("clientVersion");
        if (compareVersions(version, p.lastVersion) < 0) {
            throw new Wire.ApiError(400, "91", "the data was saved by a newer version " + p.lastVersion);
        }
        p.lastVersion = version;
        p.lastLogin = now;
        return o("minimumVersion", version, "updateInterval", 60, "lastLogin", now, "lastCharged", 0,
                "createdTime", p.created / 1000L, "mailList", store.mailList(p), "coreData", p.coreData,
                "userData", p.userData, "tiles", p.tiles, "islandTiles", p.islandTiles,
                "resourceList", o("rubyList", store.content.rubyList));
    }

    /** The new device names the account and its token; the account gets a new uuid, which the old device no longer holds. */
    private ObjectNode modelChange(Wire.Call c) {
        Store.Player from = store.players.get(c.text("code"));
        if (from == null || from == c.me || from.token == null || !from.token.equals(c.text("token"))) {
            return o("uuid", "", "result", 9);
        }
        from.uuid = UUID.randomUUID().toString();
        from.token = null;
        return o("uuid", from.uuid, "result", 1);
    }

    /** Compares x.y.z versions part by part; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[.-]");
        String[] y = b.split("[.-]");
        for (int i = 0; i < 3; i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
