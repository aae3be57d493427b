package com.pritavik.chatstories.StoryScreen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pritavik.chatstories.Receiver.DelayedReceiver;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;
import com.pritavik.chatstories.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static com.pritavik.chatstories.StorySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComeBackNotificationsTest {

    private static final long HOUR = 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        TestSupport.server();
    }

    @Test
    public void leavingAStorySchedulesOneAt24hAndTenMore48hApartAndTheirTapOpensTheStory() {
        readCount().setReadMessages(context, 2);
        long left = System.currentTimeMillis();
        open(context, STORY1).pause();

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        alarms.sort(null);
        assertEquals(11, alarms.size());
        assertEquals(24 * HOUR, alarms.get(0).getTriggerAtMs() - left, 60_000);
        for (int i = 1; i < alarms.size(); i++) {
            assertEquals(48 * HOUR, alarms.get(i).getTriggerAtMs() - alarms.get(i - 1).getTriggerAtMs(), 60_000);
        }
        for (ScheduledAlarm alarm : alarms) {
            Intent delayed = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(DelayedReceiver.class.getName(), delayed.getComponent().getClassName());
            assertEquals("Someone slid a note under my door. Look:", delayed.getStringExtra(DelayedReceiver.EXTRA_TEXT));
            assertEquals("Mia", delayed.getStringExtra(DelayedReceiver.EXTRA_TITLE));
        }

        new DelayedReceiver().onReceive(context, shadowOf(alarms.get(0).operation).getSavedIntent());
        // a later one of another story leaves this one's tap alone
        new DelayedReceiver().onReceive(context, new Intent().putExtra(DelayedReceiver.EXTRA_STORY_PATH, "resources/data/story2")
                .putExtra(DelayedReceiver.EXTRA_TITLE, "Ann").putExtra(DelayedReceiver.EXTRA_TEXT, "Last stop."));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        Notification shown = notifications.getNotification(STORY1.hashCode());
        assertEquals("Someone slid a note under my door. Look:", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        Intent story = opened[opened.length - 1];
        assertEquals(StoryScreenActivity_.class.getName(), story.getComponent().getClassName());
        assertEquals(STORY1, story.getStringExtra(StoryScreenActivity.EXTRA_GET_ALL_BY_YOURSELF_STORY_PATH));

        assertEquals(3 + 1, items(open(story).get()));
        assertEquals(3, readCount().getReadMessages(context));
    }
}
