/*
 * Turns the static Stage.debug flag, shared by all stages, on or off.
 */
package com.badlogic.gdx.scenes.scene2d;

public class Scene2dUtil {
	public static void setDebug(boolean isDebug) {
		Stage.debug = isDebug;
	}
}
