/*
 * Supplies the Android side of the game's platform environment: once setRootStage hands it the
 * stage, it builds and caches service managers on first request, reports device, locale, version
 * and network facts, and places native web views and the opening movie over the libGDX surface.
 * Most managers are created lazily and keep the root stage they saw when they were built, so
 * setRootStage must run before the first getter that needs it. UI work is posted to the Android
 * main thread through runUiThread and game work back to the render thread through runGameThread,
 * and the opening movie switches between the two while it tears itself down.
 */
package com.quatera.moo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.quatera.moo.ad.AdfurikunAndroidListener;
import com.quatera.moo.ad.AdfurikunRewardVideoManagerImpl;
import com.quatera.moo.ad.AppDriverManagerImpl;
import com.quatera.moo.ad.AppsFlyerManagerImpl;
import com.quatera.moo.ad.ChartboostManagerImpl;
import com.quatera.moo.ad.MetapsManagerImpl;
import com.quatera.moo.ad.TapjoyManagerImpl;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.CollaborationManager;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.NotificationManager;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.TextRenderer;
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
import com.quatera.moo.notification.NotificationManagerImpl;
import com.quatera.moo.playgameservices.PlatformServiceManagerImpl;
import com.quatera.moo.scene.credit.CreditScene;
import com.quatera.moo.scene.movie.OpeningMovieScene;

import java.util.Locale;
import java.util.TimeZone;

class EnvironmentImpl implements Environment {
    /**
     * Fixed at construction and passed to most managers and views as their context, so it is
     * available before any root stage exists.
     */
    private final AndroidLauncher androidLauncher;
    private RootStage rootStage;
    private BgmManager bgmManager;
    private SeManager seManager;
    private TextRendererImpl textRenderer;
    private IapManager iapManager;
    private SocialManager socialManager;
    private NotificationManager notificationManager;
    private AppDriverManager appDriverManager;
    private TapjoyManager tapjoyManager;
    private PlatformServiceManager platformServiceManager;
    private ChartboostManager chartboostManager;
    private MetapsManager metapsManager;
    private AppsFlyerManager appsFlyerManager;
    private AdfurikunRewardVideoManagerImpl adfurikunManager;
    private AdfurikunAndroidListener adfurikunListener;
    /**
     * Each manager field stays null until its getter first runs, except socialManager, which
     * setRootStage fills.
     */
    private CollaborationManager collaborationManager;

    public EnvironmentImpl(final AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    @Override
    public void setRootStage(final RootStage rootStage) {
        this.rootStage = rootStage;
        // The social manager is rebuilt on every call, so a second setRootStage replaces it, while
        // the lazily built managers keep the stage they were built with.
        this.socialManager = new SocialManagerImpl(rootStage, androidLauncher);
    }

    @Override
    public BgmManager getBgmManager() {
        if (bgmManager == null) {
            // This reads rootStage.gameData, so calling this getter before setRootStage throws a
            // NullPointerException.
            bgmManager = new BgmManagerImpl(rootStage.gameData);
        }
        return bgmManager;
    }

    @Override
    public SeManager getSoundManager() {
        if (seManager == null) {
            seManager = new SeManagerImpl(rootStage);
        }
        return seManager;
    }

    @Override
    public void runUiThread(final Runnable runUi) {
        ((Activity) Gdx.app).runOnUiThread(runUi);
    }

    @Override
    public void runGameThread(final Runnable runGameThread) {
        // postRunnable queues the task for the next frame on the render thread, so game state is
        // not changed from the UI thread.
        Gdx.app.postRunnable(runGameThread);
    }

    @Override
    public TextRenderer getTextRenderer() {
        if (textRenderer == null) {
            textRenderer = new TextRendererImpl(androidLauncher);
        }
        return textRenderer;
    }

    public void dispose() {
        // Only the text renderer is released here, and only if it was ever created.
        if (textRenderer != null) {
            textRenderer.dispose();
        }
    }

    @Override
    public Lang getLang() {
        final String langText = getLocale().getLanguage();
        // Only the Japanese language code maps to JA, compared without regard to case; every other
        // language falls back to EN.
        return "ja".equalsIgnoreCase(langText) ? Lang.JA : Lang.EN;
    }

    @Override
    public int getOS() {
        return 1;
    }

    @Override
    public String getOsName() {
        return "android";
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getOsDetail() {
        return Build.MODEL;
    }

    @Override
    public void openAppSetting() {
        runUiThread(new Runnable() {

            @Override
            public void run() {
                final Intent intent = new Intent();
                // The settings action string and a package: URI open the system details page for
                // this app.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + androidLauncher.getPackageName()));
                androidLauncher.startActivity(intent);
            }
        });
    }

    @Override
    public boolean isReceivingNotifications() {
        return true;
    }

    @Override
    public WebView getWebViewForCredit(final String url) {
        // Scale converts game units to pixels by comparing screen height to the fixed game height,
        // so layout follows the vertical fit.
        final float scale = (float) Gdx.graphics.getHeight() / RootStage.GAME_HEIGHT;
        final float topBarHeight = CreditScene.getTopbarHeight();
        // The view fills the full width and the height left below the credit scene's top bar. For
        // example, with scale 2 and a 100-unit bar, the view starts 200 px down and is 200 px
        // shorter than the scaled game height.
        final int height = (int) ((RootStage.GAME_HEIGHT - topBarHeight) * scale);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.topMargin = (int) (topBarHeight * scale);
        return new WebViewImpl(rootStage, androidLauncher, url, params);
    }

    @Override
    public WebView getWebView(final String url, final float x, final float y, final float width, final float height) {
        // Position and size are given in game units around the screen centre. With rate 2 and
        // width 300, w is 600 px, and on a 1920-px-wide screen leftMargin is (1920 - 600) / 2 +
        // 2x, which is 660 + 2x.
        final float rate = (float) Gdx.graphics.getHeight() / RootStage.GAME_HEIGHT;
        final int w = (int) (width * rate);
        final int h = (int) (height * rate);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = (Gdx.graphics.getWidth() - w) / 2 + (int) (x * rate);
        // Y is subtracted because a larger topMargin moves the view down, so a positive y lifts
        // the view above centre.
        params.topMargin = (Gdx.graphics.getHeight() - h) / 2 - (int) (y * rate);
        return new WebViewImpl(rootStage, androidLauncher, url, params);
    }

    @Override
    public boolean isConnectedNetwork() {
        Context context = AndroidLauncher.getMainActivity();
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is reported as not
        // connected.
        return info == null ? false
                : info.isConnected();
    }

    @Override
    public String getAppVersion() {
        // This fallback is returned when the package lookup throws, because the catch below
        // swallows every exception.
        String version = "0.0.0";
        try {
            final Context context = AndroidLauncher.getMainActivity();
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (final Exception ignore) {
        }
        return version;
    }

    @Override
    public IapManager getIapManager() {
        if (iapManager == null) {
            iapManager = new IapManagerImpl(rootStage);
        }
        return iapManager;
    }

    @Override
    public FullScreenMovie getFullScreenMovie(final OpeningMovieScene movieScene) {
        // Each call builds a new movie overlay, whose initializer at once starts creating its
        // views on the UI thread.
        return new FullScreenMovie() {

            // Pixel size of the movie content, used only for its aspect ratio when fitting the
            // video to the display.
            private static final int videoWidth = 1137;
            private static final int videoHeight = 770;
            private VideoView2 video;
            private RelativeLayout layout;
            private FrameLayout frame;
            private AndroidLauncher context = (AndroidLauncher) Gdx.app;
            // Guards remove so teardown runs once, even if both the completion and the touch
            // listeners fire.
            private boolean isRemoved;
            private Point displaySize;

            {
                runUiThread(new Runnable() {

                    @Override
                    public void run() {
                        frame = context.getFrame();
                        // The video box is scaled to cover the whole display, so one dimension is
                        // larger than the screen and is cropped.
                        final Point parentViewSize = getSizeToFitVideo();
                        /** クッションのサイズに合わせる */
                        layout = new RelativeLayout(context);
                        layout.setLayoutParams(new RelativeLayout.LayoutParams(parentViewSize.x, parentViewSize.y));
                        frame.addView(layout);
                        video = new VideoView2(layout.getContext());
                        video.setZOrderOnTop(true);
                        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentViewSize.x, parentViewSize.y);
                        if (isFitedDisPlayHeight()) {
                            // A negative margin centres the oversize video by shifting it half the
                            // overflow off each side. For example, on a 1024x768 display the box
                            // is 1135 wide, so leftMargin is -((1135 - 1024) / 2) = -55.
                            params.leftMargin = -((parentViewSize.x - getDisplaySize().x) / 2);
                        } else {
                            params.topMargin = -((parentViewSize.y - getDisplaySize().y) / 2);
                        }
                        video.setLayoutParams(params);
                        layout.addView(video);
                        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(final MediaPlayer mp) {
                                remove();
                            }
                        });
                        // Tap to skip is attached only once the opening movie has been played
                        // before, so the first viewing cannot be skipped.
                        if (rootStage.gameData.localSaveData.isPlayedOpeningMovie) {
                            video.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(final View v, final MotionEvent event) {
                                    final int action = event.getAction();
                                    if (action == MotionEvent.ACTION_DOWN) {
                                        remove();
                                    }
                                    // Returning true consumes every touch, so taps never reach the
                                    // game view under the movie.
                                    return true;
                                }
                            });
                        }
                        final String path = "movie/op.mp4";
                        video.setVideoPath(path);
                        frame.setVisibility(View.VISIBLE);
                    }
                });
                // This runs on the calling thread at once, before the posted UI runnable has built
                // the views.
                isRemoved = false;
            }

            @Override
            public void play() {
                runUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Playback starts only once the media player reports it is prepared. This
                        // runnable is queued after the initializer's, so video already exists when
                        // it runs.
                        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(final MediaPlayer mp) {
                                video.start();
                            }
                        });
                    }
                });
            }

            // Teardown hops across threads in a fixed order: the game thread turns the scene
            // background white, then the UI thread detaches and hides the views, then the game
            // thread closes the scene. The background thus changes before the video disappears,
            // and the scene closes only after the views are gone.
            private void remove() {
                if (isRemoved) {
                    return;
                }
                isRemoved = true;
                runGameThread(new Runnable() {

                    @Override
                    public void run() {
                        movieScene.setBackgroundColorToWhite();
                        runUiThread(new Runnable() {

                            @Override
                            public void run() {
                                layout.removeAllViews();
                                frame.removeView(layout);
                                video.setVisibility(View.GONE);
                                layout.setVisibility(View.GONE);
                                frame.setVisibility(View.GONE);
                                // The fields are cleared, so after remove a later call to play
                                // would find video null.
                                video = null;
                                layout = null;
                                runGameThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Logger.debug("動画再生終了");
                                        movieScene.closeScene();
                                    }
                                });
                            }
                        });
                    }
                });
            }

            // Scales the video to cover the display while keeping its aspect ratio. On a 1920x1080
            // display the width matches, so w is 1920 and h is ceil(1920 / 1137 * 770) = 1301, and
            // topMargin becomes -((1301 - 1080) / 2) = -110.
            private Point getSizeToFitVideo() {
                final int w;
                final int h;
                if (isFitedDisPlayHeight()) {
                    w = (int) Math.ceil(getDisplaySize().y * 1f / videoHeight * videoWidth);
                    h = getDisplaySize().y;
                } else {
                    w = getDisplaySize().x;
                    h = (int) Math.ceil(getDisplaySize().x * 1f / videoWidth * videoHeight);
                }
                return new Point(w, h);
            }

            private boolean isFitedDisPlayHeight() {
                final float diplayRate = 1f * getDisplaySize().x / getDisplaySize().y;
                final float videoRate = videoWidth * 1f / videoHeight;
                // A display narrower in ratio than the video (below about 1.48) is fitted by
                // height, with the excess width cropped; a wider one is fitted by width.
                return diplayRate < videoRate;
            }

            private Point getDisplaySize() {
                // The display size is measured once on first use and reused for the life of this
                // movie object.
                if (displaySize == null) {
                    displaySize = new Point();
                    context.getWindowManager().getDefaultDisplay().getSize(displaySize);
                }
                return displaySize;
            }
        };
    }

    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    @Override
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManagerImpl(androidLauncher, rootStage);
        }
        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public Locale getLocale() {
        final Configuration conf = androidLauncher.getResources().getConfiguration();
        // From API level N the first entry of the configuration's locale list is used; older
        // versions read the single locale field.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? conf.getLocales().get(0) : conf.locale;
    }

    @Override
    public FileHandle getCacheDirectory() {
        return Gdx.files.absolute(androidLauncher.getCacheDir().getPath());
    }

    @Override
    public FileHandle getTempDirectory() {
        // No separate temp location is used, so temporary files share the app's cache directory.
        return getCacheDirectory();
    }

    @Override
    public TapjoyManager getTapjoyManager() {
        if (tapjoyManager == null) {
            tapjoyManager = new TapjoyManagerImpl(androidLauncher, rootStage);
        }
        return tapjoyManager;
    }

    @Override
    public AppDriverManager getAppDriverManager() {
        if (appDriverManager == null) {
            appDriverManager = new AppDriverManagerImpl(androidLauncher, rootStage);
        }
        return appDriverManager;
    }

    @Override
    public PlatformServiceManager getPlatformServiceManager() {
        if (platformServiceManager == null) {
            platformServiceManager = new PlatformServiceManagerImpl(androidLauncher, rootStage);
        }
        return platformServiceManager;
    }

    @Override
    public SocialManager getSocialManager() {
        return socialManager;
    }

    @Override
    public ChartboostManager getChartboostManager() {
        if (chartboostManager == null) {
            chartboostManager = new ChartboostManagerImpl(rootStage);
        }
        return chartboostManager;
    }

    @Override
    public MetapsManager getMetapsManager() {
        if (metapsManager == null) {
            metapsManager = new MetapsManagerImpl(androidLauncher, rootStage);
        }
        return metapsManager;
    }

    @Override
    public AppsFlyerManager getAppsFlyerManager() {
        if (appsFlyerManager == null) {
            appsFlyerManager = new AppsFlyerManagerImpl(androidLauncher);
        }
        return appsFlyerManager;
    }

    @Override
    public RewardedVideoManager getRewardedVideoManager() {
        // Ensures the shared manager exists and has a stage before it is returned.
        initAdfurikunManager();
        return adfurikunManager;
    }

    AdfurikunAndroidListener getAdfurikunListener() {
        initAdfurikunManager();
        // The listener is the same object as the rewarded video manager, so both getters share one
        // instance.
        return adfurikunListener;
    }

    private void initAdfurikunManager() {
        if (adfurikunManager == null) {
            AdfurikunRewardVideoManagerImpl manager = new AdfurikunRewardVideoManagerImpl(androidLauncher);
            adfurikunManager = manager;
            // One instance fills both roles, so it is stored under both interfaces.
            adfurikunListener = manager;
        }
        // If the manager was built while rootStage was still null, the next call through either
        // getter supplies the stage once it is set.
        if (adfurikunManager.getRootStage() == null) {
            adfurikunManager.setRootStage(rootStage);
        }
    }

    @Override
    public CollaborationManager getCollaborationManager() {
        if (collaborationManager == null) {
            collaborationManager = new CollaborationManagerImpl(androidLauncher, rootStage);
        }
        return collaborationManager;
    }

    @Override
    public String getDeviceToken() {
        // The token comes from the launcher activity.
        return androidLauncher.getDeviceToken();
    }
}
