/*
 * Decides whether to show the news web page over the farm scene and finishes by running onFinish:
 * at once when the tutorial is unfinished, the request fails or nothing has changed, or when the
 * news scene closes. Network callbacks are moved onto the game thread before touching game data or
 * the scene. News is due when six hours have passed since it was last shown or when the server's
 * last update time differs from the stored one. Showing it records both values and flags the save
 * data as changed.
 */
package com.quatera.moo.scene.news.logic;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.api.news.News;
import com.quatera.moo.api.news.model.NewsRes;
import com.quatera.moo.component.FramedWebViewScene;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;

public class NewsManager {

    private NewsManager() {
    }

    // チュートリアル終了後に表示
    // 6時間に一回は再表示
    // 更新時に表示
    // を条件とし、onFinishブロックに遷移後のアクションを書く。
    public static void checkNews(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        // Progress below 100 means the tutorial is unfinished, so no request is sent.
        if (rootStage.gameData.coreData.tutorial_progress < 100) {
            onFinish.run();
            return;
        }
        String osName = rootStage.environment.getOsName();
        // The same URL is used for the request and for the web view that displays it.
        final String url = Url.getNewsUrl(rootStage.gameData.sessionData.lang, osName);
        News api = new News(url) {
            @Override
            public void onSuccess(final NewsRes response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean show = shouldShowNews(rootStage.gameData, response.last_update);
                        if (show) {
                            // Scene creation runs as an action of the farm scene, so it happens
                            // during that scene's next update rather than directly in this
                            // callback.
                            farmScene.addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    FramedWebViewScene scene = new FramedWebViewScene(rootStage, url) {
                                        @Override
                                        public void closeScene() {
                                            super.closeScene();
                                            onFinish.run();
                                        }
                                    };
                                    scene.showQueue();
                                    // The show is recorded when the page opens, not when it
                                    // closes.
                                    NewsManager.updateData(rootStage.gameData, response.last_update);
                                }
                            }));
                        } else {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFinish.run();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Example: last_show 1,000,000 and now 10,000,000 gives 22,600,000 > now, so the six hours
     * have not passed; it then shows only if last_modified differs from lastUpdate. With last_show
     * 0 it shows at once.
     */
    static boolean shouldShowNews(GameData gameData, long lastUpdate) {
        boolean show = false;
        // Repeats the tutorial check so the method also holds when called on its own.
        if (gameData.coreData.tutorial_progress >= 100) {
            // 6時間(ミリ秒)
            if (gameData.userData.news_data.last_show + 21600000L <= System.currentTimeMillis()) {
                show = true;
                Logger.debug("前回のNews表示から一定時間経過したので、表示する");
            } else {
                long last_modified = gameData.userData.news_data.last_modified;
                if (last_modified != lastUpdate) {
                    show = true;
                    Logger.debug("ページ更新されているのでお知らせ画面表示");
                }
            }
        }
        return show;
    }

    static void updateData(GameData gameData, long lastUpdate) {
        gameData.userData.news_data.last_modified = lastUpdate;//更新日を保存
        gameData.userData.news_data.last_show = System.currentTimeMillis();//最後に表示したときの日付を保存
        // Only marks the data as changed; saving it happens elsewhere.
        gameData.sessionData.isModifySaveData = true;
    }
}
