/*
 * Builds a tutorial speech balloon from the tutorial atlas: a shadowed balloon image, a group
 * holding a name line and body text, and a bobbing advance arrow, all inside one content layer
 * that starts hidden. Callers drive it with show, then showTalkText, then hideTalkText, then hide.
 * Each of these queues scene2d actions and runs its onFinish callback at the end of the animation.
 * show and showTalkText first call initComponent, which clears both texts, zeroes the alphas and
 * re-anchors the layer by the balloon's flip state. After dispose, show and showTalkText skip the
 * animation and pass onFinish to the game thread; hide and hideTalkText do not check the flag.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class TalkBalloon extends AbstractComponent {

	private AtlasImage arrow;
	private AtlasImage balloon;
	private Group contentLayer;
	private Group nameAndContent;
	private TextObject toName;
	private TextObject toTalk;
	private float scale = 1;
	boolean disposed = false;

	private final RootStage rootStage;

	public TalkBalloon(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		// The content layer starts hidden; show makes it visible through Actions.show. Touch is
		// disabled so the balloon never takes input from the actors beneath it.
		contentLayer = makeContentLayer();
		contentLayer.setVisible(false);
		addActor(contentLayer);
		contentLayer.setPosition(0, 0);
		// The component takes the content layer's size, which makeContentLayer set from the
		// balloon region's pixel size.
		setSize(contentLayer.getWidth(), contentLayer.getHeight());
		setTouchable(Touchable.disabled);

	}

	private Group makeContentLayer() {
		Group result = new Group();
		// The atlas must already be loaded in the asset manager, because get does not load it.
		TextureAtlas tutorialAtlas = rootStage.assetManager.get("image/tutorial.txt");
		TextureAtlas.AtlasRegion ar = tutorialAtlas.findRegion("tutori_window_serifu");
		result.setSize(ar.getRegionWidth(), ar.getRegionHeight());

		// 吹き出し
		balloon = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so the balloon image is painted on top of it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		result.addActor(balloon);
		PositionUtil.setAnchor(balloon, Align.center, 0, 0);

		// 名前と本文
		nameAndContent = makeNameAndContent(result.getWidth(), result.getHeight());
		result.addActor(nameAndContent);
		// The text group starts fully transparent; showTalkText fades it in.
		nameAndContent.getColor().a = 0f;
		PositionUtil.setCenter(nameAndContent, 0, 0);

		// 送りカーソル
		ar = tutorialAtlas.findRegion("tutori_icon_serifu");
		arrow = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		result.addActor(arrow);
		PositionUtil.setAnchor(arrow, Align.bottom, 0, 30);
		// The arrow moves up 8 and back down 8, 0.5 s each way, so it bobs with no net drift and
		// loops forever.
		Action action = Actions.forever(Actions.sequence(
				Actions.moveBy(0, 8, 0.5f, Interpolation.linear),
				Actions.moveBy(0, -8, 0.5f, Interpolation.linear)
		));
		arrow.addAction(action);
		// The arrow is hidden by alpha until the text has faded in. setVisibleOfArrow toggles
		// visibility separately, so both must allow it for the arrow to appear.
		arrow.getColor().a = 0f;

		return result;
	}

	@Override
	public void setScale(float scaleXY) {
		super.setScale(scaleXY);
		scale = scaleXY;
	}

	public void setVisibleOfArrow(boolean isVisible) {
		arrow.setVisible(isVisible);
	}

	public void setFlip(boolean flip) {
		balloon.setFlip(flip);
	}

	@Override
	public void dispose() {
		// A second dispose is only logged, so the text objects are never disposed twice.
		if (disposed) {
			Logger.debug("すでに破棄されているので無視");
		} else {
			toName.dispose();
			toTalk.dispose();
			disposed = true;
		}
	}

	public void show(final Runnable onFinish) {
		if (disposed) {
			Logger.debug("すでに破棄されているのでいきなり終わるように");
			rootStage.getEnvironment().runGameThread(onFinish);
		} else {
			Logger.debug("会話吹き出し show ballooon");
			rootStage.seManager.play("se/pop.wav");
			initComponent();
			// Pops the layer open: scale snaps to 0, the layer is shown, grows to 1.3 over 0.2 s,
			// then settles to 1 over 0.1 s. onFinish runs after about 0.3 s.
			contentLayer.addAction(Actions.sequence(
					Actions.scaleTo(0f, 0f),
					Actions.show(),
					Actions.scaleTo(1.3f, 1.3f, 0.2f),
					Actions.scaleTo(1f, 1f, 0.1f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							if (onFinish != null)
								onFinish.run();
						}
					})
			));
		}
	}

	public void hide(final Runnable onFinish) {
		Logger.debug("会話吹き出し hide ballooon");
		// The arrow is cleared at once, then the layer swells to 1.3 over 0.1 s and shrinks to 0
		// over 0.2 s. It is hidden and put back to scale 1 while invisible, so it is not left at
		// scale 0.
		contentLayer.addAction(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						arrow.getColor().a = 0f;
					}
				}),
				Actions.scaleTo(1.3f, 1.3f, 0.1f),
				Actions.scaleTo(0f, 0f, 0.2f),
				Actions.hide(),
				Actions.scaleTo(1f, 1f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (onFinish != null)
							onFinish.run();
					}
				})
		));
	}

	public void showTalkText(String charaName, String text, final Runnable onFinish) {
		if (disposed) {
			Logger.debug("すでに破棄されているのでいきなり終わるように");
			rootStage.getEnvironment().runGameThread(onFinish);
		} else {
			Logger.debug("会話吹き出し show talk");
			initComponent();
			// The name gets " :" appended. Both texts wrap at width 380 with the same alignment
			// argument.
			toName.setText(charaName + " :", TEXT_SIZE_NAME, 5, TEXT_COLOR_NAME, 380);
			toTalk.setText(text, TEXT_SIZE_CONTENT, 5, TEXT_COLOR_CONTENT, 380);
			// The fade starts from alpha 0, set by initComponent. The arrow appears only after the
			// 0.5 s fade, just before onFinish runs.
			nameAndContent.addAction(Actions.sequence(
					Actions.fadeIn(0.5f, Interpolation.linear),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							arrow.getColor().a = 1f;
							if (onFinish != null)
								onFinish.run();
						}
					})
			));
		}
	}

	public void hideTalkText(final Runnable onFinish) {
		// The arrow is hidden before the 0.5 s fade-out, so it never shows over fading text.
		nameAndContent.addAction(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						arrow.getColor().a = 0f;
					}
				}),
				Actions.fadeOut(0.5f, Interpolation.linear),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (onFinish != null)
							onFinish.run();
					}
				})
		));
	}

	private void initComponent() {
		if (disposed) {
			Logger.debug("すでに破棄されているのでいきなりぬける");
		} else {
			nameAndContent.getColor().a = 0f;
			toName.setText("", TEXT_SIZE_NAME, 5, TEXT_COLOR_NAME, 380);
			toTalk.setText("", TEXT_SIZE_CONTENT, 5, TEXT_COLOR_CONTENT, 380);
			arrow.getColor().a = 0f;
			// The flip state is read here, so setFlip must be called before show or showTalkText
			// for the anchor to match.
			if (balloon.isFlip()) {
				PositionUtil.setAnchor(contentLayer, Align.bottomRight, 0, 0);
			} else {
				PositionUtil.setAnchor(contentLayer, Align.bottomLeft, 0, 0);
			}
		}
	}

	private Group makeNameAndContent(float w, float h) {
		Group result = new Group();
		result.setSize(w, h);

		// The name and body are drawn into 512x64 and 512x256 pixmaps with font 1. In English,
		// TextObject swaps font 1 for font 2.
		toName = new TextObject(rootStage, 512, 64);
		toName.setFont(1);
		result.addActor(toName);
		PositionUtil.setAnchor(toName, Align.topLeft, 35, -35);

		toTalk = new TextObject(rootStage, 512, 256);
		toTalk.setFont(1);
		result.addActor(toTalk);
		// The body sits 70 down from the top-left, below the name at 35 down; both are inset 35
		// from the left.
		PositionUtil.setAnchor(toTalk, Align.topLeft, 35, -70);
		return result;
	}

	private static final int TEXT_SIZE_NAME = 22;
	private static final int TEXT_SIZE_CONTENT = 28;
	private static final float ANIMATION_SCALE = 0.3f;
	private static final Color TEXT_COLOR_NAME = new Color(0.24313726f, 0.53333336f, 0.78039217f, 1.0f);
	private static final Color TEXT_COLOR_CONTENT = Color.BLACK;

}
