/*
 * Shows the users the player follows. The list component is always created and, when the model has
 * none, hidden behind a localized prompt, so a FOLLOW update can reveal it and load the new user
 * without rebuilding the tab. Rows are ordered by higher level first, ties by their position in
 * the model's following list. When enabled and a new helping user is involved, the scene's
 * helping-user comparison is used instead. The tap balloon works as in the follower tab: it is
 * added after a fetch and moved onto the first row every frame. Hiding the tab reports new helping
 * following users to the scene once the event is unlocked.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;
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

public class FollowingListTab extends Social2TabContent implements Comparator<Social2User> {
	final Social2Scene parent;
	/**
	 * Non-null after init even when the list is empty, which is why update and dispose use it
	 * without a null check.
	 */
	Social2UserListComponent social2UserListComponent;
	TapPromptingBalloon tapPromptingBalloon;
	/**
	 * When true, pairs that contain a new helping user are ordered by the scene's
	 * compareHelpingSocialUser.
	 */
	private final boolean showHelpingUserFirst;

	private EdgingTextObject followPromptingText;

	public FollowingListTab(Social2Scene parent, boolean showHelpingUserFirst) {
		this.parent = parent;
		this.showHelpingUserFirst = showHelpingUserFirst;
	}

	@Override
	public void init() {
		setSize(getParent().getWidth(), getParent().getHeight());

		final Social2UserList.Social2UserComponentFactory factory = new FollowingUserComponentFactory(this);

		this.social2UserListComponent = new Social2UserListComponent(
				parent.rootStage, parent, factory) {

			@Override
			public int compare(Social2User o1, Social2User o2) {
				return FollowingListTab.this.compare(o1, o2);
			}

			@Override
			protected Array<String> getTargetSocial2UsersCodes() {
				return FollowingListTab.this.getSortedFollowingUsersCodes();
			}

			@Override
			protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> response) {
				super.onSuccessInFetchingUsers(response);
				// After the fetched data is merged into the model, the scrollbar area and the rows
				// are refreshed so they show the new data.
				FollowingListTab.this.parent.model.updateExistingFollowingsData(response);
				FollowingListTab.this.social2UserListComponent.refreshScrollbarArea();
				FollowingListTab.this.social2UserListComponent.refreshUserComponents();

				boolean hasSeenSomeonesValley = Social2DataManager.hasSeenSomeonesValley(FollowingListTab.this.parent.rootStage.gameData);
				// This null check duplicates the one inside addTapPromptingBalloon. A balloon that
				// already exists is not repositioned from here, but act still moves it every
				// frame.
				if (!hasSeenSomeonesValley &&
						FollowingListTab.this.tapPromptingBalloon == null) {
					FollowingListTab.this.addTapPromptingBalloon();
				}
			}

		};
		addActor(this.social2UserListComponent);
		social2UserListComponent.setSize(getParent().getWidth(), getParent().getHeight());

		if (RootStage.isIPhoneX) {
			social2UserListComponent.getSocial2UserList().getHorizontalGroup().padLeft(40);
			social2UserListComponent.getSocial2UserList().getHorizontalGroup().padRight(40);
		}

		// The list already exists at this point and is only hidden, so update can show it later
		// when the first follow happens.
		int numberOffollowingUsers = getSortedFollowingUsersCodes().size;
		if (numberOffollowingUsers == 0) {
			social2UserListComponent.setVisible(false);
			this.followPromptingText = new EdgingTextObject(parent.rootStage, 1024, 64);
			followPromptingText.setEdgeColor(Color.WHITE);
			addActor(followPromptingText);

			followPromptingText.setFont(1);
			followPromptingText.setColor(Color.BLACK);
			followPromptingText.setText(LocalizeHolder.INSTANCE.getText("s_text22"), 24, 0, 1024);
			PositionUtil.setAnchor(followPromptingText, 1, 0, 0);
		}
	}

	/**
	 * Same pattern as the follower tab: the model's following users (argument false), sorted by
	 * compare, reduced to their codes.
	 */
	protected Array<String> getSortedFollowingUsersCodes() {
		Array<Social2User> orderedUsers = this.parent.model.getFollowingUsers(false);
		orderedUsers.sort(this);
		Array<String> followingUsersCodes = new Array<>();
		for (Social2User user : orderedUsers) {
			followingUsersCodes.add(user.code);
		}
		return followingUsersCodes;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		GameData gameData = parent.rootStage.gameData;
		// No new-mark snapshot is kept here, because following rows never show a red mark.
		if (visible) {
			if (tapPromptingBalloon != null) {
				this.tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(gameData));
			}
		} else {
			// Hiding only reports new helping following users; unlike the follower tab, it neither
			// refreshes the scene's tabs nor the rows.
			if (GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
				parent.addNewKnownHelpingUsers(GrokeEventDataManager.getNewHelpingFollowingUsers(gameData));
			}
		}
	}

	protected void addTapPromptingBalloon() {
		// Needs at least one row component, because get(0) runs before any check.
		Social2UserComponent firstUserComponent = this.social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
		if (tapPromptingBalloon == null && firstUserComponent != null) {
			tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage);
			addActor(tapPromptingBalloon);

			// For example, a 300-wide row and a 270-wide balloon give 300 × 0.9 / 270 = 1.0,
			// pulsing up to 1.1 and back every second.
			final float balloonScale = firstUserComponent.getWidth() * 0.90f / tapPromptingBalloon.getWidth();
			tapPromptingBalloon.setScale(balloonScale);

			tapPromptingBalloon.addAction(Actions.forever(
					Actions.sequence(
							Actions.scaleTo(balloonScale * 1.10f, 1.1f * balloonScale, 0.5f, Interpolation.pow2)
							, Actions.scaleTo(balloonScale, balloonScale, 0.5f, Interpolation.pow2)
					)
			));
		}

		calcTapPromptingBalloonPosition();
	}

	private void calcTapPromptingBalloonPosition() {
		// Aligns the balloon's bottom (Align value 4) with a point 46.125% across and 80% up the
		// first row.
		if (tapPromptingBalloon != null && social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0) {
			Social2UserComponent firstUserComponent = this.social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
			Vector2 targetPositionInUserComponentCoordinate = new Vector2(firstUserComponent.getWidth() * 0.461250f, firstUserComponent.getHeight() * 0.8f);
			Vector2 targetPositionInThis = firstUserComponent.localToAscendantCoordinates(this, targetPositionInUserComponentCoordinate);
			tapPromptingBalloon.setPosition(targetPositionInThis.x, targetPositionInThis.y, 4);
		}
	}

	@Override
	public void act(float delta) {
		// Repositioning before children act keeps the balloon on the first row whenever that row
		// moves.
		this.calcTapPromptingBalloonPosition();
		super.act(delta);
	}

	@Override
	public void update(Social2Scene.UpdateEvent event, Social2User user) {
		// On FOLLOW, the empty-state prompt is swapped for the list. The followed user is loaded
		// on its own only if the list is not already showing that code.
		if (event == Social2Scene.UpdateEvent.FOLLOW) {
			if (followPromptingText != null) {
				followPromptingText.setVisible(false);
				social2UserListComponent.setVisible(true);
			}
			// user must be non-null for FOLLOW events, because its code is read here.
			if (!social2UserListComponent.isShowing(user.code)) {
				Array<String> loadTargets = Array.with(user.code);
				social2UserListComponent.loadUsers(loadTargets);
			}
		}
		// Every event refreshes the rows, whatever its type.
		this.social2UserListComponent.refreshUserComponents();
		if (this.tapPromptingBalloon != null) {
			this.tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
		}
	}

	/**
	 * When the helping rule does not apply, a higher level sorts first: levels 12 and 9 return -1.
	 * Equal levels fall back to model position: level 7 at indices 2 and 4 returns -1, and the
	 * same index returns 0.
	 */
	@Override
	public int compare(Social2User o1, Social2User o2) {
		if (!this.showHelpingUserFirst ||
				(!GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o1.code)
						&& !GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o2.code))) {
			if (o1.level >= o2.level) {
				if (o1.level > o2.level) {
					return -1;
				}
				int index1 = getIndexInModel(o1.code);
				int index2 = getIndexInModel(o2.code);
				return (index1 < index2) ? -1 : (index1 <= index2) ? 0 : 1;
			} else {
				return 1;
			}
		} else {
			return parent.compareHelpingSocialUser(o1, o2);
		}
	}

	/**
	 * Linear scan of model.getFollowingUsers(true). It returns the first index whose code matches,
	 * or -1, which puts an unknown user first among users of equal level.
	 */
	private int getIndexInModel(String code) {
		Array<Social2User> modelUsers = parent.model.getFollowingUsers(true);
		for (int i = 0; i < modelUsers.size; i++) {
			Social2User modelUser = modelUsers.get(i);
			if (modelUser.code.equals(code)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void dispose() {
		super.dispose();
		// No null check is needed, because init always creates the list component.
		social2UserListComponent.dispose();
		if (this.followPromptingText != null) {
			this.followPromptingText.dispose();
		}
		if (tapPromptingBalloon != null) {
			this.tapPromptingBalloon.dispose();
		}
	}

	/**
	 * Builds following rows. The friend list passed to each row is the set of users the list
	 * currently shows, not the model's sorted list, and red marks are always off.
	 */
	private static final class FollowingUserComponentFactory implements Social2UserList.Social2UserComponentFactory {
		final FollowingListTab followingListTab;

		FollowingUserComponentFactory(FollowingListTab followingListTab) {
			this.followingListTab = followingListTab;
		}

		@Override
		public Social2UserComponent create(Social2User user) {
			FollowExecutor followExecutor = this.followingListTab.parent;
			Social2UserComponent.FriendListFactory friendListFactory = new Social2UserComponent.FriendListFactory() {

				@Override
				public Array<String> createFriendList(Social2Model model) {
					// Reads the showing users at call time, so users loaded after a FOLLOW event
					// are included.
					Array<Social2User> showingUsers = followingListTab.social2UserListComponent.getSocial2UserList().getShowingUsers();
					Array<String> result = new Array<>();
					for (Social2User targetUser : showingUsers) {
						result.add(targetUser.code);
					}
					return result;
				}

			};
			Social2UserComponent instance = new Social2UserComponent(
					followingListTab.parent.rootStage, followingListTab.parent, user, followingListTab.parent.model, friendListFactory, followExecutor, Social2UserComponent.Tab.FOLLOWING) {
				@Override
				protected void onRequestedToShowValley() {
					super.onRequestedToShowValley();
					// Records the valley visit and hides the balloon at once.
					followingListTab.parent.checkVisitedSomeonesValley();
					if (followingListTab.tapPromptingBalloon != null) {
						followingListTab.tapPromptingBalloon.setVisible(false);
					}
				}

				@Override
				protected void onShowValleyAnimationComplete() {
					followingListTab.parent.disableFarmViewing();
				}

				@Override
				protected void onCloseValleyAnimation() {
					followingListTab.parent.enableFarmViewing();
				}

				@Override
				public boolean shouldShowRedNewMark(Social2User user) {
					return false;
				}

			};
			return instance;
		}

	}
}
