/*
 * Self-closing popup bubble with an optional title and a body text; it plays a sound when built
 * and ignores touches. Adding it to a parent starts the timer: after showTime seconds it fades out
 * over animeTime seconds, then disposes its texts and removes itself. Once removed, attaching it
 * again throws. textWidth holds the wider of the measured title and body widths.
 */
package com.quatera.moo.component;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class MiniPopup extends BubbleObject {

	private static final float BASE_OFFSET_Y = -25;
	private static final float DEFAULT_TEXT_SIZE = 30;
	private static final float DEFAULT_DIPLAY_SEC = 3f;
	private static final float DEFAULT_ANIME_SEC = 2f;
	private final TextObject toTitle;
	private final TextObject toText;
	/**
	 * Makes disposeAndRemove run once and blocks re-attaching afterwards.
	 */
	private boolean isRemoved = false;

	/**
	 * Wider of the title and body widths, or the body width alone when there is no title.
	 */
	protected final int textWidth;

	private final float fontSize;
	private final float showTime;
	private final float animeTime;

	public MiniPopup(RootStage rootStage, String text, Color color) {
		this(rootStage, null, null, text, color);
	}

	public MiniPopup(RootStage rootStage, String title, Color titleColor, String text, Color color) {
		this(rootStage, title, titleColor, text, color, DEFAULT_TEXT_SIZE);
	}

	public MiniPopup(RootStage rootStage, String title, Color titleColor, String text, Color color, float fontSize) {
		this(rootStage, title, titleColor, text, color, fontSize, DEFAULT_DIPLAY_SEC, DEFAULT_ANIME_SEC);
	}

	public MiniPopup(final RootStage rootStage, String title, Color titleColor, String text, Color color
			, float fontSize, float showTime, float animeTime) {
		super(rootStage);

		// タイトル
		int tmpWidth = 0;
		// A title is built only when the text is non-empty and a colour is given; otherwise
		// toTitle stays null.
		if (title != null && !title.isEmpty() && titleColor != null) {
			toTitle = new TextObject(rootStage, 512, 64);
			toTitle.setFont(1);
			tmpWidth = toTitle.setText(title, fontSize, 1, titleColor, 370)[0];
			addActor(toTitle);
			PositionUtil.setAnchor(toTitle, Align.top, 0, BASE_OFFSET_Y + 5);
		} else {
			toTitle = null;
		}

		// テキスト
		toText = new TextObject(rootStage, 512, 128);
		toText.setFont(1);
		final int[] textSize = toText.setText(text, fontSize, 0, color, 370);
		// e.g. a title width of 200 and a body width of 310 give textWidth 310.
		if (textSize[0] > tmpWidth) {
			tmpWidth = textSize[0];
		}
		textWidth = tmpWidth;
		addActor(toText);
		PositionUtil.setAnchor(toText, Align.center, 0, 0);

		rootStage.seManager.play("se/ok_mes.wav");

		setTouchable(Touchable.disabled);

		this.fontSize = fontSize;
		this.showTime = showTime;
		this.animeTime = animeTime;
	}

	/**
	 * Detaching passes null and does nothing more here; only attaching schedules the timed close.
	 */
	@Override
	protected void setParent (Group parent) {
		super.setParent(parent);
		if (parent != null) {
			if (isRemoved) {
				throw new UnsupportedOperationException("コンポーネントの再配置はできません");
			}
			closeWithAnime();
		}
	}

	/**
	 * With the defaults the popup stays fully visible for 3 s and then fades for 2 s, so it is
	 * gone about 5 s after being added.
	 */
	private void closeWithAnime() {
		final Action action = sequence(
				delay(showTime),
				fadeOut(animeTime, Interpolation.fade),
				run(new Runnable() {
					public void run() {
						disposeAndRemove();
					}
				})
				);
		addAction(action);
	}

	/**
	 * すぐに閉じる
	 */
	public void closeRightNow() {
		// Later calls, and the timed close if it still fires, do nothing once isRemoved is set.
		disposeAndRemove();
	}

	/**
	 * 位置を座標値に合わせる
	 * @param offsetYFromCenter
	 */
	public void setTitlePosition(float offsetYFromCenter) {
		PositionUtil.setAnchor(toTitle, Align.top, 0, BASE_OFFSET_Y + 5 + offsetYFromCenter);
	}

	/**
	 * 位置を座標値に合わせる
	 * @param offsetYFromCenter
	 */
	public void setTextPosition(float offsetYFromCenter) {
		PositionUtil.setCenter(toText, 0, offsetYFromCenter);
	}

	/**
	 * The flag is set before remove(), whose setParent(null) call returns without effect because
	 * the parent is null.
	 */
	private void disposeAndRemove() {
		if (!isRemoved) {
			isRemoved = true;
			if (toTitle != null) {
				toTitle.dispose();
			}
			toText.dispose();
			remove();
		}
	}
}
