/*
 * Base for full-screen scenes and overlay popups hosted by RootStage. Each one has a dimming fill
 * behind a contentLayer that subclasses fill in init. showScene attaches the scene, initializes it
 * and pushes it onto the stage's back stack, optionally animating it in while the stage's block
 * layer holds off touches. closeScene, which a click on the fill or the default back handling
 * triggers, fades the scene out, pops the stack, disposes and removes the scene, then runs the
 * onClose callback.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.effect.KiraKiraEffectObject;

public abstract class SceneObject extends Group {
	public final RootStage rootStage;
	public final Group contentLayer;
	public boolean useAnimation = true;
	public boolean useKiraEffect = false;
	protected Array<Disposable> autoDisposables = new Array<>();
	protected FillRectObject fill;
	boolean isClosed;
	private boolean isOpening;
	private Runnable onClose;

	public SceneObject(RootStage rootStage) {
		this.rootStage = rootStage;
		contentLayer = new Group();
	}

	@Override
	public void addActor(Actor actor) {
		// Direct adds are refused so that content goes to contentLayer; internal code uses
		// super.addActor, and addActorInternal exposes that for nesting one scene inside another.
		throw new RuntimeException("sceneobject#addactor Deprecated\nuse contentLayer#addActor");
	}

	public final void initInternal() {
		// This requires a parent, because both the scene and its fill take the parent's size.
		setSize(getParent().getWidth(), getParent().getHeight());
		fill = new FillRectObject(0, 0, 0, 0.5f);
		fill.setSize(getParent().getWidth(), getParent().getHeight());
		fill.setOrigin(Align.center);
		// Counter-scales the fill around its center by the inverse of the total ancestor scale so
		// it still covers the parent on screen; if the scales multiply to 0.5, the fill is scaled
		// by 2.
		fill.setScale(1 / calcTotalScale());
		super.addActor(fill);
		// The fill sits under contentLayer, so a left click outside the content closes the scene.
		fill.addListener(new ClickListener(0) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				closeScene();
			}
		});
		super.addActor(contentLayer);
		contentLayer.setSize(getWidth(), getHeight());
		init(contentLayer);
	}

	/**
	 * Multiplies scaleX up the parent chain, using X only; with no parent the result is 1.
	 */
	protected float calcParentTotalScale() {
		float result = 1f;
		Actor ancestor = getParent();
		while (ancestor != null) {
			result *= ancestor.getScaleX();
			ancestor = ancestor.getParent();
		}
		return result;
	}

	protected float calcTotalScale() {
		return calcParentTotalScale() * getScaleX();
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
		// fill stays null until initInternal runs, so scaling before then skips the counter-scale.
		if (fill != null) {
			fill.setScale(1 / calcTotalScale());
		}
	}

	public final void disposeInternal() {
		// Registered disposables are released before the subclass's own dispose.
		for (Disposable dis : autoDisposables) {
			dis.dispose();
		}
		dispose();
	}

	public void showScene(Group parent) {
		// While the open animation runs, further calls are ignored.
		if (!isOpening) {
			Logger.debug("showScene-" + getClass());
			if (parent instanceof SceneObject) {
				((SceneObject) parent).addActorInternal(this);
			} else {
				parent.addActor(this);
			}
			initInternal();
			fill.setColor(0, 0, 0, 0);
			contentLayer.setOrigin(Align.center);
			rootStage.pushStack(this);
			if (useAnimation == false) {
				fill.getColor().a = 1f;
				onShowAnimationComplete();
			} else {
				isOpening = true;
				rootStage.blockLayer.setVisible(true);
				// The content grows from 0.25 to full size around its center over 0.5 s with a
				// swing-out curve while the fill fades in over the same time.
				contentLayer.setScale(0.25f);
				Action action = Actions.fadeIn(0.5f, Interpolation.fade);
				fill.addAction(action);
				Action scaleAction = Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut);
				if (useKiraEffect) {
					final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
					kira.setScale(0.8f);
					scaleAction = Actions.parallel(Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									contentLayer.addActor(kira);
									PositionUtil.setCenter(kira, 0, 0);
								}
							}));
				}
				action = Actions.sequence(scaleAction,
						Actions.run(new Runnable() {
							@Override
							public void run() {
								// The block layer and isOpening are cleared before the subclass
								// hook runs, so the hook can accept input and open or close
								// scenes.
								rootStage.blockLayer.setVisible(false);
								isOpening = false;
								onShowAnimationComplete();
							}
						}));
				contentLayer.addAction(action);
			}
		}
	}

	public void showQueue() {
		rootStage.postQueue(this);
	}

	public void closeScene() {
		// isClosed is never reset in this class, so an instance ignores every close after the
		// first.
		if (!isClosed) {
			isClosed = true;
			Logger.debug("closeScene-" + getClass());
			onCloseAnimation();
			if (useAnimation == false) {
				closeImpl();
			} else {
				rootStage.blockLayer.setVisible(true);
				Action action = Actions.fadeOut(0.5f, Interpolation.fade);
				fill.addAction(action);
				// The content disappears at once, and closeImpl runs after 0.5 s, when the fill's
				// fade-out ends.
				contentLayer.setVisible(false);
				action = Actions.delay(0.5f, Actions.run(new Runnable() {
					@Override
					public void run() {
						closeImpl();
					}
				}));
				addAction(action);
			}
		}
	}

	private void closeImpl() {
		// popStack removes the last stack entry rather than searching for this scene.
		rootStage.popStack();
		rootStage.blockLayer.setVisible(false);
		disposeInternal();
		remove();
		if (onClose != null) {
			// onClose runs only after the scene has been disposed and removed from its parent.
			onClose.run();
		}
	}

	public void addActorInternal(Actor actor) {
		super.addActor(actor);
	}

	public void setOnClose(Runnable onClose) {
		this.onClose = onClose;
	}

	public void onCloseAnimation() {
	}

	public void onShowAnimationComplete() {
	}

	public void backInternal() {
		// A back press is ignored while the scene opens or once it is closed; subclasses override
		// onBack to change what a back press does.
		if (!isClosed && !isOpening) {
			onBack();
		}
	}

	protected void onBack() {
		closeScene();
	}

	/**
	 * Receives contentLayer, which at that point is sized to the scene.
	 */
	protected abstract void init(Group parent);

	/**
	 * disposeInternal calls this after releasing autoDisposables.
	 */
	protected abstract void dispose();
}
