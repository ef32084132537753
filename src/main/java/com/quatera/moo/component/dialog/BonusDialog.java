/*
 * Shows a mini-window reward popup with a title, then either one reward's icon and count or a line
 * giving the number of rewards, plus an optional info button and a close button. The info button
 * opens InfoScene's queue and closes this dialog together with its enclosing scene and, if there
 * is one, the scene above that, all without animation. While farmScene reports tutorial_2, the
 * close button is hidden, back is ignored, and an arrow is attached to the info button after a
 * delay.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.info.InfoScene;

public class BonusDialog extends CommonWindow {

	/**
	 * Target on-screen width for a single reward icon.
	 */
	private static final float ICON_WIDTH = 90f;
	private final Array<BonusItemRow> models;
	private final FarmScene farmScene;
	protected TextObject title;
	protected Actor iconImage;
	protected BitmapTextObject countLabel;
	protected TextObject label;
	private static final float ITEM_WIDTH = 150;
	private static final float ITEM_HEIGHT = 100;
	/**
	 * Only toggles the info button's visibility; the button is still built and laid out.
	 */
	private final boolean showInfoButton;

	public BonusDialog(final RootStage rootStage, Array<BonusItemRow> models, FarmScene farmScene) {
		// Defaults to showing the info button.
		this(rootStage, models, farmScene, true);
	}

	public BonusDialog(final RootStage rootStage, Array<BonusItemRow> models, FarmScene farmScene, boolean showInfoButton) {
		super(rootStage, true);
		this.models = models;
		this.farmScene = farmScene;
		this.showInfoButton = showInfoButton;
	}

	@Override
	protected void init(final Group contentLayer) {
		super.init(contentLayer);
		title = new TextObject(rootStage, 512, 32);
		autoDisposables.add(title);
		title.setFont(1);
		contentLayer.addActor(title);
		PositionUtil.setCenter(title, 0, 100);
		String text = LocalizeHolder.INSTANCE.getText("co_text4");
		title.setText(text, 34, 0, Color.BLACK, -1);

		// Models must hold at least one row: with none, the single-reward branch calls get(0) on
		// an empty Array.
		if(models.size > 1) {
			TextObject multiText = getMultiBonusText();
			contentLayer.addActor(multiText);
			PositionUtil.setCenter(multiText, 0, 0);
		}else {
			Group content = getSingleBonusGroup();
			contentLayer.addActor(content);
			PositionUtil.setCenter(content, 0, -15);
		}

		// Parent and grandparent scenes are resolved first, then closed from this dialog outward
		// with animation off so they vanish at once; only the grandparent is checked for null.
		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				InfoScene scene = new InfoScene(rootStage, farmScene);
				scene.showQueue();
				farmScene.setVisible(true);
				SceneObject parent = getParentScene(BonusDialog.this);
				SceneObject parentOfParent = getParentScene(parent);
				BonusDialog.this.useAnimation = false;
				BonusDialog.this.closeScene();
				parent.useAnimation=false;
				parent.closeScene();
				if(parentOfParent != null){
					parentOfParent.useAnimation = false;
					parentOfParent.closeScene();
				}
			}
		};
		contentLayer.addActor(btn);
		PositionUtil.setCenter(btn, 0, -120);

		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage image = new AtlasImage(atlas.findRegion("common_icon_base6"));
		btn.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);
		image.setScale(0.75f);

		label = new TextObject(rootStage, 256, 32);
		autoDisposables.add(label);
		label.setFont(1);
		text = LocalizeHolder.INSTANCE.getText("co_text6", "");
		label.setText(text, 24, 0, Color.BLACK, -1);
		btn.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		btn.setVisible(showInfoButton);

		btn.setScale(0.65f);

		CloseButton close = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		close.setScale(0.375f);

		window.addActor(close);
		PositionUtil.setAnchor(close, Align.topRight, 5, 5);

		// During tutorial_2 the close button is hidden, and onBack is blocked as well.
		if(farmScene.isTutorial_2()) {
			close.setVisible(false);
		}

		if(farmScene.isTutorial_2()) {
			// The arrow is attached 1.5 s after init and centered 100 above the button.
			addAction(Actions.sequence(Actions.delay(1.5f), Actions.run(new Runnable(){
				@Override
				public void run(){
					farmScene.storyManager.addArrow(btn);
					PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
				}
			})));
		}
	}

	/**
	 * Walks up from the scene's parent past plain Groups to the nearest SceneObject ancestor, so
	 * it never returns the scene itself; it returns null when the root is reached without finding
	 * one.
	 */
	private SceneObject getParentScene(SceneObject scene){
		Group parent = scene.getParent();
		while(!(parent instanceof SceneObject)){
			if(parent==null){
				return null;
			}
			parent = parent.getParent();
		}
		return (SceneObject)parent;
	}

	private Group getSingleBonusGroup() {
		Group item = new Group();
		item.setSize(ITEM_WIDTH, ITEM_HEIGHT);
		iconImage = models.get(0).getIconImage(rootStage);
		// Scales the icon to ICON_WIDTH; for example, a 180-wide icon gets 0.5. The icon sits 30
		// above the group center and the count 40 below it.
		float scale = ICON_WIDTH / iconImage.getWidth();
		iconImage.setScale(scale);
		item.addActor(iconImage);
		PositionUtil.setCenter(iconImage, 0, 30);
		countLabel = new BitmapTextObject(rootStage, 128, 64);
		autoDisposables.add(countLabel);
		countLabel.setFont(2);
		countLabel.setText(Integer.toString(models.get(0).getRewardCount()), 30, 0, Color.BLACK, -1);
		item.addActor(countLabel);
		PositionUtil.setCenter(countLabel, 0, -40);
		return item;
	}

	private TextObject getMultiBonusText() {
		TextObject textObject = new TextObject(rootStage, 512, 64);
		autoDisposables.add(textObject);
		textObject.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("co_text8", models.size);
		// A localized line filled with the number of rewards, used instead of listing them.
		textObject.setText(text, 34, 0, Color.BLACK, -1);
		return textObject;
	}

	@Override
	protected void onBack() {
		// Back closes the dialog except during tutorial_2.
		if(!farmScene.isTutorial_2()) {
			super.onBack();
		}
	}
}
