/*
 * Shows a titled message followed by a grid of atlas icons, each captioned with its count from the
 * map. The icons are built 0.39 seconds after init by a delayed action, which dispose removes so
 * it cannot fire later. The grid packs up to four icons per row, stacks the rows vertically and
 * centers the result in the window. Maps with fewer than five entries get the mini window; larger
 * maps get a full window whose grid is scaled to 70 percent.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

import java.util.Iterator;

public class IconNumDialog extends CommonMessageDialog {
	private static final float ICON_WIDTH = 70;
	private static final float ICON_HEIGHT = 115;

	private final ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap;

	private final DelayAction showIconsAction;

	public IconNumDialog(RootStage rootStage, String title, String content, ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap) {
		// Window size is fixed here from the entry count: zero to four icons fit in one row, so
		// they use the mini window.
		super(rootStage, title, content, iconMap.size < 5);
		this.iconMap = iconMap;

		this.showIconsAction = Actions.delay(0.39f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showIcons();
			}
		}));
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		addAction(showIconsAction);

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		btn.se = null;
		window.addActor(btn);
		PositionUtil.setAnchor(btn, 18, 5, 5);
	}

	@Override
	public void dispose() {
		removeAction(showIconsAction);
		super.dispose();
	}

	protected void showIcons() {
		final VerticalGroup2 vg = new VerticalGroup2();
		window.addActor(vg);
		vg.space(10);

		HorizontalGroup2 hg = null;
		int i = 0;
		Iterator<ObjectMap.Entry<TextureAtlas.AtlasRegion, Integer>> iterator = iconMap.iterator();
		while (iterator.hasNext()) {
			ObjectMap.Entry<TextureAtlas.AtlasRegion, Integer> entry = iterator.next();
			// Each row holds four icons. Index 0, 4, 8 and so on opens a row, and index 3, 7 and
			// so on, or the last entry, closes it. With six entries, icons 0 to 3 fill the first
			// row and icons 4 and 5 the second. Because index 0 always opens a row, hg is set
			// before its first use.
			if (i % 4 == 0) {
				// 最初に追加
				hg = new HorizontalGroup2();
				hg.space(50);
			}
			hg.addActor(new Icon(entry.key, entry.value));
			if (i % 4 == 3 || i == iconMap.size - 1) {
				// 最後に追加
				hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
				vg.addActor(hg);
			}
			i++;
		}
		vg.setSize(vg.getPrefWidth(), vg.getPrefHeight());
		if (!this.isMiniWindow) {
			vg.setScale(vg.getScaleX() * 0.7f);
		}
		PositionUtil.setCenter(vg, 0, 0);
	}

	/**
	 * One grid cell of fixed 70 by 115 size, with the image anchored 35 units up and the count
	 * text anchored at 0 below it.
	 */
	private class Icon extends AbstractComponent {
		private final TextureAtlas.AtlasRegion region;
		private final int value;

		public Icon(TextureAtlas.AtlasRegion region, int value) {
			this.region = region;
			this.value = value;
		}

		@Override
		public void init() {
			setSize(ICON_WIDTH, ICON_HEIGHT);

			AtlasImage icon = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before the image, so the image covers it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(icon);
			// Scale fits the image into 70 wide by 80 tall, which is 115 minus the 35 left for the
			// number. A 140x100 image gets 0.5 from its width and stays at 0.5, since 50 is under
			// 80. A 50x160 image keeps 1 for width, then 80/160 gives 0.5.
			float scale = 1;
			if (icon.getWidth() > ICON_WIDTH) {
				scale = ICON_WIDTH / icon.getWidth();
			}
			if (icon.getHeight() * scale > ICON_HEIGHT - 35) {
				scale *= (ICON_HEIGHT - 35) / (icon.getHeight() * scale);
			}
			icon.setScale(icon.getScaleX() * scale);
			PositionUtil.setAnchor(icon, 4, 0, 35);

			BitmapTextObject number = new BitmapTextObject(IconNumDialog.this.rootStage, 128, 32);
			// The number is registered on the enclosing dialog's autoDisposables list rather than
			// on the cell.
			IconNumDialog.this.autoDisposables.add(number);
			number.setFont(2);
			number.setText(java.lang.Integer.toString(value), 30, 2, -1);
			number.setColor(Color.BLACK);
			addActor(number);
			PositionUtil.setAnchor(number, 4, 0, 0);
		}
	}
}
