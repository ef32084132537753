/*
 * Describes how the player relates to another user, and which localization key the follow or
 * unfollow confirmation uses.
 */
package com.quatera.moo.scene.social2.model;

public enum Social2UserStatus {
    NONE {
        @Override
        public String getLocalizedMessageKey() {
            return LOCALIZE_TEXT_CONFIRM_FOLLOW;
        }

    },
    FOLLOWING {
        @Override
        public String getLocalizedMessageKey() {
            return LOCALIZE_TEXT_CONFIRM_UNFOLLOW;
        }
    },
    FOLLOWER {
        @Override
        public String getLocalizedMessageKey() {
            return LOCALIZE_TEXT_CONFIRM_FOLLOW;
        }
    },
    FRIEND {
        @Override
        public String getLocalizedMessageKey() {
            return LOCALIZE_TEXT_CONFIRM_UNFOLLOW;
        }
    };

    /**
     * Maps the two flags to a status: both true gives `FRIEND`, only following gives `FOLLOWING`,
     * only follower gives `FOLLOWER`, and neither gives `NONE`.
     */
    public static Social2UserStatus valueOf(boolean fromFollowing, boolean fromFollower) {
        return (fromFollowing && fromFollower)
                ? FRIEND
                : fromFollowing
                ? FOLLOWING
                : fromFollower
                ? FOLLOWER
                : NONE;
    }

    /**
     * `NONE` and `FOLLOWER` return the follow-confirmation key, while `FOLLOWING` and `FRIEND`
     * return the unfollow-confirmation key.
     */
    public abstract String getLocalizedMessageKey();

    static final String LOCALIZE_TEXT_CONFIRM_FOLLOW = "s_text18";
    static final String LOCALIZE_TEXT_CONFIRM_UNFOLLOW = "s_text19";
}
