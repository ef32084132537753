/*
 * Builds the list of local notifications to schedule from the current game state; each entry is a
 * time in epoch milliseconds plus a localized text. getNotificationDataList checks three setting
 * flags and, for each enabled group, appends entries from helpers that scan the tile grid, party
 * timing, roulettes, adventure spots, the character quest and home-create categories. Roulette
 * scheduling writes the chosen time back through RouletteManager, so a later call skips roulettes
 * it already covered. In debug packages the finished list is logged.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.TileData;
import com.quatera.moo.entity.staticdata.Adventure;
import com.quatera.moo.entity.staticdata.Adventure2;
import com.quatera.moo.entity.staticdata.Adventure2Holder;
import com.quatera.moo.entity.staticdata.AdventureHolder;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.FunctionDeco;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.scene.adventure.logic.AdventureDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.home_create.model.HomeCreateCategoryModel;
import com.quatera.moo.scene.home_create.model.HomeCreateDecoModel;
import com.quatera.moo.scene.party.PartyManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class LocalNotificationLogic {
	/**
	 * Mutable holder filled field by field by the builders below; time is an absolute
	 * epoch-millisecond instant, not a delay.
	 */
	public static class NotificationData {
		/** millisec */
		public long time;
		/** 通知文字 */
		public String text;
	}

	/**
	 * Entries come in group order: completion, repairs and adventures first, then party start and
	 * end, then roulettes, the character quest and home-create. The list is not sorted by time.
	 */
	public static List<NotificationData> getNotificationDataList(GameData gameData, TimeZone timeZone) {
		List<NotificationData> items = new ArrayList<>();
		final long now = System.currentTimeMillis();
		if (gameData.localSaveData.setting_data.finish_notification) {
			NotificationData notify = createCompleteNotify(now, gameData);
			if (notify != null) {
				items.add(notify);
			}
			items.addAll(createRepairNotify(now, gameData));
			items.addAll(createAdventureNotify(gameData, now));
		}
		if (gameData.localSaveData.setting_data.start_notification) {
			// The party opening is announced only while it is still in the future.
			if (gameData.userData.party_data.open_party_millis > now) {
				NotificationData nd = new NotificationData();
				nd.text = LocalizeHolder.INSTANCE.getText("notification_4", "");
				nd.time = gameData.userData.party_data.open_party_millis;
				items.add(nd);
			}
			/* 終わり1時間前の通知 */
			long leftUntilEndTime = PartyManager.getLeftUntilEndTime(gameData);
			long oneHour = 60 * 60 * 1000L;
			// Example: with three hours left, the reminder lands about two hours from now. The
			// second condition below drops it when an hour or less remains.
			long beforeEndTime = System.currentTimeMillis() + leftUntilEndTime - oneHour;
			// Requires the party to have already opened, so the opening notice above and this
			// reminder never both appear in one call.
			if (gameData.userData.party_data.open_party_millis < now && now < beforeEndTime) {
				NotificationData nd = new NotificationData();
				nd.text = LocalizeHolder.INSTANCE.getText("notification_10", "");
				nd.time = beforeEndTime;
				items.add(nd);
			}
		}
		if (gameData.localSaveData.setting_data.event_notification) {
			items.addAll(createRouletteNotify(gameData, timeZone, now));
			// Announces the character quest only when it is READY and its next start is still
			// ahead; an unknown quest id yields no entry.
			if (gameData.userData.adventure_chara_quest_data.state == CharaQuestState.READY.value
					&& gameData.userData.adventure_chara_quest_data.next_start_millis > now) {
				Adventure2 adventure2 = Adventure2Holder.INSTANCE.findById(gameData.userData.adventure_chara_quest_data.id);
				if (adventure2 != null) {
					NotificationData nd = new NotificationData();
					nd.time = gameData.userData.adventure_chara_quest_data.next_start_millis;
					nd.text = LocalizeHolder.INSTANCE.getText("notification_8",
							CharaHolder.INSTANCE.findById(adventure2.chara_id).getName(gameData.sessionData.lang));
					items.add(nd);
				}
			}
			items.addAll(createHomeCreateNotify(gameData, now));
		}
		if (PackageType.isDebugModePackage()) {
			StringBuilder sb = new StringBuilder();
			for (NotificationData nd : items) {
				// Each line shows the date, time and zone offset of the trigger, followed by its
				// text.
				sb.append(String.format("%tF %<tT%<tz:%s%n", new Date(nd.time), nd.text));
			}
			Logger.debug("Notification MOO:\n" + sb);
		}
		return items;
	}

	/**
	 * Only static methods are offered, so no instance is ever created.
	 */
	private LocalNotificationLogic() {
	}

	/**
	 * Adds one entry per unblocked tile whose item_id is the marker 9999999 and whose shop id maps
	 * to a function deco. It fires at set_time plus repair_sec seconds; for example, set_time
	 * 1,000,000 and repair_sec 600 give 1,600,000.
	 */
	private static List<NotificationData> createRepairNotify(final long now, final GameData gameData) {
		class RepairLogic {
			public void create(List<NotificationData> list, TileData td) {
				if (td == null || td.blocker != 0) {
					return;
				}
				FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
				if (func != null && td.item_id == 9999999) {
					long targetTime = td.set_time + (func.repair_sec * 1000);
					// Repairs due within the next minute, or already past, get no notification.
					if (targetTime < now + 60 * 1000) {
						return;/* ダメ */
					}
					NotificationData nd = new NotificationData();
					Shop shop = ShopHolder.INSTANCE.findById(func.shop_id);
					nd.text = LocalizeHolder.INSTANCE.getText("notification_2", shop.getName(gameData.sessionData.lang));
					nd.time = targetTime;
					list.add(nd);
				}
			}
		}
		RepairLogic logic = new RepairLogic();
		List<NotificationData> result = new ArrayList<>();
		for (TileData[] tiles : gameData.tiles) {
			for (TileData tile : tiles) {
				logic.create(result, tile);
			}
		}
		return result;
	}

	/**
	 * Produces at most one entry: the latest completion time over all tiles, so the player is told
	 * once everything is finished. It returns null when that latest time is not more than a minute
	 * ahead.
	 */
	private static NotificationData createCompleteNotify(final long now, final GameData gameData) {
		class CompleteLogic {
			private long check(TileData td) {
				if (td == null || td.blocker != 0) {
					return 0;
				}
				FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(td.id);
				// Tiles in the 9999999 repair state belong to createRepairNotify and are left out
				// here.
				if (func == null || td.item_id == 9999999) {
					return 0;
				}
				long target = 0;
				// Types 1 and 3 take the placed item's required_sec, type 2 the deco's own
				// required_sec, and type 4 the sum over queued slot items. Any other type leaves
				// target at 0, which never wins the maximum.
				switch (func.function_type) {
				case 1:
				case 3: {
					if (td.item_id == 0) {
						return 0;
					}
					Item item = ItemHolder.INSTANCE.findById(td.item_id);
					if (item != null) {
						target = td.set_time + (item.required_sec * 1000);
					}
					break;
				}
				case 2: {
					target = td.set_time + (func.required_sec * 1000);
					break;
				}
				case 4: {
					if (td.item_id == 0) {
						return 0;
					}
					target = td.set_time;
					// The slot list is copied before the current item is appended. Example: slots
					// needing 300 and 600 s plus a current item of 120 s give set_time + 1,020,000
					// ms.
					List<Integer> items = new ArrayList<>(UserDataManager.getSlotItems(gameData, func.id));
					items.add(td.item_id);
					for (int item_id : items) {
						Item item = ItemHolder.INSTANCE.findById(item_id);
						if (item == null) {
							continue;
						}
						int sec = CalcUtil.getItemRequiredSec(gameData, item);
						target += sec * 1000;
					}
					break;
				}
				}
				return target;
			}
		}
		CompleteLogic logic = new CompleteLogic();
		long maxTime = 0;
		for (TileData[] tiles : gameData.tiles) {
			for (TileData tile : tiles) {
				long time = logic.check(tile);
				if (time > maxTime) {
					maxTime = time;
				}
			}
		}
		if (maxTime > now + 60 * 1000) {
			NotificationData nd = new NotificationData();
			nd.text = LocalizeHolder.INSTANCE.getText("notification_1", "");
			nd.time = maxTime;
			return nd;
		} else {
			return null;
		}
	}

	/**
	 * Picks a random instant in the hour starting at 20:00 before each roulette ends. An end at
	 * 21:00 or later uses 20:00 that same day; an earlier end uses 20:00 the previous day. So an
	 * end at 23:30 gives 20:00–20:59, and an end at 10:00 gives the evening before.
	 */
	private static List<NotificationData> createRouletteNotify(final GameData gameData, final TimeZone timeZone, final long now) {
		List<NotificationData> result = new ArrayList<>(gameData.sessionData.rouletteList.size);
		for (Roulette r : gameData.sessionData.rouletteList) {
			// A roulette already present in notified_roulettes is never scheduled again.
			if (gameData.userData.notified_roulettes.containsKey(r.id)) {
				continue;
			}

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(r.endDate * 1000L);
			c.setTimeZone(timeZone);
			Calendar t = Calendar.getInstance();
			t.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 20, 0, 0);
			t.setTimeZone(timeZone);
			if (c.get(Calendar.HOUR_OF_DAY) >= 0 && c.get(Calendar.HOUR_OF_DAY) < 21) {
				t.add(Calendar.DAY_OF_MONTH, -1);
			}
			NotificationData nd = new NotificationData();
			long min = t.getTimeInMillis();
			t.add(Calendar.HOUR_OF_DAY, 1);
			// Subtracting 1 ms keeps the upper bound inside the hour.
			long max = t.getTimeInMillis() - 1;
			long notifyTime = MathUtils.random(min, max);
			if (notifyTime > now) {
				nd.time = notifyTime;
				nd.text = LocalizeHolder.INSTANCE.getText("notification_6_2", r.getTitle(gameData.sessionData.lang));
				result.add(nd);
				// The time is recorded only when the entry is actually added; a window already
				// past leaves the roulette eligible on later calls.
				RouletteManager.updateNotifiedRoulettes(gameData, r.id, notifyTime);
			}
		}
		return result;
	}

	private static List<NotificationData> createAdventureNotify(final GameData gameData, final long now) {
		List<NotificationData> result = new ArrayList<>(gameData.userData.adventure_data.spots.size());
		for (Integer adventureId : gameData.userData.adventure_data.spots.keySet()) {
			Adventure adventure = AdventureHolder.INSTANCE.findById(adventureId);
			// A negative completion time marks a spot with nothing to report, and past times are
			// skipped too.
			long time = AdventureDataManager.getCompleteTime(gameData, adventure);
			if (time < 0 || time <= now) {
				continue;
			}
			NotificationData nd = new NotificationData();
			nd.time = time;
			nd.text = adventure.getClearNotification(gameData.sessionData.lang);
			result.add(nd);
		}
		return result;
	}

	/**
	 * Returns an empty list when no home data is loaded. Otherwise it adds one entry per category
	 * still MAKING whose complete_millis lies in the future.
	 */
	private static List<NotificationData> createHomeCreateNotify(final GameData gameData, final long now) {
		List<NotificationData> result = new ArrayList<>();
		if (gameData.homeData == null) {
			return result;
		}
		for (Map.Entry<Integer, HomeCreateData.HomeCreateCategoryData> entry : gameData.homeData.home_create_data.categories.entrySet()) {
			Integer createTypeId = entry.getKey();
			HomeCreateData.HomeCreateCategoryData data = entry.getValue();
			if (HomeCreateCategoryModel.HomeCreateCategoryStatus.MAKING.value != data.status || now >= data.complete_millis) {
				continue;
			}
			NotificationData nd = new NotificationData();
			nd.time = data.complete_millis;
			nd.text = HomeCreateDecoModel.getLocalNotification(gameData, createTypeId, data);
			result.add(nd);
		}
		return result;
	}
}
