/*
 * Builds the reward-ad buttons shown in the farm scene. On iOS it shows a single banner button; on
 * other platforms it shows a Tapjoy button and, only when the language is Japanese, an AppDriver
 * button. create() constructs every button and lets each init method attach the ones the platform
 * and language call for, to both this group and the buttons array; setup() then lays out whatever
 * the array holds. A Tapjoy-backed click hides the scene status and music while the offer wall is
 * up, and the manager's callbacks restore them on the game thread. blink() turns on a pulsing
 * white overlay on each attached button.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.framework.ad.tapjoy.TapjoyManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.FarmScene;

/** リワード広告のボタンをまとめるクラス */
public class RewardButtons extends Group {

	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final SceneObject parent;
	/**
	 * Fixed at construction from the running platform; it picks the atlas, which init methods
	 * attach a button and how setup() lays the buttons out.
	 */
	private final boolean ios;
	private final TextureAtlas atlas;

	/**
	 * Holds only the buttons actually attached, in init order (iOS, Tapjoy, AppDriver); setup()
	 * reverses it in place and blink() walks it.
	 */
	private final Array<BlinkButton> buttons = new Array<>(true, 3, BlinkButton.class);
	private final BlinkButton iosReward;
	private final BlinkButton tapjoy;
	private final BlinkButton appDriver;

	/**
	 * The init calls must come before setup(), because setup() positions only what they have put
	 * into buttons; a RewardButtons made with the public constructor alone has no buttons attached
	 * to the group.
	 */
	public static RewardButtons create(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
		RewardButtons result = new RewardButtons(rootStage, farmScene, parent);
		result.initIOSReward();
		result.initTapjoy();
		result.initAppDriver();
		result.setup();
		return result;
	}

	/**
	 * Every attached button gets the same anchor and vertical offset, and on Android the visible
	 * ones are spaced 143.9 units apart in reversed order.
	 */
	private void setup() {
		if (ios) {
			PositionUtil.setAnchor(iosReward, 18, -10, -95);
		} else {
			int i = 0;
			buttons.reverse();
			for (AbstractButton button : buttons) {
				if (button.isVisible()) {
					// Android in Japanese: the array [tapjoy, appDriver] becomes [appDriver,
					// tapjoy], so appDriver gets -123.9*0 - 10 - 0 = -10 and tapjoy gets -123.9 -
					// 10 - 20 = -153.9; an invisible button is skipped without using up an index.
					PositionUtil.setAnchor(button, 18, -123.9f * i - 10 - (i * 20), -95);
					i++;
				}
			}
		}
	}

	/**
	 * Creates all three buttons whatever the platform, but adds none of them to the group; only
	 * the init methods attach them.
	 */
	public RewardButtons(RootStage rootStage, FarmScene farmScene, SceneObject parent) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.parent = parent;
		this.ios = Gdx.app.getType() == Application.ApplicationType.iOS;

		// The platform atlas supplies the banner and label regions, and the common atlas supplies
		// the button backgrounds and their shadows.
		final String atlasPath = ios ? "image/reward_ios.txt" : "image/reward_android.txt";
		atlas = rootStage.assetManager.get(atlasPath, TextureAtlas.class);

		final TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		// The iOS button opens the same Tapjoy offer flow as the Android Tapjoy button.
		iosReward = new BlinkButton(rootStage, common_atlas.findRegion("common_button_halfsquare2")) {
			@Override public void onClick() {
				clickTapjoy();
			}
		};
		// One translucent black tint shared by all three shadows; each shadow is a second image of
		// its button's background region.
		final Color shadow_color = new Color(0, 0, 0, 0.55f);
		iosReward.shadow = new AtlasImage(common_atlas.findRegion("common_button_halfsquare2"));
		iosReward.shadow.setColor(shadow_color);

		tapjoy = new BlinkButton(rootStage, common_atlas.findRegion("common_button_halfsquare1")) {
			@Override public void onClick() {
				clickTapjoy();
			}
		};
		tapjoy.shadow = new AtlasImage(common_atlas.findRegion("common_button_halfsquare1"));
		tapjoy.shadow.setColor(shadow_color);

		appDriver = new BlinkButton(rootStage, common_atlas.findRegion("common_button_halfsquare1")) {
			@Override public void onClick() {
				clickAppDriver();
			}
		};
		appDriver.shadow = new AtlasImage(common_atlas.findRegion("common_button_halfsquare1"));
		appDriver.shadow.setColor(shadow_color);

		// The group itself ignores hits and only its children take them, so touches in the space
		// around the buttons pass through.
		setTouchable(Touchable.childrenOnly);
	}
 
	private void initIOSReward() {
		if (ios) {
			buttons.add(iosReward);
			addActor(iosReward);
			iosReward.imageGroup.setTouchable(Touchable.disabled);

			// The background is stretched by 1.277 × 1.3 ≈ 1.66 horizontally and by 1.3
			// vertically; the shadow and touch area get the same factors, so all three keep
			// matching sizes.
			iosReward.image.setScaleX(iosReward.image.getScaleX() * 1.277f * 1.3f);
			iosReward.image.setScaleY(iosReward.image.getScaleY() * 1.3f);
			// The button's own size comes from the scaled image, so setup() lays it out by the
			// enlarged bounds.
			iosReward.setSize(iosReward.image.getWidth() * iosReward.image.getScaleX(), iosReward.image.getHeight() * iosReward.image.getScaleY());
			PositionUtil.setCenter(iosReward.image, 0, 0);

			iosReward.shadow.setScaleX(iosReward.shadow.getScaleX() * 1.277f * 1.3f);
			iosReward.shadow.setScaleY(iosReward.shadow.getScaleY() * 1.3f);
			PositionUtil.setCenter(iosReward.shadow, 7, -7);

			iosReward.touchArea.setScaleX(iosReward.touchArea.getScaleX() * 1.277f * 1.3f);
			iosReward.touchArea.setScaleY(iosReward.touchArea.getScaleY() * 1.3f);
			PositionUtil.setCenter(iosReward.touchArea, 0, 0);

			PositionUtil.setCenter(iosReward.imageGroup, 0, 0);

			// Only Japanese selects the Japanese banner; every other language gets the English
			// one.
			String regionName = rootStage.gameData.sessionData.lang == Lang.JA ? "reward_banner_ja" : "reward_banner_en";

			TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
			AtlasImage img = new AtlasImage(region) {
				// The shadow is drawn first so the banner paints over it.
				@Override public void draw( final Batch e, final float parentAlpha ) {
					ShadowUtils.drawShadow(this, sprite, e, parentAlpha, 0.55f, 4, -4);
					super.draw(e, parentAlpha);
				}
			};
			iosReward.imageGroup.addActor(img);
			img.setScale(img.getScaleX() * 1.3f);
			PositionUtil.setCenter(img, -3, 8);
			// This call must come after the banner is scaled and centred, because setWhiteImage
			// copies the banner's current scale, origin and position.
			iosReward.setWhiteImage(img, region);
		}
	}

	private void initTapjoy() {
		if (!ios) {
			buttons.add(tapjoy);
			addActor(tapjoy);
			// The whole button is doubled while the background, shadow, touch area and label are
			// each shrunk to 0.7, for a net on-screen scale of 2 × 0.7 = 1.4.
			tapjoy.setScale(tapjoy.getScaleX() * 2f);
			tapjoy.imageGroup.setTouchable(Touchable.disabled);

			tapjoy.image.setScale(tapjoy.image.getScaleX() * 0.7f);
			tapjoy.setSize(tapjoy.image.getWidth() * tapjoy.image.getScaleX(), tapjoy.image.getHeight() * tapjoy.image.getScaleY());
			PositionUtil.setCenter(tapjoy.image, 0, 0);

			tapjoy.shadow.setScale(tapjoy.shadow.getScaleX() * 0.7f);
			PositionUtil.setCenter(tapjoy.shadow, 7, -7);

			tapjoy.touchArea.setScale(tapjoy.touchArea.getScaleX() * 0.7f);
			PositionUtil.setCenter(tapjoy.touchArea, 0, 0);

			PositionUtil.setCenter(tapjoy.imageGroup, 0, 0);

			String regionName = rootStage.gameData.sessionData.lang == Lang.JA ? "tapjoy_ja" : "tapjoy_en";

			TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
			AtlasImage img = new AtlasImage(region) {
				@Override public void draw( final Batch e, final float parentAlpha ) {
					ShadowUtils.drawShadow(this, sprite, e, parentAlpha, 0.55f, 2, -2);
					super.draw(e, parentAlpha);
				}
			};
			tapjoy.imageGroup.addActor(img);
			img.setScale(img.getScaleX() * 0.7f);
			PositionUtil.setCenter(img, -2, 5);
			tapjoy.setWhiteImage(img, region);
		}
	}

	private void initAppDriver() {
		// AppDriver is attached only on non-iOS platforms when Japanese is selected.
		if (!ios && rootStage.gameData.sessionData.lang == Lang.JA) {
			buttons.add(appDriver);
			addActor(appDriver);
			appDriver.setScale(appDriver.getScaleX() * 2f);
			appDriver.imageGroup.setTouchable(Touchable.disabled);

			appDriver.image.setScale(appDriver.image.getScaleX() * 0.7f);
			appDriver.setSize(appDriver.image.getWidth() * appDriver.image.getScaleX(), appDriver.image.getHeight() * appDriver.image.getScaleY());
			PositionUtil.setCenter(appDriver.image, 0, 0);

			appDriver.shadow.setScale(appDriver.shadow.getScaleX() * 0.7f);
			PositionUtil.setCenter(appDriver.shadow, 7, -7);

			appDriver.touchArea.setScale(appDriver.touchArea.getScaleX() * 0.7f);
			PositionUtil.setCenter(appDriver.touchArea, 0, 0);

			PositionUtil.setCenter(appDriver.imageGroup, 0, 0);

			String regionName = rootStage.gameData.sessionData.lang == Lang.JA ? "appdriver_ja" : "appdriver_en";

			TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
			AtlasImage img = new AtlasImage(region) {
				@Override public void draw( final Batch e, final float parentAlpha ) {
					ShadowUtils.drawShadow(this, sprite, e, parentAlpha, 0.55f, 2, -2);
					super.draw(e, parentAlpha);
				}
			};
			appDriver.imageGroup.addActor(img);
			img.setScale(img.getScaleX() * 0.7f);
			PositionUtil.setCenter(img, -2, 5);
			appDriver.setWhiteImage(img, region);
		}
	}

	/**
	 * Blocks input and shows the loading layer before asking Tapjoy for the offer wall; the
	 * callback undoes this in a way that depends on which event arrives.
	 */
	private void clickTapjoy() {
		rootStage.blockLayer.setVisible(true);
		rootStage.loadingLayer.showNoTips();
		// A cover sized to this group; it is added to the parent's content layer while the offers
		// are up and faded out afterwards.
		final FillRectObject fillRect = new FillRectObject(1, 1, 1, 1);
		fillRect.setSize(getWidth(), getHeight());
		TapjoyManager.OffersCallback callback = new TapjoyManager.OffersCallback() {
			@Override public void onAppear() {
				// Each callback hands its work to runGameThread, so every actor and audio change
				// happens on the game thread.
				rootStage.environment.runGameThread(new Runnable() {
					@Override public void run() {
						rootStage.loadingLayer.setVisible(false);
						farmScene.mainStatus.setVisible(false);
						parent.contentLayer.addActor(fillRect);
						rootStage.bgmManager.pause();
					}
				});
			}
			// Reverses onAppear by restoring the status and music and hiding both overlay layers;
			// the cover fades over 0.3 s and is removed, but only if onAppear attached it.
			@Override public void onDisappear() {
				rootStage.environment.runGameThread(new Runnable() {
					@Override public void run() {
						farmScene.mainStatus.setVisible(true);
						if (fillRect.hasParent()) {
							fillRect.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.removeActor()));
						}
						rootStage.bgmManager.resume();
						rootStage.loadingLayer.setVisible(false);
						rootStage.blockLayer.setVisible(false);
					}
				});
			}
			@Override public void onReady() {
				// Only Android acts on the ready event; on any other platform it changes nothing.
				switch (Gdx.app.getType()) {
					case Android:
						rootStage.environment.runGameThread(new Runnable() {
							@Override public void run() {
								if (fillRect.hasParent()) {
									fillRect.addAction(Actions.sequence(Actions.fadeOut(0.3f, Interpolation.fade), Actions.removeActor()));
								}
								rootStage.loadingLayer.setVisible(false);
								rootStage.blockLayer.setVisible(false);
								// Status and music come back 0.3 s later through an action on the
								// cover itself, which matches the length of its fade-out.
								fillRect.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
									@Override public void run() {
										farmScene.mainStatus.setVisible(true);
										rootStage.bgmManager.resume();
									}
								})));
							}
						});
						break;
					default:
						break;
				}
			}
			@Override public void onError(final TapjoyManager.OffersErrorType errorType) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override public void run() {
						SceneObject dialog;
						// Limited ad tracking gets its own dialog, and every other error type
						// shows the generic network error dialog; either one opens over parent.
						switch (errorType) {
							case AdTrackingLimited:
								dialog = new AdTrackingLimitedDialog(rootStage);
								break;
							default:
								dialog = new NetworkErrorDialog(rootStage);
								break;
						}
						dialog.showScene(parent);
					}
				});
			}
		};
		rootStage.environment.getTapjoyManager().showOffers(callback);
	}

	private void clickAppDriver() {
		rootStage.environment.getAppDriverManager().showOffers();
	}

	/**
	 * Has an effect only on buttons whose setWhiteImage has run, and each init method here runs it
	 * for the button it attaches.
	 */
	public void blink() {
		for (BlinkButton button : buttons) {
			button.blink();
		}
	}

	/**
	 * A button with an optional white overlay of its label, which stays hidden until blink() is
	 * called.
	 */
	private abstract class BlinkButton extends AbstractButton {
		private AtlasImage white;

		public BlinkButton(RootStage rootStage, TextureAtlas.AtlasRegion atlasRegion) {
			super(rootStage, atlasRegion);
		}

		/**
		 * The overlay is a second image of the label region drawn through the single-colour
		 * shader; it is added after the label, so it draws on top.
		 */
		public void setWhiteImage(final AtlasImage icon, final TextureAtlas.AtlasRegion region) {
			final ShaderProgram shader = ShaderProgramHolder.getSingleColorShader();
			white = new AtlasImage(region) {
				@Override public void draw( final Batch e, final float parentAlpha ) {
					e.setShader(shader);
					super.draw(e, parentAlpha);
					// Resetting the shader to null puts back the batch's default shader, so the
					// actors drawn after this one render normally.
					e.setShader(null);
				}
			};
			imageGroup.addActor(white);
			// Copies the label's scale, origin and position as they are at this moment; moving the
			// label later does not move the overlay.
			white.setScale(icon.getScaleX());
			white.setVisible(false);
			white.setOrigin(icon.getOriginX(), icon.getOriginY());
			white.setPosition(icon.getX(), icon.getY());


			white.setColor(1, 1, 1, 0.1f);
			// Starts at alpha 0.1 and pulses forever, rising to 0.85 over 0.5 s and falling back
			// to 0.1 over 0.5 s for a 1 s cycle; scene2d keeps running the action while the
			// overlay is hidden.
			RepeatAction action = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.50f, Interpolation.fade), Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
			white.addAction(action);
		}

		private void blink() {
			if (white != null) {
				// This only shows the overlay; nothing in this class hides it again.
				white.setVisible(true);
			}
		}
	}

	/**
	 * A message dialog for the limited ad tracking error, with a close button added to its window.
	 */
	private static class AdTrackingLimitedDialog extends CommonMessageDialog {
		public AdTrackingLimitedDialog(RootStage rootStage) {
			// The title and content helpers are static because they are evaluated inside the
			// super() call, before the instance exists.
			super(rootStage, createTitle(), createContent(), false);
		}

		@Override protected void init(final Group contentLayer) {
			super.init(contentLayer);

			final CloseButton close = new CloseButton(rootStage) {
				@Override public void onClick() {
					AdTrackingLimitedDialog.this.closeScene();
				}
			};
			// The close button is shrunk to 0.375 and anchored on the dialog window.
			close.setScale(0.375f);
			window.addActor(close);
			PositionUtil.setAnchor(close, 18, 5, 5);
		}

		private static String createTitle() {
			return "";
		}

		private static String createContent() {
			// The text comes from the localized table under the key sh_text17.
			return LocalizeHolder.INSTANCE.getText("sh_text17");
		}
	}
}
