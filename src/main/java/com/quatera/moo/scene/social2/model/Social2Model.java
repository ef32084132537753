/*
 * Holds the player's following, follower and recommended users as `Social2User` objects and keeps
 * the following list in step with the session data. On construction it builds all three lists from
 * codes, filling each entry from the data manager's cache snapshot. When a user is absent from the
 * cache, it uses a placeholder that has only a code. Later fetched data is copied onto existing
 * entries through the update methods, and following changes go to both the model list and
 * `gameData.sessionData.followingCodeArray`.
 */
package com.quatera.moo.scene.social2.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.scene.social2.Social2DataManager;

public class Social2Model {
    private final Array<Social2User> recommendedUsers = new Array<>(Social2User.class);
    private final Array<Social2User> followingUsers = new Array<>(Social2User.class);
    private final Array<Social2User> followerUsers = new Array<>(Social2User.class);
    private GameData gameData;

    public Social2Model(GameData gameData) {
        this.gameData = gameData;
        initSocialUsersByUsingSessionData();
    }

    private void initSocialUsersByUsingSessionData() {
        final ObjectMap<String, Social2User> cacheSnapshot = Social2DataManager.getSnapshotOfDBProxyCache(gameData);

        // Keeps the session order; uncached codes get a placeholder with a null name and zero
        // level, login and icon, to be filled by `updateExistingFollowingsData`.
        for (String followingUsersCode : gameData.sessionData.followingCodeArray) {
            final Social2User cachedUser = cacheSnapshot.get(followingUsersCode);
            if (cachedUser != null) {
                followingUsers.add(cachedUser);
            } else {
                followingUsers.add(new Social2User(followingUsersCode, null, 0, 0, 0));
            }
        }

        // Followers come from two session arrays; the second adds only codes missing from the
        // first, compared with `equals`, so `[a,b]` and `[b,c]` merge to `[a,b,c]`.
        final Array<String> followerCodeArray = new Array<>();
        followerCodeArray.addAll(gameData.sessionData.followerCodeArray);
        for (String followerCode : gameData.sessionData.followerCodeArray2) {
            if (!followerCodeArray.contains(followerCode, false)) {
                followerCodeArray.add(followerCode);
            }
        }
        for (String followerUsersCode : followerCodeArray) {
            final Social2User cachedUser = cacheSnapshot.get(followerUsersCode);
            if (cachedUser != null) {
                followerUsers.add(cachedUser);
            } else {
                followerUsers.add(new Social2User(followerUsersCode, null, 0, 0, 0));
            }
        }
        // Recommended codes come from the data manager rather than the session data, but are
        // filled in the same way.
        for (String recommendedUsersCode : Social2DataManager.getRecommendedUsersIds(gameData)) {
            final Social2User cachedUser = cacheSnapshot.get(recommendedUsersCode);
            if (cachedUser != null) {
                recommendedUsers.add(cachedUser);
            } else {
                recommendedUsers.add(new Social2User(recommendedUsersCode, null, 0, 0, 0));
            }
        }
    }

    /**
     * With `raw` true the live array is returned and changes to it change the model; otherwise a
     * new array holding the same user objects is returned.
     */
    public Array<Social2User> getFollowers(boolean raw) {
        return raw ? followerUsers : new Array<>(followerUsers);
    }

    public Array<Social2User> getFollowingUsers(boolean raw) {
        return raw ? followingUsers : new Array<>(followingUsers);
    }

    public Array<Social2User> getRecommendedUsers(boolean raw) {
        return raw ? recommendedUsers : new Array<>(recommendedUsers);
    }

    /**
     * Matches by code with a linear scan; returns false for a code not in the list.
     */
    public boolean isFollower(String code) {
        boolean result = false;
        for (Social2User follower : followerUsers) {
            if (follower.code.equals(code)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isFollowingUser(String code) {
        boolean result = false;
        for (Social2User followingUser : followingUsers) {
            if (followingUser.code.equals(code)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * For each fetched entry, copies name, level, login and cargo onto the first follower with
     * that code. The `iconId` is left as it was, and entries with no matching follower are
     * ignored. Because the objects are updated in place, arrays returned earlier by `getFollowers`
     * see the new values.
     */
    public void updateExistingFollowersData(ObjectMap<String, Social2User> datas) {
        for (ObjectMap.Entry<String, Social2User> data : datas) {
            for (Social2User follower : followerUsers) {
                if (follower.code.equals(data.key)) {
                    follower.name = data.value.name;
                    follower.level = data.value.level;
                    follower.login = data.value.login;
                    follower.cargo = data.value.cargo;
                    break;
                }
            }
        }
    }

    /**
     * Same copy rules as `updateExistingFollowersData`, applied to following users.
     */
    public void updateExistingFollowingsData(ObjectMap<String, Social2User> datas) {
        for (ObjectMap.Entry<String, Social2User> data : datas) {
            for (Social2User followingUser : followingUsers) {
                if (followingUser.code.equals(data.key)) {
                    followingUser.name = data.value.name;
                    followingUser.level = data.value.level;
                    followingUser.login = data.value.login;
                    followingUser.cargo = data.value.cargo;
                    break;
                }
            }
        }
    }

    /**
     * Same copy rules as `updateExistingFollowersData`, applied to recommended users.
     */
    public void updateExistingRecommendedUsersData(ObjectMap<String, Social2User> datas) {
        for (ObjectMap.Entry<String, Social2User> data : datas) {
            for (Social2User recommendedUser : recommendedUsers) {
                if (recommendedUser.code.equals(data.key)) {
                    recommendedUser.name = data.value.name;
                    recommendedUser.level = data.value.level;
                    recommendedUser.login = data.value.login;
                    recommendedUser.cargo = data.value.cargo;
                    break;
                }
            }
        }
    }

    /**
     * Adds to the model list and to the session array, each step skipping the code if it is
     * already present, so repeated calls leave one entry in each.
     */
    public void addFollowingUser(Social2User user) {
        addFollowingUserToModelData(user);
        addFollowingUserToSessionData(user);
    }

    private void addFollowingUserToModelData(Social2User user) {
        for (Social2User followingUser : followingUsers) {
            if (followingUser.code.equals(user.code)) {
                return;
            }
        }
        followingUsers.add(user);
    }

    private void addFollowingUserToSessionData(Social2User user) {
        for (String followingUserCode : gameData.sessionData.followingCodeArray) {
            if (followingUserCode.equals(user.code)) {
                return;
            }
        }
        gameData.sessionData.followingCodeArray.add(user.code);
    }

    /**
     * Removes by code from the model list, and removes the first matching code from the session
     * array.
     */
    public void removeFollowingUser(Social2User user) {
        for (Social2User followingUser : followingUsers) {
            if (followingUser.code.equals(user.code)) {
                followingUsers.removeValue(followingUser, false);
            }
        }
        gameData.sessionData.followingCodeArray.removeValue(user.code, false);
    }

    /**
     * The status comes from `Social2DataManager`, not from this model's lists.
     */
    public Social2UserStatus getStatusOf(String code) {
        return Social2DataManager.getSocial2UserStatus(gameData, code);
    }
}
