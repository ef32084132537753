/*
 * Shows a trip's reward: a TravelDialog walks a character in, and when the walk-in ends a reward
 * icon appears with a sound and a bounce. The close button works from the start. Tapping anywhere
 * in a scene-sized touch area closes the scene only once closeListener is attached after the
 * bounce.
 */
package com.quatera.moo.scene.travel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.travel.layout.TravelDialog;
import com.quatera.moo.scene.travel.model.TravelItemModel;

class TravelItemScene extends SceneObject {

	private final TravelItemModel model;
	private final TravelDialog dialog;
	private final Actor touchArea = new Actor();
	private final ClickListener closeListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// Only the first touch pointer or the mouse (pointer 0 or below) closes the scene;
			// second and later fingers are ignored.
			if (event.getPointer() <= 0) {
				closeScene();
			}
		}
	};

	public TravelItemScene(final RootStage rootStage, final TravelItemModel model) {
		super(rootStage);
		this.model = model;
		this.dialog = new TravelDialog(rootStage, model.explore, model.team);
		// Registered in autoDisposables, and dispose below releases nothing of its own.
		autoDisposables.add(dialog);
	}

	@Override
	protected void init(Group contentLayer) {
		contentLayer.addActor(dialog);
		PositionUtil.setCenter(dialog, 0, 0);
		// Blocks until every queued asset has loaded, before the walk-in starts and before
		// onCharacterStop reads atlases from the manager.
		rootStage.assetManager.finishLoading();
		dialog.walkIn(450, 3.5f, new Runnable() {
			@Override
			public void run() {
				onCharacterStop();
			}
		});
		
		dialog.addActor(touchArea);
		// Sized to the whole scene and added to the dialog, so a tap anywhere in that area reaches
		// closeListener once it is attached.
		touchArea.setSize(getWidth(), getHeight());
		PositionUtil.setCenter(touchArea, 0, 0);

		{
			final CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					closeScene();
				}
			};
			// Multiplies the button's existing scale rather than replacing it.
			btn.setScale(btn.getScaleX() * 0.79f);
			dialog.addActor(btn);
			PositionUtil.setAnchor(btn, Align.topRight, 15, 15);
		}
	}

	@Override
	protected void dispose() {

	}
	
	private void onCharacterStop() {
		AtlasImage img;
		// A ruby reward takes precedence. Otherwise expansion wins over egg, so expansion 0 and
		// egg 5 give the region "item5".
		if (model.reward.ruby > 0) {
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			img = new AtlasImage(atlas.findRegion("common_icon_money2"));
		} else {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			int i = model.reward.expansion > 0 ? model.reward.expansion : model.reward.egg;
			img = new AtlasImage(atlas.findRegion("item" + i));
		}
		rootStage.seManager.play("se/success2.mp3");
		dialog.addActor(img);
		img.setScale(img.getScaleX() * 0.7f);
		// The icon is centered first, so the bounce below lifts it 50 units above the dialog
		// center over 0.8 seconds.
		PositionUtil.setCenter(img, 0, 0);

		// The scene can only be closed by tapping once the reward animation has finished
		img.addAction(Actions.sequence(Actions.moveBy(0, 50, 0.8f, Interpolation.bounceOut), Actions.run(new Runnable() {
			@Override
			public void run() {
				touchArea.addListener(closeListener);
				}
		})));
	}

}
