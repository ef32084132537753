package com.quatera.moo.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static com.quatera.moo.stub.server.Wire.JSON;
import static com.quatera.moo.stub.server.Wire.o;

/**
 * Stand-in for the game's server, on loopback: the x/* and c/* API of api/** (see Wire), the asset packs
 * (HEAD and ranged GET), the news page's Last-Modified and the banner images. Point the client at it with
 * the system property moo.server=getBaseUrl() (logic/HttpUtil.toServer).
 */
public final class GameServerStub {
    private static GameServerStub running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final AssetPacks packs;
    private final Path staticData;
    private final long started = Store.now();
    private final Map<String, Wire.Api> routes = new HashMap<>();
    private volatile boolean maintenance;
    private volatile boolean damagedAssets;

    /**
     * Starts the shared stand-in on a free port (packs from stubs/server/packs, players from stubs/server/players,
     * ids from src/main/assets/staticdata).
     */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new GameServerStub(0, Paths.get("stubs/server/packs"), Paths.get("src/main/assets/staticdata"));
        }
        return running.getBaseUrl();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public static synchronized GameServerStub get() {
        return running;
    }

    public GameServerStub(int port, Path packs, Path staticData) throws IOException {
        this.staticData = staticData;
        this.packs = new AssetPacks(packs);
        this.store = new Store(new Content(staticData, started / 1000L, System.getProperty("moo.event", "groke"),
                started / 1000L - Content.DAY));
        store.seed(packs.resolveSibling("players"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        new UserApi(store, this.packs, getBaseUrl()).register(routes);
        new ShopApi(store).register(routes);
        new EventApi(store).register(routes);
        new SocialApi(store).register(routes);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "game-server-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** While on, every API call is answered 503 with the maintenance notice. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** While on, the asset packs are served with their last byte changed, so they fail the client's MD5 check. */
    public void setDamagedAssets(boolean on) {
        damagedAssets = on;
    }

    /**
     * What the server holds for a player (uuid, transfer token, coreData as last saved, saved layouts by host and
     * frame, the house and island saves as their JSON text); null for an unknown code.
     */
    public ObjectNode player(String code) {
        Store.Player p = store.players.get(code);
        return p == null ? null : o("uuid", p.uuid, "token", p.token, "coreData", p.coreData, "layouts", p.layouts,
                "homeData", Wire.inflateText(p.homeData), "islandTiles", Wire.inflateText(p.islandTiles));
    }

    /**
     * Runs the "ranking" or "groke" event (or "" for none) from startMillis on: six days of event, results
     * from an hour after its end for three days. Default: the event of the system property moo.event ("groke" if
     * unset), started a day before the server.
     */
    public void setEvent(String kind, long startMillis) {
        store.content = new Content(staticData, started / 1000L, kind, startMillis / 1000L);
    }

    /** Ends the ruby sale at endMillis (by default it runs as long as the other campaigns). */
    public void setSaleEnd(long endMillis) {
        store.content.sale.put("endDate", endMillis / 1000L);
    }

    /** Ends the SP ticket at endMillis: a ticket still held after its end is converted, no longer traded. */
    public void setSPTicketEnd(long endMillis) {
        store.content.spTicket.put("endDate", endMillis / 1000L);
    }

    /** Makes the login bonus of day (1 to 7) pay itemType, itemCode (for an item, its id). */
    public void setLoginBonusDay(int day, int itemType, String itemCode) {
        ((ObjectNode) store.content.loginBonus.path("items").get(day - 1)).put("itemType", itemType).put("itemCode", itemCode);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/x/") || path.startsWith("/c/")) {
                api(ex, path.substring(1));
            } else if (path.startsWith("/assets/")) {
                asset(ex, path.substring("/assets/".length()));
            } else if (path.startsWith("/notice/")) {
                ex.getResponseHeaders().set("Last-Modified",
                        DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(started).atZone(ZoneOffset.UTC)));
                send(ex, 200, "<html><body>News</body></html>".getBytes(StandardCharsets.UTF_8), "text/html");
            } else if (path.startsWith("/banner/")) {
                send(ex, 200, banner(path), "image/png");
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON.writeValueAsBytes(o("code", "500", "msg", String.valueOf(e))), "application/json");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (maintenance) {
                String title = "Maintenance";
                String text = "The server is under maintenance.";
                send(ex, 503, JSON.writeValueAsBytes(o("maintenance_title_ja", title, "maintenance_title_en", title,
                        "maintenance_message_ja", text, "maintenance_message_en", text)), "application/json");
                return;
            }
            Wire.Api api = routes.get(path);
            if (api == null) {
                throw new Wire.ApiError(404, "404", "no such api " + path);
            }
            Store.Session session = null;
            Store.Player me = null;
            if (path.startsWith("c/")) {
                session = store.sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("sessionId")));
                if (session == null) {
                    throw new Wire.ApiError(401, "50", "no such session");
                }
                me = store.player(session.code);
            }
            JsonNode req;
            try {
                req = Wire.read(body, session == null ? null : session.key);
            } catch (Exception e) {
                throw new Wire.ApiError(400, "50", "unreadable body: " + e);
            }
            ObjectNode res = JSON.createObjectNode().setAll(api.call(new Wire.Call(me, req,
                    ex.getRequestHeaders().getFirst("X-Forwarded-Host"))));
            if (session != null) {
                res.put("sessionId", session.id);
                res.put("cryptoKey", session.key);
            }
            send(ex, 200, Wire.write(res, session == null ? null : session.key), "application/moo");
        } catch (Wire.ApiError e) {
            send(ex, e.status, JSON.writeValueAsBytes(o("code", e.code, "msg", e.getMessage())), "application/json");
        }
    }

    /** HEAD gives the size; GET honours "Range: bytes=a-b" with 206 and exactly that slice. */
    private void asset(HttpExchange ex, String name) throws IOException {
        AssetPacks.Pack pack = packs.packs.get(name);
        if (pack == null) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        byte[] data = pack.data;
        if (damagedAssets) {
            data = data.clone();
            data[data.length - 1] ^= 1;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, data, "application/octet-stream");
            return;
        }
        String[] r = range.substring("bytes=".length()).split("-", 2);
        int from = Integer.parseInt(r[0].trim());
        int to = r.length < 2 || r[1].trim().isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(r[1].trim()), data.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, new byte[0], "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, Arrays.copyOfRange(data, from, to + 1), "application/octet-stream");
    }

    /** A plain one-colour banner, its colour taken from its name. */
    private static byte[] banner(String path) throws IOException {
        BufferedImage img = new BufferedImage(400, 160, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[400 * 160];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        img.setRGB(0, 0, 400, 160, pixels, 0, 400);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
