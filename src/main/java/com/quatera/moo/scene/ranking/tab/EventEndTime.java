/*
 * Builds a single centred text label that shows when the ranking event in the given info ends,
 * formatted in the stage environment's time zone. The label is created in init and released in
 * dispose, so init has to run before dispose.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.ranking.AbstractTabContent;

import java.util.TimeZone;

public class EventEndTime extends AbstractComponent {

	private final RootStage rootStage;

	BoldEdgingTextObject textObject;

	private final RankingEventManager.RankingEventInfo info;

	public EventEndTime(RootStage rootStage, RankingEventManager.RankingEventInfo info) {
		this.rootStage = rootStage;
		this.info = info;
	}

	@Override
	public void init() {
		TimeZone timeZone = rootStage.environment.getTimeZone();
		// info.end is formatted as a millisecond timestamp with the pattern "MM/dd HH:mm" in the
		// environment's time zone, and the result fills the localized "ranking_event01" template.
		String text = LocalizeHolder.INSTANCE.getText("ranking_event01", DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, info.end));

		textObject = new BoldEdgingTextObject(rootStage, 512, 32);
		textObject.setFont(1);
		textObject.setColor(AbstractTabContent.TEXT_BLUE_COLOR);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setText(text, 18, 0, -1);
		addActor(textObject);
		// Centring happens after addActor, with a zero offset, so the label sits in the middle of
		// this component.
		PositionUtil.setCenter(textObject, 0, 0);
	}

	@Override
	public void dispose() {
		textObject.dispose();
	}
}
