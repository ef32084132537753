/*
 * Video view for a movie that fills its layout. onMeasure ignores the video's own size, so the
 * view takes whatever its LayoutParams give. setVideoPath turns a bundled asset name into a cache
 * file the platform player can open, then passes that file's path on.
 */
package com.quatera.moo;

import android.content.Context;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * VideoView for the opening movie. It takes the size its LayoutParams give, even larger than the
 * screen, instead of shrinking to the video's aspect ratio, so the movie can cover the display
 * and be cropped. A relative path names a bundled asset.
 */
public class VideoView2 extends VideoView {

	public VideoView2(final Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// getDefaultSize with 0 returns the spec's size for EXACTLY and AT_MOST and 0 for
		// UNSPECIFIED, so the video's aspect ratio never changes the view's size.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	/**
	 * The player cannot open an asset by name, so a relative path is first copied from the assets
	 * to the cache directory and played from there. If the copy fails the player reports the error.
	 */
	@Override
	public void setVideoPath(final String path) {
		// Absolute paths and anything with a colon, such as a URI scheme, go straight to the
		// player; only plain relative names are treated as assets.
		if (path.startsWith("/") || path.contains(":")) {
			super.setVideoPath(path);
			return;
		}
		// The cache file keeps the asset's relative path, e.g. "a/b.mp4" becomes cacheDir/a/b.mp4,
		// so its parent folders are made first.
		final File file = new File(getContext().getCacheDir(), path);
		file.getParentFile().mkdirs();
		try (InputStream in = getContext().getAssets().open(path); OutputStream out = new FileOutputStream(file)) {
			final byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks and overwrites any copy left by an earlier call.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (final IOException e) {
			AndroidLogger.log("movie copy error: " + path, e);
		}
		super.setVideoPath(file.getAbsolutePath());
	}
}
