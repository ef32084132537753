/*
 * Exposes the one Setting record kept under key 0.
 */
package com.quatera.moo.entity.staticdata;

public class SettingHolder extends AbstractHolder<Setting> {
	/**
	 * The key that the single settings record is read from.
	 */
	private static final int ID = 0;
	public static final SettingHolder INSTANCE = new SettingHolder();

	private SettingHolder() {
		super("setting", Setting.class);
	}

	public Setting getSetting() {
		return map.get(ID);
	}

}
