/*
 * Shows one outlined, centred line of localized text that embeds the event's end moment, formatted
 * as month/day hour:minute in the time zone taken from the stage environment.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.ranking.AbstractTabContent;

import java.util.TimeZone;

public class EventEndTime extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * End moment in seconds since the epoch; init multiplies it by 1000 before formatting, so
	 * 1700000000 becomes 1700000000000 ms.
	 */
	private final long endDate;
	private BoldEdgingTextObject textObject;

	public EventEndTime(RootStage rootStage, long endDate) {
		this.rootStage = rootStage;
		this.endDate = endDate;
	}

	@Override
	public void init() {
		TimeZone timeZone = rootStage.environment.getTimeZone();
		final String desc = LocalizeHolder.INSTANCE.getText("ranking_event01",
			DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, endDate * 1000L));

		textObject = new BoldEdgingTextObject(rootStage, 512, 32);
		textObject.setFont(1);
		textObject.setColor(AbstractTabContent.TEXT_BLUE_COLOR);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setText(desc, 18, 0, -1);
		addActor(textObject);
		PositionUtil.setCenter(textObject, 0, 0);
	}

	@Override
	public void dispose() {
		// Relies on init having run first, because textObject is only created there.
		textObject.dispose();
	}
}
