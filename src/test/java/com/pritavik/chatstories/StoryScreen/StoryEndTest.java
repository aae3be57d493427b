package com.pritavik.chatstories.StoryScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.pritavik.chatstories.StorySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryEndTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        TestSupport.server();
        TestSupport.forgetFileProviderRoots();
    }

    private Activity openAtTheEnd() {
        readCount().setReadMessages(context, 14);
        return open(context, STORY1).get();
    }

    private String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    private Intent shareVia(View end, int button) {
        end.findViewById(button).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    @Test
    public void likeOnceThanksAndCountsForTheStatsAndShareAttachesTheScreenshot() {
        View end = message(openAtTheEnd(), 14);

        end.findViewById(R.id.uid_story_end__like_button_back).performClick();
        assertEquals("Thanks for your feedback!", dialogMessage());
        assertTrue(StoryOverviewModel.isLikedToSend(context, "story_1"));
        assertTrue(StoryOverviewModel.isLikedOrDislikedToSend(context, "story_1"));
        Dialog thanks = ShadowDialog.getLatestDialog();
        end.findViewById(R.id.uid_story_end__like_button_back).performClick();
        end.findViewById(R.id.uid_story_end__dislike_button_back).performClick();
        assertEquals("no second thanks", thanks, ShadowDialog.getLatestDialog());
        assertFalse(StoryOverviewModel.isLikedToSend(context, "story_1"));
        assertTrue(StoryOverviewModel.isLikedOrDislikedToSend(context, "story_1"));

        Uri screenshot = StoryOverviewModel.getScreenshootUri(context, "story_1");
        assertTrue(screenshot.toString().startsWith("content://com.pritavik.chatstories.provider/"));
        int[] buttons = {R.id.uid_story_end__share_fb_back, R.id.uid_story_end__share_vk_back,
                R.id.uid_story_end__share_twitter_back, R.id.uid_story_end__share_general_back};
        String[] packages = {"com.facebook.katana", "com.vkontakte.android", "com.twitter.android", null};
        for (int i = 0; i < buttons.length; i++) {
            Intent sent = shareVia(end, buttons[i]);
            assertEquals(packages[i], sent.getPackage());
            assertEquals(screenshot, sent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("image/*", sent.getType());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Read Chat Stories,"));
        }

        context.getContentResolver().delete(screenshot, null, null);
        Intent sent = shareVia(end, R.id.uid_story_end__share_general_back);
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", sent.getType());
    }

    @Test
    public void nextAfterTheLastMessageTurnsTheEmptySpaceIntoTheStoryEnd() {
        readCount().setReadMessages(context, 13);
        Activity activity = open(context, STORY1).get();
        final int[] told = {items(activity)};
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }
        });

        next(activity);
        readNext(activity);
        assertEquals(14 + 1, items(activity));
        assertEquals("rows the list was told of", items(activity), told[0]);
        assertNotNull(message(activity, 14).findViewById(R.id.uid_story_end__again_button_back));
    }

    @Test
    public void readAgainAsksAndStartsFromTheFirstMessage() {
        Activity activity = openAtTheEnd();
        assertEquals(14 + 1, items(activity));

        message(activity, 14).findViewById(R.id.uid_story_end__again_button_back).performClick();
        assertEquals("Read this story again from the beginning?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames(activity, 2, 100);
        assertEquals(14 + 1, items(activity));

        message(activity, 14).findViewById(R.id.uid_story_end__again_button_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(activity, 2, 100);
        assertEquals(0, readCount().getReadMessages(context));
        assertEquals(1 + 1, items(activity));
        assertEquals("Next", text(activity, R.id.uid_story_screen__next_button_text));
        next(activity);
        assertEquals(2 + 1, items(activity));
    }

    private static void nextClicks(Context context, int n) {
        StoryFragmentModel model = new StoryFragmentModel(null, STORY1);
        for (int i = 0; i < n; i++) {
            model.oneMoreNextClick(context);
        }
    }

    private static View showRateUs(Activity activity) {
        View rateUs = activity.findViewById(R.id.rate_us);
        assertEquals(View.GONE, rateUs.getVisibility());
        next(activity);
        frames(activity, 6, 100);
        assertEquals(View.VISIBLE, rateUs.getVisibility());
        return rateUs;
    }

    @Test
    public void rateUsAfter70NextTapsGoodOpensTheStorePage() {
        nextClicks(context, 69);
        Activity activity = open(context, STORY1).get();
        View rateUs = showRateUs(activity);

        activity.findViewById(R.id.uid_rate_us__good_back).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pritavik.chatstories", store.getDataString());
        assertEquals(View.GONE, rateUs.getVisibility());
    }

    @Test
    public void rateUsLaterComesBackAfter50AndBadStartsTheFeedbackMail() {
        nextClicks(context, 69);
        Activity activity = open(context, STORY1).get();
        View rateUs = showRateUs(activity);
        activity.findViewById(R.id.uid_rate_us__later_text).performClick();
        assertEquals(View.GONE, rateUs.getVisibility());

        nextClicks(context, 48);
        sleep(400);
        next(activity);
        assertEquals(View.GONE, rateUs.getVisibility());
        sleep(400);
        showRateUs(activity);
        activity.findViewById(R.id.uid_rate_us__bad_back).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@chatstories.example", mail.getDataString());
        assertEquals(View.GONE, rateUs.getVisibility());
    }
}
