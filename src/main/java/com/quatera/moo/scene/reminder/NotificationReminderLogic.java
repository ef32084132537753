/*
 * Static checks decide whether the notification reminder should appear after a level-up or after
 * an app update, alongside the write that marks a version as reminded; either check returns false
 * when the environment reports that notifications are being received.
 */
package com.quatera.moo.scene.reminder;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class NotificationReminderLogic {
	private NotificationReminderLogic() {
	}

	/** レベルアップ後の通知設定へ促すダイアログ表示可能かどうか */
	public static boolean shouldRemindAfterLevelUp(final GameData gameData, final Environment environment) {
		if (!isShowingLevel(gameData)) {
			Logger.debug("Not notification reminding level.");
			return false;
		}
		if (environment.isReceivingNotifications()) {
			Logger.debug("Notification setting seems to be enabled.");
			return false;
		}
		return true;
	}

	/** アップデート後の通知設定へ促すダイアログ表示可能かどうか */
	public static boolean shouldRemindAfterUpdate(final GameData gameData, final Environment environment) {
		// Requires tutorial_progress of at least 100; a value of 99 returns false.
		if (!(gameData.coreData.tutorial_progress >= 100)) {
			return false;
		}
		final String version = environment.getAppVersion();
		// Compared with the string stored by updateNotificationRemindedVersion.
		if (gameData.userData.notification_reminded_version.equals(version)) {
			Logger.debug("Already reminded version.");
			return false;
		}
		if (environment.isReceivingNotifications()) {
			Logger.debug("Notification setting seems to be enabled.");
			return false;
		}
		return true;
	}

	private static boolean isShowingLevel(final GameData gameData) {
		// True only for levels 13, 23, 33, 43 and 53: level 3 fails the lower bound and 63 fails
		// the upper one.
		return 13 <= gameData.coreData.lv && gameData.coreData.lv <= 53 && gameData.coreData.lv % 10 == 3;
	}

	public static void updateNotificationRemindedVersion(GameData gameData, Environment environment) {
		gameData.userData.notification_reminded_version = environment.getAppVersion();
		gameData.sessionData.isModifySaveData = true;
	}
}
