/*
 * Gates ad display on stored counters and timestamps. General ads unlock after enough "next"
 * clicks, and interstitials after a five-minute gap. Rewarded videos show on every Nth step of a
 * per-story counter that rvCounterIncrease advances. The interval N and a rewarded waiting time
 * are stored through Prefs, and both default to zero.
 */
package com.pritavik.chatstories.Data;

import android.content.Context;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;

/**
 * Access to shared prefs
 */
public class AdsPrefs {
    private static final String KEY_SHOW_VIDEO_EVERY_N_NEXT = "KEY_SHOW_VIDEO_EVERY_N_NEXT";
    private static final String KEY_REWARDED_WAITING_TIME_SEC = "KEY_REWARDED_WAITING_TIME_SEC";


    public static boolean allowShowAds(Context context) {
        // True only from the 21st total next click on, since the count must exceed 20.
        return StoryFragmentModel.getTotalNextClicks(context) > 20;
    }

    public static boolean allowShowInterstitials(Context context) {
        long last_shown = Ads.getLastShownInterstitialTS(context);
        // 5 * 60 * 1000 is 300000 ms; for example, an interstitial last shown 299 seconds ago
        // gives false.
        return (System.currentTimeMillis() - last_shown) > 5 * 60 * 1000;
    }

    public static boolean allowShowRewardedVideo(Context context, String story_id) {
        int ctr = Prefs.getInt(context, KEY_SHOW_VIDEO_EVERY_N_NEXT, 0);
        // An unset or zero interval disables rewarded videos and also avoids the modulo by zero
        // below.
        if (ctr == 0) {
            return false;
        }
        int counter = Prefs.getInt(context, rvCounterKey(story_id), 0);
        // With N = 3, counter values 3, 6 and 9 allow a video; a counter of 0 never does.
        return counter > 0 && counter % ctr == 0;
    }

    public static void rvCounterIncrease(Context context, String story_id) {
        int counter = Prefs.getInt(context, rvCounterKey(story_id), 0);
        Prefs.putInt(context, rvCounterKey(story_id), counter + 1);
    }

    private static String rvCounterKey(String story_id) {
        // Builds a per-story key from the id's hash code; a null id throws here.
        return "REWARDED_VIDEO_COUNTER_" + story_id.hashCode();
    }

    public static void setShowVideoEveryNNext(Context context, int N) {
        Prefs.putInt(context, KEY_SHOW_VIDEO_EVERY_N_NEXT, N);
    }

    public static int getRewardedWaitingTimeSec(Context context) {
        return Prefs.getInt(context, KEY_REWARDED_WAITING_TIME_SEC, 0);
    }

    public static void setRewardedWaitingTimeSec(Context context, int time_sec) {
        Prefs.putInt(context, KEY_REWARDED_WAITING_TIME_SEC, time_sec);
    }
}
