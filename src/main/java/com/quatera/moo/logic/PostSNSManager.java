/*
 * Wraps the platform SocialManager for screenshots, tweets and Twitter sessions. Each method
 * reaches the platform through the RootStage's environment and reports through Callback. The async
 * SocialManager methods hand both outcomes to environment.runGameThread before calling back;
 * takeScreenshot relays the stage's capture callback directly.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class PostSNSManager {
	/**
	 * Shared result callback; onFailure carries no cause.
	 */
	public interface Callback<T> {
		void onSuccess(T t);

		void onFailure();
	}

	/**
	 * RootStageにスクリーンショットの撮影を依頼する。
	 * @param rootStage 撮影を依頼するstage
	 * @param callback コールバック
	 */
	public static void takeScreenshot(final RootStage rootStage, final Callback<Pixmap> callback) {
		// Relays the capture result unchanged, on whichever thread RootStage invokes it.
		rootStage.addScreenshotRequirement(new RootStage.CaptureCallback() {
			@Override
			public void onSuccess(Pixmap pixelData) {
				callback.onSuccess(pixelData);
			}

			@Override
			public void onFailure() {
				callback.onFailure();
			}
		});
	}

	/**
	 * ツイート用のスクリーンショット画像を別スレッドで保存する。
	 * @param rootStage このstageからnativeのSocialManagerに接続し、呼び出しも行う
	 * @param pixmap 保存する画像
	 * @param callback コールバック。onSuccessの場合は保存した画像への参照をValueとして返す。
	 */
	public static void writeScreenshotForTweetAsync(final RootStage rootStage, final Pixmap pixmap,
			final Callback<FileHandle> callback) {
		// Writing runs on a new thread so the caller is not blocked; the outcome is posted back
		// through runGameThread.
		new Thread() {
			public void run() {
				final FileHandle imageFile;
				try {
					imageFile = rootStage.environment.getSocialManager().writeScreenshotForTweet(pixmap);
				} catch (final Throwable t) {
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("Failed to write screenshot.", t);
							callback.onFailure();
						}
					});
					return;
				}
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// A null file counts as failure, so onSuccess here always receives a file.
						if (imageFile == null) {
							Logger.debug("Failed to write screenshot. null value was returned.");
							callback.onFailure();
						} else {
							callback.onSuccess(imageFile);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * TwitterにPOSTする。
	 * @param rootStage このstageからnativeのSocialManagerに接続し、呼び出しも行う
	 * @param message Twitterに投稿するメッセージ
	 * @param imageFile Twitterに投稿する画像
	 * @param callback コールバック
	 */
	public static void postImageToTwitter(final RootStage rootStage, String message,
			FileHandle imageFile, final Callback<Void> callback) {
		// Both outcomes of the platform tweet are forwarded through runGameThread before the
		// caller's callback runs.
		rootStage.environment.getSocialManager().tweet(message, imageFile, new SocialManager.Callback<Void>() {
			@Override
			public void onSuccess(final Void result) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(result);
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}
		});
	}

	public static String getTwitterHelpUrl(RootStage rootStage) {
		int os = rootStage.environment.getOS();
		Lang lang = rootStage.gameData.sessionData.lang;
		return getTwitterHelpUrl(os, lang);
	}

	/**
	 * OS code 2 is iOS and 1 is Android. Lang.JA gets the Japanese page and every other language
	 * the English one; any other OS code returns an empty string.
	 */
	static String getTwitterHelpUrl(int os, Lang lang) {
		// 2: iOS, 1: Android
		if (os == 2) {
			return (lang == Lang.JA)
					? "https://app.example/notice/ios/release/web_ja/twitter_setting.html"
					: "https://app.example/notice/ios/release/web_en/twitter_setting.html";
		}
		if (os == 1) {
			return (lang == Lang.JA)
					? "https://app.example/notice/android/release/web_ja/twitter_setting.html"
					: "https://app.example/notice/android/release/web_en/twitter_setting.html";
		}
		return "";
	}

	public static void hasTwitterSession(final RootStage rootStage, final Callback<Boolean> callback) {
		// The platform's Boolean is passed through unchanged on the game thread.
		rootStage.environment.getSocialManager().hasTwitterSession(new SocialManager.Callback<Boolean>() {
			@Override
			public void onSuccess(final Boolean hasSession) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(hasSession);
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}
		});
	}

	public static void clearTwitterSession(final RootStage rootStage, final Callback<Void> callback) {
		rootStage.environment.getSocialManager().clearTwitterSession(new SocialManager.Callback<Void>() {
			@Override
			public void onSuccess(Void result) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Passes null explicitly, since the result type is Void.
						callback.onSuccess(null);
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure();
					}
				});
			}
		});
	}
}
