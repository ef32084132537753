/*
 * Renders one award card: a meter graphic, a two-digit number, three stars, an icon, a title and a
 * progress counter, all taken from an AwardItemModel. The constructor only sizes the card; init
 * builds the children. A completed award shows a single complete icon; any other status shows a
 * frame, a fill and an edge frame. clearEffectAction counts the progress up to the target, then
 * swaps a silhouette star for a green one. The text objects created here are released by dispose.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.AtlasImageRegionObject;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;

public class AwardItem extends AbstractComponent {

	/**
	 * These are the unscaled card and meter sizes; AwardComponent uses them to compute its scale.
	 */
	final static float WIDTH  = 399.6f;
	final static float HEIGTH = 319f;
	final static float METER_WIDTH = 333f;
	private final static float FIT_SCALE = 0.95f;

	/**
	 * This list holds the text objects that dispose releases.
	 */
	private final Array<Disposable> disposeItems = new Array<Disposable>();
	private final RootStage rootStage;
	private final int position;
	private final AwardItemModel model;

	private Star starLeft;
	private Star starCenter;
	private Star starRight;
	/**
	 * This field is set only for a status other than TASK3_CLEAR, and setVisualProgress depends on
	 * it, so the clear effect needs a card that is not complete.
	 */
	private AtlasImageRegionObject levelImage;
	private final Group starGroup = new Group();
	private final Group meter = new Group();
	/**
	 * Created in the constructor and reused by fitTextSize for both the first counter and every
	 * update during the effect.
	 */
	private final BitmapTextObject to;

	public AwardItem(RootStage rootStage, AwardItemModel model, int position) {
		this.rootStage = rootStage;
		this.model = model;
		this.position = position;
		this.to      = new BitmapTextObject(rootStage, 256, 64);

		this.setSize(WIDTH, HEIGTH);
		this.meter.setSize(METER_WIDTH, HEIGTH);
	}

	@Override
	public void init() {
		this.addActor(meter);
		PositionUtil.setCenter(meter, 0, 0);

		// ゲージ
		TextureAtlas questAtlas = rootStage.assetManager.get(TextureAtlasConstants.QUEST, TextureAtlas.class);
		TextureAtlas awardAtlas = rootStage.assetManager.get("image/award.txt", TextureAtlas.class);
		// Quest atlas images are drawn at 0.7 of their size after the atlas's own scale is divided
		// out.
		float questScale = 0.7f / TextureAtlasConstants.QUEST_SCALE;
		if(model.status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
			AtlasImage comp = new AtlasImage(questAtlas.findRegion("quest_icon_comp")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			meter.addActor(comp);
			comp.setScale(FIT_SCALE * questScale);
			PositionUtil.setCenter(comp, 0, 0);
		} else {
			AtlasImage fill = new AtlasImage(questAtlas.findRegion("quest_meter_frame2"));
			fill.setScale(FIT_SCALE * questScale);
			meter.addActor(fill);
			PositionUtil.setCenter(fill, 0, 0);

			TextureAtlas.AtlasRegion ar = questAtlas.findRegions("quest_meter").first();
			levelImage = new AtlasImageRegionObject(ar);
			levelImage.setScale(0.96f * questScale);
			meter.addActor(levelImage);
			PositionUtil.setCenter(levelImage, 0, 0);
			// The fill is sized by the fraction from getClearLevel; for example, 3 of 10 gives
			// 0.3.
			levelImage.setTextureRegionSize(1, model.getClearLevel());

			AtlasImage frame = new AtlasImage(questAtlas.findRegion(model.getEdgeFrameKey())){
				@Override
				public void draw(Batch batch, float parentAlpha) {
					if(model.status != CollectionManager.AwardClearStatus.TASK3_CLEAR) {
						ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					}
					super.draw(batch, parentAlpha);
				}
			};
			frame.setScale(FIT_SCALE * questScale);
			meter.addActor(frame);
			PositionUtil.setCenter(frame, 0, 0);
		}

		// 番号
		{
			BitmapTextObject textObject = new BitmapTextObject(rootStage, 64, 32);
			textObject.setFont(2);
			disposeItems.add(textObject);
			// Numbers are padded to two digits: 7 becomes "07", while 123 stays "123".
			final String number = String.format("%02d", position);
			textObject.setText(number, 27, 0, model.getTextColor(), -1);
			meter.addActor(textObject);
			PositionUtil.setAnchor(textObject, Align.top, 0, -30);
		}

		// 星
		{
			starLeft   = model.getLeftStar(rootStage);
			starCenter = model.getMiddleStar(rootStage);
			starRight  = model.getRightStar(rootStage);
			starGroup.addActor(starLeft);
			starGroup.addActor(starCenter);
			starGroup.addActor(starRight);
			meter.addActor(starGroup);
			// Each star slot is one star width plus 2, and the group holds three slots with the
			// stars anchored left, centre and right.
			float w = starLeft.getWidth() * starLeft.getScaleX() + 2;
			float h = starLeft.getHeight() * starLeft.getScaleY();
			starGroup.setSize(3 * w, h);
			PositionUtil.setAnchor(starLeft, Align.left, 0, 0);
			PositionUtil.setAnchor(starCenter, Align.center, 0, 0);
			PositionUtil.setAnchor(starRight, Align.right, 0, 0);
			PositionUtil.setAnchor(starGroup, Align.top, 0, -65);
		}

		// アイコン
		try {
			final String regionName = String.format("award-icon%d", model.award.id);
			AtlasImage image = new AtlasImage(awardAtlas.findRegion(regionName));
			meter.addActor(image);
			// The icon is scaled to 170 units wide.
			float scale = 170 / image.getWidth();
			image.setScale(scale);
			PositionUtil.setAnchor(image, Align.left, -30, 0);
		}catch (Exception e) {
			Logger.debug("Failed to find icon for award#id=" + model.award.id, e);
		}


		// タイトル
		{
			TextObject textObject = new TextObject(rootStage, 256, 256);
			textObject.setFont(1);
			disposeItems.add(textObject);

			// The title starts where the icon ends, at -30 + 170 = 140. Its wrap width is 333 ×
			// 0.93 − 170 + 30 ≈ 169.7, which becomes 169 after the int cast.
			float iconEnd = -30 + 170;
			float width = METER_WIDTH * .93f - 170 - -30;

			final String s = model.getName(rootStage);
			float defaultFontSize = 25;
			// The title is set at font size 25. While the second returned value exceeds 120, it is
			// set again one size smaller.
			int[] fontInfo = textObject.setText(s, defaultFontSize, 4, model.getTextColor(), (int) width);
			if(120 < fontInfo[1]) {
				while(120 < fontInfo[1]) {
					defaultFontSize -= 1;
					fontInfo = textObject.setText(s, defaultFontSize, 4, model.getTextColor(), (int) width);
				}
			}
			meter.addActor(textObject);
			PositionUtil.setAnchor(textObject, Align.left, iconEnd, 0);
		}

		// 進捗状況
		to.setFont(2);
		disposeItems.add(to);
		final String s = model.getClearCountText(rootStage);
		fitTextSize(s);
		meter.addActor(to);
		PositionUtil.setAnchor(to, Align.bottom, 0, 25);
	}

	@Override
	public String toString() {
		return this.model.award.name_ja;
	}

	@Override
	public void dispose() {
		for(Disposable item: disposeItems) {
			item.dispose();
		}
	}

	/**
	 * 達成エフェクト
	 * @return Action
	 */
	public Action clearEffectAction() {
		// Every 0.3 s the effect raises progress by one and redraws the fill and counter,
		// including the step that reaches the target. On the next tick it plays the success sound,
		// adds the new star and clears this item's actions, which stops the forever loop. From a
		// start of target − 1 this takes three ticks.
		final int progressTo = model.getTargetProgress();
		final int progressFrom = model.getProgress();
		final Action action = Actions.forever(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
			private int progress = progressFrom;
			@Override
			public void run() {
				if(progress <= progressTo) {
					model.setProgress(progress++);
					setVisualProgress();
					setClearCountText();
				} else {
					rootStage.seManager.play("se/success1.mp3");
					setNewStar();
					clearActions(); // forever actionをここで明示的にキャンセルする
				}
			}}
		)));

		// The returned action only attaches the loop to this item, so the caller's sequence goes
		// on without waiting for the effect to finish.
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				AwardItem.this.addAction(action);
			}}
		);
	}

	/**
	 * 状態に合わせたゲージ描画
	 */
	private void setVisualProgress() {
		// The fill uses progress over target as a float; for example, 9 of 10 gives 0.9.
		levelImage.setTextureRegionSize(1, model.getProgress() * 1.0f / model.getTargetProgress());
	}


	/**
	 * 状態に合わせた進捗状況
	 */
	private void setClearCountText() {
		final String s = String.format("<%d/%d>", model.getProgress(), model.getTargetProgress());
		fitTextSize(s);
	}

	/**
	 * テキストがゲージに収まるように調整して表示
	 * @param s
	 */
	private void fitTextSize(String s) {
		// The font size starts at 39 and drops by one until the text is narrower than 333 × 0.95 ×
		// 0.7 ≈ 221.4. If no size fits, the text is left at size 1.
		int size = 39;
		while (size > 0) {
			int[] wh_lc = to.setText(s, size, 0, model.getTextColor(), -1);
			float expandedWidth = wh_lc[0];
			if (expandedWidth < (METER_WIDTH * FIT_SCALE) * 0.7f) {
				break;
			}
			size--;
		}
	}


	/**
	 * 新しい星を追加する
	 */
	private void setNewStar() {
		// Using the status read at construction, a green star is placed over the next task's slot
		// and that slot's silhouette is hidden. For TASK3_CLEAR or any other status, no star is
		// added.
		final Star newStar = Star.smallGreen(rootStage);
		if(model.status == CollectionManager.AwardClearStatus.NOT_CLEAR) {
			starGroup.addActor(newStar);
			PositionUtil.setAnchor(newStar, Align.left, 0, 0);
			starLeft.setVisible(false);
		} else if(model.status == CollectionManager.AwardClearStatus.TASK1_CLEAR) {
			starGroup.addActor(newStar);
			PositionUtil.setAnchor(newStar, Align.center, 0, 0);
			starCenter.setVisible(false);
		} else if (model.status == CollectionManager.AwardClearStatus.TASK2_CLEAR) {
			starGroup.addActor(newStar);
			PositionUtil.setAnchor(newStar, Align.right, 0, 0);
			starRight.setVisible(false);
		}
	}
}
