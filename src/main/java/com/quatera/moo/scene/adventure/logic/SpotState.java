/*
 * Spot states whose saved values grow with progress, which AdventureDataManager.updateState relies
 * on to ignore backward moves; get maps unknown codes to ERROR.
 */
package com.quatera.moo.scene.adventure.logic;

/**
 *  新しい状態を追加する場合は、セーブデータの後方互換性を検討する必要があります
 */
public enum SpotState {
	ERROR(0),
	HIDDEN(1),
	READY(2),
	ACTIVE(3),		// 冒険中
	COMPLETE(4),		// 時短した、冒険が完了した
	CLEAR(5)
	;
	public final int value;

	SpotState(int value) {
		this.value = value;
	}

	public static SpotState get(int state) {
		switch (state) {
			case 1:
				return HIDDEN;
			case 2:
				return READY;
			case 3:
				return ACTIVE;
			case 4:
				return COMPLETE;
			case 5:
				return CLEAR;
			default:
				return ERROR;
		}
	}
}
