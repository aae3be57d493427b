package com.pritavik.chatstories.Services;

import android.app.Application;
import android.content.Intent;

import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendStatsServiceTest {

    private static final String STORY1 = "resources/data/story1";
    private static final String STORY2 = "resources/data/story2";

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
        server = TestSupport.server();
        server.setDispatcher(new QueueDispatcher());
    }

    @After
    public void tearDown() throws Exception {
        server.setDispatcher(new QueueDispatcher());
        TestSupport.forgetBlockerErrors();
    }

    private void sendStats() {
        SendStatsService.init(app, "app_x");
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SendStatsService.class, intent).create().startCommand(0, 1);
    }

    /** The stats posted in one run, by story uid (a retry of a post counts once). */
    private Map<String, JSONObject> posted(int stories) throws Exception {
        Map<String, JSONObject> stats = new HashMap<>();
        RecordedRequest request;
        while (stats.size() < stories) {
            request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/chat-story/app_x/story-stats/", request.getPath());
            JSONObject o = new JSONObject(request.getBody().readUtf8());
            stats.put(o.getString("story_uid"), o);
        }
        while ((request = server.takeRequest(300, TimeUnit.MILLISECONDS)) != null) {
            assertTrue(stats.containsKey(new JSONObject(request.getBody().readUtf8()).getString("story_uid")));
        }
        TestSupport.settle();
        return stats;
    }

    @Test
    public void postsViewsAndLikeOnceAndClearsThemAfterTheAnswer() throws Exception {
        for (int i = 0; i < 3; i++) {
            StoryOverviewModel.addTapToSend(app, STORY1);
        }
        StoryOverviewModel.setLiked(app, "story_1");
        server.enqueue(new MockResponse().setBody("ok"));

        sendStats();
        JSONObject story1 = posted(1).get("story_1");
        assertEquals(3, story1.getInt("views"));
        assertEquals(1, story1.getInt("likes"));
        assertEquals(0, StoryOverviewModel.getTapsToSend(app, STORY1));
        assertFalse(StoryOverviewModel.isLikedOrDislikedToSend(app, "story_1"));

        sendStats();
        posted(0);
    }

    @Test
    public void keepsViewsAndLikeWhenTheServerAnswersAnError() throws Exception {
        StoryOverviewModel.addTapToSend(app, STORY1);
        StoryOverviewModel.setLiked(app, "story_1");
        server.enqueue(new MockResponse().setResponseCode(500));

        sendStats();
        posted(1);
        assertEquals(1, StoryOverviewModel.getTapsToSend(app, STORY1));
        assertTrue(StoryOverviewModel.isLikedOrDislikedToSend(app, "story_1"));
    }

    @Test
    public void sendsViewsWithoutLikeAndLikeWithoutViewsAndKeepsThemWhenSendingFails() throws Exception {
        StoryOverviewModel.addTapToSend(app, STORY1);
        StoryOverviewModel.setLiked(app, "story_2");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });

        sendStats();
        Map<String, JSONObject> stats = posted(2);
        assertEquals(1, stats.get("story_1").getInt("views"));
        assertFalse(stats.get("story_1").has("likes"));
        assertEquals(0, stats.get("story_2").getInt("views"));
        assertEquals(1, stats.get("story_2").getInt("likes"));
        assertEquals(1, StoryOverviewModel.getTapsToSend(app, STORY1));
        assertTrue(StoryOverviewModel.isLikedOrDislikedToSend(app, "story_2"));
    }
}
