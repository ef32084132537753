/*
 * Tracks the profile icons a player owns, the order in which they were obtained, which ones are
 * flagged as new, and which one is in use, all kept in the save data inside GameData. Mutating
 * methods set sessionData.isModifySaveData only when they actually change something, so callers
 * can save based on that flag. Icon ids are checked against the static IconHolder table: unknown
 * ids are never added, and ids that are missing or have enable_flag 0 count as disabled. Call init
 * before reading the icon setting, because it makes sure the default icon is owned, first in
 * order, and selected when no icon is.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.framework.Logger;

import java.util.HashSet;
import java.util.Set;

public class ProfileManager {

	public static final int DEFAULT_ICON_ID = 9999;

	public static final int UNKNOWN_ICON_ID = 9999;

	private ProfileManager() {
	}

	public static boolean isInitializedIconSetting(GameData gameData) {
		// An icon_id of 0 means no icon has been chosen yet.
		return getUsingIconId(gameData) != 0;
	}

	public static void init(GameData gameData) {
		addIcon(gameData, DEFAULT_ICON_ID);

		// Forces the default icon's priority to 0 so it sorts before every other owned icon, whose
		// priorities start at 1 or higher.
		if (ProfileManager.getObtainedOrderPriority(gameData, DEFAULT_ICON_ID) != 0) {
			gameData.userData.profile_data.available_icons.put(DEFAULT_ICON_ID, 0);
			gameData.sessionData.isModifySaveData = true;
		}

		if (!isInitializedIconSetting(gameData)) {
			// This only takes effect if the default icon is enabled in IconHolder; otherwise
			// icon_id stays 0, and init tries again on its next call.
			setUsingIconId(gameData, DEFAULT_ICON_ID);
			gameData.userData.profile_data.new_icons.remove(DEFAULT_ICON_ID); //新規で設定した場合は通知を出さない
		}
	}

	public static void addIcon(GameData gameData, int icon) {
		if (!hasIcon(gameData, icon)) {
			final Icon staticIconData = IconHolder.INSTANCE.findById(icon);
			if (staticIconData != null) {
				// The new priority is one above the highest stored value. For example, stored
				// {default:0, 12:1, 30:2} gives 3.
				int obtainedOrderPriority = calcObtainedOrderPriority(gameData);
				gameData.userData.profile_data.available_icons.put(icon, obtainedOrderPriority);
				gameData.userData.profile_data.new_icons.add(icon);
				gameData.sessionData.isModifySaveData = true;
				Logger.debug("Add icon id:" + icon + ",obtainedOrder:" + obtainedOrderPriority);
			} else {
				Logger.debug("[WARN] invalid icon id detected on addIcon. id=" + icon);
			}
		}
	}

	/**
	 * Returns 1 when no icons are stored yet.
	 */
	private static int calcObtainedOrderPriority(GameData gameData) {
		int currentMaxPriority = 0;
		for (final Integer orderPriority : gameData.userData.profile_data.available_icons.values()) {
			if (currentMaxPriority < orderPriority) {
				currentMaxPriority = orderPriority;
			}
		}
		return currentMaxPriority + 1;
	}

	public static boolean hasIconWithInbox(GameData gameData, int icon) {
		return hasIcon(gameData, icon) || existsIconRewardInInBox(gameData, icon);
	}

	public static boolean hasIcon(GameData gameData, int icon) {
		return gameData.userData.profile_data.available_icons.containsKey(icon);
	}

	public static boolean existsIconRewardInInBox(GameData gameData, int rewardId) {
		// The whole inbox list is rebuilt on every call, so this costs more as the inbox grows.
		Array<InfoData> infoDatas = InfoManager.createInfoList(gameData);

		for (InfoData infoData : infoDatas) {
			// 16: icon reward
			if (infoData.rewardType == InfoData.RewardType.ICON && infoData.rewardId == rewardId) {
				return true;
			}
		}
		return false;
	}

	public static void setUsingIconId(GameData gameData, int icon) {
		// Requests for the current icon, a disabled icon or an unowned icon are ignored, leaving
		// the save data untouched.
		if (gameData.coreData.icon_id != icon
				&& !isDisabledIcon(icon)
				&& hasIcon(gameData, icon)) {
			gameData.coreData.icon_id = icon;
			gameData.sessionData.isModifySaveData = true;
		}
	}

	public static int getUsingIconId(GameData gameData) {
		return gameData.coreData.icon_id;
	}

	public static Set<Integer> getAvailableIcons(GameData gameData) {
		final Set<Integer> result = new HashSet<>();
		for (final Integer obtainedIconId : gameData.userData.profile_data.available_icons.keySet()) {
			if (!isDisabledIcon(obtainedIconId)) {
				result.add(obtainedIconId);
			}
		}
		return result;
	}

	public static int getCountOfAvailableIcons(GameData gameData) {
		return getAvailableIcons(gameData).size();
	}

	/**
	 * Throws for an icon that is not owned, so check hasIcon first.
	 */
	public static int getObtainedOrderPriority(GameData gameData, Integer availableIconId) {
		final Integer result = gameData.userData.profile_data.available_icons.get(availableIconId);
		if (result == null) {
			throw new IllegalArgumentException("持ってないアイコンの取得優先度を取ろうとした");
		}
		return result;
	}


	public static Set<Integer> getNewIcons(GameData gameData) {
		// Returns a copy, so callers can keep the result after clearNewIcons empties the stored
		// set.
		return new HashSet<>(gameData.userData.profile_data.new_icons);
	}

	public static void clearNewIcons(GameData gameData) {
		if (gameData.userData.profile_data.new_icons.size() != 0) {
			gameData.userData.profile_data.new_icons.clear();
			gameData.sessionData.isModifySaveData = true;
		}
	}

	public static boolean isDisabledIcon(int id) {
		final Icon icon = IconHolder.INSTANCE.findById(id);
		if (icon == null) {
			return true;
		} else {
			return icon.enable_flag == 0;
		}
	}
}
