/*
 * A seated character built from a Chara: its standing image with an intimacy heart, a talk balloon
 * and, outside the wide layout, a status display stacked above it. Whether it is a heart-up event
 * target is fixed once in the constructor from the current time. init builds the children and must
 * run before the talk, heart, jump and flip methods; however often it is called, it builds them
 * only once. Instances order by seat type, and dispose releases the heart and the balloon.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.IntimacyHeart;
import com.quatera.moo.component.TalkBalloon;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.scene.party.CharaStatus;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyUtil;

/**
 * テーブルに選出されているキャラ
 * 状態の変更（ポイントの変更、アイコンがつくなど）がしたり、位置を移動したりする
 */
public class SelectedChara extends AbstractComponent implements Comparable<SelectedChara> {
	public final Chara chara;

	private CharaImage charaImage;
	private IntimacyHeart intimacyHeart;
	private TalkBalloon talkBalloon;
	private CharaStatus charaStatus;

	private Location.Type locationType;

	/**
	 * Guards init so the children are not added twice.
	 */
	private boolean initialized = false;
	private final Array<Disposable> disposables = new Array<>();

	private final RootStage rootStage;
	private final PartyScene parent;

	public final boolean eventTarget;

	public SelectedChara(PartyScene parent, Chara chara, Location.Type locationType) {
		this.parent = parent;
		this.rootStage = parent.rootStage;
		this.chara = chara;
		this.locationType = locationType;
		final long now = System.currentTimeMillis();
		eventTarget = EventManager.isPartyHeartUpTarget(rootStage.gameData, chara, now);
	}

	@Override
	public void init() {
		if (initialized) {
			return;
		}
		initialized = true;

		setSize(200, 300);

		TextureAtlas.AtlasRegion region = PartyUtil.getRegionStandingChara(rootStage, chara);
		// imageHeight is the region's height plus its offsetY, scaled. With a scale of 0.5, a
		// 400-high region and an offsetY of 20 give 210, which is the y of the balloon and the
		// status, and with 35 added, the y of the heart.
		final float scale = 6.0f / TextureAtlasConstants.SCALE_DL1;
		final float imageHeight = (region.getRegionHeight() + region.offsetY) * scale;

		charaImage = new CharaImage(rootStage.assetManager, chara, 8);
		addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottom, 0, -15);

		intimacyHeart = new IntimacyHeart(rootStage, chara);
		disposables.add(intimacyHeart);
		addActor(intimacyHeart);
		PositionUtil.setAnchor(intimacyHeart, Align.bottom, 0, 35 + imageHeight);
		intimacyHeart.setOrigin(Align.bottom);
		intimacyHeart.setVisible(false);

		this.talkBalloon = new TalkBalloon(rootStage);
		disposables.add(talkBalloon);
		addActor(talkBalloon);
		PositionUtil.setAnchor(talkBalloon, Align.bottom, 0, imageHeight);
		talkBalloon.setScale(0.73f);
		// In the wide layout charaStatus stays null, which is why hidePointState checks it.
		if (!parent.farmScene.iconLayer.isWideModeLayout()) {
			this.charaStatus = new CharaStatus(parent, chara);
			addActor(charaStatus);
			charaStatus.setScale(1.3468013f);
			PositionUtil.setAnchor(charaStatus, Align.bottom, 0, imageHeight);

			charaStatus.hideEventIconIfEventTarget();
		}
	}

	public void startTalk() {
		final String charaName = chara.getName(rootStage.gameData.sessionData.lang);
		final String text = chara.getStatus3Text(rootStage.gameData.sessionData.lang);

		// Left seats push the balloon right unflipped, while centre and right seats push it left
		// and flip it. The move is relative and endTalk does not undo it, so a second startTalk
		// shifts it another 150.
		switch (locationType) {
		case LEFT:
			talkBalloon.moveBy(150, 0);
			talkBalloon.setFlip(false);
			break;
		case CENTER:
		case RIGHT:
			talkBalloon.moveBy(-150, 0);
			talkBalloon.setFlip(true);
			break;
		}

		// The text is shown only once the balloon's show finishes.
		talkBalloon.show(new Runnable() {
			@Override
			public void run() {
				talkBalloon.showTalkText(charaName, text, null);
			}
		});

	}

	public void endTalk() {
		// Reverse of startTalk: the text is hidden first and the balloon only after that
		// completes.
		talkBalloon.hideTalkText(new Runnable() {
			@Override
			public void run() {
				talkBalloon.hide(null);
			}
		});
	}

	public Vector2 getHeartStagePosition() {
		// Bottom-centre of the heart, converted in place to stage coordinates; a new vector is
		// returned on each call.
		Vector2 result = new Vector2(intimacyHeart.getWidth() / 2, 0);
		intimacyHeart.localToStageCoordinates(result);
		return result;
	}

	public void startHeartUpEffect(int addPoint, Runnable onFinish) {
		intimacyHeart.startEffect(addPoint, onFinish);
	}

	public void startEventEffect(IntArray points, Runnable onFirstFinish, Runnable onSecondFinish) {
		intimacyHeart.startEventEffect(points, onFirstFinish, onSecondFinish);
	}

	public void showLargeHeart() {
		intimacyHeart.setScale(0.7f);
		intimacyHeart.setVisible(true);
	}

	public void showSmallHeart() {
		intimacyHeart.setScale(0.5f);
		intimacyHeart.setVisible(true);
	}

	public void hideHeart() {
		intimacyHeart.setVisible(false);
	}

	@Override
	public void dispose() {
		for (Disposable d : disposables) {
			d.dispose();
		}
	}

	/**
	 * Up 20 then down 20 over 0.1 s each, so the image ends where it started unless another move
	 * runs at the same time.
	 */
	public void jump() {
		charaImage.addAction(
				Actions.sequence(Actions.moveBy(0, 20, 0.1f), Actions.moveBy(0, -20, 0.1f))
		);
	}

	public void setFlip(boolean isFlip) {
		charaImage.setFlip(isFlip);
	}

	public void hidePointState() {
		if (charaStatus != null) {
			charaStatus.setVisible(false);
		}
	}

	public void setLocationType(Location.Type locationType) {
		this.locationType = locationType;
	}

	@Override
	public int compareTo(SelectedChara o) {
		return locationType.compareTo(o.locationType);
	}
}
