package com.pritavik.chatstories.MainScreen;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.AboutScreen.view.AboutScreenActivity_;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.MainScreen.view.MainScreenActivity_;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.Receiver.InitAdsExtraKeysReceiver;
import com.pritavik.chatstories.ShadowAssetListing;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.presenter.StoryFragmentPresenter;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;
import com.pritavik.chatstories.TestSupport;
import com.pritavik.chatstories.Utils.NotificationBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the story list and the bottom bar of MainScreenActivity_. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainScreenTest {

    private static final String STORY1 = "resources/data/story1";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        app = RuntimeEnvironment.getApplication();
    }

    private MainScreenActivity_ start() throws Exception {
        MainScreenActivity_ activity = Robolectric.buildActivity(MainScreenActivity_.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static View row(MainScreenActivity_ activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEveryStoryWithItsDetailsAndOpensTheTappedOne() throws Exception {
        MainScreenModel.setReadPercent(app, STORY1, 40);
        StoryOverviewModel.setTaps(app, "story_1", 1234);
        StoryOverviewModel.setLikes(app, "story_1", 5);
        MainScreenActivity_ activity = start();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(activity, 0);
        View second = row(activity, 1);
        assertEquals("The Midnight Note", text(first, R.id.uid_story_overview__story_title));
        assertTrue(text(first, R.id.uid_story_overview__story_description).startsWith("Mia finds a strange note"));
        assertEquals("The Last Train", text(second, R.id.uid_story_overview__story_title));
        assertEquals("1,234 taps  \u25CF  5 likes", text(first, R.id.uid_story_overview__likes_label));
        assertEquals(View.GONE, second.findViewById(R.id.uid_story_overview__likes_label).getVisibility());
        assertEquals(40f, ((LinearLayout.LayoutParams) first.findViewById(R.id.uid_story_overview__progress).getLayoutParams()).weight, 0f);
        assertEquals(0f, ((LinearLayout.LayoutParams) second.findViewById(R.id.uid_story_overview__progress).getLayoutParams()).weight, 0f);
        assertNotNull(((ImageView) first.findViewById(R.id.uid_story_menu__cover_image)).getDrawable());
        assertEquals(View.GONE, first.findViewById(R.id.premium_lay).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.premium_lay).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.premium_locked).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.premium_unlocked).getVisibility());
        // two stories would leave a gap below 2 x 220dp rows: the rows share the list height
        assertEquals(list.getHeight() / 2, first.getHeight());
        assertEquals(list.getHeight() / 2, second.getHeight());
        assertFalse(BlockerError.wasBlockerError());

        second.findViewById(R.id.uid_story_menu__cover_image).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryScreenActivity_.class.getName(), opened.getComponent().getClassName());
        StoryOverviewData data = new StoryOverviewData(opened.getExtras());
        assertEquals("resources/data/story2", data.story_path);
        assertTrue(data.show_taps && data.show_likes);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refreshesOnTheTapsAndLikesBroadcastAndClosesOnBack() throws Exception {
        StoryOverviewModel.setTaps(app, "story_1", 10);
        MainScreenActivity_ activity = start();
        assertEquals("10 taps", text(row(activity, 0), R.id.uid_story_overview__likes_label));

        StoryOverviewModel.setTaps(app, "story_1", 2000);
        StoryOverviewModel.setLikes(app, "story_1", 1005);
        app.sendBroadcast(new Intent(InitAdsExtraKeysReceiver.ACTION_TAPS_LIKES_UPDATED));
        TestSupport.settle();
        assertEquals("2,000 taps  \u25CF  1,005 likes", text(row(activity, 0), R.id.uid_story_overview__likes_label));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingUpCancelsTheComeBackAlarms() throws Exception {
        NotificationBuilder.create(app).ofStory(STORY1).withId("24h").delayedShow(System.currentTimeMillis() + 1000);
        for (String id : StoryFragmentPresenter.delayed48NotificationIDs) {
            NotificationBuilder.create(app).ofStory(STORY1).withId(id).delayedShow(System.currentTimeMillis() + 2000);
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(11, shadowOf(alarms).getScheduledAlarms().size());

        start();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Android's listing of a one-story app: only the first entry of resources/data. */
    @Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static class OneStoryListing extends ShadowAssetListing {
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            String[] all = ShadowAssetListing.nativeList(ptr, path);
            if (all != null && "resources/data".equals(path) && all.length > 1) {
                return Arrays.copyOf(all, 1);
            }
            return all;
        }
    }

    @Test
    @Config(shadows = OneStoryListing.class)
    public void withOneStoryOpensItDirectlyAndFinishes() throws Exception {
        MainScreenActivity_ activity = start();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryScreenActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(STORY1, new StoryOverviewData(opened.getExtras()).story_path);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomBarOpensAboutSharesTheAppAndOpensTheBannerLink() throws Exception {
        MainScreenActivity_ activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.uid_main_screen__company_banner).getVisibility());

        activity.findViewById(R.id.about_button_click_area).performClick();
        assertEquals(AboutScreenActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.share_button_click_area).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Read Chat Stories, chat stories told one message at a time: "
                + "http://play.google.com/store/apps/details?id=com.pritavik.chatstories",
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.uid_main_screen__company_banner).performClick();
        Intent banner = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals(app.getString(R.string.banner_link), banner.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shareWithoutAGameNameShowsTheErrorAndStillShares() throws Exception {
        MainScreenActivity_ activity = start();
        GameUtils.getGameName(app);
        Field field = Class.forName("com.pritavik.libraryblock.AccessBlock.ResourceCache").getDeclaredField("cache");
        field.setAccessible(true);
        Map<String, String> cache = (Map<String, String>) field.get(null);
        String game = cache.get("resources/game/");
        cache.put("resources/game/", game.replace("\"game_name\"", "\"no_game_name\""));
        try {
            activity.findViewById(R.id.share_button_click_area).performClick();
        } finally {
            cache.put("resources/game/", game);
        }
        assertTrue(BlockerError.wasBlockerError());
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void whiteLabelHidesTheBanner() throws Exception {
        GameUtils.updateWhitelabel(app, true);
        MainScreenActivity_ activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.uid_main_screen__company_banner).getVisibility());
        assertEquals(0, activity.findViewById(R.id.about_button_click_area).getLeft());
        assertEquals(activity.findViewById(R.id.bottom_bar).getWidth(),
                activity.findViewById(R.id.share_button_click_area).getRight());
    }
}
