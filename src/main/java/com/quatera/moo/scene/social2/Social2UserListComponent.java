/*
 * Shows a horizontally scrolling list of social users and fetches their data in batches.
 * Subclasses supply the full list of target user codes and the sort order. `init` builds the list
 * and the scroll pane, then requests the first batch, and later batches are requested when the
 * user scrolls past the end of the loaded content. Each fetch goes through `Social2DataManager`
 * and its result is handled on the game thread. Fetched users are sorted, appended and recorded in
 * `showingUsersCodes` so they are not requested again, and `isUpdating` keeps only one request in
 * flight at a time.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

public abstract class Social2UserListComponent extends AbstractComponent implements Comparator<Social2User> {

    final RootStage rootStage;
    /**
     * Codes of users already added to the list; only grows here, and is used to pick the next
     * batch.
     */
    final ObjectSet<String> showingUsersCodes;

    /**
     * Height of a band at the top of the scroll pane that ignores touches; the pane is made this
     * much taller than the component.
     */
    private static final int IGNORE_HEIGHT = 20;
    private static final int NUMBER_OF_FETCHED_USERS_AT_A_TIME = 20;

    Social2UserList.Social2UserComponentFactory userComponentFactory;
    Social2UserList social2UserList;
    ScrollPaneH scrollPaneH;
    /**
     * True while a fetch is in flight; set before the query and cleared by either callback, so
     * both `loadUsers` overloads do nothing meanwhile.
     */
    boolean isUpdating;

    private final Social2Scene social2Scene;

    public Social2UserListComponent(RootStage rootStage, Social2Scene scene, final Social2UserList.Social2UserComponentFactory userComponentFactory) {
        this.rootStage = rootStage;
        this.showingUsersCodes = new ObjectSet<>();
        this.social2Scene = scene;
        this.userComponentFactory = userComponentFactory;
    }

    public Social2UserList getSocial2UserList() {
        return social2UserList;
    }

    public ScrollPaneH getScrollPaneH() {
        return scrollPaneH;
    }

    protected Social2UserList.Social2UserComponentFactory getSocial2UserComponentFactory() {
        return userComponentFactory;
    }

    protected void setSocial2UserComponentFactory(Social2UserList.Social2UserComponentFactory userComponentFactory) {
        this.userComponentFactory = userComponentFactory;
    }

    /**
     * Linear scan over `showingUsersCodes`; returns false when no code equals `userCode`.
     */
    public boolean isShowing(String userCode) {
        boolean result = false;
        for (String showingUsersCode : showingUsersCodes) {
            if (userCode.equals(showingUsersCode)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public ObjectSet<String> getShowingUsersCodes() {
        // Returns a copy so callers cannot change which users count as shown.
        return new ObjectSet<>(showingUsersCodes);
    }

    @Override
    public void init() {
        // Delegates the list's ordering to this component's `compare`, which subclasses implement.
        social2UserList = new Social2UserList(rootStage, social2Scene, userComponentFactory) {
            @Override
            protected int compare(Social2User user1, Social2User user2) {
                return Social2UserListComponent.this.compare(user1, user2);
            }
        };
        scrollPaneH = new ScrollPaneH(rootStage, social2UserList) {
            @Override
            protected void visualScrollX(float pixelsX) {
                super.visualScrollX(pixelsX);
                // Runs on every scroll step, but repeated calls while a fetch is pending are
                // dropped by the `isUpdating` check in `loadUsers`.
                if (isBeyondUserList(pixelsX)) {
                    Social2UserListComponent.this.loadUsers(NUMBER_OF_FETCHED_USERS_AT_A_TIME);
                }
            }

            private boolean isBeyondUserList(float pixelsX) {
                // True once the scroll offset passes the last full view; for example, content 1000
                // wide in a pane 400 wide triggers past 600.
                return pixelsX > Social2UserListComponent.this.social2UserList.getHorizontalGroup().getWidth()
                        - Social2UserListComponent.this.scrollPaneH.getWidth();
            }

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Scene2d y grows upward, so this rejects the top `IGNORE_HEIGHT` pixels; with a
                // component height of 100 the pane is 120 tall, and touches at y 100 or above
                // return no actor.
                if (y >= getHeight() - IGNORE_HEIGHT)
                    return null;
                else
                    return super.hit(x, y, touchable);
            }
        };
        scrollPaneH.setSize(getWidth(), getHeight() + IGNORE_HEIGHT);
        scrollPaneH.setScrollBarPositions(true, false);
        addActor(scrollPaneH);
        // Lays out the pane before the first fetch so its size is settled.
        refreshScrollbarArea();
        loadUsers(NUMBER_OF_FETCHED_USERS_AT_A_TIME);
    }

    public void refreshScrollbarArea() {
        scrollPaneH.invalidate();
        scrollPaneH.layout();
    }

    public void refreshUserComponents() {
        social2UserList.refreshComponents();
    }

    /**
     * Picks up to `numberOfFetchedUsers` target codes not yet shown and fetches them; nothing is
     * requested when none are left.
     */
    public void loadUsers(final int numberOfFetchedUsers) {
        if (!isUpdating) {
            final Array<String> notShownUsersCodes = getNotShownUsersCodes(numberOfFetchedUsers);
            if (notShownUsersCodes.size != 0) {
                loadUsers(notShownUsersCodes);
            }
        }
    }

    public void loadUsers(Array<String> codes) {
        if (!isUpdating) {
            // Both results are posted back with `runGameThread` before touching actors or the
            // `isUpdating` flag.
            final Social2UserDBProxy.Social2UserDBProxyCallback callback = new Social2UserDBProxy.Social2UserDBProxyCallback() {
                @Override
                public void onSuccess(final ObjectMap<String, Social2User> response) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessInFetchingUsers(response);
                        }
                    });
                }

                @Override
                public void onFailure(final int status) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            onFailureToFetchUsers();
                        }
                    });
                }
            };
            isUpdating = true;
            Social2DataManager.queryDBProxy(rootStage.gameData, codes, callback);
        }
    }

    protected abstract Array<String> getTargetSocial2UsersCodes();

    protected void onSuccessInFetchingUsers(ObjectMap<String, Social2User> response) {
        // The batch is sorted with `compare` before it is handed to `addUsers`.
        final Array<Social2User> fetchedUsers = response.values().toArray();
        fetchedUsers.sort(this);
        social2UserList.addUsers(fetchedUsers);
        refreshScrollbarArea();
        // Only codes present in the response are marked shown; a requested code missing from it
        // stays eligible for a later batch.
        showingUsersCodes.addAll(response.keys().toArray());
        isUpdating = false;
    }

    protected void onFailureToFetchUsers() {
        // Shows an error popup and clears the flag, so the next scroll past the end tries again.
        new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
        isUpdating = false;
    }

    private Array<String> getNotShownUsersCodes(int maxSizeOfResult) {
        Array<String> result = new Array<>();
        final Array<String> targetSocial2UsersCodes = getTargetSocial2UsersCodes();
        // When the number of shown codes equals the number of targets, the list is taken as
        // complete and an empty array is returned without scanning.
        if (showingUsersCodes.size != targetSocial2UsersCodes.size) {
            for (String usersCode : targetSocial2UsersCodes) {
                if (!showingUsersCodes.contains(usersCode)) {
                    result.add(usersCode);
                    // Stops at `maxSizeOfResult`, taking codes in the order
                    // `getTargetSocial2UsersCodes` gives them; for example, 45 unshown targets
                    // with a limit of 20 yield the first 20.
                    if (result.size >= maxSizeOfResult) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the pane `IGNORE_HEIGHT` taller than the component whenever it is resized.
        scrollPaneH.setSize(getWidth(), getHeight() + IGNORE_HEIGHT);
    }

    @Override
    public void dispose() {
        super.dispose();
        social2UserList.dispose();
    }
}
