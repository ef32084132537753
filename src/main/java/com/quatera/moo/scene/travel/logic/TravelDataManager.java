/*
 * Static helpers that read and change the travel part of the saved user data: a list of up to six
 * destination slots, each with an explore id, a map from required item id to amount, and the time
 * the next destination appears. A slot is added with addNewTravelData. Then update or
 * updateCanceled picks an explore for it and rolls its required items, and startWaiting empties it
 * and starts a countdown that isWaiting and getRestTime read. Other helpers keep the reward-up
 * event slot, the groke appearance slot, material rewards, the team and per-character and
 * per-explore counters. The mutators set sessionData.isModifySaveData to mark the save data as
 * changed.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Predicate;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TravelData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.Level;
import com.quatera.moo.entity.staticdata.LevelHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

import java.util.Map;
import java.util.Set;

public class TravelDataManager {
	/**
	 * addNewTravelData stops adding slots once the list reaches this size.
	 */
	public static final int MAX_DESTINATION_SIZE = 6;
	/**
	 * Used here only as the starting capacity of the IntIntMap results; the number of required
	 * entries comes from explore.item_slot.
	 */
	public static final int MAX_REQUIRED_ITEM_COUNT = 4;
	public static final int MAX_REWARD_ITEM_COUNT = 4;

	private TravelDataManager() {
	}

	/**
	 * True when any slot currently holds this explore's id, including the slot being updated, so
	 * updateExplore never picks an explore already placed, not even the slot's own current one.
	 */
	private static boolean isShown(GameData gameData, Explore e) {
		boolean result = false;
		for (TravelData.TravelDestinationData td : gameData.userData.travel_data.destinations) {
			if (e.id == td.id) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static int size(GameData gameData) {
		return gameData.userData.travel_data.destinations.size();
	}

	/**
	 * Appends an empty slot and returns its index, which is the size before the add, or -1 when
	 * the list is full; with two slots present it returns 2.
	 */
	public static int addNewTravelData(GameData gameData) {
		int size = gameData.userData.travel_data.destinations.size();
		if (size == MAX_DESTINATION_SIZE) {
			return -1;
		}
		TravelData.TravelDestinationData td = new TravelData.TravelDestinationData();
		gameData.userData.travel_data.destinations.add(td);
		gameData.sessionData.isModifySaveData = true;
		return size;
	}

	/**
	 * A slot is waiting while next_found_time is in the future; updateExplore sets it to 0, so a
	 * slot with a destination is never waiting.
	 */
	public static boolean isWaiting(GameData gameData, int index) {
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		return dstData.next_found_time > System.currentTimeMillis();
	}

	/**
	 * Explore id 0 marks an empty slot, which canTravel skips.
	 */
	public static void startWaiting(GameData gameData, int index) {
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		dstData.id = 0;
		dstData.required.clear();
		long now = System.currentTimeMillis();
		// The duration setting is in minutes, and the 60L*1000L factor turns it into milliseconds
		// as a long; 30 minutes gives now + 1,800,000.
		dstData.next_found_time = SettingHolder.INSTANCE.getSetting().explore_next_duration_min * 60L*1000L + now;
		gameData.sessionData.isModifySaveData = true;
	}

	public static Explore getExplore(GameData gameData, int index) {
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		return ExploreHolder.INSTANCE.findById(dstData.id);
	}

	/**
	 * Maps each required item to how many more are needed beyond warehouse stock and leaves out
	 * items held in full, so an empty map means the requirement is met; needing 5 while holding 3
	 * gives id -> 2.
	 */
	public static IntIntMap getShortItems(GameData gameData, int index) {
		IntIntMap result = new IntIntMap(MAX_REQUIRED_ITEM_COUNT);
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		for (Map.Entry<Integer, Integer> e : dstData.required.entrySet()) {
			Integer id = e.getKey();
			int possession = WarehouseManager.getWarehouse(gameData, id);
			int diff = possession - e.getValue();
			if (diff < 0) {
				result.put(id, -diff);
			}
		}
		return result;
	}

	/**
	 * The explore must be chosen first, because updateRequired reads the slot's explore back
	 * through getExplore; the required items are rolled last.
	 */
	public static void update(GameData gameData, int index) {
		final Explore explore = updateExplore(gameData, index);
		updateMaterialItemOnUpdating(gameData, explore);
		updateEventState(gameData, index);
		updateGrokeEventTravelState(gameData, index);
		gameData.sessionData.isModifySaveData = true;
		updateRequired(gameData, index);
	}

	private static Explore updateExplore(GameData gameData, int index) {
		// Candidates are explores unlocked at the player's level that no slot shows yet.
		Array<Explore> explores = new Array<>(true, 32, Explore.class);
		for (Explore explore : ExploreHolder.INSTANCE.findAll()) {
			if (explore.unlocked_lv <= gameData.coreData.lv && !isShown(gameData, explore)) {
				explores.add(explore);
			}
		}

		final TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		final Explore explore;
		if (explores.size > 0) {
			explore = explores.random();
		} else {
			// With no candidate left, the slot keeps the explore it already has.
			explore = ExploreHolder.INSTANCE.findById(dstData.id);
		}
		dstData.id = explore.id;
		// Zero ends any waiting period, so isWaiting turns false at once.
		dstData.next_found_time = 0;
		return explore;
	}

	/**
	 * Acts only while a reward-up event is active: a changed event wipes the old event state and
	 * records the new id, and shouldUpdateEventIndex decides whether this slot becomes the event
	 * slot.
	 */
	public static void updateEventState(GameData gameData, int index) {
		final long now = System.currentTimeMillis();
		if (TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
			TravelEventData eventData = TravelEventLogic.createEventData(gameData, now);
			if (TravelEventLogic.isEventChanged(gameData, eventData)) {
				clearEventState(gameData);
				gameData.userData.travel_data.event_id = eventData.id;
			}
			if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, eventData)) {
				gameData.userData.travel_data.event_index = index;
			}
			gameData.sessionData.isModifySaveData = true;
		}
	}

	/**
	 * With cargo disabled the appearance slot is cleared; otherwise, once the groke is ready, this
	 * slot becomes where it appears.
	 */
	public static void updateGrokeEventTravelState(GameData gameData, int index) {
		if (!GrokeEventManager.isEnabledCargo(gameData)) {
			clearGrokeEventTravelState(gameData);
		} else if (GrokeEventManager.isReadyToLetGrokeAppear(gameData)) {
			gameData.userData.groke_event_data.appearing_travel_slot_id = index;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	public static void clearGrokeEventTravelState(GameData gameData) {
		// -1 means no slot; the save flag is set only when a slot was actually cleared.
		if (gameData.userData.groke_event_data.appearing_travel_slot_id != -1) {
			gameData.userData.groke_event_data.appearing_travel_slot_id = -1;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	public static boolean isGrokeAppearingSlot(GameData gameData, int index) {
		return index == GrokeEventDataManager.getGrokeAppearingSlotId(gameData);
	}

	public static void updateEventExec(GameData gameData, int index) {
		// Only the slot holding the event clears it, and the exec time is stamped then.
		if (index == gameData.userData.travel_data.event_index) {
			gameData.userData.travel_data.event_index = -1;
			gameData.userData.travel_data.event_last_exec = System.currentTimeMillis();
			gameData.sessionData.isModifySaveData = true;
		}
	}

	public static void clearEventState(GameData gameData) {
		gameData.userData.travel_data.event_id = "";
		gameData.userData.travel_data.event_index = -1;
		gameData.userData.travel_data.event_last_exec = 0;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Same steps as update, but with the canceled-event rule and an item filter that also needs
	 * canProduce. The first pass keeps only the explore's required kinds. If the slot still has no
	 * entry, which cannot happen when the explore has a must item, a second pass drops the kind
	 * filter.
	 */
	public static void updateCanceled(final GameData gameData, int index) {
		final Explore explore = updateExplore(gameData, index);
		updateMaterialItemOnUpdating(gameData, explore);
		updateCanceledEventState(gameData, index);
		gameData.sessionData.isModifySaveData = true;
		updateRequiredInner(gameData, index, new Predicate<Item>() {
			@Override
			public boolean evaluate(Item item) {
				return item.unlocked_lv <= gameData.coreData.lv && isRequiredKind(explore, item) ? canProduce(gameData, item) : false;
			}
		});
		final TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		if (dstData.required.size() <= 0) {
			updateRequiredInner(gameData, index, new Predicate<Item>() {
				@Override
				public boolean evaluate(Item item) {
					return item.unlocked_lv <= gameData.coreData.lv ? canProduce(gameData, item) : false;
				}
			});
		}
	}

	private static void updateCanceledEventState(GameData gameData, int index) {
		final long now = System.currentTimeMillis();
		if (TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
			TravelEventData eventData = TravelEventLogic.createEventData(gameData, now);
			if (TravelEventLogic.isEventChanged(gameData, eventData)) {
				clearEventState(gameData);
				gameData.userData.travel_data.event_id = eventData.id;
			} else if (!TravelEventLogic.isShowingEvent(gameData, now)) {
				gameData.userData.travel_data.event_index = -1;
			}
			if (TravelEventLogic.shouldUpdateEventIndex(gameData, now, eventData)) {
				gameData.userData.travel_data.event_index = index;
			}
			gameData.sessionData.isModifySaveData = true;
		}
	}

	private static boolean canProduce(GameData gameData, Item item) {
		boolean result = true;
		// Items with function_id 1 count as producible; the others need their function level above
		// 0.
		if (item.function_id != 1) {
			int funcLv = UserDataManager.getFunctionLevel(gameData, item.function_id);
			if (funcLv <= 0) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Keeps the rolled items but sets each required amount to 1.
	 */
	public static void rewriteForTutorial(GameData gameData, int index) {
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		Set<Integer> keys = dstData.required.keySet();
		for (Integer key : keys) {
			dstData.required.put(key, 1);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Keeps items unlocked at the player's level whose type is among the explore's required kinds.
	 */
	static void updateRequired(final GameData gameData, final int index) {
		updateRequiredInner(gameData, index, new Predicate<Item>() {
			@Override
			public boolean evaluate(Item item) {
				boolean result = false;
				if (item.unlocked_lv <= gameData.coreData.lv) {
					Explore explore = getExplore(gameData, index);
					if (isRequiredKind(explore, item)) {
						result = true;
					}
				}
				return result;
			}
		});
	}

	private static void updateRequiredInner(GameData gameData, int index, Predicate<Item> itemExtractor) {
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		dstData.required.clear();
		Explore explore = getExplore(gameData, index);
		// MathUtils.random(int, int) includes both ends, so an explore with item_slot 3 needs 1, 2
		// or 3 distinct items.
		int slotSize = MathUtils.random(1, explore.item_slot);
		Item must = null;
		if(explore.must_item_id != 0) {
			must = ItemHolder.INSTANCE.findById(explore.must_item_id);
			// The must item takes one entry first, so it counts toward slotSize.
			dstData.required.put(must.id, calcRequiredAmount(gameData, must, slotSize));
		}

		Array<Item> all = ItemHolder.INSTANCE.findAll();
		Array<Item> itemsOfKind = new Array<>(false, all.size, Item.class);
		// The filtered items are copied into a separate array so chosen items can be removed from
		// it below. The must item is skipped so it is not added twice.
		Iterable<Item> iter = all.select(itemExtractor);
		for (Item item : iter) {
			if(must != null && item.id == must.id) {
				continue;
			}
			itemsOfKind.add(item);
		}

		// The loop draws distinct items until slotSize entries exist or the pool runs out, so
		// fewer entries are possible; item_slot 3, a roll of 2 and a must item give the must item
		// plus one random item.
		while (dstData.required.size() < slotSize) {
			if (itemsOfKind.size == 0) {
				break;
			}
			final Item item = itemsOfKind.random();
			itemsOfKind.removeValue(item, true);
			dstData.required.put(item.id, calcRequiredAmount(gameData, item, slotSize));
		}
	}

	/**
	 * Rolls within the level's min..max range, then multiplies by item_ratio and 2, divides by
	 * slotSize and then by 100 with integer division, and clamps the result to 1..50. A roll of
	 * 100, ratio 10 and slotSize 3 give 2000 / 3 = 666, then 666 / 100 = 6. A roll of 300, ratio
	 * 50 and slotSize 2 give 150, which is clamped to 50.
	 */
	private static int calcRequiredAmount(GameData gameData, Item item, int slotSize) {
		Level level = LevelHolder.INSTANCE.findById(gameData.coreData.lv);
		return MathUtils.clamp(MathUtils.random(level.min_range, level.max_range) * item.item_ratio * 2 / slotSize / 100, 1, 50);
	}

	/**
	 * True when the item's type matches any kind listed on the explore.
	 */
	private static boolean isRequiredKind(Explore e, Item item) {
		boolean result = false;
		for (int kind : e.required_item_kind) {
			if (item.item_type == kind) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Milliseconds until the next destination; negative once that time has passed.
	 */
	public static long getRestTime(GameData gameData, int index) {
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		return dstData.next_found_time - System.currentTimeMillis();
	}

	/**
	 * Returns a new map, so changes the caller makes do not reach the saved required map.
	 */
	public static IntIntMap getRequired(GameData gameData, int index) {
		TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
		IntIntMap result = new IntIntMap(MAX_REQUIRED_ITEM_COUNT);
		for (Map.Entry<Integer, Integer> e : dstData.required.entrySet()) {
			result.put(e.getKey(), e.getValue());
		}
		return result;
	}

	public static void resetNotMeetCount(GameData gameData, int id) {
		// With the entry gone, getNotMeetCount returns 0 for this character.
		gameData.userData.travel_data.not_meet_counts.remove(id);
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * Missing entries start from 0, so a character's first increment stores 1.
	 */
	public static void incrementNotMeetCount(GameData gameData) {
		Array<Chara> charas = TravelLogic.extractMeetCharas(gameData);
		for (Chara chara : charas) {
			Integer count = getNotMeetCount(gameData, chara.id);
			gameData.userData.travel_data.not_meet_counts.put(chara.id, count + 1);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	public static int getNotMeetCount(GameData gameData, int id) {
		Integer count = gameData.userData.travel_data.not_meet_counts.get(id);
		return count == null ? 0 : count;
	}

	public static IntArray getTeamIds(GameData gameData) {
		IntArray teamIds = new IntArray(3);
		// With no saved team, the team defaults to ids 1, 2 and 3.
		if (gameData.userData.travel_data.travel_team.isEmpty()) {
			teamIds.add(1);
			teamIds.add(2);
			teamIds.add(3);
		} else {
			for (Integer id : gameData.userData.travel_data.travel_team) {
				teamIds.add(id);
			}
		}
		return teamIds;

	}

	/**
	 * Replaces the saved team with the given ids, in the same order.
	 */
	public static void updateTeam(GameData gameData, IntArray teamIds) {
		gameData.userData.travel_data.travel_team.clear();
		for (int i = 0; i < teamIds.size; i++) {
			int id = teamIds.get(i);
			gameData.userData.travel_data.travel_team.add(id);
		}
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * An explore is new until addNewExplore records its id in displayed.
	 */
	public static boolean isNew(GameData gameData, Explore explore) {
		return !gameData.userData.travel_data.displayed.contains(explore.id);
	}

	public static void addNewExplore(GameData gameData, Explore explore) {
		gameData.userData.travel_data.displayed.add(explore.id);
		gameData.sessionData.isModifySaveData = true;
	}

	public static void incrementTravelCount(GameData gameData) {
		gameData.userData.travel_data.total_count++;
		gameData.sessionData.isModifySaveData = true;
	}

	static int getExploreMeetCount(GameData gameData, Explore explore) {
		Integer count = gameData.userData.travel_data.explore_meet_count.get(explore.id);
		return count == null ? 0 : count;
	}

	public static void incrementExploreMeetCount(GameData gameData, Explore explore) {
		int count = getExploreMeetCount(gameData, explore);
		gameData.userData.travel_data.explore_meet_count.put(explore.id, count + 1);
		gameData.sessionData.isModifySaveData = true;
	}

	public static void sendLetter(GameData gameData, int id) {
		gameData.userData.travel_data.letter_chara = id;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * -1 means no character is set for the letter.
	 */
	public static void clearLetter(GameData gameData) {
		gameData.userData.travel_data.letter_chara = -1;
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * True as soon as one slot has a destination and no item shortage.
	 */
	public static boolean canTravel(GameData gameData) {
		boolean result = false;
		for (int index = 0; index < size(gameData); index++) {
			final TravelData.TravelDestinationData dstData = gameData.userData.travel_data.destinations.get(index);
			if (dstData.id != 0 && getShortItems(gameData, index).size == 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static void updateMaterialItemFirst(GameData gameData, final Explore explore) {
		// No reward is assigned once five material rewards exist since the last resetMaterialItem,
		// or while the room is locked.
		if (gameData.userData.travel_data.material_item_count >= 5 || !TravelLogic.isRoomUnlocked(gameData)) {
			return;
		}
		if (gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id)) {
			gameData.userData.travel_data.rewardMaterialItem.remove(explore.id);
		}
		// An item id of 0 means no material was selected; the count rises only when one is
		// assigned, including when it replaces this explore's old reward.
		final Item item = TravelLogic.selectMaterialItem(explore);
		if (item.id != 0) {
			gameData.userData.travel_data.rewardMaterialItem.put(explore.id, item.id);
			gameData.userData.travel_data.material_item_count++;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	private static void updateMaterialItemOnUpdating(GameData gameData, final Explore explore) {
		if (gameData.userData.travel_data.material_item_count >= 5 || !TravelLogic.isRoomUnlocked(gameData)) {
			return;
		}
		// roughly a one-in-two chance to assign a material reward
		if (MathUtils.random(0, 100) < 50) {
			return;
		}
		if (gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id)) {
			gameData.userData.travel_data.rewardMaterialItem.remove(explore.id);
		}
		final Item item = TravelLogic.selectMaterialItem(explore);
		if(item.id != 0) {
			gameData.userData.travel_data.rewardMaterialItem.put(explore.id, item.id);
			gameData.userData.travel_data.material_item_count++;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	/**
	 * Checks neither the five-reward cap nor the count, so it can reroll an explore's reward even
	 * after the cap is reached.
	 */
	public static void updateMaterialItemByRuby(GameData gameData, final Explore explore) {
		if (!TravelLogic.isRoomUnlocked(gameData)) {
			return;
		}
		if (gameData.userData.travel_data.rewardMaterialItem.containsKey(explore.id)) {
			gameData.userData.travel_data.rewardMaterialItem.remove(explore.id);
		}
		final Item item = TravelLogic.selectMaterialItem(explore);
		if (item.id != 0) {
			gameData.userData.travel_data.rewardMaterialItem.put(explore.id, item.id);
			gameData.sessionData.isModifySaveData = true;
		}
	}

	/**
	 * The tutorial is due while the room is unlocked and story progress is below 100.
	 */
	public static boolean shouldStartMaterialTutorial(GameData gameData) {
		return TravelLogic.isRoomUnlocked(gameData) && UserDataManager.getStoryProgress(gameData, StoryId.TRAVEL_MATERIAL_ITEM) < 100;
	}

	/**
	 * Clearing the count makes room under the five-reward cap again, and now is stored as the time
	 * of this reset.
	 */
	public static void resetMaterialItem(GameData gameData, long now) {
		gameData.userData.travel_data.rewardMaterialItem.clear();
		gameData.userData.travel_data.material_item_count = 0;
		gameData.userData.travel_data.update_material_reward_item_millis = now;
		gameData.sessionData.isModifySaveData = true;
	}

	public static void resetEventLastExecTime(GameData gameData) {
		gameData.userData.travel_data.event_last_exec = 0;
		gameData.sessionData.isModifySaveData = true;
	}
}
