/*
 * Shows a web page in a WebView layered over the game inside the launcher's frame. The constructor
 * only posts view creation to the UI thread, so webView and layout stay null until that runs, and
 * the other methods check for null. Navigation is filtered: file URLs are blocked, URLs that
 * HttpUtil accepts load inside the view, and anything else goes to the system through
 * Gdx.net.openURI. After remove, the view is gone and the navigation methods do nothing.
 */
package com.quatera.moo;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HttpUtil;

public class WebViewImpl implements Environment.WebView {
	private final RootStage rootStage;
	private final AndroidLauncher context;

	public WebViewImpl(final RootStage rootStage, final AndroidLauncher context, final String url, final RelativeLayout.LayoutParams layoutParams) {
		this.rootStage = rootStage;
		this.context = context;

		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				// A full-size RelativeLayout is added to the frame so that layoutParams can place
				// the WebView anywhere within it.
				layout = new RelativeLayout(context);
				context.getFrame().addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				WebViewClient webClient = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, String) called.");
						// Returning true stops the WebView from loading the URL itself; false lets
						// it load in place.
						if (url.startsWith("file://")) {
							view.stopLoading();
							return true;
						} else if (HttpUtil.isValidUrl(url)) {
							return false;
						} else {
							Gdx.net.openURI(url);
							return true;
						}
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}

					// API 24 and later call this overload instead; it applies the same three rules
					// to the parsed scheme, host and path.
					@TargetApi(Build.VERSION_CODES.N)
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						Logger.debug("WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, android.webkit.WebResourceRequest) called.");
						final Uri uri = request.getUrl();
						final String scheme = uri.getScheme();

						if ("file".equals(scheme)) {
							view.stopLoading();
							return true;
						} else if (HttpUtil.isValidUrl(scheme, uri.getHost(), uri.getPath())) {
							return false;
						} else {
							Gdx.net.openURI(uri.toString());
							return true;
						}
					}
				};
				webView = new WebView(context);
				webView.setWebViewClient(webClient);
				WebSettings webSettings = webView.getSettings();
				// Wide viewport with overview mode fits the page's width to the view.
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setJavaScriptEnabled(true);
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// Opaque background color shown behind the page.
				webView.setBackgroundColor(0xffe8f0cf);
				layout.addView(webView, layoutParams);
				// Clearing the cache, including disk files, makes each newly created view fetch
				// the page fresh.
				webView.clearCache(true);
				webView.loadUrl(url);
			}
		});

	}

	@Override
	public void setVisible(final boolean visible) {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				// The launcher frame is shown or hidden together with the view; GONE also takes it
				// out of layout.
				int visibility = visible ? View.VISIBLE : View.GONE;
				context.getFrame().setVisibility(visibility);
				if (webView != null) {
					webView.setVisibility(visibility);
				}
			}
		});
	}

	WebView webView;
	RelativeLayout layout;

	@Override
	public void remove() {
		rootStage.environment.runUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes a second remove, or a remove before creation has run, do
				// nothing.
				if (webView != null) {
					webView.setVisibility(View.INVISIBLE);
					webView.stopLoading();
					// Child views are detached before destroy, and the field is cleared so later
					// navigation calls do nothing.
					layout.removeAllViews();
					webView.removeAllViews();
					webView.destroy();
					webView = null;
					context.getFrame().removeView(layout);
					context.getFrame().setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void goBack() {
		if (webView != null) {
			webView.goBack();
		}
	}

	@Override
	public void goForward() {
		if (webView != null) {
			webView.goForward();
		}
	}

	@Override
	public boolean canGoBack() {
		// Reports false while no view exists, whether before creation or after remove.
		return webView == null ? false : webView.canGoBack();

	}

	@Override
	public boolean canGoForward() {
		return webView == null ? false : webView.canGoForward();
	}
}
