/*
 * Drives the libGDX application lifecycle. create only sets logging and the texture format. The
 * RootStage is built once, in resize, the first time the screen is landscape. Until then, render
 * only clears the screen, and pause, resume and dispose only log. pause saves data, registers
 * notifications and records the pause time. resume uses that time to return the player to the
 * title after two hours away, unless a title-type scene or an active story is showing. Exceptions
 * during setup, rendering or disposal exit the app.
 */
package com.quatera.moo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.IconLayer;
import com.quatera.moo.scene.logo.LogoScene;
import com.quatera.moo.scene.movie.OpeningMovieScene;
import com.quatera.moo.scene.title.TitleScene;

public class MooGame implements ApplicationListener {

    /**
     * Platform services from the launcher; passed into RootStage and used for OS details and
     * notifications.
     */
    private final Environment environment;
    /**
     * Null until the first landscape resize; every lifecycle method except create checks it.
     */
    public RootStage rootStage;

    public MooGame(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_DEBUG);

        Logger.debug(Gdx.graphics.getGLVersion().getDebugVersionString());

        // On desktop the stage is built at once by calling resize with the current window size;
        // other platforms wait for the framework's own resize call.
        switch (Gdx.app.getType()) {
            case Desktop:
                resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                break;
        }

        // TextureManager chooses the format for downloaded textures from the OS detail string.
        final String osDetail = environment.getOsDetail();
        TextureManager.setupDlTextureFormat(osDetail);
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (rootStage != null) {
            try {
                // Delta is capped at 1/15 s (about 0.067 s), so after a 0.5 s stall, actors
                // advance only 0.067 s.
                rootStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 15f));
                rootStage.draw();

                Gdx.gl20.glFlush();
            } catch (final Exception ex) {
                Logger.debug("render error", ex);
                Gdx.app.exit();
            }
        }

    }

    @Override
    public void resize(final int width, final int height) {
        Logger.debug("resize:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());

        // 初期化は一度だけ
        if (rootStage != null) {
            return;
        }

        // 横長画面のみ
        if (width < height) {
            // Waits for a later landscape resize, so the stage is never built with portrait
            // proportions.
            return;
        }

        try {
            Logger.debug("screen-size:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());

            // Maps the physical width to 1024 virtual units. For a 2048x1536 screen the scale is
            // 0.5, giving GAME_WIDTH 1024 and GAME_HEIGHT 768 with the aspect ratio kept. Sizes
            // are read from Gdx.graphics, not from the arguments.
            float GAME_SCALE = 1024f / Gdx.graphics.getWidth();
            RootStage.GAME_SCALE = GAME_SCALE;
            RootStage.GAME_WIDTH = (int) (Gdx.graphics.getWidth() * GAME_SCALE);
            RootStage.GAME_HEIGHT = (int) (Gdx.graphics.getHeight() * GAME_SCALE);
            Logger.debug("game-size:" + RootStage.GAME_WIDTH + "," + RootStage.GAME_HEIGHT);

            rootStage = new RootStage(environment);
            Logger.debug("lang:" + rootStage.gameData.sessionData.lang);

            // The environment gets the stage and input is routed to it only after construction
            // succeeds; a failure exits before either happens.
            environment.setRootStage(rootStage);

            Gdx.graphics.setContinuousRendering(true);
            Gdx.input.setInputProcessor(rootStage);

        } catch (final Exception ex) {
            Logger.debug("create error", ex);
            Gdx.app.exit();
        }
    }

    @Override
    public void pause() {
        Logger.debug("game pause");
        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }

        if (rootStage.bgmManager != null) {
            rootStage.bgmManager.pause();
        }

        // Apart from pausing BGM, nothing happens until a login has been recorded.
        if (rootStage.gameData.sessionData.last_login != 0) {
            boolean isTitle = false;
            // With a title or opening-movie scene at the root, the server save is skipped, but
            // notification registration and the pause time still happen.
            for (final Actor actor : rootStage.rootLayer.getChildren()) {
                if (actor instanceof TitleScene) {
                    isTitle = true;
                    break;
                }
                if (actor instanceof OpeningMovieScene) {
                    isTitle = true;
                    break;
                }
            }
            if (isTitle == false && rootStage.saveDataManager != null) {
                rootStage.saveDataManager.sendSaveData(rootStage);
            }
            environment.getNotificationManager().register();
            // Read by returnToTitle on resume to measure time away.
            rootStage.gameData.sessionData.pauseTime = System.currentTimeMillis();
        }
    }

    @Override
    public void resume() {
        Logger.debug("game resume");
        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }

        // Blocks until all queued assets have loaded before the rest of resume runs.
        rootStage.assetManager.finishLoading();

        if (rootStage.bgmManager != null) {
            rootStage.bgmManager.resume();
        }
        // Only after a login: drops roulette entries that were never notified and stops the
        // notification manager that pause registered.
        if (rootStage.gameData.sessionData.last_login > 0) {
            RouletteManager.removeNotNotifiedRoulette(rootStage.gameData);
            environment.getNotificationManager().stop();
        }
        returnToTitle();
    }

    /**
     * Keeps the current screen if any root child is a logo, title or opening-movie scene. It also
     * keeps it for a farm scene whose story is active, or, in HOME mode, whose home scene's story
     * is active.
     */
    private void returnToTitle() {
        for (final Actor actor : rootStage.rootLayer.getChildren()) {
            if (actor instanceof LogoScene || actor instanceof TitleScene || actor instanceof OpeningMovieScene) {
                return;
            }
            if (actor instanceof FarmScene) {
                final FarmScene farmScene = (FarmScene) actor;
                if (farmScene.storyManager.isActive()) {
                    return;
                }
                if (farmScene.iconLayer.getMode() == IconLayer.Mode.HOME) {
                    if (farmScene.homeScene.storyManager.isActive()) {
                        return;
                    }
                }
            }
        }

        // 以下の条件の場合返す
        // シーン画面(TitleScene, Logo, Opening)以外の画面
        // ポーズ時間が2時間以上
        // ミッション入っていない
        final long now = System.currentTimeMillis();
        // 2 * 60 * 60 * 1000 = 7,200,000 ms. A pause of 1 h 59 m keeps the screen; 2 h or more
        // returns to the title.
        if ((now - rootStage.gameData.sessionData.pauseTime) >= 2 * 60 * 60 * 1000) {
            // Popups are reset before the title scene replaces the root scene.
            rootStage.popupLayer.initForReturnToTitle();
            TitleScene scene = new TitleScene(rootStage);
            rootStage.setRootScene(scene);
        }
    }

    @Override
    public void dispose() {
        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }
        try {
            rootStage.dispose();
        } catch (final Exception ex) {
            Logger.debug("dispose error", ex);
            Gdx.app.exit();
        }
    }
}
