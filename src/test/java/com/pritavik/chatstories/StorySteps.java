package com.pritavik.chatstories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;
import com.pritavik.libraryblock.Ads.ConnectivityChangeReceiver;

import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The reader's steps on the story screen, as the main screen and the user take them, and the ads state they meet. */
public final class StorySteps {

    private StorySteps() {
    }

    /** Opens a story with the extras MainScreenActivity builds for a list tap. */
    public static StoryScreenActivity_ open(Context context, String story_path) throws Exception {
        Intent intent = new Intent(context, StoryScreenActivity_.class);
        intent.putExtras(new StoryOverviewData(context, story_path, false, true, true).pack());
        StoryScreenActivity_ activity = Robolectric.buildActivity(StoryScreenActivity_.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** One Next tap, slower than the too-fast guard (0.7 x 500 ms of wall-clock time). */
    public static void next(Activity activity) throws Exception {
        Thread.sleep(400);
        activity.findViewById(R.id.uid_story_screen__next_button_back).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the overview's description and lets the pager scroll the overview away. */
    public static void swipeOverview(Activity activity) {
        activity.findViewById(R.id.uid_story_overview__story_description).performClick();
        View pager = activity.findViewById(R.id.pager);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40 && pager.getVisibility() == View.VISIBLE; i++) {
            decor.draw(new Canvas(bitmap));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Counts Next taps the way the story fragment does. */
    public static void countNextTaps(Context context, int taps) {
        StoryFragmentModel model = new StoryFragmentModel(null, "resources/data/story1");
        for (int i = 0; i < taps; i++) {
            model.oneMoreNextClick(context);
        }
    }

    /** Ads, the Appodeal stand-in and the connectivity receiver keep static state: back to a fresh start. */
    public static void resetAds(Context context) throws Exception {
        Ads.updateSettings(context, new AdsSettings());
        Ads.invalidateSettingsNow();
        TestSupport.setStatic(Ads.class, "applovin_video", null);
        TestSupport.setStatic(Appodeal.class, "readyTypes", 0);
        TestSupport.setStatic(ConnectivityChangeReceiver.class, "state", ConnectivityChangeReceiver.State.UNDEFINED);
    }

    /** Ads settings as InitAdsService applies them. */
    public static void adsSettings(Context context, AdsSettings.UserBannerType banner,
                                   AdsSettings.InterstitialType interstitial, AdsSettings.RewardedVideoType rewarded) {
        AdsSettings settings = new AdsSettings();
        settings.banner_type = banner;
        settings.interstitial_type = interstitial;
        settings.rewarded_video_type = rewarded;
        Ads.updateSettings(context, settings);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
