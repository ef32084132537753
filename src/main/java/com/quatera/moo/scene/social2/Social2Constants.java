/*
 * Holds fixed values for the social2 scene, such as the daily follow cap.
 */
package com.quatera.moo.scene.social2;

public class Social2Constants {

    /** フォローの1日の最大上限数 */
    public static final int FOLLOW_COUNT_MAX_PER_DAY = 60;

    private Social2Constants() {}
}
