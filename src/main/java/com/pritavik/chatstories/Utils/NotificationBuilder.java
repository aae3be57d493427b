/*
 * Builds, shows, cancels and schedules status-bar notifications for a story, keyed by its story
 * path. A caller gets an instance from create, sets the id with withId or ofStory and adds title
 * and text. It then calls show or cancel, or delayedShow or delayedCancel, which go through
 * AlarmManager and DelayedReceiver. The id serves both as the notification id and as the
 * PendingIntent request code, so calls for the same path reach the same notification and alarm.
 */
package com.pritavik.chatstories.Utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.Receiver.DelayedReceiver;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationBuilder {

    private NotificationCompat.Builder builder;
    /**
     * Stays 0 until withId or ofStory sets it; show, cancel and both alarm methods use it.
     */
    private int notification_id = 0;

    private Context context;
    private String story_path;
    private Logger logger = new Logger("notify");
    /**
     * Kept so getPendingNotificationIntent can copy them into the alarm intent's extras.
     */
    private String title;
    private String text;

    public static NotificationBuilder create(Context context) {
        NotificationBuilder instance = new NotificationBuilder();
        instance.builder = new NotificationCompat.Builder(context);
        instance.builder.setSmallIcon(R.drawable.ic_chat_bubble_outline_white_24dp);
        instance.context = context;
        // Auto-cancel removes the notification when the user taps it.
        instance.builder.setAutoCancel(true);
        return instance;
    }

    public NotificationBuilder withId(String story_path) {
        setNotificationId(story_path);
        return this;
    }

    /**
     * The id is set first because getPendingIntent uses notification_id as its request code.
     * addParentStack adds the parents declared for StoryScreen_ in the manifest, so Back from the
     * opened story leads to them. FLAG_UPDATE_CURRENT replaces the extras of an existing
     * PendingIntent with the same request code.
     */
    public NotificationBuilder ofStory(String story_path) {
        setNotificationId(story_path);
        this.story_path = story_path;
        Intent resultIntent = new Intent(context, StoryScreenActivity_.class);
        resultIntent.putExtra(StoryScreenActivity.EXTRA_GET_ALL_BY_YOURSELF_STORY_PATH, story_path);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(StoryScreenActivity_.class);

        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notification_id,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        return this;
    }

    public NotificationBuilder withText(String text) {
        builder.setContentText(text);
        this.text = text;
        return this;
    }

    public NotificationBuilder withTitle(String text) {
        builder.setContentTitle(text);
        this.title = text;
        return this;
    }

    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notification_id, builder.build());
    }

    public void cancel() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notification_id);
    }

    /**
     * The id is the string's hash; for example "ab" gives 97*31+98 = 3105. Hashes can be negative,
     * and two paths with equal hashes share one notification and one alarm.
     */
    private void setNotificationId(String id) {
        notification_id = id.hashCode();
    }

    /**
     * ts is wall-clock milliseconds since the epoch. RTC does not wake the device, so a sleeping
     * device gets the broadcast later. Story path, title and text must be set before this call,
     * because they are copied into the alarm intent now.
     */
    public void delayedShow(long ts) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, ts, getPendingNotificationIntent());
        logger.dlog("am set: " + notification_id + " at " + new SimpleDateFormat("HH:mm:ss").format(new Date(ts)));
    }

    /**
     * Builds the same receiver intent and request code on every call, so a later PendingIntent
     * matches the earlier one, which delayedCancel relies on. Extras play no part in that match.
     */
    private PendingIntent getPendingNotificationIntent() {
        Intent i = new Intent(context, DelayedReceiver.class);
        i.putExtra(DelayedReceiver.EXTRA_STORY_PATH, story_path);
        i.putExtra(DelayedReceiver.EXTRA_TITLE, title);
        i.putExtra(DelayedReceiver.EXTRA_TEXT, text);
        return PendingIntent
                .getBroadcast(context,
                        notification_id,
                        i,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Matches only when notification_id equals the one used in delayedShow, so withId or ofStory
     * with the same path must be called first.
     */
    public void delayedCancel() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingNotificationIntent());

        logger.dlog("am cancelled: " + notification_id);
    }
}
