/*
 * Shows a popup announcing one box reward. init maps reward_type to an icon type, an icon scale
 * and a localized item name, then shows a message built from that name, the icon and, for two or
 * more units, an "xN" count. It also adds an OK button that closes the window. Text objects are
 * registered in autoDisposables so they are disposed with the window.
 */
package com.quatera.moo.scene.social2.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.BoxReward;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class MBoxReceiveDialog extends CommonWindow {
	private final BoxReward boxReward;

	public MBoxReceiveDialog(RootStage rootStage, BoxReward boxReward) {
		super(rootStage);
		this.boxReward = boxReward;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		final TextureAtlas rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

		{
			// The background is added before the base so the base draws on top of it.
			AtlasImage bgImage = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_bg"));
			contentLayer.addActor(bgImage);
			bgImage.setScale(0.76f);
			PositionUtil.setCenter(bgImage, -3, -25);

			AtlasImage base = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_base"));
			contentLayer.addActor(base);
			base.setScale(0.72f);
			PositionUtil.setCenter(base, 0, -20);
		}

		//アイコン
		{
			// Currency-like types keep 1.25, while decorations, backgrounds and items switch to
			// 2.0.
			float iconScale = 1.25f;
			// Any reward type not listed keeps the SHELL icon and an empty item name.
			GeneralIcon.IconType iconType = GeneralIcon.IconType.SHELL;
			// reward_code serves as both the lookup id for the name and the icon id.
			int id = boxReward.reward_code;
			String itemName = "";
			switch (boxReward.reward_type) {
				case 2://'xp'
					itemName = LocalizeHolder.INSTANCE.getText("in_xp");
					iconType = GeneralIcon.IconType.XP;
					break;
				case 3://'shell'
					itemName = LocalizeHolder.INSTANCE.getText("in_shell");
					iconType = GeneralIcon.IconType.SHELL;
					break;
				case 4://'ruby'
					itemName = LocalizeHolder.INSTANCE.getText("in_ruby");
					iconType = GeneralIcon.IconType.RUBY;
					break;
				case 11://'ticket'
					itemName = LocalizeHolder.INSTANCE.getText("in_ticket");
					iconType = GeneralIcon.IconType.TICKET;
					break;
				case 13://'home_deco'
					// Names of decorations, backgrounds and items come from their static tables in
					// the session language.
					itemName = HomeHolder.INSTANCE.findById(id).getName(rootStage.gameData.sessionData.lang);
					iconScale = 2.0f;
					iconType = GeneralIcon.IconType.HOME_DECO;
					break;
				case 14://'home_bg'
					itemName = HomeBgHolder.INSTANCE.findById(id).getName(rootStage.gameData.sessionData.lang);
					iconScale = 2.0f;
					iconType = GeneralIcon.IconType.HOME_BG;
					break;
				case 6://'deco'
					itemName = ShopHolder.INSTANCE.findById(id).getName(rootStage.gameData.sessionData.lang);
					iconScale = 2.0f;
					iconType = GeneralIcon.IconType.DECO;
					break;
				// All five of these type codes resolve their name through ItemHolder and use the
				// ITEM icon.
				case 12:
				case 15:
				case 5:
				case 7:
				case 8:
					itemName = ItemHolder.INSTANCE.findById(id).getName(rootStage.gameData.sessionData.lang);
					iconScale = 2.0f;
					iconType = GeneralIcon.IconType.ITEM;
					break;
				default:
					break;
			}
			// The item name is inserted into the localized template under key s_text24.
			String text = LocalizeHolder.INSTANCE.getText("s_text24", itemName);

			BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 1024, 64);
			to.setColor(Color.BLACK);
			to.setEdgeColor(Color.WHITE);
			autoDisposables.add(to);
			to.setFont(1);
			to.setText(text, 27, 0, 550);
			contentLayer.addActor(to);
			PositionUtil.setAnchor(to, Align.center, 0, 150);

			GeneralIcon icon = new GeneralIcon(rootStage, iconType, id, iconScale, true);
			contentLayer.addActor(icon);
			PositionUtil.setAnchor(icon, Align.center, 0, -20);

			// The count shows only for two or more units, e.g. reward_value 5 adds "x5" right of
			// and below the icon.
			if (boxReward.reward_value >= 2) {
				text = "x" + boxReward.reward_value;
				BoldEdgingTextObject to1 = new BoldEdgingTextObject(rootStage, 256, 64);
				to1.setColor(Color.BLACK);
				to1.setEdgeColor(Color.WHITE);
				autoDisposables.add(to1);
				to1.setFont(2);
				to1.setText(text, 24, 0, -1);
				contentLayer.addActor(to1);
				PositionUtil.setAnchor(to1, Align.center, 100, -90);
			}

		}

		// The button shows only what is later added to its imageGroup, which is the base image and
		// the OK label below.
		CommonButton btn = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				MBoxReceiveDialog.this.closeScene();
			}
		};
		contentLayer.addActor(btn);
		PositionUtil.setCenter(btn, 0, -210);

		//ok button
		{
			final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage img = new AtlasImage(commonAtlas.findRegion("common_icon_base6")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Draws a shadow at 0.55 alpha offset by (2, -2) beneath the button base.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			btn.imageGroup.addActor(img);
			PositionUtil.setCenter(img, 0, 4);
			// Squashes the base vertically, e.g. an x scale of 1 gives a y scale of 0.77.
			img.setScale(img.getScaleX(), img.getScaleX() * 0.77f);

			final TextObject to = new TextObject(rootStage, 256, 64);
			autoDisposables.add(to);
			to.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("button_ok", "");
			to.setText(text, 36, 0, Color.BLACK, -1);
			btn.imageGroup.addActor(to);
			PositionUtil.setCenter(to, 0, 0);
		}
	}
}
