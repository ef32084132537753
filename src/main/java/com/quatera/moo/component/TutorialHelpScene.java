/*
 * Shows a series of tutorial help pages, each a framed picture with a title ribbon and a block of
 * text, placed side by side in a horizontal group inside a scroll pane one screen wide. The
 * constructor turns three parallel arrays into page records. init then loads the help atlas for
 * helpId, builds every page and adds the swipe, arrow, OK and Next controls. All navigation goes
 * through the shared index field: previous and next clamp it and scroll to index * WINDOW_W, while
 * per-frame actions on the buttons read it to fade the arrows and to switch between Next and OK.
 * The OK button closes the scene, and dispose unloads the atlas that init loaded.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.ShadowUtils;

/**
 * チュートリアルから呼ばれるヘルプシーン。
 */
public class TutorialHelpScene extends SceneObject {
	/**
	 * スクリーンの横幅と同じ
	 */
	private static final float WINDOW_W = RootStage.GAME_WIDTH;

	/**
	 * スクリーンの縦幅と同じ、もしくはヘルプ窓で決められた固定値のうち大きい方
	 *
	 * @see #HELP_WINDOW_H
	 */
	private static final float WINDOW_H = Math.max(RootStage.GAME_HEIGHT, TutorialHelpScene.HELP_WINDOW_H);

	/**
	 * ヘルプ窓の固定高さ
	 */
	private static final float HELP_WINDOW_H = 540.0f;

	/**
	 * 説明文で使う画像の最大幅
	 * 実際の値は画像が「これ以上横長」の場合に、この値（横）を使う
	 *
	 * @see #MAX_IMAGE_H
	 */
	private static final float MAX_IMAGE_W = 498.0f;

	/**
	 * 説明文で使う画像の最大高さ
	 * 実際の値は画像が「これ以上縦長」の場合に、この値（縦）を使う
	 *
	 * @see #MAX_IMAGE_W
	 */
	private static final float MAX_IMAGE_H = 278.0f;

	/**
	 * ヘルプ窓の外側の枠の横幅。
	 * 直接画像には使わない。
	 *
	 * @see #FRAME_H
	 */
	private static final float FRAME_W = 600.0f;

	/**
	 * ヘルプ窓の外側の枠の縦幅。
	 * 直接画像には使わない。
	 *
	 * @see #FRAME_W
	 */
	private static final float FRAME_H = 443.0f;

	/**
	 * OKボタンに表記する文字のサイズ
	 */
	private static final int TEXT_SIZE_L = 29;

	/**
	 * 説明文の標準の文字サイズ
	 */
	private static final int TEXT_SIZE_M = 24;

	/**
	 * ボタンに表記する文字のサイズ
	 */
	private static final int TEXT_SIZE_S = 20;

	/**
	 * One entry per page, in display order; its size sets the upper bound of index.
	 */
	private final Array<WindowData> windowDatas = new Array<>();
	private final int helpId;
	private ScrollPaneH scroll;
	/**
	 * Current page, kept within 0..windowDatas.size-1 by previous and next.
	 */
	private int index = 0;
	private TextureAtlas infoAtlas;
	private TextureAtlas helpAtlas;

	/**
	 * files, titles and descs must have the same length, and element i of each array makes up page
	 * i.
	 */
	public TutorialHelpScene(RootStage rootStage, int helpId, String[] files, String[] titles, String[] descs) {
		super(rootStage);
		this.helpId = helpId;
		initData(files, titles, descs);
	}

	private void initData(String[] files, String[] titles, String[] descs) {
		// A length mismatch is rejected before any page is added, so the list is never partly
		// filled.
		if (files.length != titles.length || titles.length != descs.length) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < titles.length; i++) {
			windowDatas.add(new WindowData(files[i], titles[i], descs[i]));
		}
	}

	@Override
	protected void init(Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP, helpId);
		// finishLoading blocks until every queued asset has loaded, so the get calls below can
		// find both atlases.
		rootStage.assetManager.finishLoading();
		infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);
		final String atlasName = String.format("image/help/help-%d.txt", helpId);
		helpAtlas = rootStage.assetManager.get(atlasName, TextureAtlas.class);

		final HorizontalGroup2 windows = makeHelpWindows();
		this.scroll = new ScrollPaneH(rootStage, windows);
		this.scroll.setSize(WINDOW_W, WINDOW_H);
		this.scroll.setStyle(new ScrollPane.ScrollPaneStyle());
		contentLayer.addActor(this.scroll);
		PositionUtil.setCenter(this.scroll, 0, 0);
		// Flick scrolling is turned off so the pane moves only by whole pages, through the fling
		// listener and the buttons.
		this.scroll.setFlickScroll(false);
		this.scroll.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Horizontal speed must be over 150 and vertical speed is ignored. A leftward
				// swipe (negative velocity) goes forward and a rightward swipe goes back.
				if (Math.abs(velocityX) > 150) {
					if (velocityX < 0f) {
						next();
					} else {
						previous();
					}
				}
			}
		});

		deplaySwitchingWindowButton();
		deplayOkButton();
		deplayNextButton();
		// Runs after every actor is added, so any scale applies to the finished scene.
		adjustScaleToGameHeight();
	}

	/**
	 * Shrinks the scene when the 540-high help window, after the parents' scale, is taller than
	 * the game height minus a 20 margin. Example: with GAME_HEIGHT 500 and a parent scale of 1,
	 * the limit is 480 < 540, so scale = 480 / 540 ≈ 0.889. Dividing by parentTotalScale makes the
	 * combined scale land exactly on the limit.
	 */
	private void adjustScaleToGameHeight() {
		final float helpWindowMaxViewHeight = RootStage.GAME_HEIGHT - 20;
		final float parentTotalScale = calcParentTotalScale();
		if (HELP_WINDOW_H * parentTotalScale > helpWindowMaxViewHeight) {
			final float scale = helpWindowMaxViewHeight / HELP_WINDOW_H / parentTotalScale;
			this.setScale(scale);
			this.setOrigin(Align.center);
			Logger.debug("ワイド画面のためにヘルプウィンドウのスケール調整 scale = " + scale);
		}
		if (calcTotalScale() != 1) {
			fill.clearListeners();
		}
	}

	private void previous() {
		index -= 1;
		// Clamped at the first page; on page 0 this only scrolls back to the same spot.
		index = Math.max(0, index);
		updateWindow();
	}

	private void next() {
		index += 1;
		index = Math.min(windowDatas.size - 1, index);
		updateWindow();
	}

	private void updateWindow() {
		// Every page is exactly WINDOW_W wide, so page i begins at i * WINDOW_W. For example,
		// index 2 scrolls to 2 * WINDOW_W.
		this.scroll.setScrollX(index * WINDOW_W);
	}

	private HorizontalGroup2 makeHelpWindows() {
		final HorizontalGroup2 result = new HorizontalGroup2();
		for (WindowData data : windowDatas) {
			result.addActor(makeHelpWindow(data));
		}
		// Sizing the group to its preferred size gives the scroll pane the full width of all pages
		// to scroll across.
		result.setSize(result.getPrefWidth(), result.getPrefHeight());
		return result;
	}

	private Group makeHelpWindow(WindowData data) {
		// Layers are added back to front: frame, picture, then the ribbon with its title, then the
		// body text. Later actors draw on top.
		final Group result = new Group();
		result.setSize(WINDOW_W, WINDOW_H);

		final Group g = makeFrame();
		result.addActor(g);
		PositionUtil.setCenter(g, 0, 15);

		// ヘルプ画面の説明画像
		final AtlasImage image = makeHelpImage(data);
		result.addActor(image);
		PositionUtil.setCenter(image, 0, 60);

		final Group g1 = new Group();
		final AtlasRegion ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_window_ribon");
		AtlasImage image1 = new AtlasImage(ar);
		image1.setScale(0.5f);
		// The group takes the ribbon's scaled size, so centering it and anchoring the title use
		// the visible half-size and not the raw region size.
		g1.setSize(image1.getWidth() * image1.getScaleX(), image1.getHeight() * image1.getScaleY());
		result.addActor(g1);
		PositionUtil.setCenter(g1, 0, 240);
		g1.addActor(image1);
		PositionUtil.setCenter(image1, 0, 0);

		// 見出し文字
		final TextObject toTitle = new TextObject(rootStage, 512, 64);
		autoDisposables.add(toTitle);
		toTitle.setFont(1);
		toTitle.setText(data.title, TEXT_SIZE_M, 0, Color.BLACK, 320);
		g1.addActor(toTitle);
		PositionUtil.setAnchor(toTitle, 1, 0, 5);

		final TextObject to = new TextObject(rootStage, 1024, 256);
		autoDisposables.add(to);
		to.setFont(1);
		to.setText(data.message, TEXT_SIZE_M, 5, 540);
		result.addActor(to);
		// The body text is offset from the page centre to sit below the picture, inside the frame.
		PositionUtil.setCenter(to, 248, -220);
		return result;
	}

	private Group makeFrame() {
		final Group result = new Group();
		// The fill is inset by 5 and the nine-patch border covers the full 600x443, so the border
		// edges overlap the fill's rim.
		result.setSize(FRAME_W, FRAME_H);

		final FillRectObject fo = new FillRectObject(0.3372549f, 0.5176471f, 0.10980392f, 1.0f);
		fo.setSize(result.getWidth() - 5, result.getHeight() - 5);
		result.addActor(fo);
		PositionUtil.setCenter(fo, 0, 0);

		// 枠の中身の模様
		AtlasRegion ar = infoAtlas.findRegion("info_illust_pattern");
		final VerticalGroup2 col = new VerticalGroup2();
		// A negative gap makes the 9 rows of the two-column pattern overlap by 14 each before the
		// whole tile block is scaled to 0.51.
		col.space(-14);
		for (int i = 0; i < 9; i++) {
			final HorizontalGroup2 row = new HorizontalGroup2();
			row.space(10);
			for (int j = 0; j < 2; j++) {
				AtlasImage image = new AtlasImage(ar);
				row.addActor(image);
			}
			row.setSize(row.getPrefWidth(), row.getPrefHeight());
			col.addActor(row);
		}
		// The column takes its laid-out size before it is scaled and centered.
		col.setSize(col.getPrefWidth(), col.getPrefHeight());
		col.setScale(0.51f);
		result.addActor(col);
		PositionUtil.setCenter(col, 0, 0);

		// 枠
		ar = infoAtlas.findRegion("info_window_frame");
		// The 23-pixel borders on each side keep their size while the middle stretches to the
		// frame.
		final NinePatch np = new NinePatch(ar, 23, 23, 23, 23);
		final Image image = new Image(np) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so the border appears above it.
				ShadowUtils.drawShadow(this, batch, parentAlpha, 0.55f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		image.setSize(result.getWidth(), result.getHeight());
		result.addActor(image);
		PositionUtil.setCenter(image, 0, 0);
		return result;
	}

	@Override
	protected void dispose() {
		// Matches the loadTextureAtlas call in init with the same helpId.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TUTORIAL_HELP, helpId);
	}

	private void setDammyData() {
		for (int i = 0; i < 3; i++) {
			windowDatas.add(new WindowData("help-41.png", "「赤いルビー」って？", "ああああああああああ" + "ああああああああああ" + "ああ\n" +
					"ああああああああああ" + "ああああああああああ" + "ああ\n" +
					"ああああああああああ" + "ああああああああああ" + "ああ\n"));
		}
	}

	private void deplaySwitchingWindowButton() {
		// With one page there are no arrows and no Next button, so only OK is shown.
		if (windowDatas.size <= 1) return;

		AtlasRegion ar = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_button_next");
		final AbstractButton previousButton = new AbstractButton(rootStage, ar) {
			@Override
			public void onClick() {
				previous();
			}
		};
		contentLayer.addActor(previousButton);
		PositionUtil.setCenter(previousButton, -360, 15);
		previousButton.setDefaultScale(0.7f);
		// Re-checked every frame: the back arrow is half transparent on the first page and opaque
		// elsewhere.
		previousButton.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (index == 0) {
					previousButton.getColor().a = 0.5f;
				} else {
					previousButton.getColor().a = 1.0f;
				}
			}
		})));

		final AbstractButton nextButton = new AbstractButton(rootStage, ar) {
			@Override
			public void onClick() {
				next();
			}
		};
		contentLayer.addActor(nextButton);
		PositionUtil.setCenter(nextButton, 360, 15);
		nextButton.setDefaultScale(0.7f);
		// Both arrows use the same region; the forward one flips its image and shadow to point the
		// other way.
		nextButton.image.setFlip(true);
		nextButton.shadow.setFlip(true);
		nextButton.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (index == (windowDatas.size - 1)) {
					nextButton.getColor().a = 0.5f;
				} else {
					nextButton.getColor().a = 1.0f;
				}
			}
		})));
	}

	/**
	 * OK and Next share one position, and their per-frame visibility checks are exact opposites,
	 * so only one shows at a time. OK appears only on the last page, which with one page is page
	 * 0.
	 */
	private void deplayOkButton() {
		final CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Starts hidden until the forever action sets the real visibility.
		btn.setVisible(false);
		contentLayer.addActor(btn);
		btn.setScale(0.66f);
		PositionUtil.setCenter(btn, 0, -245);

		AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt"))
				.findRegion("common_icon_base1");
		AtlasImage image = new AtlasImage(region);
		btn.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		final TextObject label = new TextObject(rootStage, 256, 64);
		autoDisposables.add(label);
		label.setFont(1);
		final String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
		// The font size is divided by the button scale so the label ends up at TEXT_SIZE_L on
		// screen: 29 / 0.66 ≈ 43.9 before scaling.
		label.setText(text, TEXT_SIZE_L / btn.getScaleX(), 0, Color.BLACK, -1);
		btn.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		btn.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				btn.setVisible(index == (windowDatas.size - 1));
			}
		})));
	}

	private void deplayNextButton() {
		if (windowDatas.size <= 1) return;

		final CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				next();
			}
		};
		btn.setVisible(false);
		contentLayer.addActor(btn);
		btn.setScale(0.66f);
		PositionUtil.setCenter(btn, 0, -245);

		AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get("image/common.txt"))
				.findRegion("common_icon_base7");
		AtlasImage image = new AtlasImage(region);
		btn.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		final TextObject label = new TextObject(rootStage, 256, 64);
		autoDisposables.add(label);
		label.setFont(1);
		final String text = LocalizeHolder.INSTANCE.getText("w_next", "");
		// Same compensation as the OK label: 20 / 0.66 ≈ 30.3 before scaling.
		label.setText(text, TEXT_SIZE_S / btn.getScaleX(), 0, Color.BLACK, -1);
		btn.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		btn.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				btn.setVisible(index != (windowDatas.size - 1));
			}
		})));
	}

	/**
	 * The main status layer's visibility when the scene appears, restored on close.
	 */
	private boolean isShowMainStatus;

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		// Read before hiding, so the close step puts back whatever state was there before.
		isShowMainStatus = rootStage.mainStatusLayer.isVisible();
		rootStage.mainStatusLayer.setVisible(false);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		rootStage.mainStatusLayer.setVisible(isShowMainStatus);
	}

	/**
	 * Back has no effect here; the scene closes only through OK.
	 */
	@Override
	protected void onBack() {
		// 戻る操作は無視する
	}

	/**
	 * 言語別にファイルを切り替えるため
	 */
	private AtlasImage makeHelpImage(WindowData data) {
		String suffix;
		switch (rootStage.gameData.sessionData.lang) {
			case JA:
				suffix = "-ja";
				break;
			default:
				suffix = "-en";
				break;
		}
		// The region name is the image name in lower case with ".png" replaced by the language
		// suffix; for example "Help-41.png" becomes "help-41-ja" in Japanese. If no region has
		// that name, the English variant is used.
		AtlasRegion ar = helpAtlas.findRegion(data.imageName.toLowerCase().replace(".png", suffix));
		if (ar == null) {
			ar = helpAtlas.findRegion(data.imageName.toLowerCase().replace(".png", "-en"));
		}
		AtlasImage image = new AtlasImage(ar);
		image.setScale(getFitScale(image.getWidth(), image.getHeight()));
		return image;
	}

	/**
	 * Compares aspect ratios with the 498x278 box (≈1.79). An image wider than that fits by width
	 * and the rest fit by height. Examples: 600x200 (ratio 3) gives 498/600 = 0.83; 300x300 gives
	 * 278/300 ≈ 0.927; 249x139 is enlarged to 2.0.
	 */
	private static float getFitScale(float w, float h) {
		return MAX_IMAGE_W / MAX_IMAGE_H < w / h ? MAX_IMAGE_W / w : MAX_IMAGE_H / h;
	}

	/**
	 * Immutable data for one page: the image file name, the ribbon title and the body text.
	 */
	private static class WindowData {
		private final String imageName;
		private final String title;
		private final String message;

		private WindowData(String imageName, String title, String message) {
			this.imageName = imageName;
			this.title = title;
			this.message = message;
		}
	}
}
