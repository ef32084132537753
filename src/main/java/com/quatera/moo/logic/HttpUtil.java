package com.quatera.moo.logic;

import com.badlogic.gdx.Net;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
	/**
	 * An empty path allows any path on that host; otherwise the URL path must equal it or lie
	 * under it.
	 */
	private static final AllowedUrlSpec[] ALLOWED_HOSTS = {
			new AllowedUrlSpec("game-assets.example", ""),
			new AllowedUrlSpec("game-assets.s3.example", ""),
			new AllowedUrlSpec("s3-ap-northeast-1.amazonaws.com", "/game-assets.example")
	};

	private HttpUtil() {
	}

	private static class AllowedUrlSpec {
		private String host;
		private String path;

		public AllowedUrlSpec(String host, String path) {
			this.host = host;
			this.path = path;
		}
	}

	public static boolean isValidUrl(String url) {
		try {
			URL purl = new URL(url);
			String scheme = purl.getProtocol();
			if ("https".equals(scheme) || "http".equals(scheme)) {
				for (AllowedUrlSpec spec : ALLOWED_HOSTS) {
					// Only the first spec with a matching host is checked; its path decides the
					// result.
					if (spec.host.equals(purl.getHost())) {

						return spec.path.isEmpty() ? true : purl.getPath().equals(spec.path)
								|| purl.getPath().startsWith(spec.path + "/");
					}
				}
			}
		} catch (MalformedURLException e) {
			// Malformed URLs are logged and rejected.
			Logger.debug("PurchaseBonusManager malformed URL " + url, e);
		}
		return false;
	}

	/**
	 * Same rule as the URL overload, applied to parts already split; path must not be null for
	 * prefixed hosts.
	 */
	public static boolean isValidUrl(String scheme, String host, String path) {
		if ("https".equals(scheme) || "http".equals(scheme)) {
			for (AllowedUrlSpec spec : ALLOWED_HOSTS) {
				if (spec.host.equals(host)) {
					return spec.path.isEmpty() ? true : path.equals(spec.path)
							|| path.startsWith(spec.path + "/");
				}
			}
		}
		return false;
	}

	/**
	 * With the system property "moo.server" set (scheme://host:port, empty by default), the request
	 * goes to that server instead, keeping the URL's path and query; the URL's own host is sent along
	 * as X-Forwarded-Host. Allow-list checks stay on the original URL.
	 */
	public static Net.HttpRequest toServer(Net.HttpRequest req) {
		String server = System.getProperty("moo.server", "").replaceAll("/+$", "");
		if (!server.isEmpty()) {
			try {
				URL url = new URL(req.getUrl());
				req.setHeader("X-Forwarded-Host", url.getHost());
				req.setUrl(server + url.getFile());
			} catch (MalformedURLException e) {
				Logger.debug("HttpUtil malformed URL " + req.getUrl(), e);
			}
		}
		return req;
	}

	public static boolean isNetworkAvailable(Environment env) {
		if (env == null) {
			Logger.debug("env is null. Cannot check network status.");
			// With no environment, debug packages report the network as available and other
			// packages report it as unavailable.
			return PackageType.isDebugModePackage();
		}
		return env.isConnectedNetwork();
	}
}
