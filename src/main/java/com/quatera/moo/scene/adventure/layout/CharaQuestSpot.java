/*
 * Places a character-quest spot on the adventure map and drives what happens around it:
 * setupPosition maps the model's character position onto the background, addEffect adds sparkle
 * and a short pulse, and complete scrolls the camera to the moomin's target position before acting
 * on the character. close fades out, then either ends the scene or resets the moomin depending on
 * remaining spots and the ranking milestone, and fades back in. The ItemHelpSpot getters expose
 * the required item, its count, the helper character and the moomin position from the model.
 */
package com.quatera.moo.scene.adventure.layout;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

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
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.StoryManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.adventure.AdventureScene;
import com.quatera.moo.scene.adventure.logic.CharaQuestState;
import com.quatera.moo.scene.adventure.logic.SpotState;
import com.quatera.moo.scene.adventure.model.CharaQuestSpotModel;
import com.quatera.moo.scene.adventure.model.NyoroIslandQuestPhase;
import com.quatera.moo.scene.farm.farmlayer.StoryTalkLayer;
import com.quatera.moo.scene.ranking.RankingEventScene;

/**
 * アイテムヘルプはこのスポットの時に発生する。
 */
public class CharaQuestSpot extends AbstractComponent implements ItemHelpSpot {

	public final AdventureScene scene;
	private final RootStage rootStage;
	public final CharaQuestSpotModel model;
	public final AdventureItemHelpChara chara;

	/**
	 * Read from the model once at construction; later model changes are not reflected in this
	 * field.
	 */
	private CharaQuestState state;

	public CharaQuestSpot(final AdventureScene scene, final CharaQuestSpotModel model) {
		this.scene = scene;
		this.rootStage = scene.rootStage;
		this.model = model;
		this.chara = new AdventureItemHelpChara(scene, this);
		this.state = model.getState();
	}

	public void complete () {
		SequenceAction seq = Actions.sequence();

		Vector2 p = scene.layer.bg.toScreenPosition(model.adventure2.move_moomin_position);
		// The camera target is the mapped point raised by half the moomin's height; a moomin 200
		// tall at y 500 gives 600.
		float y = p.y + (scene.layer.moomin.getHeight() / 2);
		scene.layer.camera.moveTo(p.x, y, new Runnable() {
			@Override
			public void run () {
				chara.addAction(seq);
			}
		});
	}

	@Override public void init() {
		if(state == CharaQuestState.CLEAR) {
		}
	}

	/**
	 * スポットにキラキラエフェクトと拡大縮小の演出を追加する
	 */
	@Override public void addEffect() {

		KiraKiraEffectObject effect = new KiraKiraEffectObject(rootStage);
		addActor(effect);

		// The sparkle is shrunk to 40 percent of its own scale; the spot grows to 1.1 and back,
		// 0.24 s in all.
		effect.setScale(effect.getScaleX() * 0.4f);
		PositionUtil.setAnchor(effect, Align.center, 0, 0);

		this.addAction(sequence(
			scaleTo(1.1f, 1.1f, 0.12f, Interpolation.pow2),
			scaleTo(1f, 1f, 0.12f, Interpolation.pow2)
		));
	}

	/**
	 * キャラの移動先設定
	 */
	public void setupPosition() {
		Vector2 position = scene.layer.bg.toScreenPosition(model.adventure2.set_chara_position);
		this.setPosition(position.x, position.y, Align.center);
	}

	public void close() {
		rootStage.fadeLayer.fadeOut(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();

				// The milestone check uses the time when the screen has gone dark and is reused
				// after fade-in, so both steps agree.
				boolean compMilestone = RankingEventManager.isCompleteMilestone(rootStage.gameData, now);

				// The scene closes without its animation when no other spot remains or the
				// milestone is complete; otherwise only the moomin and touch area are reset.
				if(shouldClose() || compMilestone) {
					scene.useAnimation = false;
					scene.closeScene();
				} else {
					//まだ冒険が残っている場合はムーミンの位置を戻すのみ
					scene.layer.resetMoomin();
					scene.touchArea.setVisible(false);
				}

				rootStage.fadeLayer.fadeIn(new Runnable() {
					@Override
					public void run() {
						if(compMilestone) {
							RankingEventScene rankingEventScene =
									new RankingEventScene(rootStage, scene.farmScene, RankingEventManager.RankingEventStatus.EVENT);
							rankingEventScene.showQueue();
						}
					}
				});
			}
		});
	}


	private boolean shouldClose() {

		boolean result = false;

		// A missing spot counts the same as a cleared one, for both the helping spot and the
		// story-island spot.
		boolean noHelpingSpot = (scene.layer.spot == null || scene.layer.spot.model.getState() == SpotState.CLEAR);

		boolean noStoryIslandQuest = (scene.layer.nyoronyoroSpot == null
									  || scene.layer.nyoronyoroSpot.nyoroQuestPhase.phaseState == NyoroIslandQuestPhase.PhaseState.CLEAR);

		if(noHelpingSpot && noStoryIslandQuest) {
			result = true;
		}

		return result;
	}

	/**
	 * チケットチュートリアルのストーリーを再生する
	 */
	public void startTicketTutorial() {

		final StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, scene.farmScene);
		// The talk layer lives in the farm scene's content layer, not in this spot.
		scene.farmScene.contentLayer.addActor(storyTalkLayer);

		scene.farmScene.storyManager.start(storyTalkLayer, StoryId.GET_ROULETTE_TICKET, new StoryManager.ScriptListener() {
			@Override
			public void init() {
				Logger.debug("storyId=19 story init");
			}

			@Override
			public void onProgram(StoryScript script) {

			}

			@Override
			public void onComplete() {
				Logger.debug("storyId=19 story init");
				// Progress is stored as 100 for this story, then close runs 1.5 s later through an
				// action queued on the fade layer.
				UserDataManager.setStoryProgress(rootStage.gameData,StoryId.GET_ROULETTE_TICKET,100);

				rootStage.fadeLayer.addAction(sequence(
					delay(1.5f),
					run(new Runnable() {
						@Override
						public void run() {
							close();
						}
					})
				));
			}
		});

	}

	@Override
	public int getItemId() {
		// Both values come from the required-item model: the count is the required amount, not
		// what the player lacks.
		return model.requiredItemModel.item.id;
	}

	@Override
	public int getItemCount() {
		return model.requiredItemModel.required;
	}

	@Override
	public AdventureChara getAdventureChara() {
		return chara;
	}

	@Override
	public int[] getMoveMoominPosition() {
		return model.adventure2.move_moomin_position;
	}
}
