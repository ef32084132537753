/*
 * Shows the player's followers as a scrolling list of user rows, or a localized prompt text if the
 * model has no followers when init runs. The list component gets its codes from
 * getSortedFollowersCodes, which sorts the model's followers with this class's compare. Showing
 * the tab snapshots the new-follower ids, so each row can show a red new mark, and then clears the
 * stored new followers. Hiding the tab refreshes the scene's tabs and empties that snapshot. After
 * a successful fetch, a pulsing tap balloon is placed over the first row while the player has not
 * yet seen someone's valley, and act moves it to that row every frame.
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

public class FollowerListTab extends Social2TabContent implements Comparator<Social2User> {
	final Social2Scene parent;
	TapPromptingBalloon tapPromptingBalloon;
	Social2UserListComponent social2UserListComponent;
	/**
	 * Filled only in setVisible(true) and emptied in setVisible(false); each row's
	 * shouldShowRedNewMark reads it.
	 */
	Array<String> newFollowersSnapshot;
	Array<String> KnowingHelpUserSnapshot;
	/**
	 * When true, compare hands any pair that contains a new helping user to the scene's
	 * compareHelpingSocialUser.
	 */
	private final boolean showNewHelpingUserFirst;

	private EdgingTextObject followPromptingText;

	public FollowerListTab(Social2Scene parent, final boolean showHelpingUserFirst) {
		this.parent = parent;
		this.showNewHelpingUserFirst = showHelpingUserFirst;
	}

	@Override
	public void init() {
		// getParent() must be non-null here, so this tab has to be added to a parent before init
		// is called.
		setSize(getParent().getWidth(), getParent().getHeight());

		// The layout is chosen once. With zero followers no list component is created and
		// social2UserListComponent stays null, which is why setVisible, update and dispose
		// null-check it.
		int numberOffollowingUsers = getSortedFollowersCodes().size;
		if (numberOffollowingUsers == 0) {
			this.followPromptingText = new EdgingTextObject(parent.rootStage, 1024, 64);
			followPromptingText.setEdgeColor(Color.WHITE);
			addActor(followPromptingText);

			followPromptingText.setFont(1);
			followPromptingText.setColor(Color.BLACK);
			followPromptingText.setText(LocalizeHolder.INSTANCE.getText("s_text23"), 24, 0, 1024);
			PositionUtil.setAnchor(followPromptingText, 1, 0, 0);
		} else {
			final Social2UserList.Social2UserComponentFactory factory = new FollowerUserComponentFactory(this);
			social2UserListComponent = new Social2UserListComponent(parent.rootStage, parent, factory) {
				@Override
				protected Array<String> getTargetSocial2UsersCodes() {
					return FollowerListTab.this.getSortedFollowersCodes();
				}

				@Override
				public int compare(Social2User o1, Social2User o2) {
					return FollowerListTab.this.compare(o1, o2);
				}

				@Override
				protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> response) {
					super.onSuccessInFetchingUsers(response);
					// Merges the fetched user data into the scene model, so that later sorts and
					// index lookups see the fetched values.
					FollowerListTab.this.parent.model.updateExistingFollowersData(response);
					boolean hasSeenSomeonesValley = Social2DataManager.hasSeenSomeonesValley(FollowerListTab.this.parent.rootStage.gameData);
					// addTapPromptingBalloon guards against creating a second balloon, so repeated
					// fetches only reposition the existing one.
					if (!hasSeenSomeonesValley) {
						FollowerListTab.this.addTapPromptingBalloon();
					}
				}
			};
			addActor(social2UserListComponent);
			social2UserListComponent.setSize(getParent().getWidth(), getParent().getHeight());

			// Adds 40 units of padding on both sides of the row group when the iPhone X layout
			// flag is set.
			if (RootStage.isIPhoneX) {
				social2UserListComponent.getSocial2UserList().getHorizontalGroup().padLeft(40);
				social2UserListComponent.getSocial2UserList().getHorizontalGroup().padRight(40);
			}

		}
	}

	/**
	 * Builds the list's target codes: it takes the model's followers (argument false), sorts them
	 * with compare and keeps only each user's code, in the sorted order.
	 */
	protected Array<String> getSortedFollowersCodes() {
		Array<Social2User> orderedUsers = this.parent.model.getFollowers(false);
		// Each comparison runs getIndexInModel twice, and each run is a linear scan, so sorting n
		// followers costs on the order of n² log n string comparisons.
		orderedUsers.sort(this);
		Array<String> followerUsersCodes = new Array();
		for (Social2User user : orderedUsers) {
			followerUsersCodes.add(user.code);
		}
		return followerUsersCodes;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		GameData gameData = parent.rootStage.gameData;
		if (visible) {
			// The snapshot is taken before clearNewFollowers, so rows keep flagging the followers
			// that were new when the tab opened even though the stored state is already cleared.
			this.newFollowersSnapshot = Social2DataManager.getNewFollowersIdsSnapshot(gameData);
			Social2DataManager.clearNewFollowers(gameData);
			if (tapPromptingBalloon != null) {
				this.tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
			}
		} else {
			parent.refreshTabs();
			// Empties the snapshot so no row keeps a red mark after the tab is left. This line
			// assumes setVisible(true) ran earlier and filled the snapshot.
			this.newFollowersSnapshot.clear();

			// New helping followers are passed to the scene only once the event is unlocked.
			if (GrokeEventManager.isUnlockedGrokeEvent(gameData)) {
				parent.addNewKnownHelpingUsers(GrokeEventDataManager.getNewHelpingFollowers(gameData));
			}

			if (social2UserListComponent != null) {
				this.social2UserListComponent.refreshUserComponents();
			}
		}
	}

	/**
	 * Calls get(0) on the row list, so at least one row component must exist; this holds when the
	 * call comes from the fetch callback.
	 */
	protected void addTapPromptingBalloon() {
		Social2UserComponent firstUserComponent = this.social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
		if (tapPromptingBalloon == null && firstUserComponent != null) {
			tapPromptingBalloon = new TapPromptingBalloon(parent.rootStage);
			addActor(tapPromptingBalloon);

			// Sizes the balloon to 90% of the first row's width. For example, with a 200-wide row
			// and a 180-wide balloon the scale is 200 × 0.9 / 180 = 1.0, and the pulse then runs
			// between 1.0 and 1.1, taking 0.5 s each way.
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

	/**
	 * Anchors the balloon at a point 46.125% across and 80% up the first row, converted into this
	 * tab's coordinates. Align value 4 is libGDX's Align.bottom, so the balloon's bottom edge sits
	 * on that point.
	 */
	private void calcTapPromptingBalloonPosition() {
		// The balloon check comes first, so when there is no list (the balloon is then never
		// created) the null list component is never touched.
		if (tapPromptingBalloon != null && social2UserListComponent.getSocial2UserList().getSocialUserComponents().size != 0) {
			Social2UserComponent firstUserComponent = this.social2UserListComponent.getSocial2UserList().getSocialUserComponents().get(0);
			Vector2 targetPositionInUserComponentCoordinate = new Vector2(firstUserComponent.getWidth() * 0.461250f, firstUserComponent.getHeight() * 0.8f);
			Vector2 targetPositionInThis = firstUserComponent.localToAscendantCoordinates(this, targetPositionInUserComponentCoordinate);
			tapPromptingBalloon.setPosition(targetPositionInThis.x, targetPositionInThis.y, 4);
		}
	}

	@Override
	public void act(float delta) {
		// The balloon is repositioned before children act, so it follows the first row whenever
		// that row moves.
		this.calcTapPromptingBalloonPosition();
		super.act(delta);
	}

	@Override
	public void update(Social2Scene.UpdateEvent event, Social2User user) {
		// Rows are refreshed on every event, and the balloon is hidden for good once a valley has
		// been seen.
		if (social2UserListComponent != null) {
			this.social2UserListComponent.refreshUserComponents();
		}
		if (tapPromptingBalloon != null) {
			this.tapPromptingBalloon.setVisible(!Social2DataManager.hasSeenSomeonesValley(parent.rootStage.gameData));
		}
	}

	/**
	 * When the flag is off, or neither user is a new helping user, the order is the users'
	 * positions in model.getFollowers(true). For example, indices 3 and 5 give -1. A code that is
	 * not found gets -1 and sorts before every found code.
	 */
	@Override
	public int compare(Social2User o1, Social2User o2) {
		if (!this.showNewHelpingUserFirst ||
				(!GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o1.code)
						&& !GrokeEventDataManager.isNewHelpingSocialUser(parent.rootStage.gameData, o2.code))) {
			int index1 = getIndexInModel(o1.code);
			int index2 = getIndexInModel(o2.code);
			return index1 < index2 ? -1 : (index1 > index2) ? 1 : 0;
		} else {
			return parent.compareHelpingSocialUser(o1, o2);
		}
	}

	/**
	 * Linear search by code equality, returning the first match or -1.
	 */
	private int getIndexInModel(String code) {
		Array<Social2User> modelUsers = parent.model.getFollowers(true);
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
		if (social2UserListComponent != null) {
			social2UserListComponent.dispose();
		}
		if (this.followPromptingText != null) {
			this.followPromptingText.dispose();
		}
		if (tapPromptingBalloon != null) {
			this.tapPromptingBalloon.dispose();
		}
	}

	/**
	 * Builds follower rows. Each row's friend list is the sorted follower codes, its red mark
	 * comes from the new-follower snapshot, and its valley hooks call back into the scene.
	 */
	private static final class FollowerUserComponentFactory implements Social2UserList.Social2UserComponentFactory {
		final FollowerListTab followerTab;

		public FollowerUserComponentFactory(FollowerListTab followerTab) {
			this.followerTab = followerTab;
		}

		@Override
		public Social2UserComponent create(Social2User user) {
			// The scene itself carries out follow actions for the row.
			FollowExecutor followExecutor = this.followerTab.parent;
			Social2UserComponent.FriendListFactory friendListFactory = new Social2UserComponent.FriendListFactory() {
				@Override
				public Array<String> createFriendList(Social2Model model) {
					return followerTab.getSortedFollowersCodes();
				}
			};
			Social2UserComponent instance = new Social2UserComponent(
					followerTab.parent.rootStage, followerTab.parent, user, followerTab.parent.model, friendListFactory, followExecutor, Social2UserComponent.Tab.FOLLOWER) {
				@Override
				protected void onRequestedToShowValley() {
					super.onRequestedToShowValley();
					// Records the valley visit and hides the balloon straight away, without
					// waiting for the next update.
					followerTab.parent.checkVisitedSomeonesValley();
					if (followerTab.tapPromptingBalloon != null) {
						followerTab.tapPromptingBalloon.setVisible(false);
					}
				}

				@Override
				protected void onShowValleyAnimationComplete() {
					// Farm viewing is turned off once the valley animation has finished, and
					// turned back on when the valley closes.
					followerTab.parent.disableFarmViewing();
				}

				@Override
				protected void onCloseValleyAnimation() {
					followerTab.parent.enableFarmViewing();
				}

				@Override
				public boolean shouldShowRedNewMark(Social2User user) {
					// identity false makes the lookup use equals on the code strings.
					return followerTab.newFollowersSnapshot.contains(user.code, false);
				}
			};
			return instance;
		}
	}
}
