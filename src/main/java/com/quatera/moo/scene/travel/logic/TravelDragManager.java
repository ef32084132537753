/*
 * Wires two libGDX DragAndDrop instances between team and rest characters. A drag from rest can
 * land only on a team member, and a drag from the team can land on a rest character or another
 * team member. A drop swaps the two characters' models and plays a sound. setup builds the sources
 * and targets from the arrays, and clear removes them.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.travel.layout.TravelCharacter;
import com.quatera.moo.scene.travel.model.TravelCharacterModel;

public class TravelDragManager {
	private final Array<TravelCharacter> team;
	private final Array<TravelCharacter> rest;
	private final RootStage rootStage;
	private final DragAndDrop fromRest = new DragAndDrop();
	private final DragAndDrop fromTeam = new DragAndDrop();

	public TravelDragManager(Array<TravelCharacter> team, Array<TravelCharacter> rest, RootStage rootStage) {
		this.team = team;
		this.rest = rest;
		this.rootStage = rootStage;
	}

	private void initFromRest() {
		// Tap square 0 starts a drag on any movement, and keepWithinStage false lets the dragged
		// copy leave the stage bounds.
		fromRest.setTapSquareSize(0);
		fromRest.setKeepWithinStage(false);

		for (TravelCharacter chara : team) {
			fromRest.addTarget(createTarget(chara));
		}
		for (final TravelCharacter chara : rest) {
			fromRest.addSource(new DragAndDrop.Source(chara) {
				@Override
				public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
					DragAndDrop.Payload payload = new DragAndDrop.Payload();
					// A copy is dragged while the original hides; dragStop shows the original
					// again whether or not the drop landed.
					TravelCharacter chara2 = chara.copy();
					payload.setDragActor(chara2);
					// With width 100, height 100 and scale 1 this gives x 50 and y -20; the team
					// version uses half the scaled height, which gives y -50.
					float dragActorPositionX = -chara2.getWidth() * chara2.getScaleX() / 2 + chara2.getWidth();
					float dragActorPositionY = chara2.getHeight() * chara2.getScaleY() - 20 - chara2.getHeight();
					fromRest.setDragActorPosition(dragActorPositionX, dragActorPositionY);
					chara.setVisible(false);
					return payload;
				}

				@Override
				public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
					super.dragStop(event, x, y, pointer, payload, target);
					chara.setVisible(true);
				}
			});
		}
	}

	private void initFromTeam() {
		fromTeam.setTapSquareSize(0);
		fromTeam.setKeepWithinStage(false);

		for (TravelCharacter chara : rest) {
			fromTeam.addTarget(createTarget(chara));
		}
		for (final TravelCharacter chara : team) {
			// Team members are also targets here, so two team members can swap places.
			fromTeam.addTarget(createTarget(chara));
			fromTeam.addSource(new DragAndDrop.Source(chara) {
				@Override
				public DragAndDrop.Payload dragStart(InputEvent event, float x, float y, int pointer) {
					DragAndDrop.Payload payload = new DragAndDrop.Payload();
					TravelCharacter chara2 = chara.copy();
					payload.setDragActor(chara2);
					float dragActorPositionX = -chara2.getWidth() * chara2.getScaleX() / 2 + chara2.getWidth();
					float dragActorPositionY = chara2.getHeight() * chara2.getScaleY() / 2 - chara2.getHeight();
					fromTeam.setDragActorPosition(dragActorPositionX, dragActorPositionY);
					chara.setVisible(false);
					return payload;
				}

				@Override
				public void dragStop(InputEvent event, float x, float y, int pointer, DragAndDrop.Payload payload, DragAndDrop.Target target) {
					super.dragStop(event, x, y, pointer, payload, target);
					chara.setVisible(true);
				}
			});
		}
	}

	public void setup() {
		initFromRest();
		initFromTeam();
	}

	private DragAndDrop.Target createTarget(final TravelCharacter chara) {
		return new DragAndDrop.Target(chara) {
			@Override
			public boolean drag(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				return true;
			}

			@Override
			public void drop(DragAndDrop.Source source, DragAndDrop.Payload payload, float x, float y, int pointer) {
				Logger.debug(String.format("CharaDrop x:%f y:%f pointer:%d", x, y, pointer));
				// The source actor is the original character that was hidden, not the dragged
				// copy.
				Actor actor = source.getActor();
				if (actor instanceof TravelCharacter) {
					TravelCharacter src = (TravelCharacter) actor;
					TravelCharacterModel.switchEntity(chara.model, src.model);
					rootStage.seManager.play("se/production_start.wav");
				}
			}
		};
	}

	public void clear() {
		fromRest.clear();
		fromTeam.clear();
	}
}
