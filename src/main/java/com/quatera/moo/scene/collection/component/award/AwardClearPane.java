/*
 * Shows one award card in a pane that slides down into view, plays the card's clear effect, waits,
 * then slides back up and removes itself. init builds the card and queues the whole animation as
 * one action sequence on the pane. Subclasses get two callbacks: onShow runs just after the clear
 * effect is started, and onHide runs after the pane has left its parent.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class AwardClearPane extends AbstractComponent {
	public static final float PANE_HEIGHT = 300f;
	public static final float PANE_WIDTH = 380f;

	private final RootStage rootStage;
	private final AwardItemModel model;

	public AwardClearPane(RootStage rootStage, AwardItemModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {
		this.setSize(PANE_WIDTH, PANE_HEIGHT);

		// The card number is one plus the count of enabled awards listed before the model's award.
		// For example, with enabled A, disabled B and enabled C, award C gets 2. If the award is
		// disabled or not found, the count runs through the whole list.
		int id = 1;
		for(Award award: AwardHolder.INSTANCE.findAll()){
			if(award.enable_flag == 0){
				continue;
			}
			if(award.id == model.award.id){
				break;
			}
			id ++;
		}
		AwardItem item = new AwardItem(rootStage, model, id);
		addActor(item);
		item.setScale(0.7f);
		PositionUtil.setCenter(item, 0, 0);

		// Timing is 0.25 s in, a 0.3 s pause, then the effect starts. clearEffectAction only
		// starts the effect, so onShow fires at once and the 2.7 s delay covers the effect's 0.3 s
		// ticks before the 0.25 s exit.
		this.addAction(Actions.sequence(
			Actions.moveBy(0, -PANE_HEIGHT, 0.25f),
			Actions.delay(0.3f),
			item.clearEffectAction(),
			// 表示時イベント
			Actions.run(new Runnable() {
				@Override
				public void run() {
					onShow(model);
				}
			}),
			Actions.delay(2.7f),
			Actions.moveBy(0, PANE_HEIGHT, 0.25f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					// The pane removes itself before onHide, so the callback may close the scene.
					AwardClearPane.this.getParent().removeActor(AwardClearPane.this);
					onHide(model);
				}
			})));
	}

	/**
	 * 表示時のイベント
	 * @param model
	 */
	public abstract void onShow(AwardItemModel model);

	/**
	 * 非表示時のイベント
	 * @param model
	 */
	public abstract void onHide(AwardItemModel model);
}
