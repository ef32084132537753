/*
 * Shared IDs, timing and preference keys for the notification classes.
 */
package com.quatera.moo.notification;

public class NotificationConstants {
    private NotificationConstants() {
    }

    /**
     * Distinct IDs keep local and push notifications from replacing each other.
     */
    public static final int LOCAL_NOTIFICATION_ID = 1000;
    public static final int GCM_NOTIFICATION_ID = 2000;

    // 1000 * 60 * 5
    public static final long INTERVAL = 300000L;

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String NOTIFY_TITLE = "MOOMIN";

    /**
     * The preference file holding the last-run time and the JSON schedule.
     */
    public static final String PREFERENCE_NAME = "MOOMIN";
    public static final String PREFERENCE_TIME_KEY = "LASTTIME";
    public static final String PREFERENCE_DATA_KEY = "DATA";
}
