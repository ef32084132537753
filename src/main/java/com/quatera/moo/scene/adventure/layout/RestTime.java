/*
 * Displays remaining adventure time in one of three forms chosen by refresh. Up to 24 whole hours
 * it shows the formatted time alone. Above 24 and below 100 hours it shows a rounded-up day count
 * with a localized unit, plus the formatted time in brackets below. From 100 hours on it shows the
 * day count alone. showPlaceholder swaps in a localized text until the next refresh, and init must
 * run first because it measures the unit width that refresh lays out with.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

import java.util.concurrent.TimeUnit;

public class RestTime extends AbstractComponent {
	public static final Color TIME_COLOR = new Color(0.6784314f, 0.07450981f, 0.12156863f, 1.0f);

	protected final BitmapTextObject time;
	protected final BitmapTextObject longTime;
	protected final BitmapTextObject days;
	protected final TextObject dayUnit;
	protected final BitmapTextObject placeholder;

	/**
	 * Pixel width of the day-unit text, taken from the first element setText returns in init.
	 */
	protected int dayUnitWidth;

	public RestTime(RootStage rootStage) {
		time = new BitmapTextObject(rootStage, 128, 32);
		longTime = new BitmapTextObject(rootStage, 128, 32);
		days = new BitmapTextObject(rootStage, 64, 32);
		dayUnit = new TextObject(rootStage, 128, 32);
		placeholder = new BitmapTextObject(rootStage, 128, 32);
	}

	@Override
	public void init() {
		setSize(130, 100);

		addActor(time);
		time.setColor(TIME_COLOR);
		PositionUtil.setAnchor(time, Align.center, 0, 0);

		addActor(longTime);
		longTime.setColor(TIME_COLOR);
		PositionUtil.setAnchor(longTime, Align.center, 0, -23);

		addActor(days);
		days.setColor(TIME_COLOR);

		addActor(dayUnit);
		dayUnit.setFont(1);
		final String text = LocalizeHolder.INSTANCE.getText("adventure_text6");
		dayUnitWidth = dayUnit.setText(text, 27.0f, 0, -1)[0];
		dayUnit.setColor(TIME_COLOR);

		addActor(placeholder);
		final String placeholderText = LocalizeHolder.INSTANCE.getText("adventure_text7");
		placeholder.setText(placeholderText, 27, 0, -1);
		placeholder.setColor(TIME_COLOR);
		placeholder.setVisible(false);
		PositionUtil.setAnchor(placeholder, Align.center, 0, 0);
	}

	@Override
	public void dispose() {
		super.dispose();
		dayUnit.dispose();
	}

	public void refresh(long rest) {
		final String text = AdventureLogic.formatRestTime(rest);
		long h = TimeUnit.MILLISECONDS.toHours(rest);
		// Hours are truncated, so 24 hours 59 minutes still counts as 24 and shows the plain time,
		// while 25 hours switches to days.
		boolean gt24 = h > 24;
		boolean lt100 = h < 100;

		time.setVisible(!gt24);
		longTime.setVisible(gt24 && lt100);
		days.setVisible(gt24);
		dayUnit.setVisible(gt24);
		placeholder.setVisible(false);

		if (gt24) {
			if (lt100) {
				longTime.setText("(" + text + ")", 24, 0, -1);
			}

			// remaining days, rounded up
			long days = TimeUnit.MILLISECONDS.toDays(rest);
			// Any partial day counts as a whole one: 30 hours gives toDays 1, plus 1 for the
			// remainder, so 2, while exactly 48 hours gives 2.
			if (rest % TimeUnit.DAYS.toMillis(1L) > 0) {
				days += 1L;
			}
			int w = this.days.setText(Long.toString(days), 27, 0, -1)[0];
			// The number is centred left of middle by half the unit width plus 4, and the unit
			// right of middle by half the number width plus 4. This leaves an 8-pixel gap and
			// keeps the pair centred as a whole.
			PositionUtil.setCenter(this.days, -dayUnitWidth / 2.0f - 4.0f, 0.0f);
			PositionUtil.setCenter(dayUnit, w / 2.0f + 4.0f, 0.0f);
		} else {
			time.setText(text, 27, 0, -1);
		}
	}

	public void showPlaceholder() {
		time.setVisible(false);
		longTime.setVisible(false);
		days.setVisible(false);
		dayUnit.setVisible(false);
		placeholder.setVisible(true);
	}
}
