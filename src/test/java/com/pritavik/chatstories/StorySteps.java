package com.pritavik.chatstories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;
import com.pritavik.libraryblock.Ads.ConnectivityChangeReceiver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The reader's steps on the story screen, as the main screen and the user take them, and the ads state they meet. */
public final class StorySteps {

    public static final String STORY1 = "resources/data/story1";

    private StorySteps() {
    }

    /** story1's read count, under the key the app keeps it. */
    public static StoryModel readCount() {
        return new StoryModel(STORY1 + "/styles", "", "");
    }

    /** Opens a story with the extras MainScreenActivity builds for a list tap. */
    public static ActivityController<StoryScreenActivity_> open(Context context, String story_path) {
        Intent intent = new Intent(context, StoryScreenActivity_.class);
        intent.putExtras(new StoryOverviewData(context, story_path, false, true, true).pack());
        return open(intent);
    }

    public static ActivityController<StoryScreenActivity_> open(Intent intent) {
        ActivityController<StoryScreenActivity_> controller =
                Robolectric.buildActivity(StoryScreenActivity_.class, intent).setup();
        frames(controller.get(), 6, 300);
        return controller;
    }

    /** Advances the clock in steps; each step lays out and draws, which also runs smooth scrolls. */
    public static void frames(Activity activity, int steps, int ms) {
        for (int i = 0; i < steps; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
            View root = activity.getWindow().getDecorView();
            int w = root.getWidth(), h = root.getHeight();
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            root.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        }
    }

    /** Taps the overview's description, which swipes the overview away. */
    public static void tapDescription(Activity activity) {
        activity.findViewById(R.id.uid_story_overview__story_description).performClick();
        frames(activity, 10, 100);
    }

    /** One Next tap, right away. */
    public static void next(Activity activity) {
        activity.findViewById(R.id.uid_story_screen__next_button_back).performClick();
        frames(activity, 2, 100);
    }

    /** One Next tap, slower than the too-fast guard (0.7 x 500 ms of wall-clock time). */
    public static void readNext(Activity activity) {
        sleep(400);
        next(activity);
    }

    /** Counts Next taps the way the story fragment does. */
    public static void countNextTaps(Context context, int taps) {
        StoryFragmentModel model = new StoryFragmentModel(null, STORY1);
        for (int i = 0; i < taps; i++) {
            model.oneMoreNextClick(context);
        }
    }

    public static int items(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Scrolls the story as a reader would and gives the message view at that position. */
    public static View message(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        frames(activity, 3, 100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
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
}
