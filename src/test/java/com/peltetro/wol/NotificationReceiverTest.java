/*
 * Runs the game activity under Robolectric and checks three things. Adding a notification sets an
 * RTC alarm and stores the entry in the "notifiVO" preferences. Firing that alarm posts
 * notification 1 with the entry's title, text, a drawable icon and a launch intent for Wolo.
 * Removal, or an end time already past, drops both the alarm and the stored entry.
 */
package com.peltetro.wol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The game adds local notifications; their alarms fire into NotificationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own started activity and
     * its own service shadows.
     */
    private final Activity game = Robolectric.buildActivity(Wolo.class).setup().get();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager shown = shadowOf(notifications);
    private final long now = System.currentTimeMillis();

    private ScheduledAlarm add(NotifiVO vo) {
        NotificationReceiver.addNotification(game, vo);
        // Each test reads this right after adding, so the earliest pending alarm is taken to be
        // the one just scheduled.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        return alarm;
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // Idling the main looper runs whatever the fired alarm queued there before the test
        // inspects notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean stored(String id) {
        return game.getSharedPreferences("notifiVO", Context.MODE_PRIVATE).contains(id);
    }

    @Test
    public void repeatingNotificationIsPostedUntilRemoved() {
        // The asserts below expect a trigger one minute ahead and an interval of 3600000 ms, one
        // hour; the last value lies a day ahead.
        NotifiVO vo = new NotifiVO("energy", "Energy full", "Come back and play", now + 60000, 3600000, now + 86400000);
        ScheduledAlarm alarm = add(vo);
        assertEquals(now + 60000, alarm.getTriggerAtMs());
        assertEquals(3600000, alarm.getIntervalMs());
        assertTrue(stored("energy"));

        fire(alarm);
        Notification notification = shown.getNotification(1);
        assertEquals("drawable", game.getResources().getResourceTypeName(notification.icon));
        assertEquals("Energy full", shadowOf(notification).getContentTitle());
        assertEquals("Come back and play", shadowOf(notification).getContentText());
        assertEquals(Wolo.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        NotificationReceiver.removeNotification(game, vo);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(stored("energy"));
    }

    @Test
    public void endTimeDecidesWhetherTheAlarmPosts() {
        // When the first value is 0, the alarm is set at the second value, now + 1000, and a last
        // value of -1 still lets it post.
        ScheduledAlarm once = add(new NotifiVO("once", "Gift", "A gift is waiting", 0, now + 1000, -1));
        assertEquals(now + 1000, once.getTriggerAtMs());
        fire(once);
        assertEquals("A gift is waiting", shadowOf(shown.getNotification(1)).getContentText());

        notifications.cancelAll();
        // Its last value, now - 1, is already past, so firing posts nothing and the receiver drops
        // both its stored entry and its alarm.
        ScheduledAlarm over = add(new NotifiVO("over", "Event", "The event is on", now - 60000, 1000, now - 1));
        fire(over);
        assertNull(shown.getNotification(1));
        assertFalse(stored("over"));
        assertFalse(alarms.getScheduledAlarms().contains(over));
    }
}
