/*
 * Bridges the game's social-sharing interface to Android. It shares plain text through the system
 * chooser, writes PNG screenshot files for attachments, and tweets through the Twitter Kit
 * composer. A tweet request moves to the UI thread and stores the caller's callback in a shared
 * field. It then registers a broadcast receiver once, and either opens the composer directly or
 * signs in first through a lazily created auth client. The composer's upload and cancel broadcasts
 * complete the stored callback. Sign-in can only finish if the host activity forwards its results
 * to onActivityResult.
 */
package com.quatera.moo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.SocialManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;

public class SocialManagerImpl implements SocialManager {
	/**
	 * Callback of the most recent tweet request; each tweet call replaces it, so the receiver and
	 * the sign-in failure path report only to the latest caller.
	 */
	SocialManager.Callback<Void> twitterkitCallback;
	/**
	 * Created and registered on the main activity the first time a tweet is requested, then reused
	 * for every later request.
	 */
	TwitterBroadcastReceiver twitterReceiver;
	Context context;

	public SocialManagerImpl(RootStage rootStage, Context context) {
		this.rootStage = rootStage;
		this.context = context;
	}

	@Override
	public void postMessageToFaceBook(String message) {
	}

	@Override
	public void postMessageToLine(String message) {
	}

	@Override
	public void sendMessage(final String title, final String message) {
		// An implicit ACTION_SEND intent inside a chooser lets the user pick any app that accepts
		// plain text; the title only labels the chooser.
		Intent intent = new Intent();
		intent.setType("text/plain");
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		try {
			AndroidLauncher.getMainActivity().startActivity(Intent.createChooser(intent, title));
		} catch (Exception e) {
			// Any exception from the launch is only logged, so the caller gets no signal.
			Logger.debug(e.getMessage());
		}
	}

	@Override
	public void sendMail(final String subject, final String message) {}

	@Override
	public void tweet(String message) {
	}

	@Override
	public FileHandle writeScreenshotForTweet(Pixmap pixmap) {
		FileHandle imageFile = writeImageFile(pixmap);
		return imageFile;
	}

	private FileHandle writeImageFile(Pixmap pixmap) {
		// The millisecond timestamp keeps names distinct, e.g. a clock value of 1234 gives
		// tempscreenshot1234.png.
		long millsec = System.currentTimeMillis();
		String imageFileName = "tempscreenshot" + millsec + ".png";
		FileHandle screenshotDirectory = rootStage.environment.getTempDirectory().child("tempscreenshots");
		// 古い画像は消しておく
		for(FileHandle oldScreenshot : screenshotDirectory.list()) {
			// Only files with this prefix are removed, and before the new file is written, so the
			// new screenshot survives and older ones do not pile up.
			if(oldScreenshot.name().startsWith("tempscreenshot")) {
				oldScreenshot.delete();
			}
		}
		FileHandle imageFile = screenshotDirectory.child(imageFileName);
		PixmapIO.writePNG(imageFile, pixmap);
		return imageFile;
	}


	@Override
	public void tweet(final String message, final FileHandle imageFile, final Callback<Void> callback) {
		// Session lookup, receiver registration and activity launches all run on the UI thread
		// through this hop, so the method returns before any of them happen.
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				TwitterSession session = TwitterCore.getInstance().getSessionManager().
						getActiveSession();
				SocialManagerImpl.this.twitterkitCallback = callback;
				// The guard keeps repeated tweets from registering extra receivers, which would
				// deliver each result more than once.
				if(twitterReceiver == null) {
					twitterReceiver = new TwitterBroadcastReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
					filter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
					filter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL");
					AndroidLauncher.getMainActivity().registerReceiver(twitterReceiver, filter);
				}
				if (session == null) {
					Logger.debug("active session is null");
					authorizeAndStartTweetActivity(message, imageFile);
				} else {
					startTweetActivity(message, imageFile);
				}
			}
		});
	}

	void authorizeAndStartTweetActivity(final String message, final FileHandle imageFile) {
		// Kept in a field because onActivityResult must hand the sign-in activity's result to this
		// same client instance.
		if(twitterAuthClient == null) {
			twitterAuthClient = new TwitterAuthClient();
		}
		twitterAuthClient.authorize(AndroidLauncher.getMainActivity(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
			@Override
			public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
				TwitterCore.getInstance().getSessionManager().
						setActiveSession(result.data);
				// After the session is stored, control passes through the game thread and then
				// back to the UI thread, where the composer is started.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.environment.runUiThread(new Runnable() {
							@Override
							public void run() {
								startTweetActivity(message, imageFile);
							}
						});
					}
				});
			}
			@Override
			public void failure(TwitterException exception) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// Sign-in failure is reported on the game thread, and only if a callback
						// was stored.
						if(twitterkitCallback!=null) {
							SocialManagerImpl.this.twitterkitCallback.onFailure();
						}
					}
				});
			}
		});
	}

	void startTweetActivity(String message, FileHandle imageFile) {
		TwitterSession session = TwitterCore.getInstance().getSessionManager()
				.getActiveSession();
		// The session is looked up again here; if it is missing, only a log line is written.
		if (session == null) {
			Logger.debug("twitter: No active session");
		} else {
			// The image goes to the composer as a file URI built from the handle's path.
			Intent intent = new ComposerActivity.Builder(AndroidLauncher.getMainActivity()).session(session)
					.image(Uri.fromFile(new File(imageFile.path())))
					.text(message)
					.createIntent();
			AndroidLauncher.getMainActivity().startActivity(intent);
		}
	}


	@Override
	public void hasTwitterSession(final Callback<Boolean> callback) {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					TwitterSession session = TwitterCore.getInstance().getSessionManager().
							getActiveSession();
					// The callback gets whether a session exists, on the UI thread; any Throwable
					// from Twitter Kit becomes onFailure instead.
					callback.onSuccess(session != null);
				} catch(Throwable e) {
					callback.onFailure();
				}
			}
		});
	}

	@Override
	public void clearTwitterSession(final Callback<Void> callback) {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					TwitterCore.getInstance().getSessionManager().clearActiveSession();
					callback.onSuccess(null);
				} catch(Throwable e) {
					Logger.debug("clear Twitter session fail.");
					callback.onFailure();
				}
			}
		});
	}

	RootStage rootStage;
	private TwitterAuthClient twitterAuthClient;

	/**
	 * Must be called from the host activity's onActivityResult for sign-in to complete; before the
	 * first authorization there is no client, and the call does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(twitterAuthClient != null) {
			twitterAuthClient.onActivityResult(requestCode, resultCode, intent);
		}
	}
	private class TwitterBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Upload success maps to onSuccess, while upload failure and a user cancel both map to
			// onFailure; any other action is ignored. These run on the main thread, not the game
			// thread.
			if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
				twitterkitCallback.onSuccess(null);
			} else if("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())){
				twitterkitCallback.onFailure();
			} else if("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
				twitterkitCallback.onFailure();
			}
		}
	}
}
