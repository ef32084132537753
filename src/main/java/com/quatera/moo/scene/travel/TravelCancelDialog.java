/*
 * Builds a modal confirmation window for cancelling a trip to one destination: a corner close
 * button, a title and body text, the destination's icon with a back icon laid over it, and a
 * confirm button. The corner button only closes the window. The confirm button first calls
 * model.update(-1), then destination.onCancel(), and only then closes the window.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.travel.layout.TravelDestination;
import com.quatera.moo.scene.travel.model.TravelWindowModel;

public class TravelCancelDialog extends CommonWindow {
	private final TravelDestination destination;
	private final TravelWindowModel model;

	public TravelCancelDialog(final RootStage rootStage, final TravelDestination destination, final TravelWindowModel model) {
		super(rootStage, true);
		this.destination = destination;
		this.model = model;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		final TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		{
			final CloseButton close = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			close.setScale(0.375f);
			window.addActor(close);
			// Anchoring the center at half width and half height minus 15 puts the button 15 units
			// inside the window's top-right corner, because positions are offsets from the window
			// center.
			PositionUtil.setAnchor(close, Align.center, window.getWidth() / 2 - 15, window.getHeight() / 2 - 15);
		}
		{
			final TextObject textObject = new TextObject(rootStage, 512, 64);
			textObject.setFont(1);
			final String msg = LocalizeHolder.INSTANCE.getText("ep_text22");
			textObject.setText(msg, 32, 0, Color.BLACK, -1);
			window.addActor(textObject);
			PositionUtil.setCenter(textObject, 0, 135);
			// Registered in autoDisposables, like every TextObject built here, which ties it to
			// the window's lifetime.
			autoDisposables.add(textObject);
		}
		{
			final TextObject textObject = new TextObject(rootStage, 512, 128);
			textObject.setFont(1);
			final String msg = LocalizeHolder.INSTANCE.getText("ep_text23");
			textObject.setText(msg, 20, 0, Color.BLACK, -1);
			window.addActor(textObject);
			PositionUtil.setCenter(textObject, 0, 80);
			autoDisposables.add(textObject);
		}
		{
			// Shared by the destination icon and the back icon, so both sit centered on the same
			// point 30 units below the window center.
			final float offset = -30;
			final TextureAtlas atlas = rootStage.assetManager.get("image/explore.txt", TextureAtlas.class);
			final AtlasImage dstIcon = new AtlasImage(atlas.findRegion(model.getIconKey())) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.45f, 2.0f, -2.0f);
					super.draw(batch, parentAlpha);
				}
			};
			final int maxSize = 140;
			// This only ever shrinks the icon. One 280 high gets scale 140 / 280 = 0.5, while one
			// 100 high keeps its natural size.
			if (maxSize < dstIcon.getHeight()) {
				dstIcon.setScale((float) maxSize / dstIcon.getHeight());
			}
			window.addActor(dstIcon);
			PositionUtil.setAnchor(dstIcon, Align.center, 0, offset);
			{
				// Added after the destination icon, so it is drawn on top of it at the same
				// center.
				final AtlasImage backIcon = new AtlasImage(common.findRegion("common_icon_back")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.45f, 2.0f, -2.0f);
						super.draw(batch, parentAlpha);
					}
				};
				backIcon.setScale(0.6f);
				window.addActor(backIcon);
				PositionUtil.setAnchor(backIcon, Align.center, 0, offset);
			}
		}
		{
			final CommonButton btn = new CommonButton(rootStage) {
				@Override
				public void onClick() {
					Logger.debug("Canceled");
					// Runs before destination.onCancel(), so the destination sees the model
					// already updated when it reacts.
					model.update(-1);
					destination.onCancel();
					closeScene();
				}
			};
			window.addActor(btn);
			PositionUtil.setAnchor(btn, Align.center, 0, -130);

			{
				final AtlasImage image = new AtlasImage(common.findRegion("common_icon_base6"));
				image.setScale(1, 0.8f);
				// The base image and the label go into the button's imageGroup rather than the
				// window, so they are centered on the button itself.
				btn.imageGroup.addActor(image);
				PositionUtil.setAnchor(image, Align.center, 0, 0);
			}
			{
				final TextObject textObject = new TextObject(rootStage, 512, 64);
				final String msg = LocalizeHolder.INSTANCE.getText("ep_text24");
				textObject.setFont(1);
				textObject.setText(msg, 34, 0, Color.BLACK, -1);
				btn.imageGroup.addActor(textObject);
				PositionUtil.setCenter(textObject, 0, 0);
				autoDisposables.add(textObject);
			}
		}
	}
}
