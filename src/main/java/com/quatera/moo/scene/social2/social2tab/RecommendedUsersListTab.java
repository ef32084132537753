/*
 * Builds the recommended-users tab, with a fixed-width valley scroller on the left overlapping a
 * horizontally scrolling list of user cards on the right. The list asks this tab both for which
 * user codes to show and for their order, so the model's recommended order drives the layout
 * unless new helping users are sorted first. After a successful fetch, if no valley has been seen
 * yet, a pulsing balloon is attached above the first card and re-anchored every frame in act.
 * Showing and hiding the tab consumes and re-reads the stored "recommended users updated" flag
 * that drives every card's red mark.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
import com.quatera.moo.scene.social2.FeaturedValleyComponent;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2Scene;
import com.quatera.moo.scene.social2.Social2TabContent;
import com.quatera.moo.scene.social2.Social2UserComponent;
import com.quatera.moo.scene.social2.Social2UserList;
import com.quatera.moo.scene.social2.Social2UserListComponent;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

public class RecommendedUsersListTab extends Social2TabContent implements Comparator<Social2User> {

	private Group base;
	private Social2UserListComponent social2UserListComponent;
	private FeaturedValleyComponent featuredValleyComponent;
	/**
	 * Captured from the stored updated flag when the tab becomes visible, just before that flag is
	 * cleared, so the cards keep showing the state from the moment the tab opened.
	 */
	boolean showNewMarkForUsers = false;
	/**
	 * Created at most once, by addTapPromptingBalloon, and stays null until a fetch succeeds with
	 * at least one card while no valley has been seen.
	 */
	TapPromptingBalloon tapPromptingBalloon;
	final Social2Scene parent;
	private final boolean showHelpingUserFirst;

	public RecommendedUsersListTab(Social2Scene parent, boolean showHelpingUserFirst) {
		this.parent = parent;
		this.showHelpingUserFirst = showHelpingUserFirst;
	}

	@Override
	public void init() {
		// The tab must already have a parent, because its size is copied from getParent().
		setSize(getParent().getWidth(), getParent().getHeight());

		base = new Group();
		this.addActor(base);
		base.setSize(getWidth(), getHeight());

		// 左に配置する村スクロールコンポーネントの生成と配置
		this.featuredValleyComponent = new FeaturedValleyComponent(parent.rootStage, parent.farmScene) {
			@Override
			protected void onShowValleyAnimationComplete() {
				super.onShowValleyAnimationComplete();
				RecommendedUsersListTab.this.parent.disableFarmViewing();
			}

			@Override
			protected void onCloseValleyAnimation() {
				super.onCloseValleyAnimation();
				RecommendedUsersListTab.this.parent.enableFarmViewing();
			}
		};
		final Social2UserList.Social2UserComponentFactory userComponentFactory =
				new RecommendedUserComponentFactory(this);

		// 右にユーザーコンポーネントを配置する
		this.social2UserListComponent =
				new Social2UserListComponent(parent.rootStage, parent, userComponentFactory) {
			@Override
			protected Array<String> getTargetSocial2UsersCodes() {
				return RecommendedUsersListTab.this.getRecommendedUsersCodes();
			}

			@Override
			public int compare(final Social2User o1, final Social2User o2) {
				return RecommendedUsersListTab.this.compare(o1, o2);
			}

			@Override
			protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> response) {
				// super runs first so the cards exist before addTapPromptingBalloon looks for the
				// first one.
				super.onSuccessInFetchingUsers(response);
				RecommendedUsersListTab.this.parent.model.updateExistingRecommendedUsersData(response);
				boolean hasSeenSomeonesValley = Social2DataManager.hasSeenSomeonesValley(RecommendedUsersListTab.this.parent.rootStage.gameData);
				if (!hasSeenSomeonesValley) {
					RecommendedUsersListTab.this.addTapPromptingBalloon();
				}
			}
		};

		// The list is added before the valley panel, so the panel draws over the list's left edge.
		base.addActor(social2UserListComponent);
		base.addActor(featuredValleyComponent);
		featuredValleyComponent.setSize(220, getHeight());
		// With the panel at 220 wide, leftPad is 110. The list starts at x=110 and pads its
		// content by another 110, so the first card clears the panel. For a 1000-wide tab the list
		// is 890 wide.
		float leftPad = featuredValleyComponent.getWidth() / 2;
		final float soclai2UserListComponentWidth = getWidth() - leftPad;
		social2UserListComponent.setSize(soclai2UserListComponentWidth, getHeight());
		social2UserListComponent.setX(leftPad);
		social2UserListComponent.getSocial2UserList().getHorizontalGroup().padLeft(leftPad);
		social2UserListComponent.refreshScrollbarArea();

		// This knob draws a shadow and then the bar sprite, and maps the knob x from the list's
		// full width onto the span right of leftPad. With width 890 and leftPad 110, x=0 maps to
		// 110 and x=445 maps to 445*780/890+110=500.
		social2UserListComponent.getScrollPaneH().getStyle().hScrollKnob = new BaseDrawable() {
			private TextureAtlas.AtlasRegion region = RecommendedUsersListTab.this.parent.rootStage.assetManager.get("image/common.txt", TextureAtlas.class)
					.findRegion("common_bar_scroll");
			private Sprite sprite = new Sprite(region);

			{
				// Both axes are scaled by 0.77, and getMinWidth reports the scaled width so the
				// scroll pane sizes the knob to match.
				float scale = 0.77f;
				sprite.setSize(region.getRegionWidth() * scale, region.getRegionHeight() * scale);
			}

			@Override
			public float getMinWidth() {
				return sprite.getWidth();
			}

			@Override
			public void draw(Batch batch, float x, float y, float width, float height) {
				Color color = batch.getColor();
				// The shadow is 60% black tinted by the batch colour, offset 3 right before the
				// remap and 2 down; the batch colour is then restored for the main draw.
				sprite.setColor(new Color(0, 0, 0, 0.60f).mul(color));
				sprite.setPosition((x + 3) * (soclai2UserListComponentWidth - leftPad) / soclai2UserListComponentWidth + leftPad, y - 2);
				sprite.draw(batch);
				sprite.setColor(color);
				sprite.setPosition((soclai2UserListComponentWidth - leftPad) * x / soclai2UserListComponentWidth + leftPad, y);
				sprite.draw(batch);
			}
		};
	}

	/**
	 * A new array is built from the model on every call, and compare calls this for each pair, so
	 * sort order always follows the model's current order.
	 */
	protected Array<String> getRecommendedUsersCodes() {
		final Array<String> randomUsersCodes = new Array<String>();
		for (final Social2User user : parent.model.getRecommendedUsers(true)) {
			randomUsersCodes.add(user.code);
		}
		return randomUsersCodes;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		final GameData gameData = parent.rootStage.gameData;
		if (visible) {
			// Reading the flag and then clearing it means the new marks are consumed once per
			// showing of the tab.
			showNewMarkForUsers = Social2DataManager.isUpdatedRecommendedUsers(gameData);
			Social2DataManager.setRecommendedUsersAreUpdated(false, gameData);
			if (tapPromptingBalloon != null) {
				// The balloon stays visible only while no other user's valley has been seen.
				tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(gameData) ? true : false);
			}
		} else {
			// On hide, the cards are refreshed only if the stored flag changed while the tab was
			// open; they then re-read showNewMarkForUsers.
			if (showNewMarkForUsers != Social2DataManager.isUpdatedRecommendedUsers(gameData)) {
				showNewMarkForUsers = Social2DataManager.isUpdatedRecommendedUsers(gameData);
				social2UserListComponent.refreshUserComponents();
			}
			// Only after the event is unlocked does hiding hand the parent the recommended users
			// who have newly become helpers.
			if (GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
				parent.addNewKnownHelpingUsers(GrokeEventDataManager.getNewHelpingRecommendedUsers(gameData));
			}
		}
	}

	void addTapPromptingBalloon() {
		// This is null when the list has no cards yet.
		final Social2UserComponent firstUserComponent =
				social2UserListComponent.getSocial2UserList().getSocialUserComponents().size == 0 ? null
						: social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
		if (tapPromptingBalloon == null && firstUserComponent != null) {
			tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage);
			this.addActor(tapPromptingBalloon);
			// The balloon is scaled to 90% of the card width. For example, a 200-wide card and a
			// 300-wide balloon give 0.6, so it pulses between 0.6 and 0.66 every half second.
			final float scale = firstUserComponent.getWidth() * 0.90f /
					tapPromptingBalloon.getWidth();
			tapPromptingBalloon.setScale(scale);
			tapPromptingBalloon.addAction(Actions.forever(Actions.sequence(
					Actions.scaleTo(1.1f * scale, 1.1f * scale, 0.50f, Interpolation.pow2),
					Actions.scaleTo(1.0f * scale, 1.0f * scale, 0.50f, Interpolation.pow2))));
		}
		// Positioning runs even when nothing was created; it does nothing while the balloon is
		// null or the list is empty.
		calcTapPromptingBalloonPosition();
	}

	private void calcTapPromptingBalloonPosition() {
		if (tapPromptingBalloon != null &&
				social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0) {
			final Social2UserComponent firstUserComponent =
					social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
			final Vector2 targetPositionInUserComponentCoordinate = new Vector2(
					firstUserComponent.getWidth() * 0.46125f, firstUserComponent.getHeight() * 0.80f);
			final Vector2 targetPositionInThis = firstUserComponent
					.localToAscendantCoordinates(this, targetPositionInUserComponentCoordinate);
			tapPromptingBalloon.setPosition(targetPositionInThis.x, targetPositionInThis.y, Align.bottom);
		}
	}

	@Override
	public void act(float delta) {
		// Re-anchoring before the children act keeps the balloon on the first card while the list
		// scrolls.
		calcTapPromptingBalloonPosition();
		super.act(delta);
	}

	@Override
	public void update(Social2Scene.UpdateEvent event, Social2User user) {
		// The event and user are ignored: every card is refreshed and the balloon's visibility is
		// checked again.
		this.social2UserListComponent.refreshUserComponents();
		if (tapPromptingBalloon != null) {
			tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
		}
	}

	@Override
	public int compare(Social2User o1, Social2User o2) {
		// If either user is a new helping user and this tab puts helpers first, the parent's
		// helper ordering decides the whole comparison.
		if (showHelpingUserFirst &&
				(GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o1.code)
				|| GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o2.code))) {
			return parent.compareHelpingSocialUser(o1, o2);
		}
		final Array<String> allUsersCodeArray = getRecommendedUsersCodes();
		// indexOf uses equals rather than identity. A code missing from the list gets -1, so it
		// sorts before all listed users, and two missing codes compare as equal.
		final int index1 = allUsersCodeArray.indexOf(o1.code, false);
		final int index2 = allUsersCodeArray.indexOf(o2.code, false);
		if (index1 < index2) {
			return -1;
		} else if (index1 > index2) {
			return 1;
		}
		return 0;
	}

	@Override
	public void dispose() {
		super.dispose();
		social2UserListComponent.dispose();
		featuredValleyComponent.dispose();
		// The balloon is disposed only if it was ever created.
		if (tapPromptingBalloon != null) {
			tapPromptingBalloon.dispose();
		}
	}

	private static final class RecommendedUserComponentFactory implements Social2UserList.Social2UserComponentFactory {
		final RecommendedUsersListTab recommendedTab;

		RecommendedUserComponentFactory(RecommendedUsersListTab tab) {
			this.recommendedTab = tab;
		}

		@Override
		public Social2UserComponent create(Social2User user) {
			final FollowExecutor followExecutor = recommendedTab.parent;
			// The friend list is the recommended codes of whichever model is passed in, in that
			// model's order.
			final Social2UserComponent.FriendListFactory friendListFactory = new Social2UserComponent.FriendListFactory() {
				@Override
				public Array<String> createFriendList(Social2Model model) {
					final Array<String> recommendedUsersCodes = new Array<>();
					for (final Social2User recommendedUser : model.getRecommendedUsers(true)) {
						recommendedUsersCodes.add(recommendedUser.code);
					}
					return recommendedUsersCodes;
				}
			};

			return new Social2UserComponent(
					this.recommendedTab.parent.rootStage,
					this.recommendedTab.parent,
					user,
					this.recommendedTab.parent.model,
					friendListFactory,
					followExecutor,
					Social2UserComponent.Tab.RECOMMENDED) {
				@Override
				protected void onRequestedToShowValley() {
					// The parent records the visit and the balloon is hidden at once, without
					// waiting for the next update.
					super.onRequestedToShowValley();
					recommendedTab.parent.checkVisitedSomeonesValley();
					if (recommendedTab.tapPromptingBalloon != null) {
						recommendedTab.tapPromptingBalloon.setVisible(false);
					}
				}

				@Override
				protected void onShowValleyAnimationComplete() {
					recommendedTab.parent.disableFarmViewing();
				}

				@Override
				protected void onCloseValleyAnimation() {
					recommendedTab.parent.enableFarmViewing();
				}

				@Override
				public boolean shouldShowRedNewMark(Social2User social2User) {
					// Every card shows the same mark, whatever the user, taken from the flag
					// captured when the tab was shown.
					return recommendedTab.showNewMarkForUsers;
				}
			};
		}
	}
}
