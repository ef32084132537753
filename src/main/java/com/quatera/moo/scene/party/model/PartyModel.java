/*
 * Tracks the party being prepared: up to three invited characters and an event state fixed at
 * construction. From these it derives item requirements, readiness, shortages and rewards.
 * inviteChara and releaseChara notify the Callback only when the list actually changes. Item
 * requirements scale with party size, using the same formula HeartUpEffectModel uses when removing
 * items. RewardData captures shell, xp and items once, when it is created, and
 * HeartUpEffectModel.updateUserData reads it through its package-private fields.
 */
package com.quatera.moo.scene.party.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.party.PartyLogic;
import com.quatera.moo.scene.party.PartyManager;

public class PartyModel {
	public enum PartyState { READY, SHORT_ITEM, TIMEOUT }
	private final GameData gameData;
	private final Callback callback;
	/**
	 * Decided once at construction; a running ranking event takes priority over a party shell-up
	 * event.
	 */
	public final PartyLogic.EventState eventState;
	private final Array<Chara> charas = new Array<>();

	private static final int MAX_INVITE_CHARAS = 3;

	public interface Callback {
		void onUpdateInvitationChara();
	}

	public PartyModel(GameData gameData, Callback callback) {
		this.gameData = gameData;
		this.callback = callback;
		this.eventState = initEventState(gameData);
	}

	private static PartyLogic.EventState initEventState(GameData gameData) {
		final long now = System.currentTimeMillis();
		return RankingEventManager.getEventStatus(gameData, now) == RankingEventManager.RankingEventStatus.EVENT ? PartyLogic.EventState.RANKING_EVENT
				: EventManager.isPartyShellUpEvent(gameData, now) ? PartyLogic.EventState.SHELL_UP_EVENT
				: PartyLogic.EventState.NONE;
	}

	public int getNumberOfItemRequired(int itemId) {
		// An empty party still needs the base amount, because the multiplier is at least 1.
		return PartyManager.getNumberOfItemRequired(gameData, itemId) * Math.max(1, charas.size);
	}

	public void inviteChara(Chara chara) {
		// Once three characters are invited, further invites are ignored and no callback fires.
		if (MAX_INVITE_CHARAS > charas.size) {
			charas.add(chara);
			callback.onUpdateInvitationChara();
		}
	}

	public void releaseChara(Chara chara) {
		// Matches by identity (the true flag), not equals().
		if (charas.contains(chara, true)) {
			charas.removeValue(chara, true);
			callback.onUpdateInvitationChara();
		}
	}

	public boolean isInvited(Chara chara) {
		return charas.contains(chara, true);
	}

	/**
	 * Returns the live array, so changes made through it skip the callback.
	 */
	public Array<Chara> getCharas() {
		return charas;
	}

	public PartyState getPartyState() {
		// TIMEOUT when the party is not ready; otherwise the first required item with too little
		// stock yields SHORT_ITEM.
		if (PartyManager.isReady(gameData)) {
			final Array<Integer> itemIds = PartyManager.getAllRequiredItemId(gameData);
			for (Integer id : itemIds) {
				final int nOwn = WarehouseManager.getWarehouse(gameData, id);
				final int nRequired = getNumberOfItemRequired(id);
				if (nOwn < nRequired) {
					return PartyState.SHORT_ITEM;
				}
			}
			return PartyState.READY;
		} else {
			return PartyState.TIMEOUT;
		}
	}

	public IntIntMap getShortItems() {
		final IntIntMap result = new IntIntMap();
		for (Integer id : PartyManager.getAllRequiredItemId(gameData)) {
			final int nOwn = WarehouseManager.getWarehouse(gameData, id);
			final int nRequired = getNumberOfItemRequired(id);
			if (nOwn < nRequired) {
				// Stores the missing amount. Example: 1 owned against 4 required records 3.
				result.put(id, nRequired - nOwn);
			}
		}
		return result;
	}

	public int getRewardXp() {
		final int base = PartyManager.getRewardXp(gameData);
		// The cast truncates, so fractional results are dropped.
		return (int)(base * getRate());
	}

	public int getRewardShell() {
		final int base = PartyManager.getRewardShell(gameData);
		// The shell-up bonus is computed from the already scaled amount. Example: base 50 with two
		// characters gives 100 before the bonus is added.
		int eventReward = (int)(base * getRate());
		if (eventState == PartyLogic.EventState.SHELL_UP_EVENT) {
			eventReward += EventManager.getEventReward(gameData, eventReward);
		}
		return eventReward;
	}

	private float getRate() {
		final float rate;
		// No characters yield no reward. Sizes 2 and 3 multiply the reward, and every other size,
		// in practice 1, keeps the base amount.
		switch (charas.size) {
			case 0:
				rate = 0;
				break;
			case 2:
				rate = 2;
				break;
			case 3:
				rate = 3;
				break;
			default:
				rate = 1;
		}
		return rate;
	}

	public IntIntMap getRewardItem() {
		final IntIntMap items = new IntIntMap(3);
		// Only when the room is unlocked: each invited character with a reward entry that resolves
		// to a known item adds one of that item.
		if (PartyManager.isRoomUnlocked(gameData)) {
			for (Chara chara : charas) {
				if (gameData.userData.party_data.rewardItem.containsKey(chara.id)) {
					final int itemId = gameData.userData.party_data.rewardItem.get(chara.id);
					if (ItemHolder.INSTANCE.findById(itemId) != null) {
						if (items.containsKey(itemId)) {
							final int num = items.get(itemId, 0);
							items.put(itemId, num + 1);
						} else {
							items.put(itemId, 1);
						}
					}
				}
			}
		}
		return items;
	}

	public RewardData createRewardData() {
		return new RewardData();
	}

	public class RewardData {
		/**
		 * Initializers run when the object is created, so the values reflect the invited
		 * characters at that moment and stay fixed afterwards.
		 */
		final int shell = getRewardShell();
		final int xp = getRewardXp();
		final IntIntMap itemMap = getRewardItem();

		private RewardData() {}
	}
}
