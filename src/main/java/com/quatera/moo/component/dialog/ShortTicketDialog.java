/*
 * Notice that the player lacks tickets: it shows a title, a message and one ticket icon with the
 * shortfall count, with no pay button. It replaces the content layout so the message wraps at 480
 * and sits from the window top, then moves the icon after the base class has placed it.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class ShortTicketDialog extends IconNumDialog {
	public ShortTicketDialog(RootStage rootStage, TicketType type, int shortCount) {
		super(rootStage, getTitle(), getContent(), getIconMap(rootStage, shortCount));
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("roulette_text14");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("roulette_text15");
	}

	/**
	 * A single entry keyed by the ticket region from the common atlas.
	 */
	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getIconMap(RootStage rootStage, int shortCount) {
		ObjectMap<TextureAtlas.AtlasRegion, Integer> result = new ObjectMap<>(1);
		result.put(rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_ticket"), shortCount);
		return result;
	}

	@Override
	protected void showContent(String text) {
		content = new TextObject(rootStage, 512, 64);
		content.setFont(1);
		// Wrap width 480 fits inside the 512-wide text object.
		content.setText(text, 24, 5, Color.BLACK, 480);
		autoDisposables.add(content);

		content.getColor().a = 0f;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 25, -95);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void showIcons() {
		// Relies on the base adding the icon as the window's last child; with one icon that child
		// is the ticket, re-centered 40 below the middle.
		super.showIcons();
		// 最後に追加されたアイコンを配置し直す
		PositionUtil.setCenter(window.getChildren().items[window.getChildren().size - 1], 0, -40);
	}
}
