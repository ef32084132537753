/*
 * A single seat that holds at most one SelectedChara inside the inner group location, drawn over a
 * background icon from the dinner atlas. init must run before any other method, since it creates
 * both groups and registers the seat with the PartyScene as a drag target and as a drag-and-drop
 * source and target. deployChara builds a new character from data, while redeployChara moves an
 * existing one in; both clear the seat first. The background methods change only its visibility,
 * alpha and scale, and hideBackground also raises the scene's blockLayer until its fade ends.
 */
package com.quatera.moo.scene.party.table;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.party.PartyScene;

/**
 * ゲストが着席する場所
 */
public class Location extends AbstractComponent {
	public enum Type {
		/** 左 */
		LEFT,
		/** 右 */
		RIGHT,
		/** 中央 */
		CENTER
	}

	private Group location;
	private SelectedChara deployedChara;
	private AtlasImage background;

	private final Type type;
	private final RootStage rootStage;
	private final PartyScene parent;
	private final boolean isFlip;

	public Location(RootStage rootStage, PartyScene parent, Type type, boolean isFlip) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.type = type;
		this.isFlip = isFlip;
	}

	@Override
	public void init() {
		TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/dinner.txt", TextureAtlas.class).findRegion("dinner_icon_chara");
		background = new AtlasImage(ar);
		// The seat's size is the background's scaled size, so the centred background and the
		// centred location group fill it exactly.
		setSize(background.getWidth() * background.getScaleX(), background.getHeight() * background.getScaleY());
		addActor(background);
		PositionUtil.setCenter(background, 0, 0);
		background.setVisible(false);

		location = new Group();
		location.setSize(getWidth(), getHeight());
		addActor(location);
		PositionUtil.setCenter(location, 0, 0);

		this.parent.registerCandidateDragTarget(this);
		this.parent.registerSelectedDragAndDropSource(this);
		this.parent.registerSelectedDragAndDropTarget(this);
	}

	public void redeployChara(SelectedChara chara) {
		clearLocation();
		this.deployedChara = chara;
		chara.setFlip(isFlip);
		chara.setTouchable(Touchable.disabled);
		chara.setLocationType(type);
		location.addActor(chara);
		PositionUtil.setAnchor(chara, Align.bottom, 0, 0);
	}

	/**
	 * Removes the child from the group without disposing it; deployChara hands disposal to the
	 * scene's auto-disposables instead.
	 */
	private void clearLocation() {
		this.deployedChara = null;
		this.location.clear();
	}

	/**
	 * キャラクターをこの場所に着席させる
	 * @param charaData 着席させるキャラクター
	 */
	public void deployChara(Chara charaData) {
		clearLocation();
		SelectedChara chara = new SelectedChara(parent, charaData, type);
		parent.addAutoDisposables(chara);
		location.addActor(chara);
		// Divides by the seat's own scale so the on-screen scale is always 0.55: a seat scaled to
		// 0.55, as the seat row does, gives the chara a scale of 1.0.
		chara.setScale(0.55f / getScaleX());
		chara.setTouchable(Touchable.disabled);
		chara.setFlip(isFlip);
		PositionUtil.setAnchor(chara, Align.bottom, 0, 0);
		this.deployedChara = chara;
	}

	public void setLocationVisible(boolean isVisible) {
		location.setVisible(isVisible);
	}

	public void removeChara() {
		clearLocation();
	}

	/**
	 * Only valid when isEmpty() is false; on an empty seat deployedChara is null and this throws
	 * NullPointerException.
	 */
	public Chara getDeployedCharaData() {
		return deployedChara.chara;
	}

	public boolean isEmpty() {
		return deployedChara == null;
	}

	public boolean isFlip() {
		return isFlip;
	}

	public SelectedChara getDeployedChara() {
		return deployedChara;
	}

	public void showBackground() {
		background.getColor().a = 1.0f;
		background.setVisible(true);
	}

	public void hideBackground() {
		parent.blockLayer.setVisible(true);
		// Waits 0.4 s and fades over 0.3 s, then hides the image. It then resets alpha to 1 so
		// that a later setVisible(true) shows it opaque, and only after that lowers the block
		// layer.
		background.addAction(Actions.sequence(
				Actions.delay(0.4f),
				Actions.fadeOut(0.3f, Interpolation.linear),
				Actions.hide(),
				Actions.alpha(1.0f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						parent.blockLayer.setVisible(false);
					}
				})));
	}

	public void brightBackground() {
		background.setVisible(true);
		background.getColor().a = 0.6f;
		background.setScale(1.1f);
	}

	public void normalBackground() {
		background.setVisible(true);
		background.getColor().a = 1.0f;
		background.setScale(1.0f);
	}
}
