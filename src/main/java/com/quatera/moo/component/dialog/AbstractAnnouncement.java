/*
 * Builds an announcement popup: a shadowed sale_window frame, a tappable checkbox row and a close
 * button, with the body left to subclasses through initContent. init loads the announcement atlas,
 * lays out the frame, hands the content group to the subclass, adds the close button and shrinks
 * the scene if it is too tall. The close button and back both go through
 * closeWithAnnouncementState, which stores the checkbox flag for sceneId with today's date before
 * closing. dispose unloads the atlas that init loaded.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CheckBoxObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.UserDataManager;

import java.util.TimeZone;

public abstract class AbstractAnnouncement extends SceneObject {
	protected Group content = new Group();
	/**
	 * Holds the checkbox and its label; hideCheckBox hides this whole group.
	 */
	private final Group checkBoxGroup = new Group();
	protected CheckBoxObject check;
	private final int sceneId;

	public AbstractAnnouncement(RootStage rootStage, int sceneId) {
		super (rootStage);
		this.sceneId = sceneId;
	}

	@Override
	final protected void init(Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.ANNOUNCEMENT);
		// Blocks until queued assets are loaded, so the get below finds the atlas just requested.
		rootStage.assetManager.finishLoading();
		TextureAtlas window = rootStage.assetManager.get("image/sale_window.txt");

		AtlasImage image = new AtlasImage(window.findRegion("sale_window"));
		// A second copy of the frame, tinted half-transparent black and sitting 10 right of and 10
		// below the frame, serves as its shadow; it is added first so it draws underneath.
		AtlasImage shadow = new AtlasImage(window.findRegion("sale_window"));
		shadow.setColor(0f, 0f, 0f, 0.5f);
		contentLayer.addActor(shadow);
		contentLayer.addActor(image);
		PositionUtil.setCenter(shadow, 10, -30);
		PositionUtil.setCenter(image, 0, -20);
		shadow.setScale(0.95f);
		image.setScale(0.95f);
		// Content takes the frame's scaled size, so the checkbox and subclass positions are in the
		// frame's on-screen units.
		content.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

		//チェックボックス
		content.addActor(checkBoxGroup);
		checkBoxGroup.setScale(0.85f);
		checkBoxGroup.setSize(280, 60);
		checkBoxGroup.setPosition(35, 3);
		check = new CheckBoxObject(rootStage);
		autoDisposables.add(check);
		checkBoxGroup.addActor(check);
		PositionUtil.setAnchor(check, Align.bottomLeft, 0, 5);
		// Taps anywhere in the group, label included, flip the checkbox.
		checkBoxGroup.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				check.setSelected(!check.isSelected());
			}
		});
		BoldEdgingTextObject textObject = new BoldEdgingTextObject(rootStage, 256, 32);
		autoDisposables.add(textObject);
		checkBoxGroup.addActor(textObject);
		textObject.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("ad_text1");
		textObject.setText(text, 24, 4, -1);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setColor(Color.BLACK);
		PositionUtil.setAnchor(textObject, Align.bottomLeft, 60, 15);

		contentLayer.addActor(content);
		PositionUtil.setCenter(content, 0, -20);
		// Runs after content is centered and the checkbox row is in place; the close button is
		// added afterwards so it draws above anything the subclass adds.
		initContent(content);

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeWithAnnouncementState();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		btn.se = null;
		content.addActor(btn);
		PositionUtil.setAnchor(btn, Align.topRight, 15, 15);

		adjustScaleToGameHeight();
	}

	/**
	 * Shrinks the whole scene about its center when content is taller than the game height less
	 * 80; for example, a limit of 600 against content 750 high gives a scale of 0.8. The layer is
	 * then nudged down 17.5, and the listeners on fill are cleared only in this scaled case.
	 */
	private void adjustScaleToGameHeight() {
		float maxViewHeight = RootStage.GAME_HEIGHT - 80f;
		if (content.getHeight() > maxViewHeight) {
			setScale(maxViewHeight / content.getHeight());
			setOrigin(Align.center);
			fill.clearListeners();
			contentLayer.moveBy(0, -17.5f);
		}
	}

	abstract protected void initContent(Group content);

	@Override
	protected void onBack() {
		closeWithAnnouncementState();
	}

	public void closeWithAnnouncementState() {
		updateNonAnnouncement();
		closeScene();
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.ANNOUNCEMENT);
	}

	protected void updateNonAnnouncement() {
		TimeZone timeZone = rootStage.environment.getTimeZone();
		long now = System.currentTimeMillis();
		// Today's date as an int in the environment's time zone, stored alongside the checkbox
		// flag.
		int yyyymmdd = DatetimeUtils.formatDateInt(timeZone, now);
		UserDataManager.updateAnnouncement(rootStage.gameData, sceneId, check.isSelected(), yyyymmdd);
	}

	/**
	 * Hides the checkbox row and, because it can no longer be tapped, presets the flag saved on
	 * close: false when isAnnouncement reports true for today, and true otherwise.
	 */
	public void hideCheckBox() {
		checkBoxGroup.setVisible(false);

		TimeZone timeZone = rootStage.environment.getTimeZone();
		long now = System.currentTimeMillis();
		int yyyymmdd = DatetimeUtils.formatDateInt(timeZone, now);
		if (isAnnouncement(yyyymmdd)) {
			check.setSelected(false);
		} else {
			check.setSelected(true);
		}
	}

	protected boolean isAnnouncement(int yyyymmddNow) {
		return UserDataManager.isAnnouncement(rootStage.gameData, sceneId, yyyymmddNow);
	}
}
