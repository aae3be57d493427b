package com.pritavik.chatstories;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.Receiver.AppUpdateReceiver;
import com.pritavik.chatstories.Receiver.InitAdsExtraKeysReceiver;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.libraryblock.Utils.BlockerError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversAndErrorsTest {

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

    private List<Throwable> crashReports() {
        List<Throwable> reported = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            reported.add(item.throwable);
        }
        return reported;
    }

    @Test
    public void appUpdateIsReceivedAndLogged() {
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        List<String> receivers = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(replaced, 0)) {
            receivers.add(info.activityInfo.name);
        }
        assertTrue(receivers.toString(), receivers.contains(AppUpdateReceiver.class.getName()));

        app.sendBroadcast(replaced);
        shadowOf(getMainLooper()).idle();

        assertEquals("APP UPDATED!", ShadowLog.getLogsForTag("update").get(0).msg);
    }

    @Test
    public void blockerShowsClosingDialogAndReportsTheCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Exception error = new IllegalStateException("bad content");

        BlockerError.showBlocker(activity, error);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(BlockerError.wasBlockerError());
        assertTrue(crashReports().contains(error));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    private void receiveExtraKeys(String keys) {
        Intent intent = new Intent(InitAdsService.ACTION_RECEIVED_EXTRA_KEYS).setPackage(app.getPackageName());
        app.sendBroadcast(intent.putExtra(InitAdsService.EXTRA_KEYS, keys));
        shadowOf(getMainLooper()).idle();
    }

    private boolean tapsLikesUpdateSent() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (InitAdsExtraKeysReceiver.ACTION_TAPS_LIKES_UPDATED.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void extraKeysWithoutStoriesStatsSetOnlyRewardedSettings() {
        receiveExtraKeys("{\"time_of_block\": 45, \"messages_before_block\": 1}");

        assertEquals(45, AdsPrefs.getRewardedWaitingTimeSec(app));
        AdsPrefs.rvCounterIncrease(app, "story_1");
        assertTrue(AdsPrefs.allowShowRewardedVideo(app, "story_1"));
        assertFalse(tapsLikesUpdateSent());
    }

    @Test
    public void malformedExtraKeysShowTheBlockerAndLeavePrefsAlone() {
        AdsPrefs.setRewardedWaitingTimeSec(app, 12);

        receiveExtraKeys("{\"stories_stats\": {\"story_1\": {\"v\": 9}}, \"time_of_block\": 45}");

        assertTrue(BlockerError.wasBlockerError());
        assertEquals(1, crashReports().size());
        assertEquals(12, AdsPrefs.getRewardedWaitingTimeSec(app));
        assertEquals(0, new StoryOverviewModel(null).getTaps(app, "resources/data/story1"));
        assertFalse(tapsLikesUpdateSent());
    }
}
