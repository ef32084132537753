/*
 * Shows a party window as a modal scene over the farm. init removes the inherited fill and adds an
 * empty full-size tap layer that closes the scene on tap. It then builds the window variant chosen
 * by Mode, shrinks it to fit the screen height, adds the window's item balloon and positions the
 * window. While farm.isTutorial_2() is true, both taps and the back key are ignored, so the scene
 * cannot be dismissed.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.party.window.FirstTimePartyWindow;
import com.quatera.moo.scene.party.window.PartyWindowBase;
import com.quatera.moo.scene.party.window.PreparedPartyWindow;

public class PartyWindowScene extends SceneObject {
	private final FarmScene farm;
	private final Mode mode;
	public PartyWindowScene(RootStage rootStage, FarmScene farm, Mode mode) {
		super(rootStage);
		this.farm = farm;
		this.mode = mode;
	}

	@Override
	protected void init(Group contentLayer) {
		removeActor(fill);
		Group tapLayer = new Group();
		tapLayer.setSize(getWidth(), getHeight());
		contentLayer.addActor(tapLayer);
		// Centring the screen-sized layer at offset 0,0 makes it cover the whole scene, so a tap
		// anywhere outside the window reaches this listener.
		PositionUtil.setCenter(tapLayer, 0, 0);
		tapLayer.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				if (farm.isTutorial_2()) {
					// チュートリアル中はタップで閉じない
					Logger.debug("チュートリアル中はタップで閉じない");
				} else {
					// タップしたら閉じる
					Logger.debug("tap");
					closeScene();
				}
			}
		});

		PartyWindowBase window;
		if (mode == Mode.PREPARE) {
			window = new PreparedPartyWindow(rootStage, this, farm);
		} else if (mode == Mode.FIRST) {
			window = new FirstTimePartyWindow(rootStage, this, farm);
		} else {
			// mode == Mode.PREPARE_BUTTON 用Window
			window = new PreparedPartyWindow(rootStage, this, farm) {
				@Override
				public void init() {
					super.init();
					bo.removePointer();
					closeButton.setVisible(true);
				}
			};
		}
		contentLayer.addActor(window);
		// The window and its balloon are released through autoDisposables; dispose() below is
		// empty.
		autoDisposables.add(window);

		// ウィンドウが大きすぎる場合は縮め
		float maxHeight = RootStage.GAME_HEIGHT - 100;
		// The scale is replaced by maxHeight divided by the current scaled height. For example,
		// with scaleY 1, height 1000 and maxHeight 800, the scale becomes 0.8.
		if (window.getHeight() * window.getScaleY() > maxHeight) {
			window.setScale(maxHeight / (window.getHeight() * window.getScaleY()));
		}

		// The balloon is deployed after scaling and added after the window, so it is drawn above
		// the window.
		window.deployItemInformationBalloon(rootStage);
		contentLayer.addActor(window.balloon);
		autoDisposables.add(window.balloon);

		if (mode == Mode.PREPARE_BUTTON) {
			PositionUtil.setCenter(window, 0, -35);
		} else {
			PositionUtil.setAnchor(window, 1, 230, -40);
		}
	}

	@Override
	protected void onBack() {
		if (farm.isTutorial_2()) {
			// チュートリアル中はバックキー無効
			Logger.debug("チュートリアル中はバックキー効かない");
		} else {
			super.onBack();
		}
	}

	public enum Mode {
		FIRST,
		PREPARE,
		PREPARE_BUTTON,
	}

	@Override
	protected void dispose() {
	}
}
