package com.pritavik.chatstories.SplashScreen;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Tracking.InstallAndSessionTracker;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.MainScreen.view.MainScreenActivity_;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.SplashScreen.view.SplashScreenActivity_;
import com.pritavik.chatstories.TestSupport;
import com.pritavik.libraryblock.Utils.BlockerError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseFrames();
        TestSupport.forgetBlockerErrors();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.forgetBlockerErrors();
    }

    @Test
    public void showsBannerStartsServicesAndOpensMainScreenAfterThreeSeconds() {
        SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.uid_splash_screen__company_banner).getVisibility());
        Set<String> services = new HashSet<>();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.contains(InstallAndSessionTracker.class.getName()));
        assertTrue(services.contains(InitAdsService.class.getName()));

        splash.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainScreenActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void whiteLabelHidesBanner() {
        GameUtils.updateWhitelabel(app, true);

        SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();

        assertEquals(View.GONE, splash.findViewById(R.id.uid_splash_screen__company_banner).getVisibility());
    }

    @Test
    public void blockerErrorStopsHandOver() {
        SplashScreenActivity_ splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        BlockerError.showBlocker(splash, new Exception("broken content"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
