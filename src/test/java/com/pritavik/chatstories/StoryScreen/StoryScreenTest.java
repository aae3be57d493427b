package com.pritavik.chatstories.StoryScreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.ShadowAssetListing;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;
import com.pritavik.chatstories.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static com.pritavik.chatstories.StorySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoryScreenTest {

    /** A one-story app: the asset list of resources/data keeps its first entry only. */
    @Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static class OneStoryAssets extends ShadowAssetListing {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            String[] own = ShadowAssetListing.nativeList(ptr, path);
            return own != null && path.endsWith("resources/data") ? Arrays.copyOf(own, 1) : own;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        TestSupport.server();
        TestSupport.forgetFileProviderRoots();
    }

    @Test
    public void overviewShowsTheStoryAndATapOnItsDescriptionOpensIt() {
        StoryOverviewModel.setTaps(context, "story_1", 1500);
        StoryOverviewModel.setLikes(context, "story_1", 12);
        MainScreenModel.setReadPercent(context, STORY1, 50);
        Activity activity = open(context, STORY1).get();

        View pager = activity.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.uid_story_overview__cover_image)).getDrawable());
        assertEquals("The Midnight Note", text(activity, R.id.uid_story_overview__story_title));
        assertTrue(text(activity, R.id.uid_story_overview__story_description).startsWith("Mia finds a strange note"));
        assertEquals("1,500 taps  \u25CF  12 likes", text(activity, R.id.uid_story_overview__likes_label));
        View progress = activity.findViewById(R.id.uid_story_overview__progress);
        assertEquals(50f, ((LinearLayout.LayoutParams) progress.getLayoutParams()).weight, 0f);
        assertEquals("loading\u2026", text(activity, R.id.uid_story_overview__loading_text));
        frames(activity, 12, 100);
        assertEquals("loaded", text(activity, R.id.uid_story_overview__loading_text));
        assertTrue(StoryOverviewModel.hasStoryScreenshootFile(context, "story_1"));

        tapDescription(activity);
        frames(activity, 5, 100);
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(activity.findViewById(R.id.recycler_view).isShown());
        assertEquals(1, StoryOverviewModel.getTapsToSend(context, STORY1));
    }

    @Test
    public void theScreenshotIsSavedOncePerStory() throws Exception {
        StoryOverviewModel.writeStoryScreenshootFile(context, "story_1", Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        open(context, STORY1);
        try (InputStream in = context.getContentResolver().openInputStream(StoryOverviewModel.getScreenshootUri(context, "story_1"))) {
            assertEquals(3, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    @Config(shadows = OneStoryAssets.class)
    public void backInAOneStoryAppShowsTheOverviewAgain() {
        Activity activity = open(context, STORY1).get();
        View pager = activity.findViewById(R.id.pager);
        tapDescription(activity);
        assertEquals(View.GONE, pager.getVisibility());

        activity.onBackPressed();
        frames(activity, 5, 100);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertTrue(activity.findViewById(R.id.uid_story_overview__story_description).isShown());

        tapDescription(activity);
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void overviewPopsUpAgainAfterMoreThanTwoMinutesAway() {
        ActivityController<StoryScreenActivity_> controller = open(context, STORY1);
        Activity activity = controller.get();
        View pager = activity.findViewById(R.id.pager);
        tapDescription(activity);

        controller.pause().resume();
        frames(activity, 5, 100);
        assertEquals(View.GONE, pager.getVisibility());

        controller.pause();
        Prefs.putLong(context, "KEY_LAST_PAUSE_TS", Prefs.getLong(context, "KEY_LAST_PAUSE_TS", 0) - 121_000);
        controller.resume();
        frames(activity, 5, 100);
        assertEquals(View.VISIBLE, pager.getVisibility());
        tapDescription(activity);
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void nextShowsOneMoreMessageStoresTheProgressAndReopeningResumes() {
        ActivityController<StoryScreenActivity_> first = open(context, STORY1);
        Activity activity = first.get();
        assertEquals(1 + 1, items(activity));
        assertEquals("7%", text(activity, R.id.uid_story_screen__read_percent));

        activity.findViewById(R.id.uid_story_screen__next_button_back).performClick();
        next(activity);
        assertEquals("the second, faster tap is ignored", 2 + 1, items(activity));
        assertEquals("14%", text(activity, R.id.uid_story_screen__read_percent));
        assertEquals(100f * 2 / 14, MainScreenModel.staticGetReadPercent(context, STORY1), 0.01f);
        first.pause().stop().destroy();

        Activity again = open(context, STORY1).get();
        assertEquals(2 + 1, items(again));
        assertEquals("14%", text(again, R.id.uid_story_screen__read_percent));
        again.findViewById(R.id.back_button_click_area).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void typedMessageBlocksNextDividerIsSkippedAndTheLastTurnsNextIntoTheEnd() {
        readCount().setReadMessages(context, 8);
        Activity activity = open(context, STORY1).get();
        assertEquals(8 + 1, items(activity));

        next(activity);
        assertEquals("the divider #8 is passed to the typed #9", 10 + 1, items(activity));
        assertEquals(10, readCount().getReadMessages(context));
        View typed = message(activity, 9).findViewById(R.id.message_body);
        assertTrue(text(typed).startsWith("\u25CF"));
        sleep(400);
        next(activity);
        assertEquals(10 + 1, items(activity));

        sleep(3000);
        for (int i = 0; i < 20 && text(typed).startsWith("\u25CF"); i++) {
            sleep(100);
            frames(activity, 1, 100);
        }
        assertEquals("I'm here. Open the door.", text(typed));
        for (int shown = 11; shown <= 13; shown++) {
            next(activity);
            sleep(400);
        }
        assertEquals(13 + 1, items(activity));
        assertEquals("Next", text(activity, R.id.uid_story_screen__next_button_text));
        next(activity);
        assertEquals(14 + 1, items(activity));
        assertEquals("The End", text(activity, R.id.uid_story_screen__next_button_text));
    }
}
