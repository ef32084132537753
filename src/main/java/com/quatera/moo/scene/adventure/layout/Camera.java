/*
 * Scrolls the adventure view by moving an invisible actor: each position or size change makes
 * update shift the scene's scroll so the camera's centre sits at mid-screen height. focus makes
 * act copy a target's bounds every frame until stop clears it; moveTo animates the camera to a
 * point, and subjectTo uses it to reveal an actor's top edge.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.AdventureScene;

public class Camera extends Actor {

	private Actor target;
	private final AdventureScene scene;

	Camera(final AdventureScene scene) {
		this.scene = scene;
		setTouchable(Touchable.disabled);
	}

	@Override
	protected void positionChanged () {
		super.positionChanged();
		update();
	}

	@Override
	protected void sizeChanged () {
		super.sizeChanged();
		update();
	}

	@Override
	public void act (float delta) {
		super.act(delta);
		if (target != null) {
			setSize(target.getWidth(), target.getHeight());
			setPosition(target.getX(), target.getY());
		}
	}

	/**
	 * 画面の移動
	 */
	public void update () {
		// scrollHeight is the content y at the bottom of the view. With maxY 1000 and scrollY 600
		// it is 400; a camera centre at 1100 gives screenY 700, and taking half of GAME_HEIGHT as
		// 640 for the example, the scroll moves by 60 to 540, putting the centre mid-screen.
		float scrollHeight = getScrollHeight();
		float screenY = getY(Align.center) - scrollHeight;
		float scrollAmount = screenY - RootStage.GAME_HEIGHT / 2f;
		scene.scroll.setScrollY(scene.scroll.getScrollY() - scrollAmount);
		scene.scroll.updateVisualScroll();
	}

	private float getScrollHeight () {
		return scene.scroll.getMaxY() - scene.scroll.getScrollY();
	}

	public void focus (Actor actor) {
		this.target = actor;
	}

	public void stop () {
		target = null;
	}

	/**
	 * アクションで指定座標まで移動
	 */
	public void moveTo (Actor actor, final Runnable onFinish) {
		float tx = actor.getX(Align.center);
		float ty = actor.getY(Align.center);
		stop();
		float scrollHeight = getScrollHeight();
		setSize(actor.getWidth(), actor.getHeight());
		// Starting at the current view centre makes the update triggered here scroll by zero, so
		// the animation begins without a jump.
		setPosition(tx, RootStage.GAME_HEIGHT / 2 + scrollHeight, Align.center);
		moveInternal(tx, ty, onFinish);
	}

	/**
	 * アクションで指定座標まで移動
	 */
	public void moveTo (float x, float y, final Runnable onFinish) {
		stop();
		float scrollHeight = getScrollHeight();
		setSize(0f, 0f);
		setPosition(x, RootStage.GAME_HEIGHT / 2 + scrollHeight, Align.center);
		moveInternal(x, y, onFinish);
	}

	private void moveInternal (float x, float y, final Runnable onFinish) {
		float min = RootStage.GAME_HEIGHT / 2;
		float max = scene.scroll.getMaxY() + RootStage.GAME_HEIGHT / 2;
		float dstY = MathUtils.clamp(y, min, max);
		// Duration is distance over 400, so an 800-unit move takes 2 seconds; the target is
		// cleared and 0.2 s pass before onFinish runs.
		SequenceAction seq = Actions.sequence(
				Actions.moveToAligned(x, dstY, Align.center, Vector2.dst(getX(Align.center), getY(Align.center), x, dstY) / 400f),
				Actions.run(new Runnable() {
					@Override
					public void run () {
						stop();
					}
				}),
				Actions.delay(0.2f)
		);
		if (onFinish != null) {
			seq.addAction(Actions.run(onFinish));
		}
		addAction(seq);
	}

	public void subjectTo (final Actor actor) {
		Vector2 p = actor.localToAscendantCoordinates(scene.layer, new Vector2(0f, 0f));
		// out is how far the actor's scaled top edge lies above the top of the view; zero or less
		// means it is already visible.
		float out = (p.y + actor.getHeight() * actor.getScaleY()) - getScrollHeight() - RootStage.GAME_HEIGHT;

		if (out <= 0) {
			return;
		}

		float x = RootStage.GAME_WIDTH / 2;
		float y = getScrollHeight() + RootStage.GAME_HEIGHT / 2 + out;
		moveTo(x, y, null);
	}
}
