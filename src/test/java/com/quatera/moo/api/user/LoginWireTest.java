/*
 * Runs the client's begin, session and login requests over real HTTP against a local game-server
 * stub, with no game running. setUp starts the stub on a free port, puts its base URL in the
 * moo.server property and swaps the static Gdx.net for a proxy that forwards to a NetJavaImpl;
 * tearDown undoes all three. Each test begins a game, opens a session that fills a SessionData,
 * then logs in with that session. send blocks on a latch until the request ends, so every step
 * finishes before the next one starts.
 */
package com.quatera.moo.api.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.user.model.GameBeginReq;
import com.quatera.moo.api.user.model.GameBeginRes;
import com.quatera.moo.api.user.model.LoginReq;
import com.quatera.moo.api.user.model.LoginRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.logic.ZlibUtils;
import com.quatera.moo.stub.server.GameServerStub;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The title's login (x/user/begin, x/user/session, c/user/login) through the client's own request classes
 * and AbstractHttp codec, sent by the moo.server setting to the game-server stand-in.
 */
public class LoginWireTest {
    /**
     * Only the paths after this base are built here; setUp points the moo.server property at the
     * stub.
     */
    private static final String API = "https://api.example/";
    /**
     * Only isConnectedNetwork is answered, with true; every other Environment method gets null.
     */
    private final Environment online = (Environment) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{Environment.class}, (p, m, a) -> m.getName().equals("isConnectedNetwork") ? Boolean.TRUE : null);
    private GameServerStub server;
    private Net net;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is read back from the stub
        // afterwards. The pack and static-data paths are relative to the working directory.
        server = new GameServerStub(0, Paths.get("stubs/server/packs"), Paths.get("src/main/assets/staticdata"));
        System.setProperty("moo.server", server.getBaseUrl());
        // Gdx.net is a static global, so the one found here is saved for tearDown to put back.
        net = Gdx.net;
        final NetJavaImpl http = new NetJavaImpl(2);
        // NetJavaImpl is not itself a Net, so each call is forwarded by reflection to the
        // NetJavaImpl method with the same name and parameter types.
        Gdx.net = (Net) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Net.class},
                (p, m, a) -> NetJavaImpl.class.getMethod(m.getName(), m.getParameterTypes()).invoke(http, a));
    }

    @After
    public void tearDown() {
        // Puts back the global state that setUp changed, so later tests see none of it.
        Gdx.net = net;
        System.clearProperty("moo.server");
        server.close();
    }

    @Test
    public void newPlayerLogsInWithTheDataItBeganWith() throws Exception {
        // Zlib-deflated JSON; the same bytes must come back unchanged in the login response.
        final byte[] userData = ZlibUtils.deflate("{\"save_version\":\"1.0.0\"}".getBytes(StandardCharsets.UTF_8));
        final GameBeginRes begun = begin(userData);
        final SessionData session = new SessionData();
        final SessionBeginReq sessionReq = new SessionBeginReq();
        sessionReq.code = begun.code;
        // SessionBegin writes the session's key into the SessionData passed in, and that object is
        // then handed to the login.
        send(new SessionBegin(API + "x/user/session", sessionReq, session));
        assertEquals(16, session.cryptoKey.length);

        // Holds a LoginRes on success or the boxed HTTP status on failure, so one reference serves
        // both outcomes.
        final AtomicReference<Object> result = new AtomicReference<>();
        send(login(begun.code, begun.uuid, session, result));
        final LoginRes res = (LoginRes) result.get();
        assertEquals(begun.code, res.coreData.code);
        assertArrayEquals(userData, res.userData);
        // Set by Login's own onSuccess, which the subclass in login() still calls through super.
        assertNotEquals(0L, session.last_login);
    }

    @Test
    public void loginWithAnotherUuidIsRefused() throws Exception {
        final GameBeginRes begun = begin(ZlibUtils.deflate("{}".getBytes(StandardCharsets.UTF_8)));
        final SessionData session = new SessionData();
        final SessionBeginReq sessionReq = new SessionBeginReq();
        sessionReq.code = begun.code;
        send(new SessionBegin(API + "x/user/session", sessionReq, session));

        final AtomicReference<Object> result = new AtomicReference<>();
        // Same code and session as the begin, but a device id that differs from the one the game
        // began with.
        send(login(begun.code, "another-device", session, result));
        // The status that onFailure stored; the autoboxed 403 equals the stored Integer.
        assertEquals(403, result.get());
    }

    private GameBeginRes begin(byte[] userData) throws Exception {
        final GameBeginReq req = new GameBeginReq();
        req.userdata = userData;
        req.tiles = ZlibUtils.deflate("[[]]".getBytes(StandardCharsets.UTF_8));
        final AtomicReference<GameBeginRes> result = new AtomicReference<>();
        // Only onSuccess is overridden, so a failed begin leaves result null and the code check
        // below throws.
        send(new GameBegin(API + "x/user/begin", req) {
            @Override
            public void onSuccess(GameBeginRes res) {
                result.set(res);
            }
        });
        // The player code is six capital letters.
        assertTrue(result.get().code.matches("[A-Z]{6}"));
        return result.get();
    }

    private Login login(String code, String uuid, SessionData session, final AtomicReference<Object> result) {
        final LoginReq req = new LoginReq();
        req.code = code;
        req.uuid = uuid;
        req.clientVersion = "1.0.0";
        req.deviceTime = System.currentTimeMillis();
        return new Login(API + "c/user/login", req, session) {
            @Override
            public void onSuccess(LoginRes res) {
                // super keeps Login's handling of the response, including the last_login that the
                // first test asserts.
                super.onSuccess(res);
                result.set(res);
            }

            @Override
            public void onFailure(int status, byte[] body) {
                // The response body is ignored and only the status is kept for the assertion.
                result.set(status);
            }
        };
    }

    private void send(HttpClient api) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The end callback is set before connect, so an answer that arrives quickly can't be
        // missed.
        api.setOnEnd(done::countDown);
        api.connect(online);
        // await returns false after 30 seconds with no answer, which fails the test.
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }
}
