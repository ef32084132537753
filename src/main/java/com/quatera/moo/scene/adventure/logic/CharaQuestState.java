/*
 * Chara quest progress states with their saved values; get maps any unknown code, including 0, to
 * ERROR instead of throwing.
 */
package com.quatera.moo.scene.adventure.logic;

public enum CharaQuestState {
	ERROR(0),
	READY(1),
	ACTIVE(2),
	CLEAR(3)
	;
	public final int value;

	CharaQuestState(int value) {
		this.value = value;
	}

	public static CharaQuestState get(int state) {
		switch (state) {
			case 1:
				return READY;
			case 2:
				return ACTIVE;
			case 3:
				return CLEAR;
			default:
				return ERROR;
		}
	}

}
