package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoryFragmentModelRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StoryFragmentModel model = new StoryFragmentModel(null, "resources/data/story1");

    /** Taps Next n times and tells whether the last one made the rate-us dialog due. */
    private boolean dueAfter(int n) {
        boolean due = false;
        for (int i = 0; i < n; i++) {
            model.oneMoreNextClick(context);
            due = model.needShowRateUsDialog(context);
        }
        return due;
    }

    @Test
    public void rateUsIsDueEvery70NextTapsThenEvery50AfterLaterAndNeverOnceRated() {
        assertFalse("not at 0", model.needShowRateUsDialog(context));
        assertFalse(dueAfter(69));
        assertTrue(dueAfter(1));
        assertFalse("the count starts over", model.needShowRateUsDialog(context));

        model.setRateLater(context);
        assertFalse(dueAfter(49));
        assertTrue(dueAfter(1));

        model.appRated(context);
        assertFalse(dueAfter(50));
    }
}
