/*
 * Checks the reminder chain end to end. Starting MainActivity must schedule a repeating wake-up
 * alarm for the next midnight that starts MyService. Running that service's start command must
 * then post exactly one notification with the reminder text.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.List;

public class DailyReminderTest extends AccountTest {

    @Test
    public void startSchedulesTheDailyAlarmAndTheServiceNotifies() {
        MainActivity main = start(MainActivity.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // Measured before at is moved to the trigger time, so ahead is the wait from now.
        long ahead = alarm.getTriggerAtMs() - at.getTimeInMillis();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR); // a day, or a DST day
        // Hour and minute are never negative, so their sum is 0 only at 00:00.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE));
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isService());
        assertEquals(MyService.class.getName(), operation.getSavedIntent().getComponent().getClassName());

        // Runs the service with the exact intent the alarm would fire, with flags 0 and startId 1.
        Robolectric.buildService(MyService.class, operation.getSavedIntent()).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New quiz tournaments are waiting for you", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
