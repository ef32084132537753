/*
 * One draggable candidate tile for the party screen. It shows a standing character over a
 * CharaStatus, an optional reward item, and a hidden balloon with the character's name plus star
 * and status icons. init builds these children, registers the tile with PartyScene as a drag
 * source, and adds a gesture listener. Touch-down shows the balloon, enlarges the tile, plays the
 * hold sound and shows the scene's location background; touch-up reverses this. showMaterialItem
 * and hideMaterialItem swap between the character view and the item view. dispose releases the
 * text objects gathered in disposeItem.
 */
package com.quatera.moo.scene.party.candidate;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.CharaStatusIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.party.CharaStatus;
import com.quatera.moo.scene.party.PartyScene;
import com.quatera.moo.scene.party.PartyUtil;

public class CandidateChara extends AbstractComponent {
	public final Chara chara;
	public final Item item;
	public CharaStatus status;
	public Group balloon;
	private AtlasImage materialImage;
	private AtlasImage materialBase;
	private Group charaIcon;
	private TextureAtlas commonAtlas;
	private final PartyScene parent;
	private CharaImage charaImage;
	private final RootStage rootStage;
	/**
	 * Only the name TextObject from makeIntimacyLevelInfo is added here.
	 */
	private final Array<Disposable> disposeItem = new Array<Disposable>();

	public CandidateChara(RootStage rootStage, Chara chara, PartyScene parent, Item item) {
		this.rootStage = rootStage;
		this.chara = chara;
		this.parent = parent;
		this.item = item;
	}

	@Override
	public void init() {
		setSize(272, 200);
		// Alignment 4 is Align.bottom, so the 1.2 scale on touch-down grows the tile from its
		// bottom centre.
		setOrigin(4);
		commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		charaIcon = makeCharaIcon();
		addActor(charaIcon);
		PositionUtil.setAnchor(charaIcon, 4, 0, -15);

		status = new CharaStatus(parent, chara);
		addActor(status);
		// LocationOfCandidateChara scales its rows by 0.55, so the status renders at about its
		// natural size there (0.55 × 1.8181818 ≈ 1.0).
		status.setScale(1.8181818f);
		PositionUtil.setAnchor(status, 4, 0, -10);

		// materialBase and materialImage exist only when item is non-null. showMaterialItem and
		// hideMaterialItem therefore need an item.
		if (item != null) {
			final TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt");
			AtlasRegion ar = atlas.findRegion("create_base");
			materialBase = new AtlasImage(ar);
			materialBase.setScale(0.675f);
			addActor(materialBase);
			PositionUtil.setAnchor(materialBase, 1, 0, 0);
			materialBase.setVisible(false);

			Group material = makeMaterialItem();
			// The width is 150 × 1.8181818 ≈ 272.7, roughly the tile's 272 width.
			material.setSize(150 * status.getScaleX(), material.getHeight());
			addActor(material);
			PositionUtil.setAnchor(material, 4, 0, status.getHeight() * status.getScaleY());
			// This moves charaIcon right by the scaled item image width and keeps its current y,
			// so the item and the character sit side by side.
			PositionUtil.setAnchor(charaIcon, 12, materialImage.getWidth() * materialImage.getScaleX(), charaIcon.getY());
		}

		balloon = makeIntimacyLevelInfo();
		addActor(balloon);
		// The y offset is the scaled balloon height plus 30, minus the gap between the tile's 200
		// height and charaIcon's height. This lifts the balloon above the character.
		PositionUtil.setAnchor(balloon, 2, 0, balloon.getHeight() * balloon.getScaleY() + 30 - (getHeight() - charaIcon.getHeight()));
		balloon.setVisible(false);

		parent.registerCandidateDragSource(this);

		addListener(new ActorGestureListener() {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// タッチを開始すると吹き出しを出し、ドラッグを開始したことがわかるようにする
				balloon.setVisible(true);
				// The status's event icon is hidden while the tile is held and restored on
				// touch-up.
				status.hideEventIconIfEventTarget();
				rootStage.seManager.play("se/hold.wav");
				setScale(1.2f);
				parent.showLocationBackground();
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// キャラから手を離すと吹き出しを消す
				setScale(1.0f);
				balloon.setVisible(false);
				status.showEventIconIfEventTarget();
				parent.hideLocationBackground();
			}
		});
	}


	/**
	 * This switches to the item view: the character, status and balloon are hidden, and the item
	 * is shown on its base, anchored 35 up.
	 */
	public void showMaterialItem() {
		charaIcon.setVisible(false);
		status.setVisible(false);
		balloon.setVisible(false);
		materialBase.setVisible(true);
		PositionUtil.setAnchor(materialImage, 1, 0, 35);
	}

	/**
	 * This restores the character view and returns materialImage to anchor 12. The balloon stays
	 * hidden until the next touch-down.
	 */
	public void hideMaterialItem() {
		charaIcon.setVisible(true);
		status.setVisible(true);
		materialBase.setVisible(false);
		PositionUtil.setAnchor(materialImage, 12, 0, 0);
	}

	@Override
	public void dispose() {
		for (Disposable item : disposeItem) {
			item.dispose();
		}
	}

	/** キャラ */
	private Group makeCharaIcon() {
		Group result = new Group();
		AtlasRegion ar = PartyUtil.getRegionStandingChara(rootStage, chara);
		// The group takes the standing region's size scaled by 6 / SCALE_DL1, so anchoring is
		// based on the standing art rather than on charaImage.
		result.setSize(ar.getRegionWidth() * 6.0f / TextureAtlasConstants.SCALE_DL1, ar.getRegionHeight() * 6.0f / TextureAtlasConstants.SCALE_DL1);
		charaImage = new CharaImage(rootStage.assetManager, chara, 8);
		result.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, 4, 0, 0);
		return result;
	}

	private Group makeIntimacyLevelInfo() {
		Group result = new Group();
		Group balloon = makeBalloon();
		result.setSize(balloon.getWidth() * balloon.getScaleX(), balloon.getHeight() * balloon.getScaleY());
		result.addActor(balloon);
		PositionUtil.setCenter(balloon, 0, 0);

		TextObject to = new TextObject(rootStage, 256, 64);
		to.setScale(1.0f);
		to.setFont(1);
		// setText returns the rendered width and height. If the name at size 24 fills the 256×64
		// text box in either direction, it is redrawn at size 18.
		int[] renderingSize = to.setText(chara.getName(rootStage.gameData.sessionData.lang), 24, 1, Color.BLACK, -1);
		int width = renderingSize[0];
		int height = renderingSize[1];
		if (width >= 256 || height >= 64) {
			to.setText(chara.getName(rootStage.gameData.sessionData.lang), 18, 1, Color.BLACK, -1);
		}
		result.addActor(to);
		PositionUtil.setAnchor(to, 1, 0, 0);
		disposeItem.add(to);

		Group g = makeStatus(result.getWidth(), result.getHeight());
		result.addActor(g);
		// The star and icons row is centred over the balloon, nudged 5 right and 13 down.
		PositionUtil.setCenter(g, 5, -13);

		return result;
	}

	private Group makeBalloon() {
		Group result = new BubbleObject(rootStage);
		result.setScale(1.0f, 0.6f);
		return result;
	}

	private Group makeStatus(float w, float h) {
		Group result = new Group();
		result.setSize(w, h);
		final CollectionManager.CharaStatus charaStatus = CollectionManager.getCharaStatus(rootStage.gameData, chara.id);
		// VISITOR gets a faint star, a visitor icon and a resident icon. RESIDENT gets a bright
		// star and a resident icon. Any other status leaves the group empty.
		switch (charaStatus) {
			case VISITOR:
				makeVisitorStatus(result);
				break;
			case RESIDENT:
				makeResidentStatus(result);
				break;
			default:
		}
		return result;
	}

	private void makeResidentStatus(Group result) {
		AtlasImage star = makeBrightStar();
		result.addActor(star);
		PositionUtil.setAnchor(star, 8, 80, 3);

		CharaStatusIcon icon1 = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.RESIDENT);
		result.addActor(icon1);
		PositionUtil.setAnchor(icon1, 8, 120, 0);
	}

	private void makeVisitorStatus(Group result) {
		AtlasImage star = makeFaintStar();
		result.addActor(star);
		PositionUtil.setAnchor(star, 8, 20, 3);

		CharaStatusIcon icon1 = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.VISITOR);
		result.addActor(icon1);
		PositionUtil.setAnchor(icon1, 1, -icon1.getWidth() / 2 + 10, 0);

		CharaStatusIcon icon2 = new CharaStatusIcon(rootStage, CollectionManager.CharaStatus.RESIDENT, true);
		result.addActor(icon2);
		PositionUtil.setAnchor(icon2, 1, icon2.getWidth() / 2 + 10, 0);
	}

	private Group makeMaterialItem() {
		Group result = new Group();
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
		// The region name is "item" plus the item id, so id 12 looks up "item12".
		AtlasRegion ar = atlas.findRegion("item" + this.item.id);
		materialImage = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so the sprite covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.45f, 5.0f, -5.0f);
				super.draw(batch, parentAlpha);
			}
		};
		materialImage.setScale(0.75f);
		result.addActor(materialImage);
		PositionUtil.setAnchor(this.materialImage, 12, 0, 0);
		return result;
	}

	private AtlasImage makeFaintStar() {
		AtlasImage result = makeStar();
		// The star is tinted black at half alpha.
		result.setColor(new Color(0, 0, 0, 0.5f));
		return result;
	}

	private AtlasImage makeBrightStar() {
		AtlasImage result = makeStar();
		// The star is tinted opaque with RGB 250, 187, 0.
		result.setColor(new Color(250F / 255, 187F / 255, 0F / 255, 1F));
		return result;
	}

	private AtlasImage makeStar() {
		AtlasRegion ar = commonAtlas.findRegion("collection_icon_star");
		AtlasImage image = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(0.5f);
		return image;
	}

	/**
	 * Only the inner CharaImage is toggled; the icon group, status and balloon keep their
	 * visibility.
	 */
	public void showCharaImage() {
		this.charaImage.setVisible(true);
	}

	public void hideCharaImage() {
		this.charaImage.setVisible(false);
	}
}
