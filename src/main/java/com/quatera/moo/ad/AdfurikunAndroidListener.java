package com.quatera.moo.ad;

/**
 * AdfurikunAndroidListener<br>
 * - things need on Android side.
 */
public interface AdfurikunAndroidListener {
	/**
	 * Expected to be called before any of the lifecycle methods below.
	 */
	void initialize();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
