package com.pritavik.chatstories;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.pritavik.chatstories.StorySteps.readNext;
import static com.pritavik.chatstories.StorySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: banner, interstitial and rewarded gate in story1. */
@RunWith(RobolectricTestRunner.class)
public class AdsInStoryTest {

    private static final String STORY1 = "resources/data/story1";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        app = RuntimeEnvironment.getApplication();
        StorySteps.resetAds(app);
    }

    @After
    public void tearDown() throws Exception {
        StorySteps.resetAds(app);
    }

    private static View banner(StoryScreenActivity_ activity) {
        ViewGroup place = activity.findViewById(R.id.banner_ad_place);
        assertEquals(1, place.getChildCount());
        return place.getChildAt(0);
    }

    @Test
    public void adMobBannerShowsPastTwentyTapsAndHidesOffline() throws Exception {
        StorySteps.adsSettings(app, AdsSettings.UserBannerType.BANNER_ADMOB, AdsSettings.InterstitialType.INTERSTITIAL_NONE,
                AdsSettings.RewardedVideoType.REWARDED_VIDEO_NONE);
        StorySteps.countNextTaps(app, 20);
        StoryScreenActivity_ activity = StorySteps.open(app, STORY1).get();
        View banner = banner(activity);
        assertTrue(banner instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, banner.getVisibility());

        readNext(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void facebookBannerGoesIntoTheSamePlace() throws Exception {
        StorySteps.adsSettings(app, AdsSettings.UserBannerType.BANNER_FACEBOOK, AdsSettings.InterstitialType.INTERSTITIAL_NONE,
                AdsSettings.RewardedVideoType.REWARDED_VIDEO_NONE);
        StoryScreenActivity_ activity = StorySteps.open(app, STORY1).get();
        View banner = banner(activity);
        assertTrue(banner instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsOnSwipeAtMostEveryFiveMinutes() throws Exception {
        StorySteps.adsSettings(app, AdsSettings.UserBannerType.BANNER_NONE, AdsSettings.InterstitialType.INTERSTITIAL_APPODEAL,
                AdsSettings.RewardedVideoType.REWARDED_VIDEO_NONE);
        StorySteps.countNextTaps(app, 21);
        ShadowLog.clear();
        StoryScreenActivity_ first = StorySteps.open(app, STORY1).get();
        assertEquals(0L, Ads.getLastShownInterstitialTS(app));
        long before = System.currentTimeMillis();
        StorySteps.tapDescription(first);
        assertEquals(View.GONE, first.findViewById(R.id.pager).getVisibility());
        long shown = Ads.getLastShownInterstitialTS(app);
        assertTrue(shown >= before);
        assertTrue(logged("appodeal: onInterstitialShown"));

        StoryScreenActivity_ second = StorySteps.open(app, STORY1).get();
        StorySteps.tapDescription(second);
        assertEquals(View.GONE, second.findViewById(R.id.pager).getVisibility());
        assertEquals(shown, Ads.getLastShownInterstitialTS(app));
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rewardedGateBlocksNextUntilTheVideoIsWatched() throws Exception {
        StorySteps.adsSettings(app, AdsSettings.UserBannerType.BANNER_NONE, AdsSettings.InterstitialType.INTERSTITIAL_NONE,
                AdsSettings.RewardedVideoType.REWARDED_VIDEO_APPODEAL);
        AdsPrefs.setShowVideoEveryNNext(app, 2);
        AdsPrefs.setRewardedWaitingTimeSec(app, 30);
        ShadowLog.clear();
        StoryScreenActivity_ activity = StorySteps.open(app, STORY1).get();
        View gate = activity.findViewById(R.id.rewarded_video_lay);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        readNext(activity);
        assertEquals(View.GONE, gate.getVisibility());
        String read = text(activity, R.id.uid_story_screen__read_percent);
        long before = System.currentTimeMillis();
        readNext(activity);
        long after = System.currentTimeMillis();
        assertEquals(View.VISIBLE, gate.getVisibility());
        assertEquals(read, text(activity, R.id.uid_story_screen__read_percent));
        View button = activity.findViewById(R.id.rewarded_video_watch_button);
        View button_back = activity.findViewById(R.id.rewarded_video_watch_button_back);
        assertEquals(button.getWidth(), button_back.getWidth());
        assertEquals(button.getHeight(), button_back.getHeight());
        String timer = text(activity, R.id.rewarded_video_timer);
        assertTrue(timer, timer.matches("00:00:(29|30)"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(activity, R.id.rewarded_video_timer).matches("00:00:2[4-6]"));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        assertTrue(alarm.triggerAtTime >= before + 30000 && alarm.triggerAtTime <= after + 30000);

        readNext(activity);
        assertEquals(read, text(activity, R.id.uid_story_screen__read_percent));
        assertEquals(View.VISIBLE, gate.getVisibility());

        activity.findViewById(R.id.rewarded_video_watch_button).performClick();
        assertTrue(logged("appodeal: onRewardedVideoShown"));
        assertEquals(View.GONE, gate.getVisibility());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        readNext(activity);
        assertNotEquals(read, text(activity, R.id.uid_story_screen__read_percent));
    }
}
