/*
 * Shows a quest-cleared popup over the farm scene and hides the farm's icon buttons while it is
 * up. The pane sets the timing. When it reports itself shown, apply records the clear and starts
 * the XP and shell reward effects. When it reports itself hidden, the buttons come back and the
 * scene closes. On dispose, a ranking event scene is queued if a milestone counts as complete at
 * that moment.
 */
package com.quatera.moo.scene.quest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.entity.staticdata.QuestHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.quest.layout.QuestClearPane;
import com.quatera.moo.scene.quest.model.QuestDetailModel;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class QuestClearScene extends SceneObject {
	private final Quest quest;
	private final FarmScene farmScene;

	public QuestClearScene(RootStage rootStage, FarmScene farmScene, int id) {
		super(rootStage);
		quest = QuestHolder.INSTANCE.findById(id);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group contentLayer) {
		// Input is disabled for this scene, so the popup ends only through the pane's timed
		// sequence.
		setTouchable(Touchable.disabled);

		QuestDetailModel model = QuestDetailModel.create(rootStage, quest);
		QuestClearPane pane = new QuestClearPane(rootStage, model) {
			@Override
			public void onShow(QuestDetailModel model) {
				QuestClearScene.this.apply(model);
			}

			@Override
			public void onHide(QuestDetailModel model) {
				// Restores the buttons hidden at the end of init before the scene closes.
				farmScene.iconLayer.showButtons(true);
				QuestClearScene.this.closeScene();
			}
		};
		autoDisposables.add(pane);
		pane.setScale(0.7F);
		contentLayer.addActor(pane);
		PositionUtil.setAnchor(pane, 2, 0, 300);

		farmScene.iconLayer.showButtons(false);
	}

	@Override
	protected void onBack() {
		super.onBack();
		// Back also restores the buttons hidden in init, as onHide does on the normal path.
		farmScene.iconLayer.showButtons(true);
	}

	@Override
	protected void dispose() {
		long now= System.currentTimeMillis();
		if(RankingEventManager.isCompleteMilestone(rootStage.gameData, now)){
			new RankingEventScene(rootStage, farmScene, RankingEventManager.RankingEventStatus.EVENT).showQueue();
		}
	}

	private void apply(QuestDetailModel model) {
		// The clear is recorded only when the pane reports itself shown, about 0.55 s into its
		// animation, not when the scene is built.
		QuestManager.questClear(rootStage.gameData, model.getId());
		rootStage.effectLayer.showGetXp(farmScene, quest.reward_xp, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0);
		rootStage.effectLayer.showGetShell(farmScene, quest.reward_shell, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 1);
	}
}
