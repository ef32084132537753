/*
 * Base for one page of the ranking event window. Each page gets a fixed 800 by 470 size, the
 * owning scene and the shared content layer, and releases its registered disposables after the
 * parent's own disposal. Subclasses provide the tab name, setup and a show hook, while the follow
 * and point refresh hooks do nothing unless overridden.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.logic.RankingEventManager;

public abstract class AbstractTabContent extends AbstractComponent {
	public static final Color TEXT_RED_COLOR = new Color(0.7529412f, 0.15294118f, 0.14117648f, 1f);
	public static final Color TEXT_GREEN_COLOR = new Color(0.3529412f, 0.54509807f, 0.10980392f, 1f);
	public static final Color TEXT_BLUE_COLOR = new Color(0.24313726f, 0.53333336f, 0.7764706f, 1f);

	protected final Group contentLayer;
	protected Array<Disposable> autoDisposables = new Array<>();
	protected final RankingEventScene scene;

	protected int rankingLimit;

	public AbstractTabContent(RankingEventScene scene, Group contentLayer) {
		this.scene = scene;
		this.contentLayer = contentLayer;

		setSize(800, 470);

		// Keeps the largest upper rank bound across all reward brackets; brackets 1–10 and 11–100
		// give 100, and with no brackets it stays 0.
		for (RankingEventManager.RankingEventInfo.RankReward reward: scene.rankingEventInfo.rankRewards) {
			if (rankingLimit < reward.rank[1]) rankingLimit = reward.rank[1];
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		for(Disposable d: autoDisposables) {
			d.dispose();
		}
	}

	public abstract String getTabName();
	public abstract void onShowScene();
	@Override
	public abstract void init();

	public String rankingText(int rank) {
		// Ranks below 1 or beyond the last rewarded rank render the placeholder, so with a limit
		// of 0 every rank does.
		if (rank < 1 || rank > rankingLimit) {
			return LocalizeHolder.INSTANCE.getText("ranking_event03", "---");
		} else {
			return LocalizeHolder.INSTANCE.getText("ranking_event03", Integer.toString(rank));
		}
	}

	protected String getLangResourceName(String key) {
		// Japanese gets the _ja suffix and every other language falls back to _en.
		return scene.rootStage.gameData.sessionData.lang == Lang.JA ? key + "_ja" : key + "_en";
	}

	// フォローユーザー登録状態の反映
	public void refreshFollowStatus() {
	}

	// ユーザーポイントの設定確認
	public void refreshPoint() {
	}
}
