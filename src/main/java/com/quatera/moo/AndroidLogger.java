package com.quatera.moo;

import android.util.Log;

import com.quatera.moo.framework.PackageType;

/**
 * ログ出力
 */
public class AndroidLogger {
	/**
	 * デバッグログを出力する<br>
	 * 製品パッケージではログ出力しない
	 * @param msg ログに出力するテキスト
	 */
	public static void log(final String msg) {
		// Nothing is logged unless the package is a debug package.
		if (PackageType.isDebugModePackage()) {
			Log.d("MOO", msg);
		}
	}

	/**
	 * デバッグログを出力する<br>
	 * 製品パッケージではログ出力しない
	 * @param msg ログに出力するテキスト
	 * @param tr 例外オブジェクト
	 */
	public static void log(final String msg, final Throwable tr) {
		// This follows the same debug-only rule as log(String).
		if (PackageType.isDebugModePackage()) {
			Log.d("MOO", msg, tr);
		}
	}

    private AndroidLogger() {
		// ユーティリティクラスなのでインスタンス化させない
	}
}
