/*
 * Base for dialogs that offer to cover a shortfall by paying rubies: it adds a large pay button
 * with a ruby icon and a price label, and leaves canPay and the price text to subclasses. The
 * constructor records whether the farm scene's main status bar was visible; the bar is forced
 * visible when the open animation ends and set back to the recorded state on close. init builds
 * the button and starts a forever action that recolors the price from canPay on every act pass.
 * setRubyText must run after super.init, because it positions the icon created there.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

public abstract class ShortDialog extends IconNumDialog {
	/**
	 * Price color shown while canPay is false; black is used otherwise.
	 */
	private static final Color SHORT_COLOR = new Color(0.7529412f, 0.14901961f, 0.14117648f, 1);
	/**
	 * Status bar visibility at construction time, restored by onCloseAnimation.
	 */
	private final boolean statusVisiblity;
	protected final FarmScene farmScene;
	public final CommonButton button;
	private AtlasImage icon;
	protected final BitmapTextObject rubyText;

	public ShortDialog(RootStage rootStage, FarmScene farmScene, String name, String content, ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap) {
		super(rootStage, getTitle(name), content, iconMap);
		this.farmScene = farmScene;
		this.statusVisiblity = farmScene.mainStatus.isVisible();
		// Registered in autoDisposables so it is released together with the dialog.
		rubyText = new BitmapTextObject(rootStage, 128, 32);
		rubyText.setFont(2);
		autoDisposables.add(rubyText);

		// The anonymous button forwards clicks to the overridable onClick, so subclasses change
		// the click behaviour without replacing the button.
		button = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				ShortDialog.this.onClick();
			}
		};
	}

	/**
	 * Static because it runs inside the super(...) call, before any instance field exists.
	 */
	private static String getTitle(String name) {
		return LocalizeHolder.INSTANCE.getText("rb_text7", name);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		contentLayer.addActor(button);
		float offsetY = 0f;
		// The mini window is shorter, so the button moves up by 50, from -180 to -130.
		if (isMiniWindow) {
			offsetY = 50f;
		}
		PositionUtil.setCenter(button, 0, -180 + offsetY);
		button.setScale(button.getScaleX() * 1.35f);
		button.image.setScaleY(button.image.getScaleY() * 1.2f);
		button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
		// The touch area is stretched more than the image (1.6 against 1.2 vertically), so the tap
		// target is larger than the drawn button.
		button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
		button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
		// Recenter image and shadow after scaling; the shadow sits 7 right and 7 below the image.
		PositionUtil.setCenter(button.image, 0, 0);
		PositionUtil.setCenter(button.shadow, 7, -7);
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		// Plate behind the price, drawing its shadow through ShadowUtils before itself so the
		// shadow lies underneath.
		AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base6")){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(img);
		PositionUtil.setCenter(img, 0, 4);

		// Kept in a field because setRubyText later moves it next to the text.
		icon = new AtlasImage(atlas.findRegion("common_icon_money2"));
		button.imageGroup.addActor(icon);
		icon.setScale(icon.getScaleX() * 0.55f);
		PositionUtil.setCenter(icon, -30, 22);
		rubyText.setScale(1.5f);
		button.imageGroup.addActor(rubyText);
		PositionUtil.setCenter(rubyText, 55, 20);
		// Sets the starting color at once, so the label is right before the action first runs.
		if (!canPay()) {
			rubyText.setColor(SHORT_COLOR);
		}
		// 支払い可否に応じて価格の文字色を切り替え続ける
		rubyText.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (canPay()) {
					// The color is reassigned only when it differs, avoiding a setColor call on
					// every pass.
					if (!rubyText.getColor().equals(Color.BLACK)) {
						rubyText.setColor(Color.BLACK);
					}
				} else {
					if (!rubyText.getColor().equals(SHORT_COLOR)) {
						rubyText.setColor(SHORT_COLOR);
					}
				}
			}
		})));
	}

	@Override
	protected void showContent(String text) {
		// Replaces the inherited content layout: the text starts transparent, hangs from the
		// window top and fades in over 0.3 seconds.
		content = new TextObject(rootStage, 512, 64);
		content.setFont(1);
		content.setText(text, 20, Align.center, Color.BLACK, -1);
		autoDisposables.add(content);

		content.getColor().a = 0f;
		window.addActor(content);
		float offsetY = 0f;
		// In the mini window the text moves up by 20, from -110 to -90 below the top.
		if (isMiniWindow) {
			offsetY = 20f;
		}
		PositionUtil.setAnchor(content, Align.top, 0, -110 + offsetY);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	public void dispose() {
		// Stops the forever recolor action before the base disposes the label it touches.
		rubyText.clearActions();
		super.dispose();
	}

	@Override
	public void onShowAnimationComplete() {
		// Shows the status bar once the dialog is open, whatever its state was before.
		farmScene.mainStatus.setVisible(true);
	}

	@Override
	public void onCloseAnimation() {
		farmScene.mainStatus.setVisible(statusVisiblity);
	}

	protected void onClick() {
		closeScene();
	}

	/**
	 * Chooses the price color here and, in subclasses, whether a click pays or opens the purchase
	 * scene.
	 */
	protected abstract boolean canPay();

	/**
	 * Lays icon and text out as one row centered on the button. Example: a text 40 wide at scale
	 * 1.5 gives textW 60, an icon 50 wide at 0.55 gives iconW 27.5, so totalW is 87.5; the icon
	 * centers at -43.75 + 13.75 = -30 and the text at -43.75 + 27.5 + 30 = 13.75.
	 */
	protected void setRubyText(final String text) {
		int[] size = rubyText.setText(text, 30, 0, Color.BLACK, -1);
		float textW = size[0] * rubyText.getScaleX();
		float iconW = icon.getWidth() * icon.getScaleX();
		float totalW = textW + iconW;
		PositionUtil.setAnchor(icon, Align.center, -totalW / 2.0f + iconW / 2.0f, 22);
		PositionUtil.setAnchor(rubyText, Align.center, -totalW / 2.0f + iconW + textW / 2.0f, 25);
	}
}
