/*
 * Runs an asset download screen: a dimmed backdrop, a framed native web view, and a ribbon showing
 * live progress. After a 0.1 second delay it starts the model's download, and two independent
 * one-second polls then watch model.isComplete(). On completion the ribbon removes itself, and the
 * scene shows a blinking image and enables a full-screen tap that closes it. A download failure
 * shows a network error dialog, and closing that dialog closes this scene. Web view calls are
 * posted to the UI thread, while actor changes are posted back to the game thread.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.component.AbstractButton;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ProgressBar;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.title.model.DownloadModel;

class DownloadScene extends SceneObject {
	/**
	 * Full-screen tap target that stays untouchable until onComplete enables it.
	 */
	private final Actor touchArea = new Actor();
	private final DownloadModel model;
	/**
	 * Kept in a field so the polling runnable can remove its own action.
	 */
	private RepeatAction waitCompleteAction;
	private final WebViewWindow webViewWindow;

	public DownloadScene(RootStage rootStage, Array<AssetInfo> downloadList) {
		super(rootStage);
		this.model = new DownloadModel(downloadList);
		this.webViewWindow = new WebViewWindow();
	}

	@Override
	protected void init(Group contentLayer) {
		FillRectObject f = new FillRectObject(0f, 0f, 0f, 0.8156863f);
		contentLayer.addActor(f);
		f.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		PositionUtil.setCenter(f, 0f, 0f);

		final Ribbon ribbon = new Ribbon();
		contentLayer.addActor(ribbon);
		// Places the ribbon just below the web view window. For a window 700 high this gives -360.
		float y = -this.webViewWindow.height / 2 - 10;
		PositionUtil.setAnchor(ribbon, 1, 0, y);

		contentLayer.addActor(touchArea);
		touchArea.setTouchable(Touchable.disabled);
		touchArea.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		touchArea.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Removed before closing so the tap can only fire once.
				touchArea.remove();
				onTapAfterDownload();
			}
		});

		contentLayer.addActor(webViewWindow);
		PositionUtil.setCenter(webViewWindow, 0, 60);

		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				model.download(rootStage, new Runnable() {
					@Override
					public void run() {
						// The failure callback is moved onto the game thread before any actor is
						// touched. The web view is hidden and left hidden, because closing the
						// dialog ends the scene through onFailure.
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								webViewWindow.webView.setVisible(false);
								NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
									@Override
									public void closeScene() {
										super.closeScene();
										DownloadScene.this.onFailure();
									}
								};
								dialog.showScene(DownloadScene.this);
							}
						});
					}
				});
			}
		})));
		// Checks once per second. Removing itself after the first true result ensures onComplete
		// runs only once.
		waitCompleteAction = Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
			@Override
			public void run() {
				if (model.isComplete()) {
					onComplete();
					removeAction(waitCompleteAction);
				}
			}
		})));
		addAction(waitCompleteAction);
	}

	private void onComplete() {
		touchArea.setTouchable(Touchable.enabled);
		String name;
		// JA gets the Japanese texture; every other language falls back to the English one.
		switch (rootStage.gameData.sessionData.lang) {
		case JA:
			name = "add_tex_ja";
			break;
		default:
			name = "add_tex_en";
			break;
		}

		TextureAtlas loading = rootStage.assetManager.get("image/loading.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(loading.findRegion(name));
		contentLayer.addActor(img);
		float y = -this.webViewWindow.height / 2 - 10;
		PositionUtil.setAnchor(img, 1, 0, y);

		// A second copy of the same region is drawn over the first with the single-colour shader.
		// Its alpha pulses between 0.1 and 0.85, taking 0.8 seconds each way, for a 1.6 second
		// cycle. Resetting the shader to null keeps later actors on the default shader.
		AtlasImage blink = new AtlasImage(loading.findRegion(name)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// 単一色描画用のShaderProgramに切替えて描画する
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		contentLayer.addActor(blink);
		blink.getColor().a = 0.1f;
		blink.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.8f, Interpolation.fade), Actions.alpha(0.1f, 0.8f, Interpolation.fade))));
		PositionUtil.setAnchor(blink, 1, 0, y);
	}

	@Override
	protected void onBack() {
		// disable back button.
	}

	public void onTapAfterDownload() {
		closeScene();
	}

	public void onFailure() {
		closeScene();
	}

	@Override
	protected void dispose() {
		// Releases the download texture atlas set when the scene is disposed.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// The native web view is removed separately from the actor tree.
		webViewWindow.webView.remove();
	}

	/**
	 * Progress ribbon: a shadowed ribbon image at 0.63 scale sets the component size. It holds a
	 * label, three animated dots, a progress bar and a percentage text. The bar and the text are
	 * refreshed from model.progress on every frame, and the ribbon removes itself once the model
	 * reports completion.
	 */
	private class Ribbon extends AbstractComponent {
		/**
		 * For example, 42 formats as "(42/100%)".
		 */
		private static final String PROGRESS_TEXT_FORMAT = "(%d/100%%)";
		private RepeatAction waitCompleteAction;

		@Override
		public void init() {
			TextureAtlas.AtlasRegion region = rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
					.findRegion("common_window_ribon");
			AtlasImage img = new AtlasImage(region) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 5.0f, -5.0f);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(img);
			img.setScale(0.63f);
			setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
			PositionUtil.setCenter(img, 0, 0);

			Color edgeColor = new Color(0.1882353f, 0.21176471f, 0.42352942f, 1.0f);
			EdgingTextObject to = new EdgingTextObject(rootStage, 512, 32);
			DownloadScene.this.autoDisposables.add(to);
			to.setFont(1);
			to.setEdgeColor(edgeColor);
			to.setColor(Color.WHITE);
			String text = LocalizeHolder.INSTANCE.getText("system_15", "");
			// The first element returned by setText is used as the label's rendered width, which
			// positions the dots after it.
			float width = to.setText(text, 20, 0, -1)[0];
			addActor(to);
			PositionUtil.setCenter(to, -20, 25);

			// Three dot labels. Each centre sits at -28 + width/2 + dotWidth*(i+1)/2, so the dots
			// step by half a dot width. Dot 0 is always visible. Dot i is hidden for 0.8*i seconds
			// and then shown for 0.8*(3-i) seconds, giving a 2.4 second cycle in which dot 1
			// appears at 0.8 s and dot 2 at 1.6 s.
			Array<EdgingTextObject> array = new Array<EdgingTextObject>(false, 3, EdgingTextObject.class);
			for (int i = 0; i < 3; i++) {
				EdgingTextObject to1 = new EdgingTextObject(rootStage, 32, 32);
				DownloadScene.this.autoDisposables.add(to1);
				array.add(to1);
				to1.setFont(1);
				to1.setEdgeColor(edgeColor);
				to1.setColor(Color.WHITE);
				text = LocalizeHolder.INSTANCE.getText("system_16", "");
				to1.setText(text, 20, 0, -1);
				addActor(to1);
			}
			EdgingTextObject _to = array.first();
			PositionUtil.setCenter(_to, -28 + width / 2 + _to.getWidth() / 2, 25);
			for (int i = 1; i < 3; i++) {
				_to = array.get(i);
				PositionUtil.setCenter(_to, -28 + width / 2 + (_to.getWidth() * (i+1) / 2), 25);
				_to.addAction(Actions.forever(Actions.sequence(
						Actions.hide(),
						Actions.delay(0.8f * i),
						Actions.show(),
						Actions.delay(0.8f * (3 - i))
						)));
			}
			final ProgressBar pb = new ProgressBar(rootStage);
			addActor(pb);
			pb.setScale(pb.getScaleX() * 0.63f);
			pb.setBarColor(new Color(0x3E88C6FF));
			PositionUtil.setCenter(pb, 0, -5);


			final BitmapTextObject percentage = new BitmapTextObject(rootStage, 128, 32);
			addActor(percentage);
			percentage.setColor(Color.WHITE);
			text = String.format(PROGRESS_TEXT_FORMAT, 0);
			percentage.setText(text, 18, 0, -1);
			PositionUtil.setCenter(percentage, 0, -5);
			// Runs every frame. A progress of 0.423 becomes (int) 42.3 = 42, which shows
			// "(42/100%)" while the bar gets the raw fraction.
			percentage.addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					String text = String.format(PROGRESS_TEXT_FORMAT, (int) (model.progress * 100));
					percentage.setText(text, 18, 0, -1);
					pb.update(model.progress);
				}
			})));

			// A poll of its own, independent of the scene's, so the ribbon disappears within a
			// second of completion.
			waitCompleteAction = Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (model.isComplete()) {
						Ribbon.this.remove();
						Ribbon.this.removeAction(waitCompleteAction);
					}
				}
			})));
			addAction(waitCompleteAction);
		}
	}

	/**
	 * Framed panel around the native web view. The view is created hidden in the constructor and
	 * made visible only at the end of init, after the fill, the clipped tile background, the
	 * nine-patch frame and the back/forward buttons are in place.
	 */
	private class WebViewWindow extends AbstractComponent {
		private final float width = 700;
		private final float height = RootStage.GAME_HEIGHT * 0.7f;
		private final float offsetY = 60f;
		private final int flameSize = 23;
		private final Environment.WebView webView;

		public WebViewWindow() {
			final String url = Url.getDownloadingInfoUrl(rootStage.gameData.sessionData.lang, rootStage.environment.getOsName());
			// The web view is 46 units smaller in each dimension, 23 per side, matching flameSize
			// so it fits inside the frame border. A width of 700 gives 654.
			this.webView = rootStage.environment.getWebView(url, 0, offsetY, width - 46, height - 46f);
			this.webView.setVisible(false);
		}

		@Override
		public void init() {
			setSize(width + 2, height);
			TextureAtlas info = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);

			FillRectObject f = new FillRectObject(0.3372549f, 0.5176471f, 0.10980392f, 1f);
			addActor(f);
			f.setSize(getWidth() - 5, getHeight() - 5);
			PositionUtil.setCenter(f, 0, 0);

			// Tiled background that clips its children to its own bounds. localRect and scissor
			// are kept in step with size and position for the scissor calculation.
			AbstractComponent bg = new AbstractComponent() {
				private final Rectangle localRect = new Rectangle();
				private final Rectangle scissor = new Rectangle();

				@Override
				protected void sizeChanged() {
					super.sizeChanged();
					localRect.setSize(getWidth(), getHeight());
					scissor.setSize(getWidth(), getHeight());
				}

				@Override
				protected void positionChanged() {
					super.positionChanged();
					localRect.setPosition(getX(), getY());
					scissor.setPosition(getX(), getY());
				}

				@Override
				public void init() {
					setSize(WebViewWindow.this.getWidth(), WebViewWindow.this.getHeight());
					TextureAtlas.AtlasRegion region = info.findRegion("info_illust_pattern");
					// Lays out 9 rows by 2 columns of tiles at 0.61 scale. Columns step by the
					// scaled width plus 12; rows step by the scaled height minus 9, so rows
					// overlap by 9.
					for (int i = 0; i < 9; i++) {
						for (int j = 0; j < 2; j++) {
							AtlasImage img = new AtlasImage(region);
							addActor(img);
							img.setScale(0.61f);
							float offsetX = (img.getWidth() * img.getScaleX() + 12) * j;
							float offsetY = (img.getHeight() * img.getScaleY() - 9) * i;
							PositionUtil.setAnchor(img, 12, offsetX, offsetY);
						}
					}
				}

				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Flushing before the push keeps sprites already batched from being clipped.
					// The second flush draws the tiles while the clip is still active. If
					// pushScissors returns false, nothing is drawn.
					batch.flush();
					rootStage.calculateScissors(this.localRect, this.scissor);
					if (ScissorStack.pushScissors(this.scissor)) {
						super.draw(batch, parentAlpha);
						batch.flush();
						ScissorStack.popScissors();
					}
				}
			};
			addActor(bg);
			PositionUtil.setCenter(bg, 0, 0);

			NinePatch np = new NinePatch(info.findRegion("info_window_frame"), flameSize, flameSize, flameSize, flameSize);
			Image img = new Image(np) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2.0f, -2.0f);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(img);
			img.setSize(getWidth(), getHeight());
			PositionUtil.setCenter(img, 0, 0);

			TextureAtlas.AtlasRegion historyButtonRegion = getHistoryButtonRegion();

			// Back button: enabled while the web view can go back. Navigation is posted to the UI
			// thread.
			HistoryButton btn = new HistoryButton(rootStage, historyButtonRegion) {
				@Override
				boolean hasHistory() {
					return webView.canGoBack();
				}

				@Override
				public void onClick() {
					rootStage.environment.runUiThread(new Runnable() {
						@Override
						public void run() {
							webView.goBack();
						}
					});
				}
			};
			addActor(btn);
			btn.setScale(0.27f);
			PositionUtil.setAnchor(btn, 10, 10, 25);

			btn = new HistoryButton(rootStage, historyButtonRegion) {
				@Override
				boolean hasHistory() {
					return webView.canGoForward();
				}

				@Override
				public void onClick() {
					rootStage.environment.runUiThread(new Runnable() {
						@Override
						public void run() {
							webView.goForward();
						}
					});
				}
			};
			addActor(btn);
			btn.setScale(0.27f);
			// Forward button reuses the same region, mirrored.
			btn.flip();
			PositionUtil.setAnchor(btn, 10, 130, 25);

			this.webView.setVisible(true);
		}

		private TextureAtlas.AtlasRegion getHistoryButtonRegion() {
			return rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
					.findRegion("common_button_next");
		}

		/**
		 * Navigation button with a half-transparent black single-colour overlay that is visible
		 * while disabled.
		 */
		private abstract class HistoryButton extends AbstractButton {
			private final AtlasImage black;
			public HistoryButton(RootStage rootStage, TextureAtlas.AtlasRegion region) {
				super(rootStage, region);
				this.black = new AtlasImage(region) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						batch.setShader(ShaderProgramHolder.getSingleColorShader());
						super.draw(batch, parentAlpha);
						batch.setShader(null);
					}
				};
			}

			@Override
			public void init() {
				super.init();
				// Enlarges the tap area to 1.5 times its current scale around the button's centre.
				this.touchArea.setScale(this.touchArea.getScaleX() * 1.5f);
				PositionUtil.setCenter(this.touchArea, 0, 0);
				this.black.setColor(0, 0, 0, 0.5f);
				this.imageGroup.addActor(this.black);
				// Starts disabled until the first poll reports history.
				this.setEnabled(false);
				// Every frame, hasHistory is queried on the UI thread. The result is then posted
				// to the game thread, where enabled state and overlay visibility are set. A new
				// GameUpdater carries each frame's result.
				this.addAction(Actions.forever(Actions.run(new Runnable() {
					@Override
					public void run() {
						class GameUpdater implements Runnable {
							boolean enabled;

							@Override
							public void run() {
								HistoryButton.this.setEnabled(this.enabled);
								HistoryButton.this.black.setVisible(!enabled);
							}
						};
						final GameUpdater game = new GameUpdater();
						Runnable ui = new Runnable() {
							@Override
							public void run() {
								game.enabled = hasHistory();
								rootStage.environment.runGameThread(game);
							}
						};
						rootStage.environment.runUiThread(ui);
					}
				})));
			}

			abstract boolean hasHistory();

			/**
			 * All three images are toggled together so the shadow and the overlay stay aligned
			 * with the image.
			 */
			public void flip() {
				this.image.setFlip(!this.image.isFlip());
				this.shadow.setFlip(!this.shadow.isFlip());
				this.black.setFlip(!this.black.isFlip());
			}

			@Override
			public abstract void onClick();
		}
	}
}
