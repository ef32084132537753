/*
 * Builds one 210x180 social card for a single user: a shadowed background whose region depends on
 * whether the user is helping for Groke, a shortened name, icon, level, follow button, a
 * mystery-box image with an optional flashing overlay, blinking new marks and a help icon. init
 * creates the fixed children and then calls refresh. refresh reads the user, the model and the
 * game data again and sets every variable part, so it must not run before init has created
 * background, followButton and the treasure images. A tap on the background opens either the
 * user's valley view or a Groke cargo popup. The follow button opens a confirm dialog, then shows
 * a wait blocker while FollowExecutor follows or unfollows. Subclasses decide the red new mark and
 * may hook the valley open and close animations.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.api.groke.cargo.model.Slot;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EmoObject;
import com.quatera.moo.component.FollowButton;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.LevelDisplay;
import com.quatera.moo.component.LoadingLayer;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.MBoxData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.grokeevent.GrokeCargoScene;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;
import com.quatera.moo.scene.social2.model.Social2UserStatus;
import com.quatera.moo.scene.social2.view.valley.FriendViewFarmScene;
import com.quatera.moo.scene.social2.view.valley.ViewFarmScene;

public abstract class Social2UserComponent extends AbstractComponent {
	/**
	 * These constants match the literal size set in init, so changing them alone does not resize
	 * the card.
	 */
	public static final float WIDTH = 210;
	public static final float HEIGHT = 180;
	final RootStage rootStage;
	final Social2Scene social2Scene;
	final Social2User user;
	private final Social2Model model;
	/**
	 * May be null or replaced through setFriendListFactory; while it is null,
	 * onRequestedToShowValley opens nothing.
	 */
	private FriendListFactory friendListFactory;
	FollowExecutor followExecutor;
	private final Tab tab;
	private FollowButton followButton;
	/**
	 * Holds only the name text, level display and follow button; dispose releases exactly these
	 * after the group's own dispose.
	 */
	private Array<Disposable> disposables = new Array<>();
	private AtlasImage background;
	/**
	 * Both new marks are created lazily on first show, which is why the hide methods check for
	 * null.
	 */
	private AtlasImage redNewMark;
	private AtlasImage blueNewMark;
	private AtlasImage treasure1;
	private AtlasImage treasure1Flash;
	private AtlasImage treasure2;
	private AtlasImage treasure2Flash;
	private AtlasImage treasure3;
	private AtlasImage treasure3Flash;
	private AtlasImage treasure4;
	private AtlasImage treasure4Flash;
	private Group helpIcon;
	/**
	 * Set while a valley view opened from this card is alive and cleared by that scene's dispose
	 * override; refresh forwards to it when it is set.
	 */
	FriendViewFarmScene friendScene;

	public Social2UserComponent(final RootStage rootStage, Social2Scene social2Scene,
			final Social2User user, Social2Model model, FriendListFactory friendListFactory,
			FollowExecutor followExecutor, Tab tab) {
		this.rootStage = rootStage;
		this.social2Scene = social2Scene;
		this.user = user;
		this.model = model;
		this.friendListFactory = friendListFactory;
		this.followExecutor = followExecutor;
		this.tab = tab;
	}

	@Override
	public void init() {
		setSize(210f, 180f);
		background = new AtlasImage(getBackgroundImageRegion()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first, at alpha factor 0.5 and offset (4, -4), so it ends up
				// beneath the background image.
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.5f, 4, -4);
				super.draw(batch, parentAlpha);
			}
		};
		// The atlas scale is divided out; for example, with SOCIAL2_SCALE at 1.5 the background
		// draws at 0.75 / 1.5 = 0.5.
		float scale = 0.75f / TextureAtlasConstants.SOCIAL2_SCALE;
		background.setScale(scale);
		addActor(background);
		PositionUtil.setCenter(background, 0, 0);
		// Only the background takes taps. The icon and level display are set untouchable below, so
		// taps on them fall through to it.
		background.setTouchable(Touchable.enabled);
		background.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				onTap();
			}
		});

		BoldEdgingTextObject name = new BoldEdgingTextObject(rootStage, 256, 32);
		name.setFont(1);
		addActor(name);
		disposables.add(name);
		// Names longer than 8 chars are cut to their first 8 plus an ellipsis, e.g. "Abcdefghij"
		// becomes "Abcdefgh…"; a name of exactly 8 is shown whole.
		if (user.name.length() > 8) {
			name.setText(user.name.substring(0, 8) + "…", 16, Align.bottom, Color.BLACK, -1);
		} else {
			name.setText(user.name, 16, Align.bottom, Color.BLACK, -1);
		}
		name.setEdgeColor(Color.WHITE);
		PositionUtil.setAnchor(name, Align.topLeft, 20, -37);
		GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, user.iconId, 1f, false);
		addActor(icon);
		icon.setTouchable(Touchable.disabled);
		icon.setScale(1.5f);
		PositionUtil.setAnchor(icon, Align.bottomRight, 6, 11);
		LevelDisplay levelDisplay = new LevelDisplay(rootStage);
		levelDisplay.setLevelText(String.valueOf(user.level));
		addActor(levelDisplay);
		levelDisplay.setTouchable(Touchable.disabled);
		disposables.add(levelDisplay);
		levelDisplay.setScale(0.6f);
		PositionUtil.setAnchor(levelDisplay, Align.bottomRight, -78, 10);
		followButton = new FollowButton(rootStage, user.code) {
			@Override
			public void onClick() {
				onTapFollowStatus();
			}
		};
		addActor(followButton);
		// Multiplies rather than sets, so the 0.63 factor applies on top of whatever scale
		// FollowButton starts with.
		followButton.setScale(followButton.getScaleX() * 0.63f);
		followButton.shadow.moveBy(-3, 4);
		disposables.add(followButton);
		PositionUtil.setAnchor(followButton, Align.bottomLeft, 4, 10);

		// The treasure images must exist before refresh, because refreshMbox hides all of them
		// without null checks.
		initTreasureImages();
		refresh();
	}

	/**
	 * Chooses the dialog from the model's current relation to this user: NONE or FOLLOWER asks to
	 * follow, FOLLOWING or FRIEND asks to unfollow, and a status not listed here shows nothing.
	 */
	void onTapFollowStatus() {
		Social2UserStatus status = model.getStatusOf(user.code);
		Logger.debug("user status = "+status);
		switch (status) {
			case NONE:
			case FOLLOWER: {
				String text = LocalizeHolder.INSTANCE.getText("s_text18");
				new MessageDialog(rootStage, "", text, true) {
					@Override
					public void onOk() {
						// The blocker goes up before the request. Each callback hides it first and
						// runs its follow-up only once the hide has finished.
						showWaitBlocker();
						followExecutor.follow(user, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
							@Override
							public void onSuccess(Social2DataManager.Social2Response response) {
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
										// Runs only after a successful follow, passing the game
										// data so it can react to the player now following
										// someone.
										Social2DataManager.checkFollowedSomeone(rootStage.gameData);
									}
								});
							}

							@Override
							public void onFailure(final int errStatus, final Social2DataManager.Social2Response response) {
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
										// Follow failures use the executor's own dialog with the
										// error status and response, unlike unfollow failures,
										// which show the generic network error dialog.
										FollowExecutor.FollowExecutorUtil.showFailureDialog(rootStage, errStatus, response);
									}
								});
							}
						});
					}

					@Override
					public void init(Group contentLayer) {
						super.init(contentLayer);
						CloseButton closeButton = new CloseButton(rootStage) {
							@Override
							public void onClick() {
								closeScene();
							}
						};
						closeButton.setScale(closeButton.getScaleX() * 0.79f);
						closeButton.se = null;
						window.addActor(closeButton);
						PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
					}

					@Override
					public void showContent(String text) {
						super.showContent(text);
						// Re-anchors the text horizontally from the dialog width; with a width of
						// 600 and a content width of 320, x becomes 600 - 320/1.6 = 400.
						PositionUtil.setAnchor(content, Align.bottom, super.getWidth() - (content.getWidth() / 1.6f), content.getY());
					}
				}.showScene(rootStage.popupLayer);
				break;
			}
			case FOLLOWING:
			case FRIEND: {
				String text = LocalizeHolder.INSTANCE.getText("s_text19");
				new MessageDialog(rootStage, "", text, true) {
					@Override
					public void onOk() {
						showWaitBlocker();
						followExecutor.unfollow(user, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
							@Override
							public void onSuccess(Social2DataManager.Social2Response response) {
								// A successful unfollow only removes the blocker; the card itself
								// is not refreshed here.
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
									}
								});
							}

							@Override
							public void onFailure(int errStatus, Social2DataManager.Social2Response response) {
								hideWaitBlocker(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}
						});
					}

					@Override
					public void init(Group contentLayer) {
						super.init(contentLayer);
						CloseButton closeButton = new CloseButton(rootStage) {
							@Override
							public void onClick() {
								closeScene();
							}
						};
						closeButton.setScale(closeButton.getScaleX() * 0.79f);
						closeButton.se = null;
						window.addActor(closeButton);
						PositionUtil.setAnchor(closeButton, Align.topRight, 5, 5);
					}

					@Override
					public void showContent(String text) {
						super.showContent(text);
						PositionUtil.setAnchor(content, Align.bottom, super.getWidth() - (content.getWidth() / 1.6f), content.getY());
					}
				}.showScene(rootStage.popupLayer);
				break;
			}
		}
	}

	/**
	 * Stacks four box variants, each with a flashing copy, at the same point (-30, -10) from the
	 * centre, so refreshMbox can show at most one pair by toggling visibility. Variants 1 and 3
	 * divide the 0.38 scale by SOCIAL2_SCALE, while 2 and 4 use 0.38 as it is.
	 */
	private void initTreasureImages() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
		treasure1 = new AtlasImage(atlas.findRegion("treasure1"));
		treasure1.setScale(0.38f / TextureAtlasConstants.SOCIAL2_SCALE);
		addActor(treasure1);
		PositionUtil.setCenter(treasure1, -30, -10);
		treasure1Flash = new AtlasImage(atlas.findRegion("treasure1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shader is reset to null right after drawing, so the actors drawn later use
				// the batch's default shader again.
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		treasure1Flash.setScale(0.38f / TextureAtlasConstants.SOCIAL2_SCALE);
		addActor(treasure1Flash);
		PositionUtil.setCenter(treasure1Flash, -30, -10);
		// Loops alpha 0.85 → 0.1, 0.5 s each way, for a 1 s pulse. Each flash image gets its own
		// RepeatAction, because a libGDX action belongs to one actor.
		RepeatAction action = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade),
				Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure1Flash.addAction(action);

		treasure2 = new AtlasImage(atlas.findRegion("treasure2"));
		treasure2.setScale(0.38f);
		addActor(treasure2);
		PositionUtil.setCenter(treasure2, -30, -10);
		// Variants 2 and 4 start hidden here, but refreshMbox resets all eight anyway.
		treasure2.setVisible(false);
		treasure2Flash = new AtlasImage(atlas.findRegion("treasure2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		treasure2Flash.setScale(0.38f);
		addActor(treasure2Flash);
		PositionUtil.setCenter(treasure2Flash, -30, -10);
		treasure2Flash.setVisible(false);
		action = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade),
				Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure2Flash.addAction(action);

		treasure3 = new AtlasImage(atlas.findRegion("treasure3"));
		treasure3.setScale(0.38f / TextureAtlasConstants.SOCIAL2_SCALE);
		addActor(treasure3);
		PositionUtil.setCenter(treasure3, -30, -10);
		treasure3Flash = new AtlasImage(atlas.findRegion("treasure3")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		treasure3Flash.setScale(0.38f / TextureAtlasConstants.SOCIAL2_SCALE);
		addActor(treasure3Flash);
		PositionUtil.setCenter(treasure3Flash, -30, -10);
		action = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade),
				Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure3Flash.addAction(action);

		treasure4 = new AtlasImage(atlas.findRegion("treasure4"));
		treasure4.setScale(0.38f);
		addActor(treasure4);
		PositionUtil.setCenter(treasure4, -30, -10);
		treasure4.setVisible(false);
		treasure4Flash = new AtlasImage(atlas.findRegion("treasure4")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		treasure4Flash.setScale(0.38f);
		addActor(treasure4Flash);
		PositionUtil.setCenter(treasure4Flash, -30, -10);
		treasure4Flash.setVisible(false);
		action = Actions.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade),
				Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
		treasure4Flash.addAction(action);
	}

	public Social2User getShowingUser() {
		return user;
	}

	public void setFriendListFactory(FriendListFactory factory) {
		friendListFactory = factory;
	}

	/**
	 * Re-derives every part that depends on state: background region, follow icon, an open valley
	 * view, mystery box, help icon, then the new marks.
	 */
	public void refresh() {
		background.updateAtlasRegion(getBackgroundImageRegion());
		followButton.updateIcon();
		if (friendScene != null) {
			friendScene.refresh();
		}
		refreshMbox();
		if (user.isHelpingForGroke()) {
			showHelpIcon();
		} else {
			hideHelpIcon();
		}
		refreshNewMark();
	}

	/**
	 * All eight images are hidden first, so that at most one box and one flash remain. When the
	 * box is shown: locked and rare → treasure4, locked → treasure2, unlocked and rare →
	 * treasure3, otherwise treasure1.
	 */
	private void refreshMbox() {
		treasure1.setVisible(false);
		treasure2.setVisible(false);
		treasure3.setVisible(false);
		treasure4.setVisible(false);
		treasure1Flash.setVisible(false);
		treasure2Flash.setVisible(false);
		treasure3Flash.setVisible(false);
		treasure4Flash.setVisible(false);
		// The wall-clock time in milliseconds goes to MysteryBoxManager, which decides with it
		// whether this user's box is shown now.
		long now = System.currentTimeMillis();
		if (MysteryBoxManager.isShowMbox(rootStage.gameData, isRecommended(), user.code, now)) {
			if (MysteryBoxManager.isLock(rootStage.gameData)) {
				if (isRareMysteryBox()) {
					treasure4.setVisible(true);
					boxFlash(treasure4Flash);
				} else {
					treasure2.setVisible(true);
					boxFlash(treasure2Flash);
				}
			} else {
				if (isRareMysteryBox()) {
					treasure3.setVisible(true);
					boxFlash(treasure3Flash);
				} else {
					treasure1.setVisible(true);
					boxFlash(treasure1Flash);
				}
			}
		}
	}

	private boolean isRecommended() {
		return tab == Tab.RECOMMENDED;
	}

	private boolean isRareMysteryBox() {
		MBoxData data = rootStage.gameData.userData.mbox_data;
		return MysteryBoxManager.isRare(data, isRecommended(), user.code);
	}

	/**
	 * Only the RECOMMENDED and FOLLOWING tabs can flash, each with its own MysteryBoxManager
	 * check; FOLLOWER and SEARCH cards never show the flash overlay.
	 */
	private void boxFlash(AtlasImage flashImage) {
		if (isRecommended()) {
			if (MysteryBoxManager.isBoxFlashOsusume(rootStage.gameData)) {
				flashImage.setVisible(true);
			}
		} else if (tab == Tab.FOLLOWING) {
			if (MysteryBoxManager.isBoxFlashFriend(rootStage.gameData, user.code)) {
				flashImage.setVisible(true);
			}
		}
	}

	/**
	 * Blue takes precedence: when it applies, the red rule is not even checked, so the two marks
	 * never show together.
	 */
	private void refreshNewMark() {
		if (shouldShowBlueNewMark(user)) {
			showBlueNewMark();
			hideRedNewMark();
		} else if (shouldShowRedNewMark(user)) {
			showRedNewMark();
			hideBlueNewMark();
		} else {
			hideBlueNewMark();
			hideRedNewMark();
		}
	}

	private void showRedNewMark() {
		if (redNewMark == null) {
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			redNewMark = new AtlasImage(atlas.findRegion("shop_icon_new1"));
			redNewMark.setScale(0.6f);
			addActor(redNewMark);
			PositionUtil.setAnchor(redNewMark, Align.topRight, -9, -12);
			// Blink cycle: fade out 0.2 s, stay hidden 0.5 s, fade in 0.2 s, hold 1.4 s, which
			// repeats every 2.3 s.
			redNewMark.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f),
					Actions.fadeIn(0.2f), Actions.delay(1.4f))));
		}
		redNewMark.setVisible(true);
	}

	/**
	 * Subclasses decide red-mark eligibility; it is consulted only when the blue mark does not
	 * apply.
	 */
	public abstract boolean shouldShowRedNewMark(Social2User user);

	private void hideRedNewMark() {
		if (redNewMark != null) {
			redNewMark.setVisible(false);
		}
	}

	private void showBlueNewMark() {
		if (blueNewMark == null) {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
			blueNewMark = new AtlasImage(atlas.findRegion("social_new_blue"));
			blueNewMark.setScale(0.71f / TextureAtlasConstants.SOCIAL2_SCALE);
			addActor(blueNewMark);
			PositionUtil.setAnchor(blueNewMark, Align.topRight, -9, -12);
			blueNewMark.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0.2f), Actions.delay(0.5f),
					Actions.fadeIn(0.2f), Actions.delay(1.4f))));
		}
		blueNewMark.setVisible(true);
	}

	private void hideBlueNewMark() {
		if (blueNewMark != null) {
			blueNewMark.setVisible(false);
		}
	}

	/**
	 * Called on each refresh, so the background switches between the two tab regions as the user's
	 * helping state changes.
	 */
	private TextureAtlas.AtlasRegion getBackgroundImageRegion() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL2, TextureAtlas.class);
		if (user.isHelpingForGroke()) {
			return atlas.findRegion("social_friend_tab2");
		} else {
			return atlas.findRegion("social_friend_tab");
		}
	}

	/**
	 * The emotion is fixed when the icon is first built; later refreshes only toggle visibility,
	 * so slot changes do not switch BAD to LIGHT on an existing icon. LIGHT needs a slot the
	 * player can fill now that also has helpState 1; with no cargo, the icon stays BAD.
	 */
	private void showHelpIcon() {
		if (helpIcon == null) {
			EmoObject.EmoType emoType = EmoObject.EmoType.BAD;
			boolean isLight = false;
			if (user.cargo != null) {
				for (Slot slot : user.cargo.slots) {
					if (GrokeEventManager.hasItemsToFillSlotNow(rootStage.gameData, slot)) {
						if (slot.helpState == 1) {
							isLight = true;
							break;
						}
					}
				}
			}
			if (isLight) {
				emoType = EmoObject.EmoType.LIGHT;
			}
			helpIcon = new EmoObject(rootStage, emoType, true);
			helpIcon.setScale(0.5f);
			addActor(helpIcon);
			// Offsets use a quarter of the unscaled size, i.e. half of the 0.5-scaled size; for a
			// 100x100 icon that is x = -25 and y = 25 - 10 = 15.
			PositionUtil.setAnchor(helpIcon, Align.top, -helpIcon.getWidth() * 0.5f / 2, helpIcon.getHeight() * 0.5f / 2 - 10);
		}
		helpIcon.setVisible(true);
	}

	private void hideHelpIcon() {
		if (helpIcon != null) {
			helpIcon.setVisible(false);
		}
	}

	public Group getHelpIcon() {
		return helpIcon;
	}

	/**
	 * Users not helping for Groke open their valley straight away; helping users get the cargo
	 * popup, extended with a button that leads to the valley.
	 */
	protected void onTap() {
		if (!user.isHelpingForGroke()) {
			// 通常
			onRequestedToShowValley();
		} else {
			// グロケイベント
			final GrokeCargoScene grokeCargoScene = new GrokeCargoScene(rootStage, social2Scene.farmScene, user.cargo) {
				@Override
				protected void init(Group contentLayer) {
					super.init(contentLayer);

					final GrokeCargoScene scene = this;
					CommonButton gotoValleyButton = new CommonButton(rootStage) {
						@Override
						public void init() {
							super.init();

							TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
							AtlasImage balloonBackground = new AtlasImage(atlas.findRegion("common_icon_base4"));
							imageGroup.addActor(balloonBackground);
							PositionUtil.setCenter(balloonBackground, -1, 3);

							TextObject gotoValley = new TextObject(rootStage, 256, 64);
							gotoValley.setFont(1);
							gotoValley.setColor(Color.BLACK);
							final String text = LocalizeHolder.INSTANCE.getText("groke_event20");
							gotoValley.setText(text, 35, 0, -1);
							imageGroup.addActor(gotoValley);
							PositionUtil.setCenter(gotoValley, 0f, 0f);
						}

						@Override
						public void onClick() {
							// Disabling the animation first makes the cargo popup close at once,
							// before the valley scene is shown.
							scene.useAnimation = false;
							scene.closeScene();

							onRequestedToShowValley();
						}
					};
					gotoValleyButton.setScale(0.65f);
					// Registered in the scene's autoDisposables so the button is released along
					// with the cargo scene.
					autoDisposables.add(gotoValleyButton);
					window.addActor(gotoValleyButton);
					PositionUtil.setAnchor(gotoValleyButton, Align.bottomRight, -67, 74);
				}
			};
			grokeCargoScene.showScene(rootStage.popupLayer);
		}
	}

	/**
	 * Maps the tab to a view mode: RECOMMENDED → RECOMMENDED, FOLLOWING or FOLLOWER → FRIEND, and
	 * SEARCH keeps the default ETC. The friend list is built from the model each time the valley
	 * opens.
	 */
	protected void onRequestedToShowValley() {
		if (user != null && friendListFactory != null) {
			ViewFarmScene.ViewMode viewMode = ViewFarmScene.ViewMode.ETC;
			switch (tab) {
				case RECOMMENDED:
					viewMode = ViewFarmScene.ViewMode.RECOMMENDED;
					break;
				case FOLLOWING:
				case FOLLOWER:
					viewMode = ViewFarmScene.ViewMode.FRIEND;
					break;
			}
			friendScene = new FriendViewFarmScene(
					this.rootStage,
					this.social2Scene.farmScene,
					friendListFactory.createFriendList(model),
					user.code,
					model,
					followExecutor,
					viewMode) {

				@Override
				public void onShowAnimationComplete() {
					super.onShowAnimationComplete();
					// The main status layer stays hidden while the valley is on screen and comes
					// back when its close animation starts.
					rootStage.mainStatusLayer.setVisible(false);
					onShowValleyAnimationComplete();
				}

				@Override
				public void onCloseAnimation() {
					super.onCloseAnimation();
					rootStage.mainStatusLayer.setVisible(true);
					onCloseValleyAnimation();

					// After the valley closes, the tab components get a MYSTERY_BOX update and the
					// tabs refresh, since box state may have changed during the visit.
					social2Scene.nofityTabComponents(Social2Scene.UpdateEvent.MYSTERY_BOX, null);
					social2Scene.refreshTabs();
				}

				@Override
				protected void dispose() {
					super.dispose();
					// Clearing the reference stops refresh from forwarding to a disposed scene.
					friendScene = null;
				}
			};
			friendScene.showScene(rootStage.popupLayer);
		}
	}

	void showMessageDialog(final String message) {
		new MessageDialog(rootStage, "", message, true) {
			@Override
			public void onOk() {
				// do nothing
			}
		}.showScene(rootStage.popupLayer);
	}

	void showErrorDialog() {
		new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
	}

	void showWaitBlocker() {
		LoadingLayer loadingLayer = rootStage.loadingLayer;
		loadingLayer.showAndInitWaitMode();
		loadingLayer.showNoTips();
	}

	/**
	 * onHide may be null; the blocker is still hidden and nothing else runs.
	 */
	void hideWaitBlocker(final Runnable onHide) {
		LoadingLayer loadingLayer = rootStage.loadingLayer;
		loadingLayer.hideWaitTime(new Runnable() {
			@Override
			public void run() {
				if (onHide != null) {
					onHide.run();
				}
			}
		});
	}

	/**
	 * The blue mark needs the Groke event unlocked and this user flagged as a new helping user in
	 * the event data.
	 */
	public boolean shouldShowBlueNewMark(Social2User user) {
		return GrokeEventManager.isUnlockedGrokeEvent(rootStage.gameData) &&
				GrokeEventDataManager.isNewHelpingSocialUser(rootStage.gameData, user.code);
	}

	protected void onShowValleyAnimationComplete() {
		// for override
	}

	protected void onCloseValleyAnimation() {
		// for override
	}

	/**
	 * Beyond the group's own dispose, only the three children listed in disposables are disposed
	 * here.
	 */
	@Override
	public void dispose() {
		super.dispose();
		for (Disposable d : disposables) {
			d.dispose();
		}
	}

	public Tab getTab() {
		return tab;
	}

	public static interface FriendListFactory {
		Array<String> createFriendList(Social2Model model);
	}

	/**
	 * SEARCH falls through to the ETC view mode and, like FOLLOWER, never shows the box flash.
	 */
	public static enum Tab {
		RECOMMENDED,
		FOLLOWING,
		FOLLOWER,
		SEARCH
	}
}
