/*
 * Plays the award-cleared popup over the farm scene for one award id. The model is built in
 * clear-effect mode. init hides the farm's icon buttons and adds an AwardClearPane. When the pane
 * shows, the clear status is upgraded and the menu badge is turned on. When the pane hides or back
 * is pressed, the buttons return, and hiding also closes this scene.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.farm.FarmScene;

public class AwardClearScene extends SceneObject {
	private AwardClearPane pane;
	private final AwardItemModel model;
	private final FarmScene farmScene;

	public AwardClearScene(RootStage rootStage, FarmScene farmScene, int awardId) {
		super(rootStage);
		// The third argument puts the model in clear-effect mode, so its progress starts one below
		// the target and the edge frame uses its alternate key.
		this.model = new AwardItemModel(AwardHolder.INSTANCE.findById(awardId), rootStage.gameData, true);
		this.farmScene = farmScene;
	}

	@Override
	protected void init(Group contentLayer) {
		// Touch is disabled so this scene does not take touches meant for what lies beneath it.
		setTouchable(Touchable.disabled);
		pane = new AwardClearPane(rootStage, model) {
			@Override
			public void onShow(AwardItemModel model) {
				AwardClearScene.this.apply(model);
			}

			@Override
			public void onHide(AwardItemModel model) {
				AwardClearScene.this.farmScene.iconLayer.showButtons(true);
				AwardClearScene.this.closeScene();
			}
		};
		contentLayer.addActor(pane);
		// The pane is anchored a full pane height above the top, out of view, until its own
		// slide-down brings it in.
		PositionUtil.setAnchor(pane, Align.top, 0, AwardClearPane.PANE_HEIGHT);

		farmScene.iconLayer.showButtons(false);
	}

	@Override
	protected void onBack() {
		super.onBack();
		farmScene.iconLayer.showButtons(true);
	}

	@Override
	protected void dispose() {
		pane.dispose();
	}

	/**
	 * The status upgrade is written to game data, but the model's status was read at construction
	 * and stays unchanged, so the card on screen keeps its earlier stars.
	 */
	private void apply(AwardItemModel model) {
		// 状態更新
		CollectionManager.upgradeAwardClearStatus(rootStage.gameData, model.award.id);
		// メニューバッジ
		farmScene.iconLayer.showMenuBadge(true);
	}
}
