/*
 * Immutable result of one travel. TravelLogic sets the public fields of TravelRewardBuilder one by
 * one, and getResult copies them into a TravelReward with final fields. Id fields such as
 * expansion, egg and material stay 0 when nothing was granted, and meet stays null.
 */
package com.quatera.moo.scene.travel.logic;

import com.quatera.moo.entity.staticdata.Chara;

public class TravelReward {
	public static final int EXPANSION_ITEM_AMOUNT = 1;
	public static final int EGG_AMOUNT = 1;
	public static final int RUBY_AMOUNT = 1;
	public static final int MATERIAL_ITEM_AMOUNT = 1;
	public static final int ISLAND_EXPANSION_ITEM_AMOUNT = 1;

	public final int shell;
	public final int xp;
	public final int eventPoint;
	public final int expansion;
	public final int egg;
	public final int ruby;
	public final int dinnerItemAmount;
	/**
	 * Null when no character was met and none sent a letter.
	 */
	public final Chara meet;
	public final int progressAmount;
	public final int progressAmountEvent;
	public final int material;
	public final int islandExpansion;

	private TravelReward(
			final int shell,
			final int xp,
			final int eventPoint,
			final Chara meet,
			final int progressAmount,
			final int progressAmountEvent,
			final int expansion,
			final int egg,
			final int ruby,
			final int dinnerItemAmount,
			final int material,
			final int islandExpansion) {
		this.shell = shell;
		this.xp = xp;
		this.eventPoint = eventPoint;
		this.meet = meet;
		this.progressAmount = progressAmount;
		this.progressAmountEvent = progressAmountEvent;
		this.expansion = expansion;
		this.egg = egg;
		this.ruby = ruby;
		this.dinnerItemAmount = dinnerItemAmount;
		this.material = material;
		this.islandExpansion = islandExpansion;
	}

	public boolean hasChanceItem() {
		// Counts only expansion, egg and ruby; material and islandExpansion do not make this true.
		return expansion > 0 || egg > 0 || ruby > 0;
	}

	public static class TravelRewardBuilder {
		public int shell;
		public int xp;
		public int eventPoint;
		public int expansion;
		public int egg;
		public int ruby;
		/**
		 * Defaults to 1 so that the team bonus doubling yields 2.
		 */
		public int dinnerItemAmount = 1;
		public Chara meet;
		public int progressAmount;
		public int progressAmountEvent;
		public int material;
		public int islandExpansion;

		public TravelReward getResult() {
			// Arguments are passed by position in an order that differs from the field
			// declarations, so a new field must be added in the same place in both this call and
			// the constructor.
			return new TravelReward(shell, xp, eventPoint, meet, progressAmount, progressAmountEvent, expansion, egg,
					ruby, dinnerItemAmount, material, islandExpansion);
		}
	}

}
