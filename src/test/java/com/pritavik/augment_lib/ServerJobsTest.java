package com.pritavik.augment_lib;

import android.app.Application;
import android.content.Intent;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Tracking.InstallAndSessionTracker;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.Receiver.InitAdsExtraKeysReceiver;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private static final String STORY1 = "resources/data/story1";

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        server = TestSupport.server();
        server.setDispatcher(new QueueDispatcher());
        Ads.invalidateSettingsNow();
    }

    @After
    public void tearDown() throws Exception {
        server.setDispatcher(new QueueDispatcher());
        Ads.invalidateSettingsNow();
        TestSupport.forgetBlockerErrors();
    }

    /** Answers every request, or cuts the connection while "down"; keeps what reached it. */
    private static class TrackingServer extends Dispatcher {
        final List<String> paths = new ArrayList<>();
        volatile boolean down;

        @Override
        public synchronized MockResponse dispatch(RecordedRequest request) {
            if (down) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
            paths.add(request.getPath());
            return new MockResponse().setBody("ok");
        }

        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(down ? SocketPolicy.DISCONNECT_AT_START : SocketPolicy.KEEP_OPEN);
        }

        synchronized List<String> take() {
            List<String> taken = new ArrayList<>(paths);
            paths.clear();
            return taken;
        }
    }

    private List<String> openApp(TrackingServer tracking) throws Exception {
        InstallAndSessionTracker.appOpened(app, "app_x");
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(InstallAndSessionTracker.class, intent).create().handleIntent();
        TestSupport.settle();
        return tracking.take();
    }

    private static List<String> withType(List<String> paths, int type) {
        List<String> found = new ArrayList<>();
        for (String path : paths) {
            if (path.startsWith("/api/stats-collector/?subapp=app_x&eventtype=" + type + "&")) {
                found.add(path);
            }
        }
        return found;
    }

    @Test
    public void installIsSentUntilOneSucceedsAndUnsentSessionsGoWithTheNextOpen() throws Exception {
        TrackingServer tracking = new TrackingServer();
        server.setDispatcher(tracking);

        tracking.down = true;
        openApp(tracking);
        openApp(tracking);

        tracking.down = false;
        List<String> third = openApp(tracking);
        assertEquals(third.toString(), 1, withType(third, 0).size());
        assertTrue(third.toString(), withType(third, 1).get(0).endsWith("&vol=3"));

        List<String> fourth = openApp(tracking);
        assertEquals(fourth.toString(), 0, withType(fourth, 0).size());
        assertTrue(fourth.toString(), withType(fourth, 1).get(0).endsWith("&vol=1"));
    }

    @Test
    public void settingsReachAdsGameFlagsAndExtraKeysReceiver() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"banner_type\": \"BANNER_ADMOB\","
                + " \"banner_admob_adunit\": \"unit-7\", \"whitelabel\": true, \"iap\": false,"
                + " \"extra_keys\": {\"stories_stats\": {\"story_1\": {\"v\": 120, \"l\": 15}},"
                + " \"time_of_block\": 30, \"messages_before_block\": 3}}"));

        InitAdsService.init(app, "app_x");
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(InitAdsService.class, intent).create().handleIntent();
        shadowOf(getMainLooper()).idle();

        assertEquals("/api/ads-settings/app_x/", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertFalse(Ads.invalidSettings());
        assertEquals(AdsSettings.UserBannerType.BANNER_ADMOB, Ads.needShowBanner());
        assertEquals("unit-7", Ads.getBannerAdMobAdUnit());
        assertTrue(GameUtils.isWhitelabel(app));
        assertFalse(GameUtils.isIAP(app));
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains(InitAdsService.ACTION_RECEIVED_VALID_ADS_SETTINGS));
        assertTrue(actions.contains(InitAdsExtraKeysReceiver.ACTION_TAPS_LIKES_UPDATED));

        StoryOverviewModel model = new StoryOverviewModel(null);
        assertEquals(120, model.getTaps(app, STORY1));
        assertEquals(15, model.getLikes(app, STORY1));
        assertEquals(30, AdsPrefs.getRewardedWaitingTimeSec(app));
        for (int i = 1; i <= 3; i++) {
            AdsPrefs.rvCounterIncrease(app, "story_1");
            assertEquals("after " + i, i == 3, AdsPrefs.allowShowRewardedVideo(app, "story_1"));
        }
    }

    @Test
    public void failedFetchLeavesAdsInvalid() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"banner_type\": \"BANNER_ADMOB\"}"));

        InitAdsService.init(app, "app_x");
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(InitAdsService.class, intent).create().handleIntent();
        shadowOf(getMainLooper()).idle();

        assertTrue(Ads.invalidSettings());
        assertEquals(AdsSettings.UserBannerType.BANNER_NONE, Ads.needShowBanner());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
