/*
 * Compares the current default locale with the one captured when the class loaded; the check
 * applies only on Android.
 */
package com.quatera.moo.scene.title.model;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;

import java.util.Locale;

public class TitleModel {

	/**
	 * Captured once at class initialization and never reassigned here, so every check compares
	 * against the startup locale.
	 */
	private static Locale locale = Locale.getDefault();

	public TitleModel(GameData gameData) {
	}

	/**
	 * 端末の言語設定が変更になっているかをチェックします
	 */
	public boolean isLangChanged() {
		boolean isLangChanged = false;
		// On any other platform the method returns false without reading the locale.
		if (Application.ApplicationType.Android == Gdx.app.getType()) {
			Locale current = Locale.getDefault();
			Logger.debug("Locale:" + current + " StartLocale:" + TitleModel.locale);
			if (!locale.equals(current)) {
				isLangChanged = true;
			}
		}
		return isLangChanged;
	}
}
