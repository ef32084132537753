/*
 * Builds the external web, store and support addresses the game opens, choosing a language folder,
 * a platform suffix or a release or debug segment. Most builders map the language to web_ja for
 * Japanese and web_en for anything else. The support address also appends a query string built
 * from device and save data read off the RootStage. Every member is static and the constructor is
 * private.
 */
package com.quatera.moo.constant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.RootStage;

import java.util.LinkedHashMap;
import java.util.Map;

public class Url {

	/**
	 * The two %s slots take the subject and then the body.
	 */
	public static final String SEND_MAIL_URLSCHEME = "mailto:?subject=%s&body=%s";
	public static final String SEND_LINE_URL = "https://line.me/R/msg/text/?";

	private static final String SUPPORT_URL_BASE = "https://support.game.example/getinfo";

	private static final String CREDITS_URL_BASE = "https://www.game.example/support/%s/credits%s.html";

	private static final String FEATURED_VALLEY_URL_BASE = "https://www.game.example/social/%s/featured.html";
	private static final String TRANSFER_GUIDE_BASE = "https://www.game.example/support/%s/change_guide.html";
	private static final String LAYOUT_HELP_BASE = "https://www.game.example/support/%s/layout.html";
	private static final String DOWNLOAD_CONTENT_BASE = "https://www.game.example/notice/%s/%s/%s/00_downloadable_content.html";

	private static final String STORE_ANDROID = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
	private static final String STORE_IOS_BASE = "https://itunes.apple.com/%s/app/moomin/idYOUR_APP_ID";

	/**
	 * On iOS the store region is jp for Japanese and us for every other language; Android and any
	 * other app type get the Play store address.
	 */
	public static String getStoreUrl(Lang lang) {
		String url = "";
		switch (Gdx.app.getType()) {
			case iOS:
				url = String.format(STORE_IOS_BASE, lang == Lang.JA ? "jp" : "us");
				break;
			case Android:
			default:
				url = STORE_ANDROID;
				break;
		}
		return url;
	}

	public static String getCreditsUrl(Lang lang) {
		String path = getWebPath(lang);
		String add = "";
		// App types other than iOS and Android leave the suffix empty, so JA on desktop ends in
		// web_ja/credits.html, while JA on iOS ends in web_ja/credits-ios.html.
		switch (Gdx.app.getType()) {
			case iOS:
				add = "-ios";
				break;
			case Android:
				add = "-android";
				break;
		}
		return String.format(CREDITS_URL_BASE, path, add);
	}

	public static String getSupportUrl(RootStage rootStage) {
		// Language comes from the session data; the result is the support base followed by the
		// query from getQueryStringForCS.
		String path = getWebPath(rootStage.gameData.sessionData.lang);
		return String.format(SUPPORT_URL_BASE, path) + getQueryStringForCS(rootStage);
	}


	private static String getQueryStringForCS(RootStage rootStage) {
		// LinkedHashMap keeps insertion order, so the parameters appear in the order they are put
		// here.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("platform", rootStage.environment.getOsName());
		map.put("app_ver", rootStage.environment.getAppVersion());
		map.put("model", rootStage.environment.getOsDetail());
		map.put("os", rootStage.environment.getOsVersion());
		map.put("lang", rootStage.gameData.sessionData.lang == Lang.JA ? "ja" : "en");
		// A null uuid or code is sent as an empty value rather than dropped, so every key is
		// always present.
		map.put("isu", rootStage.gameData.localSaveData.uuid == null ? "" : rootStage.gameData.localSaveData.uuid);
		map.put("code", rootStage.gameData.localSaveData.code == null ? "" : rootStage.gameData.localSaveData.code);

		// convertHttpParameters joins the pairs as key=value separated by &, and the leading ? is
		// added here.
		return "?" + HttpParametersUtils.convertHttpParameters(map);
	}

	public static String getNewsUrl(Lang lang, String osName) {
		// A debug package selects the debug segment; for example EN with osName ios in a release
		// package ends in notice/ios/release/web_en/index.html.
		String release = PackageType.isDebugModePackage() ? "debug" : "release";
		String path = getWebPath(lang);
		return String.format("https://www.game.example/notice/%s/%s/%s/index.html", osName, release, path);
	}

	public static String getFeaturedValleyUrl(Lang lang) {
		String path = getWebPath(lang);
		return String.format(FEATURED_VALLEY_URL_BASE, path);
	}

	public static String getTransferGuideUrl(Lang lang) {
		String path = getWebPath(lang);
		return String.format(TRANSFER_GUIDE_BASE, path);
	}

	public static String getDownloadingInfoUrl(Lang lang, String osName) {
		String release = PackageType.isDebugModePackage() ? "debug" : "release";
		String path = lang == Lang.JA ? "web_ja" : "web_en";
		// Segments go OS name, build type, then language folder, the same order as the news page
		// but ending in the downloadable content page.
		return String.format(DOWNLOAD_CONTENT_BASE, osName, release, path);
	}


	public static String getTwitterUrl(Lang lang) {
		String cmd = "https://twitter.com/search?f=tweets&q=%23%E3%83%A0%E3%83%BC%E8%B0%B7%20%23%E5%8F%8B%E9%81%94%E5%8B%9F%E9%9B%86";
		return cmd;
	}

	public static String getLayoutHelpUrl(Lang lang) {
		String path = lang == Lang.JA ? "web_ja" : "web_en";
		return String.format(LAYOUT_HELP_BASE, path);
	}

	private static String getWebPath(Lang lang) {
		// Any language other than JA, null included, maps to web_en.
		return lang == Lang.JA ? "web_ja" : "web_en";
	}

	private Url() {}

}
