/*
 * Full-screen loading overlay. It shows a translucent black backdrop, a caption with a looping
 * running animation, an optional progress gauge, and a tips window that gets a random unlocked tip
 * each time the layer is shown. init must run before any show or setVisible call, because it loads
 * the atlas and builds the tips group, animation and gauge those methods use. Showing records a
 * start time, so hideWaitTime can hold back the caller's callback and the hide until WAIT_MILLIS
 * have passed. Hiding switches the caption to the localized network-wait text. Frame time and
 * actions advance only while the layer is visible.
 */
package com.quatera.moo.component;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Tips;
import com.quatera.moo.entity.staticdata.TipsHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class LoadingLayer extends AbstractComponent {
	private final RootStage rootStage;
	/**
	 * Localized caption for network waits, read once here and applied each time the layer is
	 * hidden.
	 */
	private final String netWorkWaitText;
	private Group barGroup;
	private Group tipsComp;
	/**
	 * Fetched from the asset manager in init, so the asset must already be loaded by then; dispose
	 * does not release it.
	 */
	private TextureAtlas lodingAtlas;
	private TextObject toText;
	private TextObject toTipsTitle;
	private TextObject toTipsContent;
	/**
	 * Latest sequence scheduled by hideWaitTime, kept so clearWaitAction can cancel it; only the
	 * most recent one is tracked.
	 */
	private Action waitAction;
	/**
	 * Text objects this layer creates and releases in dispose: the caption and the two tips texts.
	 */
	private final Array<Disposable> disposables = new Array<Disposable>();
	/**
	 * Wall-clock milliseconds of the latest showAndInitWaitMode call, the base for the minimum
	 * display time.
	 */
	private long displayStartMillis = 0;
	private static final int WAIT_MILLIS = 1000;
	private SpriteRegionObject progressBar;
	private static final String gameWaitText = "NOW LOADING...";
	private Animation<AtlasSprite> animation;
	/**
	 * Seconds accumulated in act while visible, used to pick the current animation frame.
	 */
	private float stateTime;
	private AtlasImage charaAnime;
	private static final float SCALE = 0.66F;

	/**
	 * Only the caption is built here; everything that needs the atlas waits for init.
	 */
	public LoadingLayer(RootStage rootStage) {
		this.rootStage = rootStage;
		this.stateTime = 0;
		netWorkWaitText = LocalizeHolder.INSTANCE.getText("system_6");
		toText = new TextObject(rootStage, 256, 64);
		disposables.add(toText);
	}

	@Override
	public void init() {
		this.lodingAtlas = rootStage.assetManager.get("image/loading.txt", TextureAtlas.class);

		this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		// 背景
		final FillRectObject fillRect = new FillRectObject(0, 0, 0, 0.8156863F);
		// Black at alpha about 0.82 over the whole game area dims the scene behind the overlay.
		fillRect.setSize(getWidth(), getHeight());
		addActor(fillRect);
		PositionUtil.setCenter(fillRect, 0, 0);

		// ロードコンポーネント
		final Group loadingComp = makeLoadingComponent();
		addActor(loadingComp);
		PositionUtil.setCenter(loadingComp, 0, -20);

		// ヒントコンポーネント
		tipsComp = makeTipsComponent();
		addActor(tipsComp);
		// Stays hidden until setVisible(true) makes it visible and fills it with a tip.
		tipsComp.setVisible(false);
		PositionUtil.setAnchor(tipsComp, Align.center, 0, -175);

		// Every 0.05 s the shown sprite is swapped for the frame at stateTime; with 0.2 s frames
		// in LOOP mode, stateTime 0.5 gives frame index 2, wrapped by the frame count.
		addAction(forever(delay(0.05F, run(new Runnable() {
			public void run() {
				// 走りアニメ
				final TextureRegion region = animation.getKeyFrame(stateTime);
				if (region != null) {
					charaAnime.sprite = (AtlasSprite)region;
				} else {
					charaAnime.sprite = null;
				}
			}
		}))));
	}

	/**
	 * Puts a U+301C wave dash on each side of the title.
	 */
	private void updateTipsTitle(String title){
		// タイトル
		toTipsTitle.setText("\u301c" + title + "\u301c",
                25, 1, Color.WHITE, 460);
	}

	private void updateTipsContent(String content) {
		// コンテンツ
		toTipsContent.setText(content,
				22, 0, Color.WHITE, 550);
	}


	private Group makeLoadingComponent() {
		final Group result = new Group();
		result.setSize(250, 140);

		// テキスト
		result.addActor(toText);
		PositionUtil.setAnchor(toText, Align.center, 0, -30);
		// Starts with the game-wait caption; hiding later replaces it with the network text.
		this.setGameWaittingText();

		// 走っているアニメ
		Array<AtlasSprite> sprites = new Array<AtlasSprite>();
		// The atlas must hold at least one loading_icon region, since sprites.first() supplies the
		// first image.
		Array<AtlasRegion> animeRegions = lodingAtlas.findRegions("loading_icon");
		for (AtlasRegion a : animeRegions) {
			sprites.add(new AtlasSprite(a));
		}
		animation = new Animation<AtlasSprite>(0.2F, sprites, PlayMode.LOOP);
		charaAnime = new AtlasImage(sprites.first());
		charaAnime.setScale(SCALE);
		result.addActor(charaAnime);
		PositionUtil.setAnchor(charaAnime, Align.center, 0, 50);

		// ゲージ
		barGroup = makeProgresBar();
		barGroup.setScale(SCALE);
		result.addActor(barGroup);
		PositionUtil.setAnchor(barGroup, Align.bottom, 0, 10);
		// The gauge starts empty and hidden; callers reveal it with showProgres and drive it with
		// setProgress.
		this.setProgress(0);
		barGroup.setVisible(false);

		return result;
	}

	/**
	 * Both captions use the same grey; the game-wait one uses a fixed English string, the network
	 * one the localized text.
	 */
	private void setGameWaittingText() {
		toText.setFont(2);
		toText.setText(gameWaitText, 30, 2, new Color(0.74509805F, 0.74509805F, 0.74509805F, 1F), -1);
	}

	private void setNetworkWaitingText() {
		toText.setFont(1);
		toText.setText(netWorkWaitText, 30, 2, new Color(0.74509805F, 0.74509805F, 0.74509805F, 1F), -1);
	}

	private Group makeTipsComponent() {
		Group result = new Group();
		AtlasImage image;

		AtlasRegion region = lodingAtlas.findRegion("loading_window");
		// Group width follows the window image at 0.7 scale, and the height is fixed at 180.
		result.setSize(region.getRegionWidth() * 0.7F, 180);

		image = new AtlasImage(region);
		image.setScale(0.7F);
		result.addActor(image);
		PositionUtil.setAnchor(image, Align.top, 0, 0);

		// The same region rotated 180 degrees forms the window's bottom half.
		image = new AtlasImage(region);
		image.rotateBy(180);
		image.setScale(0.7F);
		result.addActor(image);
		PositionUtil.setAnchor(image, Align.bottom, 0, 23);

		toTipsTitle = new TextObject(rootStage, 1024, 128);
		toTipsTitle.setFont(1);
		disposables.add(toTipsTitle);
		result.addActor(toTipsTitle);
		PositionUtil.setCenter(toTipsTitle, 0, -10);

		toTipsContent = new TextObject(rootStage, 1024, 128);
		toTipsContent.setFont(1);
		disposables.add(toTipsContent);
		result.addActor(toTipsContent);
		PositionUtil.setCenter(toTipsContent, 0, -20);

		return result;
	}

	private Group makeProgresBar() {
		Group result = new Group();
		AtlasImage image;
		AtlasRegion region;

		region = lodingAtlas.findRegion("loading_bar_base");
		image = new AtlasImage(region);
		result.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		// Index 2 is added first, so it draws beneath the index 1 fill whose visible width
		// setProgress changes.
		region = lodingAtlas.findRegion("loading_bar", 2);
		image = new AtlasImage(region);
		result.addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		region = lodingAtlas.findRegion("loading_bar", 1);
		progressBar = new SpriteRegionObject(region);
		result.addActor(progressBar);
		PositionUtil.setAnchor(progressBar, Align.center, 0, 0);

		return result;
	}

	/**
	 * ゲーム待ちを表示します
	 */
	public void showGameStartMode() {
		// 「Now Loading...」を表示
		showAsLoadingMode();
	}

	/**
	 * 「Now Loading...」を表示します。
	 */
	public void showAsLoadingMode() {
		// The caption is reset first because setVisible(true) leaves the caption unchanged.
		this.setGameWaittingText();
		showAndInitWaitMode();
	}

	/**
	 * ローディングを表示し、最低待ち時間を測定
	 */
	public void showAndInitWaitMode() {
		// The clock restarts on every show, so the minimum time counts from the latest display.
		this.displayStartMillis = System.currentTimeMillis();
		setVisible(true);
	}

	/**
	 * tips表示しない
	 */
	public void showNoTips() {
		tipsComp.setVisible(false);
		// super.setVisible skips this class's override, so no tip is picked, the caption stays as
		// it is and the display start time is not reset.
		super.setVisible(true);
	}


	/**
	 * 最低待ち時間経過後に実行
	 */
	public void hideWaitTime(final Runnable onFinish) {
		// e.g. shown 300 ms ago gives 700 and a 0.7 s delay; shown 1500 ms ago gives -500, which
		// Math.max turns into no delay.
		final long remain = displayStartMillis + WAIT_MILLIS - System.currentTimeMillis();
		// The callback runs while the layer is still visible; hide() then goes through
		// setVisible(false) and switches the caption to the network text.
		waitAction = sequence(
				delay( Math.max(0, remain) / 1000F ),
				run(new Runnable() {
					public void run() {
						if (onFinish != null) {
							onFinish.run();
						}
					}
				}),
				hide());
		addAction(waitAction);
	}


	/**
	 * 最低待ち時間をクリアします
	 */
	public void clearWaitAction() {
		if (waitAction != null) {
			removeAction(waitAction);
		}
	}

	@Override
	public void act(final float delta) {
		// Skipping super.act while hidden also pauses the frame updater and any pending
		// hideWaitTime sequence.
		if (isVisible()) {
			stateTime += delta;
			// Restarting at zero keeps the looping animation valid.
			if (Float.MAX_VALUE <= stateTime) {
				stateTime = 0;
			}
			super.act(delta);
		}
	}

	/**
	 * 進捗をセット
	 */
	public void setProgress(int progress) {
		// Percent becomes a width fraction, e.g. 45 gives 0.45 of the fill; values outside 0 to
		// 100 are passed on as they are.
		progressBar.setTextureRegionSize(progress / 100F, 1F);
	}

	/**
	 * ゲージ表示
	 */
	public void showProgres() {
		barGroup.setVisible(true);
	}

	/**
	 * ゲージを隠す
	 */
	public void hideProgress() {
		barGroup.setVisible(false);
	}


	/**
	 * 表示時はTIPSを更新し、非表示時はネットワーク待ちテキストに切り替える
	 */
	@Override
	public void setVisible(boolean visible) {
		// Tips are made visible and refreshed before the group itself is shown.
		if (visible) {
			tipsComp.setVisible(true);
			updateTips();
		} else {
			setNetworkWaitingText();
		}
		super.setVisible(visible);
	}

	private void updateTips() {
		// Chooses one tip at random among those unlocked at the player's level and shows its title
		// and text in the session language.
		Array<Tips> tips = TipsHolder.INSTANCE.getUnlockedTips(rootStage.gameData.coreData.lv);
		Tips data = tips.random();
		updateTipsTitle(data.getTitle((rootStage.gameData.sessionData.lang)));
		updateTipsContent(data.getText((rootStage.gameData.sessionData.lang)));
	}

	@Override
	public void dispose() {
		// Releases only the text objects collected in disposables.
		for (Disposable d : disposables) {
			d.dispose();
		}
	}

	private void setDammy() {
		updateTipsTitle("タイトル文字サイズ：55 中央揃え");
		updateTipsContent("あああああああああああああああああああああああああいいいいいいいいいいいいいいいいいいいいいいいいいううううううううううううううううううううううううう");
	}
}
