/*
 * Shows a web page inside a framed window scene. The constructor creates a hidden web view for the
 * URL. init then loads the WEBVIEW atlas set, builds the frame with a clipped tiled background, a
 * close button and back/forward buttons, and only then makes the web view visible. closeScene
 * removes the web view before the normal close, and dispose unloads the atlas set. While the scene
 * is open the main status layer is hidden, and its earlier visibility comes back on the close
 * animation.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

public class FramedWebViewScene extends SceneObject {
	/**
	 * init reads this path with assetManager.get right after finishLoading, so it has to be among
	 * the assets that loading the WEBVIEW set queues.
	 */
	private static final String[] atlases = { "image/info.txt" };

	private static final int WEB_VIEW_WIDTH = 756;
	/**
	 * The clipped background in createNewsWindow uses the same width and height, so the tiled
	 * pattern covers exactly the web view's area.
	 */
	private static final int WEB_VIEW_HEIGHT = RootStage.GAME_HEIGHT - 79;

	private final boolean useOriginalSize;
	private final Environment.WebView webView;
	AbstractButton goBackButton;
	AbstractButton goForwardButton;
	private TextureAtlas infoAtlas;
	/**
	 * Captured in onShowAnimationComplete and written back in onCloseAnimation, so closing
	 * restores whatever the status layer showed before, not always visible.
	 */
	private boolean isShowMainStatus;

	public FramedWebViewScene(RootStage rootStage, String url) {
		this(rootStage, url, false);
	}

	public FramedWebViewScene(RootStage rootStage, String url, boolean useOriginalSize) {
		super(rootStage);
		this.useOriginalSize = useOriginalSize;
		// Placed at (0, -17) with the fixed size and kept hidden until init has built the frame
		// around it.
		webView = rootStage.environment.getWebView(url, 0, -17, WEB_VIEW_WIDTH, WEB_VIEW_HEIGHT);
		webView.setVisible(false);
	}

	@Override
	protected void init(Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);
		// Blocks until every queued asset is loaded, so the get on the next line finds the atlas.
		rootStage.assetManager.finishLoading();
		infoAtlas = rootStage.assetManager.get(atlases[0], TextureAtlas.class);

		Group window = createNewsWindow();
		contentLayer.addActor(window);
		PositionUtil.setAnchor(window, 4, 0, 0);

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				// Goes through this scene's closeScene, so the web view is removed as well.
				FramedWebViewScene.this.closeScene();
			}
		};

		window.addActor(btn);
		btn.setScale(0.375f);
		PositionUtil.setAnchor(btn, 18, 50, 30);
		// Runs after the window is built so the adjusted scale applies to the finished scene.
		adjustScaleToGameHeight();
		webView.setVisible(true);
	}

	/**
	 * Only when useOriginalSize is set, the scene's scale is multiplied by 1 /
	 * calcParentTotalScale(). For example, a result of 0.8 gives a factor of 1.25, turning a scale
	 * of 1 into 1.25. The origin is centred so the change grows or shrinks the scene around its
	 * middle.
	 */
	private void adjustScaleToGameHeight() {
		if (useOriginalSize) {
			final float parentTotalScale = calcParentTotalScale();
			float scale = (1.0f / parentTotalScale);
			setScale(getScaleX() * scale);
			setOrigin(Align.center);
			Logger.debug(this.getClass().getSimpleName() + "をオリジナルサイズへスケール調整" + " scale = " + scale);
		}
	}

	@Override
	public void closeScene() {
		// The web view is never added to the content layer as an actor, so it is removed
		// explicitly before the normal close.
		this.webView.remove();
		super.closeScene();
	}

	@Override
	protected void dispose() {
		// Pairs with the loadTextureAtlas call at the start of init.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WEBVIEW);
	}

	/**
	 * Builds an 802 by (GAME_HEIGHT - 32) window. Children are added in draw order: a solid fill
	 * inset by 5, the clipped tiled background, the nine-patch frame with its shadow, then the two
	 * history buttons on top.
	 */
	private Group createNewsWindow() {
		Group result = new Group();
		result.setSize(802, RootStage.GAME_HEIGHT - 32);

		FillRectObject fo = new FillRectObject(0.3372549f, 0.5176471f, 0.10980392f, 1.0f);
		fo.setSize(result.getWidth() - 5, result.getHeight() - 5);
		result.addActor(fo);
		PositionUtil.setCenter(fo, 0, 0);

		// The background keeps localRect and scissor equal to its own bounds through sizeChanged
		// and positionChanged, so draw can clip the tiles to the web view area.
		Group bg = new AbstractComponent() {
			private final Rectangle localRect = new Rectangle();
			private final Rectangle scissor = new Rectangle();

			@Override protected void sizeChanged() {
				super.sizeChanged();
				localRect.setSize(this.getWidth(), this.getHeight());
				scissor.setSize(this.getWidth(), this.getHeight());
			}

			@Override protected void positionChanged() {
				super.positionChanged();
				localRect.setPosition(this.getX(), this.getY());
				scissor.setPosition(this.getX(), this.getY());
			}

			@Override
			public void init() {
				setSize(WEB_VIEW_WIDTH, WEB_VIEW_HEIGHT);
				TextureAtlas.AtlasRegion region = infoAtlas.findRegion("info_illust_pattern");
				// 9 rows by 3 columns, 27 tiles in all, each scaled to 0.61.
				for(int i = 0;i < 9;i++) {
					for(int j = 0;j < 3;j++) {
						AtlasImage img = new AtlasImage(region);
						addActor(img);
						img.setScale(0.61f);
						// Columns step by the scaled width plus 12 and rows by the scaled height
						// minus 9, so rows overlap by 9 units. For example, a 100-wide region
						// scales to 61, putting the columns at 0, 73 and 146.
						final float offsetX = (img.getWidth()*img.getScaleX()+12)*j;
						final float offsetY = (img.getHeight()*img.getScaleY()-9)*i;
						PositionUtil.setAnchor(img, 12, offsetX, offsetY);
					}
				}
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Flushing first keeps earlier batched draws out of the clip. Flushing again
				// before popping makes sure the tiles are drawn while the scissor is still active.
				batch.flush();
				FramedWebViewScene.this.rootStage.calculateScissors(localRect, scissor);
				// When pushScissors returns false, because the clip area is empty, the tiles are
				// not drawn at all.
				if (ScissorStack.pushScissors(scissor)) {
					super.draw(batch, parentAlpha);
					batch.flush();
					ScissorStack.popScissors();
				}
			}
		};
		result.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
		TextureAtlas.AtlasRegion ar = infoAtlas.findRegion("info_window_frame");
		// The 23-unit borders stay unstretched while the centre stretches to the window size.
		NinePatch np = new NinePatch(ar, 23, 23, 23, 23);
		Image image = new Image(np) {
			@Override public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so the frame lies over it.
				ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		image.setSize(result.getWidth(), result.getHeight());
		result.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		// Both buttons share this arrow region. ControlButton.init flips it for the forward
		// button.
		ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_next");
		goBackButton = new ControlButton(rootStage, ar, webView, ControlButton.ButtonType.GOBACK);
		// Scales relative to the current scale rather than replacing it.
		goBackButton.setScale(goBackButton.getScaleX() * 0.80f);
		result.addActor(goBackButton);
		PositionUtil.setAnchor(goBackButton, 10, 0, 40);


		goForwardButton = new ControlButton(rootStage, ar, webView, ControlButton.ButtonType.GOFORWARD);
		goForwardButton.setScale(goForwardButton.getScaleX() * 0.80f);
		result.addActor(goForwardButton);
		PositionUtil.setAnchor(goForwardButton, 10, 150, 40);

		return result;
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		isShowMainStatus = rootStage.mainStatusLayer.isVisible();
		rootStage.mainStatusLayer.setVisible(false);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		rootStage.mainStatusLayer.setVisible(isShowMainStatus);
	}

	/**
	 * A history button bound to one web view. Its ButtonType decides whether it goes back or
	 * forward and when it is usable. A half-transparent black copy of the arrow is shown over it
	 * while it is disabled.
	 */
	private static class ControlButton extends AbstractButton {
		private AtlasImage black;
		private final Environment.WebView webView;
		private final ButtonType type;

		public ControlButton(RootStage rootStage, TextureAtlas.AtlasRegion atlasRegion,
				Environment.WebView wevView, ButtonType type) {
			super(rootStage, atlasRegion);
			this.webView = wevView;
			this.type = type;
		}

		@Override
		public void init() {
			super.init();
			TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_next");
			// The same 0.70 is given to the overlay below, so the dimming copy matches the arrow's
			// size.
			setDefaultScale(0.70f);
			// Forward reuses the back arrow art, mirrored. The overlay is mirrored too, further
			// down.
			if (type == ButtonType.GOFORWARD) {
				image.setFlip(true);
				shadow.setFlip(true);
			}

			// The single-colour shader draws the arrow shape in the actor's colour. With black at
			// 0.5 alpha this dims the button. Resetting the shader to null keeps later draws in
			// the batch unaffected.
			black = new AtlasImage(ar) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			black.setColor(0f, 0f, 0f, 0.5f);
			black.setScale(0.70f);
			addActor(black);
			if (type == ButtonType.GOFORWARD) {
				black.setFlip(true);
			}
			// Starts disabled until the first act poll reports that history is available.
			disable();
		}

		@Override
		public void onClick() {
			// The web view is only touched inside a runnable handed to the UI thread. onTapped
			// checks again before navigating.
			rootStage.environment.runUiThread(new Runnable() {
				@Override public void run() {
					type.onTapped(webView);
				}
			});
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			// Every frame posts a history check to the UI thread. enable and disable then post the
			// actor changes back to the game thread, so the web view and the scene graph are each
			// changed only from their own thread.
			rootStage.environment.runUiThread(new Runnable() {
				@Override public void run() {
					if (type.isEnabled(webView)) {
						ControlButton.this.enable();
					} else {
						ControlButton.this.disable();
					}
				}
			});
		}

		private void enable() {
			rootStage.environment.runGameThread(new Runnable() {
				@Override public void run() {
					ControlButton.this.setTouchable(Touchable.enabled);
					ControlButton.this.black.setVisible(false);
				}
			});
		}

		private void disable() {
			rootStage.environment.runGameThread(new Runnable() {
				@Override public void run() {
					ControlButton.this.setTouchable(Touchable.disabled);
					ControlButton.this.black.setVisible(true);
				}
			});
		}

		/**
		 * Each constant both performs its navigation and reports whether that navigation is
		 * currently possible.
		 */
		public enum ButtonType {
			GOBACK {
				@Override void onTapped(Environment.WebView webView) {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}

				@Override boolean isEnabled(Environment.WebView webView) {
					return webView.canGoBack();
				}
			},
			GOFORWARD {
				@Override void onTapped(Environment.WebView webView) {
					if (webView.canGoForward()) {
						webView.goForward();
					}
				}

				@Override boolean isEnabled(Environment.WebView webView) {
					return webView.canGoForward();
				}
			};

			abstract void onTapped(Environment.WebView webView);
			abstract boolean isEnabled(Environment.WebView webView);
		}
	}
}
