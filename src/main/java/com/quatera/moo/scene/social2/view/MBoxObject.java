/*
 * Shows a 150x150 tappable group around a centred MBoxImage scaled to 0.6 and forwards every tap
 * to the subclass's onTap. jump plays a delayed hop on the image and then runs a callback, so
 * callers can chain the next step after the animation.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.MBoxImage;

public abstract class MBoxObject extends Group {
	private final RootStage rootStage;
	private MBoxImage image;

	public MBoxObject(RootStage rootStage, MBoxImage.MBoxMode mode) {
		this.rootStage = rootStage;
		this.setSize(150, 150);

		image = new MBoxImage(rootStage, mode);
		this.addActor(image);
		image.setScale(0.6f);
		PositionUtil.setCenter(image, 0, 0);

		this.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				MBoxObject.this.onTap();
			}
		});
	}

	/**
	 * Waits 0.5 s, rises 100 over 0.2 s, falls 100 over 0.2 s and waits 0.5 s, so onComplete runs
	 * after 1.4 s with the image back at its start.
	 */
	public void jump(Runnable onComplete) {
		image.addAction(Actions.sequence(
				Actions.delay(0.5f),
				Actions.moveBy(0, 100, 0.2f, Interpolation.circleOut),
				Actions.moveBy(0, -100, 0.2f, Interpolation.circleIn),
				Actions.delay(0.5f),
				Actions.run(onComplete)
		));
	}

	public abstract void onTap();
}
