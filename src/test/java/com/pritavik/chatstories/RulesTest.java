package com.pritavik.chatstories;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.Utils.ViewUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules the story list, the story screen and the ads rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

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

    @Test
    public void readPercentIsClampedToZeroToHundred() {
        MainScreenModel.setReadPercent(app, STORY1, 130);
        assertEquals(100f, MainScreenModel.staticGetReadPercent(app, STORY1), 0f);
        MainScreenModel.setReadPercent(app, STORY1, -5);
        assertEquals(0f, MainScreenModel.staticGetReadPercent(app, STORY1), 0f);
        MainScreenModel.setReadPercent(app, STORY1, 42.5f);
        assertEquals(42.5f, MainScreenModel.staticGetReadPercent(app, STORY1), 0f);
    }

    @Test
    public void overviewDataSurvivesPackingAndDefaultsMissingKeys() {
        StoryOverviewModel.setTaps(app, "story_1", 7);
        StoryOverviewModel.setLikes(app, "story_1", 3);
        StoryOverviewData data = new StoryOverviewData(new StoryOverviewData(app, STORY1, true, false, true).pack());
        assertEquals(STORY1, data.story_path);
        assertTrue(data.add_bottom_space);
        assertFalse(data.show_taps);
        assertTrue(data.show_likes);
        assertEquals(7, data.taps);
        assertEquals(3, data.likes);

        StoryOverviewData empty = new StoryOverviewData(new Bundle());
        assertNull(empty.story_path);
        assertFalse(empty.add_bottom_space || empty.show_taps || empty.show_likes);
        assertEquals(0, empty.taps + empty.likes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void maskingDrawsOnACopyOfAMaskThatHasTheOriginalsSize() {
        Bitmap original = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.GREEN);
        Bitmap mask = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        Bitmap fixed = mask.copy(Bitmap.Config.ARGB_8888, false);

        Bitmap masked = ViewUtils.getMaskedBitmap(original, fixed, false);
        assertEquals(Color.GREEN, masked.getPixel(0, 0));
        assertEquals(Color.BLACK, fixed.getPixel(0, 0));
    }

    @Test
    public void numbersAreGroupedByThousands() {
        assertEquals("0", ViewUtils.makeMDivided(0));
        assertEquals("999", ViewUtils.makeMDivided(999));
        assertEquals("1,000", ViewUtils.makeMDivided(1000));
        assertEquals("1,005", ViewUtils.makeMDivided(1005));
        assertEquals("1,234,567", ViewUtils.makeMDivided(1234567));
    }

    private AccessObject at(String path, String elements) throws Exception {
        return new AccessObject(app, new ResourceIDBuilder().path(path).elements(elements));
    }

    @Test
    public void resourceElementPathsWalkKeysAndIndexesAndReportWhatIsMissing() throws Exception {
        assertEquals("Sam", at(STORY1 + "/info", "roles/1").getString("name"));
        assertEquals(Color.parseColor("#00796B"), at(STORY1 + "/styles", "roles/1/bubble").getAttributeOverlay());
        assertEquals(3, at("resources/data/story2/info", "premium").getInt("messages_in_preview"));

        String[][] missing = {{"roles/5", "'5'"}, {"roles/0/surname", "'surname'"}, {"cast", "'cast'"}};
        for (String[] path : missing) {
            IOException e = assertThrows(IOException.class, () -> at(STORY1 + "/info", path[0]));
            assertTrue(e.getMessage(), e.getMessage().contains("not has element " + path[1]));
        }
    }

    @Test
    public void adsPrefsGateAdsInterstitialsAndRewardedVideos() {
        StorySteps.countNextTaps(app, 20);
        assertFalse(AdsPrefs.allowShowAds(app));
        StorySteps.countNextTaps(app, 1);
        assertTrue(AdsPrefs.allowShowAds(app));

        assertTrue(AdsPrefs.allowShowInterstitials(app));
        long now = System.currentTimeMillis();
        Prefs.putLong(app, "KEY_LAST_SHOWN_INTERSTITIAL_TS", now - 4 * 60 * 1000);
        assertFalse(AdsPrefs.allowShowInterstitials(app));
        Prefs.putLong(app, "KEY_LAST_SHOWN_INTERSTITIAL_TS", now - 5 * 60 * 1000 - 1000);
        assertTrue(AdsPrefs.allowShowInterstitials(app));

        AdsPrefs.rvCounterIncrease(app, STORY1);
        assertFalse(AdsPrefs.allowShowRewardedVideo(app, STORY1));
        AdsPrefs.setShowVideoEveryNNext(app, 3);
        StringBuilder shown = new StringBuilder();
        for (int tap = 2; tap <= 7; tap++) {
            AdsPrefs.rvCounterIncrease(app, STORY1);
            shown.append(AdsPrefs.allowShowRewardedVideo(app, STORY1) ? 'Y' : '-');
        }
        assertEquals("-Y--Y-", shown.toString());
        AdsPrefs.setShowVideoEveryNNext(app, 0);
        assertFalse(AdsPrefs.allowShowRewardedVideo(app, STORY1));
    }

    @Test
    public void adsFollowTheSettingsAndTheGates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Ads.invalidSettings());
        assertEquals(AdsSettings.UserBannerType.BANNER_NONE, Ads.needShowBanner());
        StorySteps.adsSettings(app, AdsSettings.UserBannerType.BANNER_FACEBOOK, AdsSettings.InterstitialType.INTERSTITIAL_APPODEAL,
                AdsSettings.RewardedVideoType.REWARDED_VIDEO_APPODEAL);
        assertFalse(Ads.invalidSettings());
        assertEquals(AdsSettings.UserBannerType.BANNER_FACEBOOK, Ads.needShowBanner());

        assertFalse(Ads.isLoadedRewardedVideo(app));
        Ads.prepareInterstitialsAndRewardedVideos(activity);
        assertTrue(Ads.isLoadedRewardedVideo(app));
        assertFalse(Ads.showInterstitialIfPossible(activity, false, true));
        assertFalse(Ads.showInterstitialIfPossible(activity, true, false));
        assertEquals(0L, Ads.getLastShownInterstitialTS(app));
        assertTrue(Ads.showInterstitialIfPossible(activity, true, true));
        assertTrue(Ads.getLastShownInterstitialTS(app) > 0);
        assertFalse(AdsPrefs.allowShowInterstitials(app));

        Ads.invalidateSettingsNow();
        assertTrue(Ads.invalidSettings());
        assertEquals(AdsSettings.UserBannerType.BANNER_NONE, Ads.needShowBanner());

        StorySteps.adsSettings(app, AdsSettings.UserBannerType.BANNER_ADMOB, AdsSettings.InterstitialType.INTERSTITIAL_NONE,
                AdsSettings.RewardedVideoType.REWARDED_VIDEO_APPLOVIN);
        assertEquals(AdsSettings.UserBannerType.BANNER_ADMOB, Ads.needShowBanner());
        assertFalse(Ads.isLoadedRewardedVideo(app));
        Ads.prepareInterstitialsAndRewardedVideos(activity);
        assertTrue(Ads.isLoadedRewardedVideo(app));
    }
}
