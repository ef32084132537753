/*
 * Reward kinds for chara quests; get maps stored codes 1 to 5 and throws IllegalArgumentException
 * for any other code.
 */
package com.quatera.moo.scene.adventure.logic;

public enum CharaQuestRewardType {
	RUBY,
	SHELL,
	ROULETTE_TICKET,
	ITEM,
	DECO;

	public static CharaQuestRewardType get(int rewardType) {
		switch (rewardType) {
			case 1:
				return RUBY;
			case 2:
				return SHELL;
			case 3:
				return ROULETTE_TICKET;
			case 4:
				return ITEM;
			case 5:
				return DECO;
			default:
				throw new IllegalArgumentException();
		}
	}
}
