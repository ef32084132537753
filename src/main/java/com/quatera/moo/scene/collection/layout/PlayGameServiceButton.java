/*
 * A button whose face shows one of two label sets, chosen by whether the platform game service
 * reports a login. A forever action checks isLogIn on every act pass and swaps the two groups when
 * the state changes. When logged in, a click opens the achievements screen. When not, a click
 * shows the loading layer, waits 0.5 s, then starts a login. The login listener runs its work on
 * the game thread, hides the loading layer and, on success, calls achieve.
 */
package com.quatera.moo.scene.collection.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PlatformServiceManager;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class PlayGameServiceButton extends CommonButton {
	/**
	 * Collects the four TextObjects made by the two group builders.
	 */
	Array<Disposable> autoDisposables = new Array<Disposable>(false, 8, Disposable.class);
	private final PlatformServiceManager platformServiceManager;
	private final Group notLoginGroup = new Group();
	private final Group loginGroup = new Group();
	/**
	 * The last login state shown; the poll in init compares it with the platform value to spot
	 * changes.
	 */
	private boolean login;

	public PlayGameServiceButton(RootStage rootStage) {
		super(rootStage);
		platformServiceManager = rootStage.environment.getPlatformServiceManager();
		login = platformServiceManager.isLogIn();
	}

	@Override
	public void init() {
		super.init();

		imageGroup.addActor(notLoginGroup);
		notLoginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
		PositionUtil.setCenter(notLoginGroup, 0, 0);
		// The starting visibility comes from the login state read in the constructor, so exactly
		// one group is visible.
		notLoginGroup.setVisible(login == false);
		initNotLoginGroup();

		imageGroup.addActor(loginGroup);
		loginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
		PositionUtil.setCenter(loginGroup, 0, 0);
		loginGroup.setVisible(login);
		initLoginGroup();

		final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);

		AtlasImage help = new AtlasImage(commonAtlas.findRegion("social_play_game_service"));
		imageGroup.addActor(help);
		help.setScale(0.13F / TextureAtlasConstants.SOCIAL2_SCALE);
		PositionUtil.setAnchor(help, Align.left, 25, 0);

		addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (login != platformServiceManager.isLogIn()) {
					// Flipping the flag here is the same as copying the new value, because this
					// branch runs only when the two values differ.
					login = !login;
					loginGroup.setVisible(login);
					notLoginGroup.setVisible(login == false);
				}
			}
		})));

	}

	private void initLoginGroup() {
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(common.findRegion("common_icon_base4")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66F, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		loginGroup.addActor(img);
		PositionUtil.setCenter(img, 0, 0);

		TextObject text = new TextObject(rootStage, 256, 64);
		loginGroup.addActor(text);
		autoDisposables.add(text);
		text.setFont(2);
		// Both groups draw the same s_top_text8 header line; only the second line differs,
		// s_top_text11 here and s_top_text9 when not logged in.
		String txt = LocalizeHolder.INSTANCE.getText("s_top_text8", "");
		text.setText(txt, 21, 0, -1);
		text.setColor(Color.BLACK);
		PositionUtil.setCenter(text, 24, 12);

		TextObject tfObj = new TextObject(rootStage, 256, 64);
		loginGroup.addActor(tfObj);
		autoDisposables.add(tfObj);
		tfObj.setFont(1);
		txt = LocalizeHolder.INSTANCE.getText("s_top_text11", "");
		tfObj.setText(txt, 21, 0, -1);
		tfObj.setColor(Color.BLACK);
		tfObj.setScale(tfObj.getScaleX());
		PositionUtil.setCenter(tfObj, 24, -15);
	}

	private void initNotLoginGroup() {
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(common.findRegion("common_icon_base3")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66F, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		notLoginGroup.addActor(img);
		PositionUtil.setCenter(img, 0, 0);

		TextObject text = new TextObject(rootStage, 256, 64);
		notLoginGroup.addActor(text);
		autoDisposables.add(text);
		text.setFont(2);
		String txt = LocalizeHolder.INSTANCE.getText("s_top_text8", "");
		text.setText(txt, 21, 0, -1);
		text.setColor(Color.BLACK);
		PositionUtil.setCenter(text, 24, 12);

		TextObject tfObj = new TextObject(rootStage, 256, 64);
		notLoginGroup.addActor(tfObj);
		autoDisposables.add(tfObj);
		tfObj.setFont(1);
		txt = LocalizeHolder.INSTANCE.getText("s_top_text9", "");
		tfObj.setText(txt, 21, 0, -1);
		tfObj.setColor(Color.BLACK);
		tfObj.setScale(tfObj.getScaleX());
		PositionUtil.setCenter(tfObj, 24, -15);
	}

	@Override
	public void onClick() {
		Logger.debug("Google Play Game Service");
		if(login) {
			platformServiceManager.showAchievement();
		} else {
			// The loading layer is shown first, and the 0.5 s delay lets it appear before logIn is
			// called.
			addAction(Actions.sequence(Actions.run(new Runnable() {
				@Override
				public void run() {
					rootStage.loadingLayer.showNoTips();
				}
			}), Actions.delay(0.5F), Actions.run(new Runnable(){
				@Override public void run() {
					// This starts the login. The groups switch only when the forever poll in init
					// later sees isLogIn change, not from this call's result.
					platformServiceManager.logIn(listener);
				}
			})));

		}
	}

	/**
	 * An instance field initializer, so the listener exists from construction even though it is
	 * declared after onClick.
	 */
	final private PlatformServiceManager.LogInListener listener = new PlatformServiceManager.LogInListener() {
		@Override
		public void onLogInSucceeded() {
			// The callback posts its work to the game thread with runGameThread; achieve and
			// hiding the loading layer run there.
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					platformServiceManager.achieve();
					rootStage.loadingLayer.setVisible(false);
				}
			});
		}

		@Override
		public void onLogInFailed() {
			// On failure the loading layer is hidden and login stays false, so the not-logged-in
			// group stays visible and the next click tries again.
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					rootStage.loadingLayer.setVisible(false);
				}
			});
		}
	};
}
