/*
 * Shows one character-quest reward inside a box of the given size: getImage picks a shadowed atlas
 * icon for ruby, shell, roulette ticket and item rewards, or a deco image, and init scales and
 * anchors it and adds a "×n" label when more than one is given. Building a deco reward also marks
 * that deco purchased in the game data and flags the farm menu badge. flyingReward later plays the
 * matching collect effect from the image's position, and dispose frees only the count label.
 */
package com.quatera.moo.scene.adventure.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.constant.TicketType;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.adventure.logic.CharaQuestRewardType;
import com.quatera.moo.scene.adventure.model.CharaQuestRewardModel;
import com.quatera.moo.scene.farm.FarmScene;

public class CharaQuestReward extends AbstractComponent {
	private final RootStage rootStage;
	public final CharaQuestRewardModel model;
	private final Array<Disposable> disposeItem = new Array<>();
	private FarmScene farmScene;

	public Actor image;

	public CharaQuestReward(final RootStage rootStage, final CharaQuestRewardModel model, final int width, final int height, final FarmScene farmScene) {
		this.rootStage = rootStage;
		this.model = model;
		this.farmScene = farmScene;
		setSize(width, height);
	}

	@Override
	public void init() {

		image = getImage();
		addActor(image);

		// Decos are scaled to fit the box in both directions and stand on its bottom edge; other
		// icons only shrink and are centred.
		if(model.reward_item_type == CharaQuestRewardType.DECO) {

			//サイズ調整
			float heightScaleToFit = getHeight()/(image.getHeight()/image.getScaleY());
			// Dividing by the current scale gives the unscaled size. In a 200 by 150 box a 400 by
			// 200 deco gets 0.5 against 0.75 and uses 0.5; a 100 by 50 deco is enlarged to scale
			// 2.
			float widthScaleToFit = getWidth()/(image.getWidth()/image.getScaleX());

			if(widthScaleToFit < heightScaleToFit) {
				image.setScale(widthScaleToFit);
			} else {
				image.setScale(heightScaleToFit);
			}

			PositionUtil.setAnchor(image, Align.bottom, 0, 0);
		} else {
			image.setScale(fitScale(image.getWidth(), image.getHeight()));
			PositionUtil.setAnchor(image, Align.center, 0, 0);
		}

		//個数表示
		if(1 < model.reward_item_number) {
			EdgingTextObject to = new EdgingTextObject(rootStage, 128, 32);
			to.setFont(2);
			String text = "×" + model.reward_item_number;
			to.setEdgeColor(Color.WHITE);
			to.setText(text, 32, Align.bottom, Color.BLACK, -1);
			addActor(to);
			PositionUtil.setAnchor(to, Align.center, 120, -75);
			disposeItem.add(to);
		}
	}

	private Actor getImage() {
		Actor image = null;
		boolean shadow = false;

		TextureAtlas.AtlasRegion ar = null;
		switch(model.reward_item_type) {
		case RUBY:
			ar = rootStage.assetManager.get("image/common.txt",TextureAtlas.class).findRegion("common_icon_money2");
			shadow = true;
			break;
		case SHELL:
			ar = rootStage.assetManager.get("image/common.txt",TextureAtlas.class).findRegion("common_icon_money1");
			shadow = true;
			break;
		case ROULETTE_TICKET:
			ar = rootStage.assetManager.get("image/common.txt",TextureAtlas.class).findRegion("common_icon_ticket");
			shadow = true;
			break;
		case ITEM:
			TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
			String key = "item" + model.reward_item_id;
			ar =  itemAtlas.findRegion(key);
			shadow = true;
			break;
		case DECO:
			image = DecoImage.create(rootStage.assetManager, model.reward_item_id);
			Shop shop = ShopHolder.INSTANCE.findById(model.reward_item_id);
			// The purchase flag and badge are set only while the deco is not yet recorded as
			// purchased, so rebuilding the reward does not raise the badge again.
			if(!CollectionManager.isDecoPurchased(rootStage.gameData, shop)) {
				CollectionManager.setDecoPurchased(rootStage.gameData, shop);
				farmScene.iconLayer.showMenuBadge(true);
			}
			break;
		}

		//Rubyとかはここで画像ロードする
		if( shadow ) {
			image = new AtlasImage(ar) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this,sprite,batch, parentAlpha, 0.75f,4,-4);
					super.draw(batch, parentAlpha);
				}
			};
		}

		return image;
	}

	private float fitScale (float w, float h) {
		float val = Math.max(w, h);
		// With the box width as limit, a 280-wide icon in a 140-wide box gets 0.5.
		return (val <= getWidth())? 1f : getWidth() / val;
	}

	public void flyingReward(final RootStage rootStage, final FarmScene farmScene) {

		final Vector2 vec2 = new Vector2(image.getX(), image.getY());
		// The image's own position is passed through its local-to-stage transform and truncated to
		// ints for the effect layer.
		vec2.set(image.localToStageCoordinates(vec2));

		// Deco rewards have no case here and start no effect.
		switch(model.reward_item_type) {
		case RUBY:
			rootStage.effectLayer.showGetRuby(farmScene, model.reward_item_number, (int)vec2.x, (int)vec2.y, 0f);
			break;
		case SHELL:
			rootStage.effectLayer.showGetShell(farmScene, model.reward_item_number, (int)vec2.x, (int)vec2.y, 0f);
			break;
		case ROULETTE_TICKET:
			rootStage.effectLayer.showGetTicket(farmScene, model.reward_item_number, TicketType.roulette, (int)vec2.x, (int)vec2.y, 0f);
			break;
		case ITEM:
			rootStage.effectLayer.showGetItem(farmScene, model.reward_item_id, model.reward_item_number, (int)vec2.x, (int)vec2.y, 0f);
			break;
		}
	}

	@Override
	public void dispose(){
		for(Disposable i: disposeItem) {
			i.dispose();
		}
	}
}
