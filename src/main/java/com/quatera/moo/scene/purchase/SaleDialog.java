/*
 * Shows a ruby sale announcement whose artwork is loaded on demand. initContent queues the SALE
 * atlas set and blocks until it has finished loading. It then fetches atlases and stacks onto the
 * content layer the banner images, a grouped pop illustration with a KiraEffectObject and a tilted
 * ruby, banner art for the session language, localized text and a countdown. dispose releases the
 * SALE set after the superclass cleans up, so each dialog pairs its load with an unload.
 */
package com.quatera.moo.scene.purchase;

import static com.quatera.moo.framework.PositionUtil.setAnchor;
import static com.quatera.moo.framework.PositionUtil.setCenter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CountDown;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.AbstractAnnouncement;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.ResourceManager.TextureAtlasSet;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * ruby sale announcement
 */
public class SaleDialog extends AbstractAnnouncement {
	public SaleDialog(RootStage rootStage) {
		super(rootStage, 4);
	}

	@Override
	protected void initContent(Group contentLayer) {
		ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.SALE);
		// finishLoading blocks until every queued asset is loaded. Without it, the
		// assetManager.get calls below would fail, because AssetManager only returns assets that
		// have finished loading.
		rootStage.assetManager.finishLoading();
		TextureAtlas firstCamp = rootStage.assetManager.get("image/firstcamp.txt", TextureAtlas.class);

		TextureAtlas bg = rootStage.assetManager.get("image/sale_banner_ruby_bg.txt");
		AtlasImage image = new AtlasImage(bg.findRegion("sale_banner_ruby_bg"));
		contentLayer.addActor(image);
		setAnchor(image, Align.top, 0, -13);
		image.setScale(0.8f);

		Group g = new Group();
		contentLayer.addActor(g);
		AtlasRegion region = firstCamp.findRegion("firstcamp_pop_base");
		AtlasImage img = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 5, -4);
				super.draw(batch, parentAlpha);
			}
		};
		img.setScale(img.getScaleX() * 0.8f);
		g.addActor(img);
		// The group is sized to the scaled base image, so setCenter(g, ...) and the bottom anchors
		// of the images later added to g work from the drawn size. For example, a 500x400 region
		// at scale 0.8 gives a 400x320 group.
		g.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		setCenter(img, 20, -10);
		// The base image sits at offset (20, -10) inside the group, and the whole group is shifted
		// 100 left of the content centre.
		setCenter(g, -100, 0);

		KiraEffectObject effect = new KiraEffectObject(rootStage.assetManager);
		g.addActor(effect);
		effect.setScale(effect.getScaleX() * 0.9f);
		setCenter(effect, 0, 0);

		final TextureAtlas atlas = rootStage.assetManager.get("image/money.txt", TextureAtlas.class);
		final AtlasImage img1 = new AtlasImage(atlas.findRegion("ruby-6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 4, -8);
				super.draw(batch, parentAlpha);
			}
		};
		g.addActor(img1);
		img1.setScale(img1.getScaleX() * 0.6f);
		img1.setRotation(12);
		// img1 through img4 are children of g, so their anchor offsets are measured against g's
		// box and move with the group.
		setAnchor(img1, Align.bottom, 30, 10);

		final AtlasImage img2 = new AtlasImage(firstCamp.findRegion("firstcamp_pop_title_pint")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		g.addActor(img2);
		setAnchor(img2, Align.bottom, -80, 145);
		img2.setScale(img2.getScaleX() * 0.9f);

		final AtlasImage img3 = new AtlasImage(firstCamp.findRegion("sale20_pop_pint2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		g.addActor(img3);
		setAnchor(img3, Align.bottom, -15, 118);
		img3.setScale(img3.getScaleX() * 0.9f);

		final AtlasImage img4 = new AtlasImage(firstCamp.findRegion("sale20_pop_pint1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		g.addActor(img4);
		setAnchor(img4, Align.bottom, 45, 148);
		img4.setScale(img4.getScaleX() * 0.9f);

		final AtlasImage img5 = new AtlasImage(firstCamp.findRegion("sale20_pop_tex")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -5);
				super.draw(batch, parentAlpha);
			}
		};
		// Unlike img1 to img4, this image goes on the content layer, so its (165, -30) offset is
		// relative to the dialog content, not the group.
		img5.setScale(0.9f);
		contentLayer.addActor(img5);
		setAnchor(img5, Align.center, 165, -30);

		region = firstCamp.findRegion("sale_banner_firstcamp_ribon");
		AtlasImage img6 = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -4);
				super.draw(batch, parentAlpha);
			}
		};
		contentLayer.addActor(img6);
		setAnchor(img6, Align.top, 0, -20);
		img6.setScale(img6.getScaleX() * 0.9f);

		region = firstCamp.findRegion("sale_banner_coordinatepack_base");
		AtlasImage img7 = new AtlasImage(region);
		contentLayer.addActor(img7);
		setAnchor(img7, Align.top, 0, -20);
		// The scale is non-uniform: width is multiplied by 0.53 × 0.95 ≈ 0.50 and height by 0.82 ×
		// 0.95 ≈ 0.78.
		img7.setScale(img7.getScaleX() * 0.53f * 0.95f, img7.getScaleY() * 0.82f * 0.95f);

		// With Lang.JA this loads region sale_banner_ruby_top_ja; with any other language it loads
		// sale_banner_ruby_top_en.
		region = findLangRegion(firstCamp, "sale_banner_ruby_top");
		AtlasImage img8 = new AtlasImage(region);
		contentLayer.addActor(img8);
		setAnchor(img8, Align.top, 0, -27);
		img8.setScale(img8.getScaleX() * 0.9f);

		region = findLangRegion(firstCamp, "sale_banner_ruby_info");
		AtlasImage img9 = new AtlasImage(region);
		contentLayer.addActor(img9);
		setAnchor(img9, Align.center, 180, 70);
		img9.setScale(img9.getScaleX() * 0.9f);

		region = firstCamp.findRegion("firstcamp_pop_point");
		AtlasImage img10 = new AtlasImage(region);
		img10.setScale(0.65f);
		contentLayer.addActor(img10);
		setAnchor(img10, Align.bottomRight, -270, 70);

		TextObject to = new TextObject(rootStage, 256, 64);
		autoDisposables.add(to);
		contentLayer.addActor(to);
		String text = LocalizeHolder.INSTANCE.getText("ad_text5", "");
		to.setFont(1);
		to.setText(text, 15, 5, 550);
		to.setColor(Color.BLACK);
		// The text's top-left corner is placed 270 in from the content layer's right edge and 95
		// up, the same 270 inset that img10 uses.
		to.setPosition(contentLayer.getWidth() - 270, 95, Align.topLeft);

		// count down to one minute past the sale end (endDate is in seconds)
		long limit = (long)rootStage.gameData.sessionData.sale.endDate * 1000 + 1000L * 60;
		// limit is computed in long arithmetic because the cast comes before the multiply. For
		// example, endDate 3,000,000 gives 3,000,000,000 + 60,000 = 3,000,060,000 ms, which is
		// past the int maximum of 2,147,483,647.
		CountDown countDown = new CountDown(rootStage, limit);
		contentLayer.addActor(countDown);
		countDown.setPosition(contentLayer.getWidth() / 2, 60, Align.bottom);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Undoes the loadTextureAtlas call made in initContent, and runs only after super.dispose.
		ResourceManager.INSTANCE.unloadTextureAtlas(TextureAtlasSet.SALE);
	}

	private AtlasRegion findLangRegion(TextureAtlas atlas, String key) {
		// English is the default, so every language other than Lang.JA uses the _en region.
		String langExt = "_en";
		if(rootStage.gameData.sessionData.lang == Lang.JA)
			langExt = "_ja";
		return atlas.findRegion(key + langExt);
	}
}
