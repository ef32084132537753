/*
 * Dialog for a shell shortfall, priced in rubies by CalcUtil.toRuby from the player level and the
 * shell count. init puts that price and a caption on the pay button. On click with enough rubies
 * it adds the shells, reports them as shell milestone progress for the ranking event, deducts the
 * rubies from saved data, updates both counters on the status bar, runs afterPaid and closes;
 * without enough rubies it opens the purchase scene instead.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class ShortShellDialog extends ShortDialog {

	private final int shortShell;
	private final ApiCause cause;

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("w_shell", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	public ShortShellDialog(RootStage rootStage, FarmScene farmScene, int shortCount, ApiCause cause) {
		super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, shortCount));
		this.shortShell = shortCount;
		this.cause = cause;
	}

	/**
	 * One-entry icon map pairing common_icon_money1 with the shortfall.
	 */
	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager am, int shortCount) {
		ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<>();
		TextureAtlas.AtlasRegion region = ((TextureAtlas) am.get("image/common.txt")).findRegion("common_icon_money1");
		iconMap.put(region, shortCount);
		return iconMap;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		// Same formula as canPay and onClick, so the displayed price matches what is charged.
		int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
		String text = Integer.toString(ruby);
		setRubyText(text);

		TextObject to = new TextObject(rootStage, 256, 32);
		to.setFont(1);
		text = LocalizeHolder.INSTANCE.getText("rb_text12", "");
		to.setText(text, 27, 0, Color.BLACK, -1);
		autoDisposables.add(to);
		button.imageGroup.addActor(to);
		to.setScale(to.getScaleX() * 1.3f);
		PositionUtil.setCenter(to, 0, -13);
	}

	@Override
	protected void onClick() {
		if (!canPay()) {
			// Uses the two-argument PurchaseScene constructor, unlike the item and ruby dialogs,
			// which pass the inbox-button flag.
			new PurchaseScene(rootStage, farmScene).showScene(this);
		} else {
			UserDataManager.addShell(rootStage.gameData, shortShell, cause);
			// Progress is stamped with the current wall-clock time; the callback queues the
			// ranking event scene through showQueue with status EVENT.
			RankingEventManager.addMilestoneProgress(rootStage.gameData, System.currentTimeMillis(), RankingEventManager.MilestoneType.SHELL, 0, shortShell, new Runnable() {
				@Override
				public void run() {
					RankingEventManager.RankingEventStatus state = RankingEventManager.RankingEventStatus.EVENT;
					new RankingEventScene(rootStage, farmScene, state).showQueue();
				}
			});
			// Rubies are deducted after the shells are granted, and the status bar is updated
			// separately from saved data, once per counter.
			int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
			UserDataManager.addRuby(rootStage.gameData, -ruby, cause);
			farmScene.mainStatus.addRuby(-ruby);
			farmScene.mainStatus.addShell(shortShell);

			afterPaid();
			closeScene();
		}
	}

	/**
	 * Hook for subclasses, called after payment and before the dialog closes.
	 */
	protected void afterPaid() {
	}

	@Override
	protected boolean canPay() {
		int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
		return rootStage.gameData.coreData.ruby >= ruby;
	}

}
