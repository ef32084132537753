/*
 * Android activity that hosts the libGDX game and sets up the ad, tracking, billing, Play Games
 * and Twitter SDKs in onCreate. It forwards later activity lifecycle callbacks to those SDKs and
 * to the shared EnvironmentImpl. The anonymous MooGame subclass ties the Play billing service
 * binding to game pause and resume. It starts in-app billing on the first resize where rootStage
 * exists. Activity results are routed by request code to billing, the social manager or Play
 * Games. A static reference to the created activity is kept for global access.
 */
package com.quatera.moo;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.google.android.gms.security.ProviderInstaller;
import com.quatera.common.billing.BillingManager;
import com.quatera.common.twitterkit.TwitterKitConfig;
import com.quatera.moo.ad.AdfurikunAndroidListener;
import com.quatera.moo.constant.SdkConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.notification.DeviceTokenTask;
import com.quatera.moo.playgameservices.GameHelper;
import com.quatera.moo.playgameservices.PlayGameManager;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import it.partytrack.sdk.Track;

import java.util.Hashtable;

import net.adways.appdriver.sdk.ADAService;
import net.adways.appdriver.sdk.ADAServiceOption;

public class AndroidLauncher extends AndroidApplication implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Cleared in onDestroy, together with env, after env is disposed.
	 */
	MooGame moo;
	EnvironmentImpl env;
	public BillingManager billingManager;
	/**
	 * Public so other code can set it; pause and resume only unbind or rebind when serviceConn is
	 * non-null.
	 */
	public IInAppBillingService billingService;
	public ServiceConnection serviceConn;
	private FrameLayout frame;
	private DeviceTokenTask deviceTokenTask;
	private PlayGameManager playGameManager;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Must run here, before onCreate, so classes in secondary dex files can be loaded by
		// everything that follows.
		MultiDex.install(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Updates the security provider; any failure is swallowed so startup continues with
			// the existing provider.
			ProviderInstaller.installIfNeeded(this);
		} catch (final Exception e) {
			// ノーログ
		}
		// Set first so getMainActivity returns this activity to code reached during the rest of
		// onCreate.
		AndroidLauncher.setMainActivity(this);
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Zero bits requests no depth buffer for the GL surface.
		config.depth = 0;
		env = new EnvironmentImpl(this);
		moo = new MooGame(env) {
			// Guards billing initialisation so it runs once, even though resize is called many
			// times.
			boolean iapInited;

			{
				iapInited = false;
			}

			@Override
			public void resize(int width, int height) {
				super.resize(width, height);
				if (Build.VERSION.SDK_INT >= 16) {
					// The memory check reads MemoryInfo.totalMem, which needs API 16, hence the
					// version gate and the @TargetApi on preloadCheck.
					preloadCheck();
				}
				// Billing setup waits until rootStage exists; until it succeeds it is retried on
				// each later resize, and a failure exits the app.
				if (rootStage != null && !iapInited) {
					try {
						AndroidLauncher.this.env.getIapManager().initInAppPurchaseAndroid();
						iapInited = true;
					} catch (final Exception ex) {
						Logger.debug("Init In-app billing initialize error", ex);
						Gdx.app.exit();
					}
				}
			}

			@Override
			public void pause() {
				super.pause();
				// The billing connection is unbound on every game pause and rebound in resume;
				// bind and unbind errors are logged, not propagated.
				if (serviceConn == null) {
					Logger.debug("serviceConn = null");
				} else {
					try {
						unbindService(serviceConn);
					} catch (final RuntimeException ex) {
						Logger.debug("unbind error", ex);
					}
				}
			}

			@Override
			public void resume() {
				super.resume();
				if (serviceConn == null) {
					Logger.debug("serviceConn = null");
				} else {
					try {
						Intent serviceIntent =
								new Intent("com.android.vending.billing.InAppBillingService.BIND");
						// An explicit package makes the bind intent target only the Play Store
						// billing service.
						serviceIntent.setPackage("com.android.vending");
						bindService(serviceIntent, serviceConn, BIND_AUTO_CREATE);
					} catch (final RuntimeException ex) {
						Logger.debug("bind error", ex);
					}
				}
			}
		};
		// initialize sets up Gdx.app, so the log level call must come after it.
		initialize(moo, config);
		Gdx.app.setLogLevel(3); // Application.LOG_DEBUG

		deviceTokenTask = new DeviceTokenTask(this);
		// Fetches the device token in the background; getDeviceToken reads the task's result
		// later.
		deviceTokenTask.execute();

		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.setLoggingLevel(PackageType.isDebugModePackage() ? CBLogging.Level.ALL : CBLogging.Level.NONE);
		Chartboost.setImpressionsUseActivities(true);
		final ChartboostDelegate delegate = new ChartboostDelegate() {
		};
		Chartboost.setDelegate(delegate);
		// Must follow the start, logging and delegate setup above so Chartboost is configured
		// before its lifecycle begins.
		Chartboost.onCreate(this);

		Track.start(this, 0, "YOUR_PARTYTRACK_APP_KEY");

		// Empty flags: Tapjoy connects with default options.
		final Hashtable<Object, Object> connectFlags = new Hashtable<>();
		final TJConnectListener tjConnectListener = new TJConnectListener() {
			// Tapjoy connect call was successful.
			@Override
			public void onConnectSuccess() {
				// Use the Tapjoy instance here to call methods such as setUserID
				Logger.debug("Tapjoy connect success");
				Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");// gcm sender id
			}

			// There was an error connecting to Tapjoy.
			@Override
			public void onConnectFailure() {
				Logger.debug("Tapjoy connect failure");
			}
		};
		Tapjoy.setDebugEnabled(PackageType.isDebugModePackage());
		Tapjoy.connect(this, "YOUR_TAPJOY_SDK_KEY", connectFlags, tjConnectListener);

		// Stored in the field here so onStart, onStop and onActivityResult, which run after
		// onCreate, can use it directly.
		playGameManager = getPlayGameManager();
		final GameHelper gameHelper = playGameManager.getGameHelper();
		gameHelper.enableDebugLog(PackageType.isDebugModePackage());
		gameHelper.setMaxAutoSignInAttempts(1);// onStart() のサインイン処理を無効化
		gameHelper.setup(playGameManager); // GameHelperListener を設定する

		final ADAServiceOption opt = new ADAServiceOption();
		opt.mode = 0;
		opt.refreshTime = 0;
		if (PackageType.isDebugModePackage()) {
			ADAService.setup(this, 0, "YOUR_APPDRIVER_SANDBOX_KEY", opt);
			Logger.debug("AppDriver init sandbox");
		} else {
			ADAService.setup(this, 0, "YOUR_APPDRIVER_PRODUCTION_KEY", opt);
			Logger.debug("AppDriver init production");
		}

		final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
		appsFlyer.setDebugLog(PackageType.isDebugModePackage());
		appsFlyer.startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");

		env.getRewardedVideoManager();//リワードビデオ生成
		AdfurikunAndroidListener adfurikunAndroidListener = env.getAdfurikunListener();
		adfurikunAndroidListener.initialize();

		// The Twitter key pair is chosen by the environment's language.
		String consumerKey = SdkConstants.TwitterKit.Android.getConsumerKey(env.getLang());
		String consumerSecret = SdkConstants.TwitterKit.Android.getConsumerSecret(env.getLang());
		final TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
				.twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret) {
					@Override
					public int getRequestCode() {
						return TwitterKitConfig.REQUEST_CODE;// デフォルト値をoverride
					}
				})
				.build();
		Twitter.initialize(twitterConfig);
	}

	@TargetApi(16)
	private void preloadCheck() {
		Logger.debug("preload chaeck: android version > 4.1");
		final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// Bytes are divided by 1024 twice to give whole megabytes, e.g. 2147483648 bytes gives
		// 2048 MB.
		final long total = mi.totalMem / 1024 / 1024;
		final long avail = mi.availMem / 1024 / 1024;
		Logger.debug("total memory:" + total + "MB");
		Logger.debug("avail memory:" + avail + "MB");

		// Both limits must hold. For example, 2048 MB total with 500 MB available leaves
		// usePreload unchanged. Nothing here ever sets it back to false.
		if (total >= 1500L && avail >= 600L) {
			RootStage.usePreload = true;
		}
	}

	public FrameLayout getFrame() {
		// The frame is created and added to the content view only on the first call; later calls
		// reuse it.
		if (frame == null) {
			frame = new FrameLayout(this);
			addContentView(frame, createLayoutParams());
		}
		// Every call hides the frame, so callers must make it visible themselves.
		frame.setVisibility(View.GONE);
		return frame;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tapjoy.onActivityStart(this);
		Chartboost.onStart(this);
		// playGameManager was set in onCreate, which runs before onStart.
		playGameManager.getGameHelper().onStart(this);

		AdfurikunAndroidListener adfurikunAndroidListener = env.getAdfurikunListener();//アドフリ
		adfurikunAndroidListener.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdfurikunAndroidListener adfurikunAndroidListener = env.getAdfurikunListener();//アドフリ
		adfurikunAndroidListener.onDestroy();
		env.dispose();
		// After this, any callback that touches env or moo would throw a NullPointerException.
		env = null;
		moo = null;
		Chartboost.onDestroy(this);
	}

	@Override
	protected void onResume() {
		// An exception from the framework's onResume is printed and ignored, so the Chartboost and
		// Adfurikun resume calls still run.
		try {
			super.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Chartboost.onResume(this);

		AdfurikunAndroidListener adfurikunAndroidListener = env.getAdfurikunListener();//アドフリ
		adfurikunAndroidListener.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Chartboost.onPause(this);
		AdfurikunAndroidListener adfurikunAndroidListener = env.getAdfurikunListener();//アドフリ
		adfurikunAndroidListener.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tapjoy.onActivityStop(this);
		Chartboost.onStop(this);
		playGameManager.getGameHelper().onStop();
		env.getRewardedVideoManager();
		AdfurikunAndroidListener adfurikunAndroidListener = env.getAdfurikunListener();//アドフリ
		adfurikunAndroidListener.onStop();
	}

	@Override
	public void onBackPressed() {
		// Chartboost gets the back press first; the game's stage navigates back only when
		// Chartboost did not consume it.
		if (!Chartboost.onBackPressed()) {
			moo.rootStage.back();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("activity Result/req=" + requestCode + "/res=" + resultCode);
		// Routing by request code: 8765 goes to billing, 1400 goes to the Twitter social manager,
		// and every other code goes to Play Games.
		switch (requestCode) {
		case 8765:
			// billingManager is public and not assigned in this class; it must be set before a
			// billing flow returns here.
			billingManager.onResult(requestCode, resultCode, data);
			break;
		case TwitterKitConfig.REQUEST_CODE:
			try {
				// The cast fails when the social manager is another implementation; the failure is
				// only logged and the result is dropped.
				final SocialManagerImpl manager = (SocialManagerImpl) env.getSocialManager();
				manager.onActivityResult(requestCode, resultCode, data);
			} catch (ClassCastException e) {
				Logger.debug("Cast failure", e);
			}
			break;
		default:
			playGameManager.onResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Null until the first onCreate runs.
	 */
	private static AndroidLauncher mainActivity;

	public static AndroidLauncher getMainActivity() {
		return mainActivity;
	}

	private static void setMainActivity(final AndroidLauncher activity) {
		mainActivity = activity;
	}

	public PlayGameManager getPlayGameManager() {
		if (playGameManager == null) {
			playGameManager = new PlayGameManager(this);
		}
		return playGameManager;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are all handed to PermissionDispatcher together with this activity.
		PermissionDispatcher.dispatch(this, requestCode, permissions, grantResults);
	}

	public String getDeviceToken() {
		// deviceTokenTask is created in onCreate, so this must not be called before then.
		return deviceTokenTask.getDeviceToken();
	}
}
