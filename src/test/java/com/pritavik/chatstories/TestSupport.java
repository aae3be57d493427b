package com.pritavik.chatstories;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.pritavik.libraryblock.Utils.BlockerError;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests and the start run: the host's loop, started services, one test server. */
public final class TestSupport {

    private static MockWebServer server;

    private TestSupport() {
    }

    /**
     * The app's Retrofit clients are static and read the stats.server setting once, so every
     * test of a run talks to this one server; each test drains what earlier tests left.
     */
    public static synchronized MockWebServer server() throws Exception {
        if (server == null) {
            server = new MockWebServer();
            server.start();
            System.setProperty("stats.server", server.url("/").toString());
        }
        RecordedRequest left;
        do {
            left = server.takeRequest(10, TimeUnit.MILLISECONDS);
        } while (left != null);
        return server;
    }

    /**
     * Host setting for every test: by default Robolectric advances its clock on each animation
     * frame, so the overview's endlessly pulsing "loaded" label would never let the loop go idle.
     * Paused, frames run only as far as a test advances the clock.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** BlockerError remembers an error for the whole process; each test starts without one. */
    public static void forgetBlockerErrors() throws Exception {
        setStatic(BlockerError.class, "was_blocker", false);
        setStatic(BlockerError.class, "last_call_hash", 0);
    }

    /** FileProvider keeps each authority's root statically, from the first test's files dir. */
    public static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the services the app asked to start, the way the system would. */
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            }
        }
    }

    /** Lets posted work run and answers from other threads arrive on the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
