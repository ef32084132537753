/*
 * Shows a captured screenshot in a window and posts it to Twitter. init loads the POST_SNS atlas
 * synchronously, then builds a header, a scaled and framed preview, a help button, a post button,
 * a session-clear button and a close button, in that order. The session-clear button is skipped on
 * iOS, and whether it starts enabled depends on an asynchronous session check. Posting covers the
 * screen with the loading layer and calls PostSNSManager with a localized message that holds the
 * user's code. On success the window closes; on failure, iOS alone shows a dialog. The scene owns
 * the pixmap, the texture made from it and the atlas, and releases all three in dispose.
 */
package com.quatera.moo.scene.postsns;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.FramedAtlasImage;
import com.quatera.moo.component.HelpInfoButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.component.dialog.NoTitleMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.PostSNSManager;
import com.quatera.moo.logic.TextureManager;
import com.quatera.moo.scene.farm.FarmScene;

public class PostSNSScene extends CommonWindow {

	private CommonButton clearButton;

	private final FileHandle captureImageFile;
	private final Pixmap captureImagePixmap;
	private final Texture captureImageTexture;

	public PostSNSScene(RootStage rootStage, FarmScene farmScene, FileHandle captureImageFile, Pixmap captureImagePixmap) {
		super(rootStage, false);
		this.captureImageFile = captureImageFile;
		this.captureImagePixmap = captureImagePixmap;
		// The texture is created once from the pixmap here, and both are disposed in dispose.
		this.captureImageTexture = TextureManager.createTexture(this.captureImagePixmap);
		this.openSe = null;
	}

	@Override
	protected void init(Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.POST_SNS);
		// finishLoading blocks until queued assets are ready, so the assetManager.get calls in the
		// init methods below find their atlases.
		rootStage.assetManager.finishLoading();
		super.init(contentLayer);

		initHeader();
		initCaptureImageDisplay();
		initHelpInfoButton();
		initPostButton();
		initTwitterSessionClearButton();
		initCloseButton();
	}

	private void initHeader() {
		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/sns.txt", TextureAtlas.class);

		final AtlasImage headerFrame = new AtlasImage(commonAtlas.findRegion("sns_window"));
		window.addActor(headerFrame);
		headerFrame.setScale(1.125f);
		PositionUtil.setAnchor(headerFrame, 2, 0, 20);

		final TextObject headerText = new TextObject(rootStage, 256, 64);
		headerText.setFont(1);
		headerText.setColor(Color.BLACK);
		headerText.setText(LocalizeHolder.INSTANCE.getText("cap_text1"), 24, 0, -1);
		window.addActor(headerText);
		PositionUtil.setAnchor(headerText, 2, 0, 22);

		autoDisposables.add(headerText);
	}

	private void initCaptureImageDisplay() {
		final int originWidth = captureImageTexture.getWidth();
		final int originHeight = captureImageTexture.getHeight();
		final TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(captureImageTexture, 0, 0, originWidth, originHeight);

		final float maxWidth = window.getWidth() * 0.7f;
		final float maxHeight = window.getHeight() * 0.6f;

		// The smaller ratio fits both bounds. With a 1000x800 window the bounds are 700x480; a
		// 1400x600 image gives 0.5 and 0.8, so 0.5 is used.
		final float scale = Math.min(maxWidth / originWidth, maxHeight / originHeight);

		// The frame width is divided by the scale so it renders at about 7.5 after scaling; a
		// scale of 0.5 gives 15 unscaled.
		final FramedAtlasImage captureImageActor = new FramedAtlasImage(region, 7.5f / scale, 7.5f / scale, new Color(0xA79F99FF));
		captureImageActor.setScale(scale);

		window.addActor(captureImageActor);
		PositionUtil.setAnchor(captureImageActor, 4, 0, 120);
	}

	private void initHelpInfoButton() {
		final HelpInfoButton helpInfoButton = new HelpInfoButton(rootStage, this, PostSNSManager.getTwitterHelpUrl(rootStage));
		autoDisposables.add(helpInfoButton);
		window.addActor(helpInfoButton);
		helpInfoButton.setScale(helpInfoButton.getScaleX() * 0.9f);
		PositionUtil.setAnchor(helpInfoButton, 12, 120, 36);
	}

	private void initPostButton() {
		final CommonButton postButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				postCaptureImage();
			}
		};
		autoDisposables.add(postButton);
		window.addActor(postButton);
		postButton.setScale(postButton.getScaleX() * 1.3f);
		postButton.image.setScaleX(postButton.image.getScaleX() * 1.22f);
		postButton.shadow.setScaleX(postButton.shadow.getScaleX() * 1.22f);
		PositionUtil.setAnchor(postButton, 4, 0, 41);

		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		final AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base4"));
		base.setScaleX(1.25f);
		postButton.imageGroup.addActor(base);
		PositionUtil.setCenter(base, 0, 2);

		final Actor postText = createPostButtonText();
		postButton.imageGroup.addActor(postText);
		PositionUtil.setCenter(postText, 0, 2);
	}

	private Actor createPostButtonText() {
		final String text1 = LocalizeHolder.INSTANCE.getText("cap_text2");
		final String text2 = LocalizeHolder.INSTANCE.getText("cap_text3");

		// Only spaces are removed before the test. A blank second text gives one centered label;
		// otherwise the two texts sit side by side in a group.
		if (text2.replaceAll(" ", "").isEmpty()) {
			final TextObject actor = createTextObjectForPostButton(text1, 2, 34, 0, new int[2]);
			autoDisposables.add(actor);
			return actor;
		} else {
			final int[] text1Size = new int[2];
			final TextObject postText1 = createTextObjectForPostButton(text1, 2, 34, 4, text1Size);
			autoDisposables.add(postText1);

			final int[] text2Size = new int[2];
			final TextObject postText2 = createTextObjectForPostButton(text2, 1, 33, 4, text2Size);
			autoDisposables.add(postText2);

			final Group group = new Group();
			group.addActor(postText1);
			group.addActor(postText2);

			// The group is as wide as both texts together and as tall as the taller one: 100x30
			// and 80x28 give 180x30. The two texts are then offset vertically by -13 and -12.
			group.setSize(text1Size[0] + text2Size[0] + 0, Math.max(text1Size[1], text2Size[1]));
			postText1.setPosition(0, -13);
			postText2.setPosition(text1Size[0] + 0, -12);

			return group;
		}
	}

	private TextObject createTextObjectForPostButton(final String text, final int font, final int fontSize, final int align,
			final int[] size) {
		final Color edgeColor = Color.WHITE;
		final Color color = new Color(0x2B75B4FF);
		final BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 512, 64);
		textObject.setEdgeColor(edgeColor);
		textObject.setColor(color);
		textObject.setFont(font);
		// setText returns the rendered width and height, which are copied into the caller's array,
		// so that array needs at least two slots.
		final int[] textSize = textObject.setText(text, fontSize, align, -1);
		size[0] = textSize[0];
		size[1] = textSize[1];
		return textObject;
	}

	private void initTwitterSessionClearButton() {
		// The answer arrives through a callback. A failed check is treated as "has session", so
		// the button stays enabled.
		PostSNSManager.hasTwitterSession(rootStage, new PostSNSManager.Callback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				initTwitterSessionClearButton(result);
			}

			@Override
			public void onFailure() {
				initTwitterSessionClearButton(true);
			}
		});
	}

	private void initTwitterSessionClearButton(boolean enabled) {
		// On iOS no button is built and clearButton stays null; the onClear path that uses it can
		// only be reached by clicking that button.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			return;
		}

		clearButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				showTwitterSessionClearConfirmDialog();
			}
		};
		autoDisposables.add(clearButton);
		window.addActor(clearButton);
		clearButton.setScale(clearButton.getScaleX() * 1.3f);
		clearButton.image.setScaleX(clearButton.image.getScaleX() * 0.9f);
		clearButton.shadow.setScaleX(clearButton.shadow.getScaleX() * 0.9f);
		PositionUtil.setAnchor(clearButton, 20, -60, 41);

		// The button is still added and laid out when disabled; it only looks dimmed and ignores
		// touches.
		if (!enabled) {
			disableButton(clearButton);
		}

		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		final AtlasImage base = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
		base.setScaleX(1.45f);
		clearButton.imageGroup.addActor(base);
		PositionUtil.setCenter(base, 0, 2);

		final Actor to = createTwitterSessionClearButtonText();
		clearButton.imageGroup.addActor(to);
		PositionUtil.setAnchor(to, 1, 0, 0);
	}

	private static void disableButton(CommonButton button) {
		// Nothing in this class re-enables a button after this call.
		button.setColor(0.7f, 0.7f, 0.7f, 0.66f);
		button.setTouchable(Touchable.disabled);
	}

	private Actor createTwitterSessionClearButtonText() {
		final String text1 = LocalizeHolder.INSTANCE.getText("cap_text7");
		final String text2 = LocalizeHolder.INSTANCE.getText("cap_text8");
		final String text3 = LocalizeHolder.INSTANCE.getText("cap_text9");

		// This test uses trim, unlike the space-only check on the post button text.
		if (text2.trim().isEmpty()) {
			final TextObject to = new TextObject(rootStage, 256, 64);
			autoDisposables.add(to);
			to.setScale(1.4f);
			to.setFont(2);
			to.setText(text1, 18, 0, Color.BLACK, 128);
			return to;
		} else {
			final TextObject to1 = new TextObject(rootStage, 128, 64);
			autoDisposables.add(to1);
			to1.setFont(2);
			to1.setText(text1, 28, 5, Color.BLACK, -1);

			final TextObject to2 = new TextObject(rootStage, 128, 64);
			autoDisposables.add(to2);
			to2.setFont(1);
			to2.setText(text2, 27, 5, Color.BLACK, -1);

			final TextObject to3 = new TextObject(rootStage, 512, 64);
			autoDisposables.add(to3);
			to3.setFont(1);
			to3.setText(text3, 27, 5, Color.BLACK, -1);

			// Two rows: the first two texts side by side on top, the third text alone below. The
			// size array mirrors this shape for GroupLayout.
			final TextObject[][] textObjects = new TextObject[][]{
					{to1, to2},
					{to3}
			};

			final TextObject.Size[][] textSize = new TextObject.Size[][]{
					{to1.getRenderingSize(), to2.getRenderingSize()},
					{to3.getRenderingSize()}
			};

			final Group group = new Group();
			final GroupLayout groupLayout = new GroupLayout(group, textObjects, textSize);
			groupLayout.layout();

			return group;
		}
	}

	private void showTwitterSessionClearConfirmDialog() {
		final TwitterSessionClearConfirmationDialog confirmationDialog = new TwitterSessionClearConfirmationDialog(rootStage,
				new TwitterSessionClearConfirmationDialog.TwitterSessionClearListener() {
					@Override
					public void onClear() {
						// After a successful clear the button is disabled, since there is no
						// session left to clear.
						disableButton(clearButton);
					}
				});
		confirmationDialog.showScene(this);
	}

	void postCaptureImage() {
		final String message = LocalizeHolder.INSTANCE.getText("cap_add_text_twitter", rootStage.gameData.coreData.code);

		// The loading layer is shown before the asynchronous post, and each callback hides it
		// before doing its own work.
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();
		PostSNSManager.postImageToTwitter(rootStage, message, captureImageFile, new PostSNSManager.Callback<Void>() {
			@Override
			public void onSuccess(Void result) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						closeScene();
					}
				});
			}

			@Override
			public void onFailure() {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					@Override
					public void run() {
						Logger.debug("Failed to post image to twitter");

						// On other platforms a failure is only logged and the window stays open.
						if (Gdx.app.getType() == Application.ApplicationType.iOS) {
							showPleaseInstallTwitterAppDialog();
						}
					}
				});
			}

			void showPleaseInstallTwitterAppDialog() {
				new NoTitleMessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("cap_text6")) {
					@Override
					protected void showContent(String text) {
						content = new TextObject(rootStage, 1024, 256);
						content.setFont(1);
						content.setText(text, 26, 5, Color.BLACK, 520);
						autoDisposables.add(content);
						// The content starts fully transparent and fades in over 0.3 seconds once
						// it is anchored.
						content.getColor().a = 0f;
						window.addActor(content);
						PositionUtil.setAnchor(content, 2, 70 + 200, -110 + 15);
						content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
					}
				}.showScene(PostSNSScene.this);
			}
		});
	}

	private void initCloseButton() {
		final CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		autoDisposables.add(closeButton);
		closeButton.setScale(closeButton.getScaleX() * 0.79f);
		window.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, 18, 5, 5);
	}

	@Override
	public void dispose() {
		// The base dispose runs first, then the atlas loaded in init is unloaded, then the texture
		// and the pixmap made in the constructor are released.
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.POST_SNS);
		captureImageTexture.dispose();
		captureImagePixmap.dispose();
	}

	/**
	 * Lays out a group of text actors in rows. children and childrenSize must have the same row
	 * and column shape, because sizes are looked up by the same indices as the actors.
	 */
	private static class GroupLayout {
		private final Group parent;
		private final Actor[][] children; // row x col
		private final TextObject.Size[][] childrenSize; // row x col

		public GroupLayout(Group parent, Actor[][] children, TextObject.Size[][] childrenSize) {
			this.parent = parent;
			this.children = children;
			this.childrenSize = childrenSize;
		}

		/**
		 * The parent size is set before the children are placed, and both steps read the same size
		 * arrays.
		 */
		public void layout() {
			setParentSize();
			layoutChildren();
		}

		private void setParentSize() {
			final float width = calcParentWidth();
			final float height = calcParentHeight();
			parent.setSize(width, height);
		}

		private void layoutChildren() {
			final float width = calcParentWidth();
			final float marginWidth = calcMarginWidth();
			float offsetY = 0f;

			for (int i = 0; i < childrenSize.length; i++) {
				final float lineWidth = calcRowWidth(childrenSize[i]);
				// Only a row exactly as wide as the widest row gets no margin; other rows are
				// shifted by the shared margin. For example, rows 160 and 120 wide give a margin
				// of 20, so the 120 row starts at x 20.
				final float lineMarginWidth = lineWidth == width ? 0f : marginWidth;

				float offsetX = 0f;
				final TextObject.Size[] cols = childrenSize[i];

				// Actors are added to the parent here and placed left to right by summing the
				// widths before them.
				for (int j = 0; j < cols.length; j++) {
					final Actor actor = children[i][j];
					parent.addActor(actor);
					PositionUtil.setAnchor(actor, 10, lineMarginWidth + offsetX, offsetY);
					offsetX += cols[j].width;
				}

				// Each row steps the vertical offset down by the height of the first row.
				offsetY -= calcRowHeight(childrenSize[0]);
			}
		}

		private float calcParentWidth() {
			float maxWidth = 0f;

			for (TextObject.Size[] cols : childrenSize) {
				final float rowWidth = calcRowWidth(cols);
				maxWidth = Math.max(rowWidth, maxWidth);
			}

			return maxWidth;
		}

		private float calcRowWidth(TextObject.Size[] cols) {
			float totalWidth = 0f;

			for (TextObject.Size col : cols) {
				totalWidth += col.width;
			}

			return totalWidth;
		}

		/**
		 * The total height is the sum of each row's tallest child.
		 */
		private float calcParentHeight() {
			float height = 0f;

			for (TextObject.Size[] cols : childrenSize) {
				height += calcRowHeight(cols);
			}

			return height;
		}

		private float calcRowHeight(TextObject.Size[] row) {
			float maxHeight = 0f;

			for (TextObject.Size col : row) {
				maxHeight = Math.max(col.height, maxHeight);
			}

			return maxHeight;
		}

		/**
		 * (parentWidth - minRowWidth) / 2 がマージン幅
		 */
		private float calcMarginWidth() {
			final float width = calcParentWidth();
			final float minRowWidth = calcMinRowWidth();
			return (width - minRowWidth) / 2f;
		}

		private float calcMinRowWidth() {
			// With no rows the result stays Float.MAX_VALUE.
			float minRowWidth = Float.MAX_VALUE;

			for (TextObject.Size[] row : childrenSize) {
				final float rowWidth = calcRowWidth(row);
				minRowWidth = Math.min(rowWidth, minRowWidth);
			}

			return minRowWidth;
		}
	}
}
