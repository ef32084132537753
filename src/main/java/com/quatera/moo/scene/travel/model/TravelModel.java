/*
 * Builds and holds the state of the travel screen: team and rest character slots, destination
 * slots and the window model. The constructor order matters, because destinations must exist
 * before material items and events are spread over the active ones, and the window is created
 * last. Reward creation reads the team's characters and the window's selected index. The meet and
 * item models receive this same team array. saveTeam writes the team's ids back, and restoreTeam
 * returns the slots to the saved ids.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.entity.staticdata.ExploreHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;

import java.util.Comparator;
import java.util.TimeZone;

public class TravelModel {
	private final GameData gameData;
	private final TimeZone timeZone;
	/**
	 * Holds at most 3 entries in saved-team order; its slots keep their identity while characters
	 * are swapped between them.
	 */
	public final Array<TravelCharacterModel> team = new Array<>(true, 3, TravelCharacterModel.class);
	public final Array<TravelCharacterModel> rest = new Array<>(true, 32, TravelCharacterModel.class);
	public final Array<TravelDestinationModel> destinations = new Array<>(true, 8, TravelDestinationModel.class);
	public final TravelWindowModel window;
	/**
	 * Every destination slot reads this through its override, so changing it affects all slots at
	 * once.
	 */
	private  boolean canUseRewardVideoForReloadDestiation;


	public TravelModel(final GameData gameData, final boolean tutorial, final TimeZone timeZone) {
		this.gameData = gameData;
		this.timeZone = timeZone;
		initCharaModels(gameData);
		initDestinationModels(gameData, tutorial);
		updateMaterialItems();
		initTravelEvent();
		initGrokeEvent();
		window = new TravelWindowModel(gameData);
	}

	private void initDestinationModels(final GameData gameData, final boolean tutorial) {
		final int tdSize = TravelDataManager.size(gameData);
		int i;

		for (i = 0; i < tdSize; ++i) {
			final TravelDestinationModel dstModel = new TravelDestinationModel(gameData, i) {
				@Override
				public boolean canUseRewardVideoForReloadDestination() {
					return TravelModel.this.canUseRewardVideoForReloadDestination();
				}
			};
			destinations.add(dstModel);
			// Existing slots with no explore that are not waiting get a fresh explore right away.
			if (dstModel.isCanceled() && !dstModel.isWaiting()) {
				dstModel.updateCanceled();
			}
		}

		// at most 6 destinations, limited by the number of unlocked explores
		final Array<Explore> availableExplores = getUnlockedExplores(gameData);
		// E.g. 4 unlocked explores and 2 saved slots give a diff of 2, so two slots are added.
		final int dstCount = Math.min(6, availableExplores.size);
		final int diff = dstCount - tdSize;
		if (diff > 0) {
			Logger.debug(String.format("Add %d new slot(s)", diff));
			for (i = 0; i < diff; ++i) {
				final int index = TravelDataManager.addNewTravelData(gameData);
				// A negative index means no slot could be added, so the remaining additions are
				// skipped.
				if (index < 0) {
					break;
				}
				final TravelDestinationModel dstModel = new TravelDestinationModel(gameData, index) {
					@Override
					public boolean canUseRewardVideoForReloadDestination() {
						return TravelModel.this.canUseRewardVideoForReloadDestination();
					}
				};
				// The tutorial path also rewrites the new slot's data for the tutorial after the
				// normal update.
				if (tutorial) {
					dstModel.updateTutorial();
				} else {
					dstModel.update();
				}
				destinations.add(dstModel);
			}
		}
	}

	private void initCharaModels(final GameData gameData) {
		final IntArray teamIds = TravelDataManager.getTeamIds(gameData);

		final Array<Chara> all = CharaHolder.INSTANCE.findAll();
		for (final Chara chara : all) {
			final int progress = CollectionManager.getCharaProgress(gameData, chara.id);
			if (progress >= CollectionManager.CharaStatus.RESIDENT.threshold) {
				final TravelCharacterModel charaModel = new TravelCharacterModel(gameData, chara);
				// Only characters past the resident threshold get a model. Of those, one whose id
				// is saved joins the team while it has fewer than 3 members, and every other one
				// goes to rest.
				if (!(team.size < 3 && teamIds.contains(chara.id))) {
					rest.add(charaModel);
					continue;
				}
				team.add(charaModel);
			}
		}
		// keep the saved team order
		team.sort(new Comparator<TravelCharacterModel>() {
			@Override
			public int compare(final TravelCharacterModel o1, final TravelCharacterModel o2) {
				// Orders by position in the saved ids, e.g. saved [7, 2, 5] puts the model for 7
				// first.
				return teamIds.indexOf(o1.chara.id) - teamIds.indexOf(o2.chara.id);
			}
		});
	}

	private static Array<Explore> getUnlockedExplores(final GameData gameData) {
		final Array<Explore> unlocked = new Array<>(true, 32, Explore.class);
		final Array<Explore> all = ExploreHolder.INSTANCE.findAll();
		for (final Explore explore : all) {
			if (explore.unlocked_lv <= gameData.coreData.lv) {
				Logger.debug("availableExplore:" + explore.name_en);
				unlocked.add(explore);
			}
		}
		return unlocked;
	}

	public TravelMeetModel createMeetModel(final int index, final TravelReward reward) {
		return new TravelMeetModel(gameData, index, team, reward);
	}

	public TravelItemModel createItemModel(final int index, final TravelReward reward) {
		return new TravelItemModel(gameData, index, team, reward);
	}

	public TravelReward determineReward() {
		final Array<Chara> charas = createTeamCharaEntities();
		final long now = System.currentTimeMillis();
		// Uses the destination currently selected in the window and the characters now in the team
		// slots.
		return TravelLogic.createTravelReward(gameData, window.getIndex(), charas, now);
	}

	private Array<Chara> createTeamCharaEntities() {
		final Array<Chara> charas = new Array<>(false, 0, Chara.class);
		for (final TravelCharacterModel charaModel : team) {
			charas.add(charaModel.chara);
		}
		return charas;
	}

	public void saveTeam() {
		final IntArray teamIds = new IntArray(3);
		for (final TravelCharacterModel charaModel : team) {
			Logger.debug("New team chara name:" + charaModel.chara.name_en);
			teamIds.add(charaModel.chara.id);
		}
		TravelDataManager.updateTeam(gameData, teamIds);
	}

	// puts the saved team members back into the team slots in saved order
	public void restoreTeam() {
		final IntArray teamIds = TravelDataManager.getTeamIds(gameData);
		for (int index = 0; index < teamIds.size; ++index) {
			final int id = teamIds.get(index);
			// Slot index is filled by swapping characters with whichever team or rest slot holds
			// the saved id; if the id is already in place, the slot swaps with itself. E.g. team
			// [B, A, C] with saved [A, B, C] swaps slots 0 and 1 at the first step.
			final TravelCharacterModel to = team.get(index);
			for (final TravelCharacterModel from : team) {
				if (from.chara.id == id) {
					TravelCharacterModel.switchEntity(from, to);
					break;
				}
			}
			// Rest is also searched, so a saved member that was moved out of the team comes back
			// and the displaced character goes to rest.
			for (final TravelCharacterModel from : rest) {
				if (from.chara.id == id) {
					TravelCharacterModel.switchEntity(from, to);
					break;
				}
			}
		}
	}

	public TravelReward createTutorialReward() {
		final Array<Chara> charas = createTeamCharaEntities();
		return TravelLogic.createTutorialReward(gameData, window.getIndex(), charas);
	}

	private void updateMaterialItems() {
		// Nothing changes until the room is unlocked and the reset time, judged in the model's
		// time zone, has come.
		if (!TravelLogic.isRoomUnlocked(gameData)) {
			return;
		}
		final long now = System.currentTimeMillis();
		if (!TravelLogic.isTimeToUpdateMaterialItems(gameData, timeZone, now)) {
			return;
		}
		TravelDataManager.resetMaterialItem(gameData, now);
		final Array<TravelDestinationModel> activeDestinations = extractActiveDestinations();
		// Material items go to at most 2 distinct active slots; each pick is removed by identity
		// so it cannot be drawn twice.
		final int slotNum = Math.min(2, activeDestinations.size);

		for (int i = 0; i < slotNum; ++i) {
			final TravelDestinationModel d = activeDestinations.random();
			final Explore explore = TravelDataManager.getExplore(gameData, d.index);
			TravelDataManager.updateMaterialItemFirst(gameData, explore);
			activeDestinations.removeValue(d, true);
		}
	}

	private void initTravelEvent() {
		if (TravelEventLogic.shouldSetNewEvent(gameData, System.currentTimeMillis())) {
			// libGDX random() gives null on an empty array, so with no active slot no event is
			// placed.
			final TravelDestinationModel d = extractActiveDestinations().random();
			if (d != null) {
				d.checkNewEvent();
			}
		}
	}

	public void initGrokeEvent() {
		if (TravelEventLogic.shouldSetNewGroke(gameData)) {
			final TravelDestinationModel d = extractActiveDestinations().random();
			if (d != null) {
				d.checkGrokeEvent();
			}
		} else {
			// When no new groke is due and cargo is not enabled, any saved groke travel state is
			// cleared.
			if (!GrokeEventManager.isEnabledCargo(gameData)) {
				TravelDataManager.clearGrokeEventTravelState(gameData);
			}
		}
	}

	private Array<TravelDestinationModel> extractActiveDestinations() {
		final Array<TravelDestinationModel> activeDestinations = new Array<TravelDestinationModel>(false,
				destinations.size, TravelDestinationModel.class);
		for (final TravelDestinationModel d : destinations) {
			if (d.isCanceled()) {
				continue;
			}
			activeDestinations.add(d);
		}
		return activeDestinations;
	}

	public void setAvailabilityOfRewardVideoForReloadDestination(boolean availability) {
		canUseRewardVideoForReloadDestiation = availability;
	}

	public boolean canUseRewardVideoForReloadDestination() {
		return canUseRewardVideoForReloadDestiation;
	}
}
