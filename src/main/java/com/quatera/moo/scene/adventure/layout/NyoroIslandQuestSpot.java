/*
 * Tracks one Nyoro Island quest spot on the adventure map. It holds the current quest phase and
 * the helper character built from that phase, and answers the item-help queries (required item,
 * count, character, Moomin destination) from it. proceedNyoroQuestPhase saves the next phase,
 * skipping a next phase that is already cleared. It then either updates the character at once or
 * fades the screen out, applies the updates, and decides whether to stay, close the scene, or hand
 * over to the farm's ship-to-island tap.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.staticdata.StoryScript;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.AdventureCharaQuestDataManager;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.adventure.logic.SpotState;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase.PhaseState;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase.PhaseType;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;

public class NyoroIslandQuestSpot extends AbstractComponent implements ItemHelpSpot {
	public final AdventureScene scene;
	final RootStage rootStage;
	/**
	 * Phase held in memory. After proceedNyoroQuestPhase this is the immediate next phase, even
	 * when a later phase was the one saved, and onClearPhase branches on it.
	 */
	public NyoroIslandQuestPhase nyoroQuestPhase;
	public final NyoroIslandQuestChara chara;

	public NyoroIslandQuestSpot(AdventureScene scene, NyoroIslandQuestPhase preparationPhase) {
		this.scene = scene;
		this.rootStage = scene.rootStage;
		nyoroQuestPhase = preparationPhase;
		chara = new NyoroIslandQuestChara(scene, this, preparationPhase);
	}

	@Override
	public void init() {
	}

	public void complete() {
		final SequenceAction seq = Actions.sequence();
		// The camera target is the destination in screen space, raised by half of Moomin's height.
		// The sequence goes to the character only once the camera has arrived.
		final Vector2 p = scene.layer.bg.toScreenPosition(nyoroQuestPhase.getMoominMoveDestPosition());
		final float y = p.y + scene.layer.moomin.getHeight() / 2.0f;
		scene.layer.camera.moveTo(p.x, y, new Runnable() {
			@Override
			public void run() {
				chara.addAction(seq);
			}
		});
	}

	@Override
	public void addEffect() {
		KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
		addActor(effect);
		// The sparkle is shrunk to 40% of its scale and centred, then the spot pulses to 110% and
		// back over 0.24 seconds in total.
		effect.setScale(effect.getScaleX() * 0.4f);
		PositionUtil.setAnchor(effect, Align.center, 0, 0);

		addAction(
				Actions.sequence(
						Actions.scaleTo(1.1f, 1.1f, 0.12f, Interpolation.pow2),
						Actions.scaleTo(1.0f, 1.0f, 0.12f, Interpolation.pow2)
				)
		);
	}

	public void setupPosition() {
		Vector2 position = scene.layer.bg.toScreenPosition(nyoroQuestPhase.getHelpingCharaPosition());
		setPosition(position.x, position.y, Align.center);
	}

	public void proceedNyoroQuestPhase() {
		NyoroIslandQuestPhase nextPhase = AdventureCharaQuestDataManager.getNextNyoroIslandQuestPhaseOf(nyoroQuestPhase);
		final NyoroIslandQuestPhase savedPhase;
		// A next phase that is already CLEAR, and is not FINISH, is stepped over in the save, so
		// the phase after it is persisted.
		if (nextPhase.phaseState == PhaseState.CLEAR && nextPhase.phaseType != PhaseType.FINISH) {
			NyoroIslandQuestPhase nextNextPhase = AdventureCharaQuestDataManager.getNextNyoroIslandQuestPhaseOf(nextPhase);

			AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(rootStage.gameData, nextNextPhase);
			savedPhase = nextNextPhase;
		} else {
			AdventureCharaQuestDataManager.saveNyoroIslandQuestPhase(rootStage.gameData, nextPhase);
			savedPhase = nextPhase;
		}

		// The character is updated only when the helper stays the same or the quest finishes. The
		// spot is refreshed only when a phase was stepped over, which can happen only when
		// nextPhase is CLEAR.
		final boolean updateChara = nextPhase.getHelpingChara() == nyoroQuestPhase.getHelpingChara() || nextPhase.phaseType == PhaseType.FINISH;
		final boolean updateSpot = savedPhase != nextPhase;
		final Runnable updateTask = new Runnable() {
			@Override
			public void run() {
				if (updateChara) {
					chara.updatePhase(nextPhase);
				}
				if (updateSpot) {
					scene.layer.refreshNyoroNyoroSpot();
				}
			}
		};

		// Must be assigned before onClearPhase, whose fade-out callback reads this field's phase
		// type.
		nyoroQuestPhase = nextPhase;

		// READY, CLEAR and FINISH apply their updates behind a fade. The else branch never drops a
		// spot refresh, because a refresh is needed only for a CLEAR nextPhase, which takes this
		// first branch.
		if (nextPhase.phaseState == PhaseState.READY || nextPhase.phaseState == PhaseState.CLEAR || nextPhase.phaseType == PhaseType.FINISH) {
			onClearPhase(updateTask);
		} else if (updateChara) {
			updateTask.run();
		}
	}

	/**
	 * Runs the updates while the screen is black, then picks one exit. FINISH refreshes the ship
	 * layer, closes without animation and triggers the ship tap. A fully cleared map closes the
	 * scene. Otherwise Moomin is reset and the touch area hidden. The fade-in starts in every
	 * case.
	 */
	private void onClearPhase(Runnable onFadeout) {
		rootStage.fadeLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				onFadeout.run();
				if (nyoroQuestPhase.phaseType == PhaseType.FINISH) {
					scene.farmScene.farmLayer.nyoroShipLayer.refresh();
					scene.useAnimation = false;
					scene.closeScene();
					scene.farmScene.farmLayer.onTapShipToNyoroIsland();
				} else if (shouldClose()) {
					scene.useAnimation = false;
					scene.closeScene();
				} else {
					scene.layer.resetMoomin();
					scene.touchArea.setVisible(false);
				}
				rootStage.fadeLayer.fadeIn(null);
			}
		});
	}

	/**
	 * True only when each of the three spot kinds is absent or cleared; for example, a cleared
	 * normal spot next to a READY Nyoro spot keeps the scene open.
	 */
	boolean shouldClose() {
		boolean cleared = true;
		cleared = cleared && (scene.layer.spot == null || scene.layer.spot.model.getState() == SpotState.CLEAR);
		cleared = cleared && (scene.layer.cqSpot == null || scene.layer.cqSpot.model.getState() == CharaQuestState.CLEAR);
		cleared = cleared && (scene.layer.nyoronyoroSpot == null || scene.layer.nyoronyoroSpot.nyoroQuestPhase.phaseState == PhaseState.CLEAR);
		return cleared;
	}

	@Override
	public int getItemId() {
		return nyoroQuestPhase.getRequiredItem().itemId;
	}

	@Override
	public int getItemCount() {
		return nyoroQuestPhase.getRequiredItem().count;
	}

	@Override
	public AdventureChara getAdventureChara() {
		return chara;
	}

	@Override
	public int[] getMoveMoominPosition() {
		return nyoroQuestPhase.getMoominMoveDestPosition();
	}

	/**
	 * Plays the roulette-ticket story on a new talk layer; on completion it records progress 100
	 * and runs onFinish 1.5 seconds later through a fade-layer action.
	 */
	public void startTicketTutorial(final Runnable onFinish) {
		final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, scene.farmScene);
		scene.farmScene.contentLayer.addActor(storyTalkLayer);

		scene.farmScene.storyManager.start(storyTalkLayer, StoryId.GET_ROULETTE_TICKET, new StoryManager.ScriptListener() {
			@Override
			public void onProgram(StoryScript sc) {
			}

			@Override
			public void onComplete() {
				Logger.debug("storyId=19 story init");
				UserDataManager.setStoryProgress(rootStage.gameData, StoryId.GET_ROULETTE_TICKET, 100);
				rootStage.fadeLayer.addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(onFinish)));
			}

			@Override
			public void init() {
				Logger.debug("storyId=19 story init");
			}
		});
	}
}
