/*
 * Platform abstraction that each target implements. It reports device, OS, locale, network and
 * version details and supplies temp and cache directories. It hands out the platform's sound,
 * music, ad, purchase, notification, social and service managers. It also moves work between the
 * platform UI thread and the game thread, and creates platform web views and a full-screen movie
 * player.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.ad.AppDriverManager;
import com.quatera.moo.framework.ad.AppsFlyerManager;
import com.quatera.moo.framework.ad.MetapsManager;
import com.quatera.moo.framework.ad.RewardedVideoManager;
import com.quatera.moo.framework.ad.chartboost.ChartboostManager;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.logic.BgmManager;
import com.quatera.moo.logic.SeManager;
import com.quatera.moo.logic.SocialManager;
import com.quatera.moo.scene.movie.OpeningMovieScene;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 環境ごとに洗い替えが必要なインタフェース
 */
public interface Environment {

    boolean isConnectedNetwork();

    boolean isReceivingNotifications();

    TimeZone getTimeZone();

    Locale getLocale();

    int getOS();

    String getOsName();

    String getOsDetail();

    String getOsVersion();

    Lang getLang();

    FileHandle getTempDirectory();

    FileHandle getCacheDirectory();

    String getAppVersion();

    void openAppSetting();

    /**
     * Queues work on the platform's UI thread, while runGameThread hands work back to the game
     * thread.
     */
    void runUiThread(Runnable runnable);

    String getDeviceToken();

    TextRenderer getTextRenderer();

    CollaborationManager getCollaborationManager();

    SeManager getSoundManager();

    BgmManager getBgmManager();

    RewardedVideoManager getRewardedVideoManager();

    AppsFlyerManager getAppsFlyerManager();

    AppDriverManager getAppDriverManager();

    ChartboostManager getChartboostManager();

    TapjoyManager getTapjoyManager();

    MetapsManager getMetapsManager();

    IapManager getIapManager();

    NotificationManager getNotificationManager();

    SocialManager getSocialManager();

    PlatformServiceManager getPlatformServiceManager();

    void setRootStage(RootStage rootStage);

    void runGameThread(Runnable runnable);

    FullScreenMovie getFullScreenMovie(OpeningMovieScene scene);

    /**
     * Opens an embedded web view at the given position and size; the returned handle controls
     * navigation, visibility and removal.
     */
    WebView getWebView(String url, float x, float y, float width, float height);

    WebView getWebViewForCredit(String url);

    /**
     * Handle for the opening movie player, obtained for a given OpeningMovieScene.
     */
    interface FullScreenMovie {
        void play();
    }

    interface WebView {
        void remove();

        void setVisible(boolean newVisible);

        void goBack();

        void goForward();

        boolean canGoBack();

        boolean canGoForward();
    }
}
