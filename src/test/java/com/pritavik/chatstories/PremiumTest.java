package com.pritavik.chatstories;

import android.app.Application;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pritavik.chatstories.StorySteps.readNext;
import static com.pritavik.chatstories.StorySteps.text;
import static org.junit.Assert.assertEquals;

/** Job 12: the premium story2 (messages_in_preview 3, product story_2_unlock). */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private static final String STORY2 = "resources/data/story2";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        app = RuntimeEnvironment.getApplication();
        BillingClient.clearPurchasesForTests();
    }

    @After
    public void tearDown() {
        BillingClient.clearPurchasesForTests();
    }

    private static int visibility(StoryScreenActivity_ activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void lockedStoryStopsAfterThePreviewAndPurchasesFail() throws Exception {
        StoryScreenActivity_ activity = StorySteps.open(app, STORY2).get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.premium_locked));
        assertEquals(View.GONE, visibility(activity, R.id.premium_unlocked));

        readNext(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.next_lay));
        readNext(activity);
        assertEquals("37%", text(activity, R.id.uid_story_screen__read_percent));
        assertEquals(View.GONE, visibility(activity, R.id.next_lay));
        View offer = activity.getSupportFragmentManager().findFragmentByTag("story_fragment_tag").getView();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.premium_lay).getVisibility());
        String no_prices = app.getString(R.string.iap_error);
        assertEquals(no_prices, text(activity, R.id.premium_label1));
        assertEquals(no_prices, text(activity, R.id.premium_label2));

        activity.findViewById(R.id.premium_unlock_this_button).performClick();
        assertEquals(app.getString(R.string.iap_error_purchase), text(activity, R.id.premium_label1));
        assertEquals(no_prices, text(activity, R.id.premium_label2));
        activity.findViewById(R.id.premium_unlock_all_button).performClick();
        assertEquals(app.getString(R.string.iap_error_purchase), text(activity, R.id.premium_label2));
    }

    @Test
    public void boughtStoryIsUnlockedAndReadsOn() throws Exception {
        BillingClient.setPurchasedForTests("story_2_unlock");
        StoryScreenActivity_ activity = StorySteps.open(app, STORY2).get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.premium_unlocked));
        assertEquals(View.GONE, visibility(activity, R.id.premium_locked));

        for (int i = 0; i < 3; i++) {
            readNext(activity);
        }
        assertEquals("50%", text(activity, R.id.uid_story_screen__read_percent));
        assertEquals(View.VISIBLE, visibility(activity, R.id.next_lay));
    }
}
