/*
 * Presents one travel destination slot, fixed to an index into the saved travel data. Queries and
 * updates forward gameData and index to TravelDataManager and the travel logic classes. The slot
 * caches its Explore, where null means canceled, and its event type. The update methods change the
 * saved slot first and then reload the cache, and updateEventType must run before getEventType or
 * getEventPoint reflect the current event.
 */
package com.quatera.moo.scene.travel.model;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;

public class TravelDestinationModel {
	private static final String REST_TIME_FORMAT = "%02d:%02d";
	private final GameData gameData;

	public final int index;
	private Explore explore;
	/**
	 * Set only by updateEventType, so it reads as 0, the same value as SHELL, until that first
	 * call.
	 */
	private int eventType;

	public interface EventType {
		int NONE = -1;
		int SHELL = 0;
		int RUBY = 1;
		int RANKING = 100;
	}

	TravelDestinationModel(final GameData gameData, final int index) {
		this.gameData = gameData;
		this.index = index;
		updateExplore();
	}

	public boolean isCanceled() {
		return explore == null;
	}

	public boolean isWaiting() {
		return TravelDataManager.isWaiting(gameData, index);
	}

	public boolean isNew() {
		return TravelDataManager.isNew(gameData, explore);
	}

	/**
	 * Clears the cached explore so the slot reads as canceled while it waits; the saved data is
	 * changed through the gameData argument.
	 */
	public void startWaiting(final GameData gameData) {
		TravelDataManager.startWaiting(gameData, index);
		explore = null;
	}

	public int getCostRuby() {
		return SettingHolder.INSTANCE.getSetting().explore_next_price;
	}

	public final void update() {
		TravelDataManager.update(gameData, index);
		explore = TravelDataManager.getExplore(gameData, index);
		Logger.debug("Next explore id: " + explore.id);
	}

	public final void updateCanceled() {
		TravelDataManager.updateCanceled(gameData, index);
		explore = TravelDataManager.getExplore(gameData, index);
		Logger.debug("Next explore id: " + explore.id);
	}

	public final void updateTutorial() {
		TravelDataManager.update(gameData, index);
		TravelDataManager.rewriteForTutorial(gameData, index);
		explore = TravelDataManager.getExplore(gameData, index);
		Logger.debug("Next explore id: " + explore.id);
	}

	/**
	 * While waiting, rest is split from milliseconds, e.g. 125000 gives 2 min 5 s, shown as 02:05;
	 * otherwise the configured next-explore duration is shown as whole minutes followed by :00.
	 */
	public String getRestString(final long rest) {
		final long min;
		final long sec;
		if (isWaiting()) {
			min = rest / 1000L / 60L;
			sec = rest / 1000L % 60L;
		} else {
			min = SettingHolder.INSTANCE.getSetting().explore_next_duration_min;
			sec = 0L;
		}
		return String.format(REST_TIME_FORMAT, min, sec);
	}

	public long getRestTime() {
		return TravelDataManager.getRestTime(gameData, index);
	}

	/**
	 * Runnable only with an explore assigned and no items reported short for this slot.
	 */
	public boolean canExecute() {
		return !isCanceled() && TravelDataManager.getShortItems(gameData, index).size == 0;
	}

	/**
	 * The second reward is the event's ruby amount when this slot holds a ruby event, otherwise
	 * the XP that TravelLogic computes.
	 */
	public int getReward2() {
		return TravelEventLogic.hasRubyEvent(gameData, index)
				? gameData.sessionData.eventData.amount
						: TravelLogic.calcXp(gameData, index);
	}

	public int getReward1() {
		return TravelLogic.calcShell(gameData, index);
	}

	/**
	 * The explore is re-rolled first, so the material item and the ruby charge's cause both refer
	 * to the new explore id; a zero cost skips the charge.
	 */
	public void forceUpdate(final int costRuby) {
		TravelDataManager.resetEventLastExecTime(gameData);
		updateCanceled();
		TravelDataManager.updateMaterialItemByRuby(gameData, explore);
		if (costRuby != 0) {
			UserDataManager.addRuby(gameData, -costRuby, new ApiCause(ApiCause.CauseType.EXPLORE, "explore_id=" + explore.id));
		}
	}

	/**
	 * A positive result is the number of rubies missing, e.g. price 10 with 4 held gives 6; zero
	 * or below means the player can pay.
	 */
	public int getForceRubyShortCount() {
		return getCostRuby() - gameData.coreData.ruby;
	}

	public String getExploreName() {
		return explore.getName(gameData.sessionData.lang);
	}

	public void addNewExplore() {
		TravelDataManager.addNewExplore(gameData, explore);
	}

	public final void updateExplore() {
		explore = TravelDataManager.getExplore(gameData, index);
	}

	/**
	 * Only the slot whose index matches the saved event index gets a type. Shell is tested before
	 * ruby, and any other active reward-up event counts as ranking. When that event has ended, the
	 * shared event state is cleared as well.
	 */
	public void updateEventType() {
		if (gameData.userData.travel_data.event_index != index) {
			this.eventType = EventType.NONE;
			return;
		}
		final long now = System.currentTimeMillis();
		if (TravelEventLogic.hasTravelRewardUpEvent(gameData, now)) {
			if (TravelEventLogic.hasShellEvent(gameData, index)) {
				this.eventType = EventType.SHELL;
			} else if (TravelEventLogic.hasRubyEvent(gameData, index)) {
				this.eventType = EventType.RUBY;
			} else {
				this.eventType = EventType.RANKING;
			}
		} else {
			Logger.debug("Travel event end");
			TravelDataManager.clearEventState(gameData);
			this.eventType = EventType.NONE;
		}
	}

	public void checkNewEvent() {
		TravelDataManager.updateEventState(gameData, index);
	}
	public void checkGrokeEvent() {
		TravelDataManager.updateGrokeEventTravelState(gameData, index);
	}

	public int getEventType() {
		return eventType;
	}

	public boolean hasMaterialItem() {
		return TravelLogic.canGetMaterialItem(gameData, this.explore);
	}

	/**
	 * Points are computed only for an event slot that still has an explore; otherwise 0.
	 */
	public int getEventPoint() {
		int point = 0;
		if (this.eventType != EventType.NONE && !isCanceled()) {
			final long now = System.currentTimeMillis();
			point = TravelEventLogic.calcEventPoint(gameData, this.index, now);
		}
		return point;
	}

	/**
	 * Returns false here; the slots TravelModel creates override it to read the flag TravelModel
	 * holds.
	 */
	public boolean canUseRewardVideoForReloadDestination() {
		return false;
	}
}
