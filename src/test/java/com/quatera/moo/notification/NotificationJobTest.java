/*
 * Covers local notifications. Pausing the game stores a schedule of entries through
 * NotificationServiceManager and sets a repeating RTC alarm that starts MooService. The test moves
 * the stored times into the past, starts the service by hand and checks that it shows the due
 * text, then checks that resuming clears the alarm, the notifications and the schedule. A second
 * test sends the boot-completed broadcast and checks that an alarm for MooService is set again.
 */
package com.quatera.moo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.ApplicationListener;
import com.quatera.moo.GameTestBase;
import com.quatera.moo.logic.LocalNotificationLogic.NotificationData;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Non-UI jobs: local notifications set on pause and shown by MooService, and the boot receiver. */
public class NotificationJobTest extends GameTestBase {

    @Test
    public void leavingTheGameSchedulesTheNotificationsAndTheAlarmShowsTheDueOne() {
        toValley();
        final Context context = host.launcher;
        // the home key: libGDX calls the game's pause on its GL thread (this one)
        final ApplicationListener game = host.launcher.getApplicationListener();
        game.pause();
        // Draws a few frames before reading what the pause stored.
        host.frames(5);

        final List<NotificationData> schedule = NotificationServiceManager.getNotificationData(context);
        assertFalse(schedule.isEmpty());
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm repeats at the constant interval, not just once.
        assertEquals(NotificationConstants.INTERVAL, alarm.interval);
        // The PendingIntent's saved intent names MooService as its component.
        assertEquals(MooService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The alarm runs the service once the entries are due. The host's clock can't jump ahead, so the
        // schedule the game stored moves back by as much instead.
        final long later = schedule.get(schedule.size() - 1).time - System.currentTimeMillis() + 60_000L;
        for (NotificationData entry : schedule) {
            entry.time -= later;
        }
        NotificationServiceManager.putNotificationData(context, schedule);
        // The stored last time moves back by the same amount, so its gap to the entries stays as
        // the game left it.
        NotificationServiceManager.putTime(context, NotificationServiceManager.getLastTime(context) - later);
        // Starts the service the way the alarm would, with flags 0 and start id 1.
        Robolectric.buildService(MooService.class).create().startCommand(0, 1);
        // The notification on show carries the text of the last entry in the schedule.
        assertEquals(schedule.get(schedule.size() - 1).text,
                shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentText().toString());

        game.resume();
        host.frames(5);
        // Resuming cancels the alarm, removes the shown notification and empties the stored
        // schedule.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, notifications().getActiveNotifications().length);
        assertTrue(NotificationServiceManager.getNotificationData(context).isEmpty());
    }

    @Test
    public void afterARestartOfThePhoneTheAlarmIsSetAgain() {
        // No alarm exists before the broadcast, so the one found afterwards must come from it.
        assertNull(alarms().peekNextScheduledAlarm());

        // setPackage limits the broadcast to this app's own receivers.
        host.launcher.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(host.launcher.getPackageName()));
        host.frames(2);

        final ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(MooService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.launcher.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.launcher.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
