/*
 * Drives one story's reading screen. init loads the model for a story path, fills the view and
 * restores saved progress; then nextClicked reveals messages one at a time while applying a click
 * throttle, rewarded-video pauses, premium gating, rate-us prompts and banners. Shared flags such
 * as story_ended, onscreen and rewarded_timer_onscreen record what the view currently shows, so
 * close, pause and resume can react to it. model and premium stay null until init runs with a
 * non-null path. Pausing schedules reminder notifications built from the next message, and
 * dismissing or watching the rewarded timer cancels them.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.MessageModel;
import com.pritavik.chatstories.Data.PremiumInfo;
import com.pritavik.chatstories.Data.PremiumListener;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.IStoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.view.IStoryFragmentView;
import com.pritavik.chatstories.Utils.NotificationBuilder;

public class StoryFragmentPresenter extends BasePresenter<IStoryFragmentView, IStoryFragmentModel> implements IStoryFragmentViewPresenter, IStoryFragmentModelPresenter {
    private String story_path;
    private boolean app_bar_collapse_timer_running;
    private boolean banners_are_set_up;
    /**
     * Timestamp in ms of the last accepted next click; blockNextForNSec may push it into the
     * future to lengthen the lockout.
     */
    private long next_click_last_time = 0;
    /**
     * Tracks registration so onPause and onResume never unregister or register the receiver twice.
     */
    private boolean valid_ads_settings_receiver_registered = false;

    private BroadcastReceiver valid_ads_settings_receiver;

    private CountDownTimer app_bar_collapse_timer;

    private boolean story_ended = false;
    /**
     * Read from resources in init; the click throttle uses 70% of it.
     */
    private int message_appearance_time_ms;

    private PremiumInfo premium;

    private Logger logger = new Logger("story");

    /**
     * True between onResume and onPause; rewardedTimerFinished cancels notifications only while
     * the screen is visible.
     */
    private boolean onscreen = false;
    /**
     * Mirrors whether the rewarded timer is shown; isRewardedOnScreen clears it once the model
     * says the rewarded pause is over.
     */
    private boolean rewarded_timer_onscreen = false;

    /**
     * Ids of ten follow-up reminders that setDelayed24h schedules 48 hours apart after the first
     * day.
     */
    public static String[] delayed48NotificationIDs = { "48h_1", "48h_2", "48h_3", "48h_4", "48h_5", "48h_6", "48h_7", "48h_8", "48h_9", "48h_10" };

    public StoryFragmentPresenter(IStoryFragmentView view) {
        super(view);
    }

    /**
     * Left empty because StoryFragmentModel needs story_path, which is only known in init;
     * initModelCustom builds the model there.
     */
    @Override
    protected void initModel() {
    }

    private void initModelCustom() {
        model = new StoryFragmentModel(this, story_path);
    }

    /**
     * With a null path nothing is set up and model stays null.
     */
    @Override
    public void init(String story_path) {
        Context context = view.getContext();

        this.story_path = story_path;

        if(story_path != null)
        {
            message_appearance_time_ms = context.getResources().getInteger(R.integer.message_appearance_time_ms);

            premium = PremiumInfo.get(context, story_path);

            initModelCustom();
            model.setupData(context);

            // True when the read count is at least the message count, e.g. 12 read of 12 messages;
            // it selects the ended layout.
            boolean the_end = model.getReadMessages(context) > model.getMessageCount() - 1;
            view.setupViews(model.getStylePath(), the_end);
            view.setTitle(model.getTitle());
            view.setupRecyclerView(model.getStory(), model.getReadMessages(context), model.getStylePath());
            view.scrollToLast();

            setupCollapseTimer();

            view.updateReadPercent(readPercent());

            view.setNextClickable(true);

            // If banners can't be set up yet, a receiver is prepared to retry when valid ad
            // settings arrive; onResume registers it.
            banners_are_set_up = view.setupBanners();

            if(!banners_are_set_up)
                initValidAdsSettingsReceiver();

            // The story is already fully read, so show the last message, stop the collapse timer,
            // hide the banner and lock the next button.
            if(model.getMessageCount() == model.getReadMessages(context))
            {
                view.showNextMessage();
                pauseCollapseTimer();
                view.hideBanner();
                view.storyEnded(false);
                story_ended = true;

                view.setNextClickable(false);
            }
            else
            {
                // For an unfinished story the app bar collapses after 1.5 s, so the title stays
                // visible briefly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.collapseAppBar();
                    }
                }, 1500);
            }

            // The premium overlay shows only when the story is locked and the reader has reached
            // the preview limit, e.g. 10 read with a preview count of 10.
            view.showPremiumLay(!(premium.isUnlocked(context) || model.getReadMessages(context) < premium.getPreviewCount()), premium);
        }
    }

    /**
     * Syncs the local flag with the model, so an expired rewarded pause no longer counts as on
     * screen.
     */
    private boolean isRewardedOnScreen()
    {
        if(!model.isShowingRewarded(view.getContext(), story_path))
            rewarded_timer_onscreen = false;

        return rewarded_timer_onscreen;
    }

    @Override
    public void unlockThis() {
        premium.purchaseIt(view.getViewActivity(), new PremiumListener() {
            @Override
            public void onPurchaseCompleted() {
                view.showPremiumLay(false, premium);
            }

            @Override
            public void onData(String data) {

            }

            @Override
            public void onError() {
                view.showUnlockThisError();
            }
        });
    }

    @Override
    public void unlockAll() {
        premium.purchaseAll(view.getViewActivity(), new PremiumListener() {
            @Override
            public void onPurchaseCompleted() {
                view.showPremiumLay(false, premium);
            }

            @Override
            public void onData(String data) {

            }

            @Override
            public void onError() {
                view.showUnlockAllError();
            }
        });
    }

    /**
     * The receiver is only created here; onResume registers it and onPause unregisters it.
     */
    private void initValidAdsSettingsReceiver()
    {
        valid_ads_settings_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                banners_are_set_up = view.setupBanners();
            }
        };
    }

    /**
     * Leaving the screen hides the rewarded timer and schedules the 24-hour and 48-hour reminders.
     */
    @Override
    public void onPause() {
        if(valid_ads_settings_receiver != null && valid_ads_settings_receiver_registered)
        {
            view.getContext().unregisterReceiver(valid_ads_settings_receiver);
            valid_ads_settings_receiver_registered = false;
        }

        onscreen = false;

        hideRewarded();
        setDelayed24h();
    }

    @Override
    public void onResume() {
        onscreen = true;

        if(valid_ads_settings_receiver != null && !valid_ads_settings_receiver_registered)
        {
            view.getContext().registerReceiver(valid_ads_settings_receiver, new IntentFilter(InitAdsService.ACTION_RECEIVED_VALID_ADS_SETTINGS));
            valid_ads_settings_receiver_registered = true;
        }

        // Retries banner setup on every resume until it succeeds.
        if(!banners_are_set_up)
            banners_are_set_up = view.setupBanners();
    }

    private void hideRewarded()
    {
        view.hideRewardedTimer();
        rewarded_timer_onscreen = false;
    }

    private void showRewarded(long rewarded_ts)
    {
        view.showRewardedVideoTimer(rewarded_ts);
        rewarded_timer_onscreen = true;
    }


    /**
     * A one-shot 3 s timer that collapses the app bar; recyclerViewOnTouch starts and cancels it.
     */
    private void setupCollapseTimer() {
        app_bar_collapse_timer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millis_until_finished) {

            }

            @Override
            public void onFinish() {
                app_bar_collapse_timer_running = false;
                view.collapseAppBar();
            }
        };
        app_bar_collapse_timer_running = false;
    }

    /**
     * Touch down cancels a pending collapse and touch up restarts the 3 s countdown, so the bar
     * collapses 3 s after the user stops touching the list.
     */
    @Override
    public void recyclerViewOnTouch(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN &&
                app_bar_collapse_timer_running){
            app_bar_collapse_timer_running = false;
            app_bar_collapse_timer.cancel();
        }

        if(event.getAction() == MotionEvent.ACTION_UP &&
                !app_bar_collapse_timer_running) {
            app_bar_collapse_timer_running = true;
            app_bar_collapse_timer.start();
        }
    }

    private void pauseCollapseTimer() {
        if(app_bar_collapse_timer != null) {
            app_bar_collapse_timer.cancel();
            app_bar_collapse_timer_running = false;
        }
    }

    /**
     * Uses the view's count of shown messages, stores the value for the story list and returns it
     * as a whole-number string, e.g. 3 of 12 shown gives 25.0 and "25%". When the shown count is
     * at least the total, including a story with zero messages, it reports 100 and never divides
     * by zero.
     */
    private String readPercent() {
        float p = 0;
        if (view.getShowingMessages() >= model.getMessageCount())
            p = 100;
        else
            p = 100.f * view.getShowingMessages() / model.getMessageCount();
        MainScreenModel.setReadPercent(view.getContext(), story_path, p);
        return ((int) p) + "%";
    }

    /**
     * Handles back in priority order: the rewarded timer, then the rate-us dialog, then leaving.
     * With a single story it returns to the overview instead of closing, and it always reports the
     * press as handled.
     */
    @Override
    public boolean closeAction() {
        if(isRewardedOnScreen()){
            hideRewarded();
            cancelDelayedNotification();
        }
        else if(view.isRateUsShowing())
            hideRateUs();
        else {
            if (model.getStoriesCount(view.getContext()) == 1)
                view.showOverview();
            else
                view.closeMe();
        }
        return true;
    }

    /**
     * Rejects a click that comes within 70% of the message appearance time after the last accepted
     * one, e.g. under 700 ms for a 1000 ms appearance time; only accepted clicks update the
     * timestamp.
     */
    private boolean tooFastClicking() {

        if (System.currentTimeMillis() - next_click_last_time < 0.7*message_appearance_time_ms)
            return true;

        next_click_last_time = System.currentTimeMillis();
        return false;
    }

    /**
     * Sets the last-click time n seconds ahead, so tooFastClicking sees a negative gap and rejects
     * clicks until that moment plus the usual throttle window.
     */
    private void blockNextForNSec(int n) {
        next_click_last_time = System.currentTimeMillis() + n*1000;
    }

    // A message starting with an ellipsis makes the reader wait before the next one
    private boolean nextMessageWithWaiting(int msg_cnt) {
        // msg_cnt is the count of shown messages, which is also the index of the message about to
        // appear.
        if(msg_cnt < model.getMessageCount()) {
            MessageModel next_message = model.getStory().getMessage(msg_cnt);
            String message_body = next_message.getBody();
            return message_body != null && message_body.startsWith(MessageModel.ELLIPSIS_SYMBOL);
        }
        return false;
    }

    // A divider message is skipped automatically
    private boolean thisMessageIsDivider() {
        // The newest shown message sits at index count minus one; with nothing shown the index is
        // -1 and the check returns false.
        int main_idx = view.getShowingMessages() - 1;

        if(main_idx < model.getMessageCount() && main_idx >= 0) {
            MessageModel this_message = model.getStory().getMessage(main_idx);
            String message_body = this_message.getBody();
            return message_body != null && message_body.equals(MessageModel.DIVIDER_SYMBOL);
        }
        return false;
    }

    @Override
    public void nextClicked() {
        nextClicked(false);
    }

    /**
     * forceNext skips the throttle and is used when dividers are skipped automatically.
     */
    private void nextClicked(boolean forceNext) {
        logger.dlog("next click");
        Context context = view.getContext();

        if(!forceNext && tooFastClicking())
            logger.wlog("too fast");
        else
        {
            // When rewardedVideoBlocked shows the rewarded timer instead, this click reveals
            // nothing.
            if(!rewardedVideoBlocked()) {
                model.oneMoreNextClick(context);

                if (model.needShowRateUsDialog(context))
                    showRateUsDialog();

                if (AdsPrefs.allowShowAds(context))
                    view.showBanner();



                // This is checked before showNextMessage, so an ellipsis message that is about to
                // appear locks the button for 3 s.
                if (nextMessageWithWaiting(view.getShowingMessages()))
                    blockNextForNSec(3);

                // showNextMessage returns false when nothing is left; that ends the story and
                // disables the next button.
                if (!view.showNextMessage()) {
                    view.hideBanner();
                    view.storyEnded(true);
                    story_ended = true;

                    view.setNextClickable(false);
                } else {
                    int read_messages = view.getShowingMessages();

                    // The last message was just revealed.
                    if (read_messages >= model.getMessageCount())
                        view.toTheEnd();

                    model.setReadMessages(context, read_messages);
                }

                view.scrollToLast();
                view.updateReadPercent(readPercent());

                // When the message just shown is a divider, another one is revealed at once
                // without the throttle; consecutive dividers recurse until a normal message
                // appears or the story ends.
                if (thisMessageIsDivider())
                    nextClicked(true);

                view.showPremiumLay(!premium.isUnlocked(context) && model.getReadMessages(context) >= premium.getPreviewCount(), premium);
            }
        }
    }

    /**
     * It needs both the per-story rule to allow a rewarded video and a video that is already
     * loaded.
     */
    private boolean rewardedReady()
    {
        Context context = view.getContext();
        return AdsPrefs.allowShowRewardedVideo(context, story_path) && Ads.isLoadedRewardedVideo(context);
    }

    /**
     * Returns true when the reader must wait out a rewarded timer: either one is already running,
     * or a video is ready and a new timer starts now. In both cases the timer is shown and a
     * notification is scheduled for the timer's timestamp. The rewarded counter rises only on
     * clicks that are not already blocked.
     */
    private boolean rewardedVideoBlocked() {
        boolean next_blocked = false;

        Context context = view.getContext();

        if(model.isShowingRewarded(context, story_path)) {
            long rewarded_left = model.getRewardedVideoTimerTS(context, story_path);
            showRewarded(rewarded_left);
            setDelayedNotification(rewarded_left);
            next_blocked = true;
        }
        else {

            AdsPrefs.rvCounterIncrease(context, story_path);

            if (rewardedReady()){
                model.resetRewardedVideoTimer(context, story_path);
                long rewarded_left = model.getRewardedVideoTimerTS(context, story_path);
                showRewarded(rewarded_left);
                setDelayedNotification(rewarded_left);
                next_blocked = true;
            }
        }

        return next_blocked;
    }

    /**
     * Tries the Play Store app link first and falls back to the web page when no app can handle
     * it.
     */
    @Override
    public void goodRate() {
        Context context = view.getContext();

        model.appRated(context);

        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        hideRateUs();
    }

    @Override
    public void badRate() {
        Context context = view.getContext();

        model.appRated(context);

        // Opens a feedback message instead of the store.
        GameUtils.sendFeedback(context, context.getString(R.string.feedback_email_body_template));

        hideRateUs();
    }

    @Override
    public void rateLater() {
        model.setRateLater(view.getContext());

        hideRateUs();
    }

    /**
     * The banner comes back only while the story is still running.
     */
    private void hideRateUs() {
        if(!story_ended)
            view.showBanner();

        view.hideRateUs();
    }

    private void showRateUsDialog() {
        view.hideBanner();

        view.showRateUsDialog();
    }

    /**
     * Resets progress and views, may show an interstitial, and locks the next button for 3 s if
     * the first message starts with an ellipsis.
     */
    @Override
    public void readAgain() {
        Context context = view.getContext();

        model.readAgain(context);
        view.showBanner();
        story_ended = false;

        view.resetViewsForReadingAgain();

        Ads.showInterstitialIfPossible(view.getViewActivity(), AdsPrefs.allowShowAds(context), AdsPrefs.allowShowInterstitials(context));

        view.updateReadPercent(readPercent());


        if(nextMessageWithWaiting(0))
            blockNextForNSec(3);
    }

    @Override
    public void watchRewardedVideo() {
        Ads.showRewardedVideoIfPossible(view.getViewActivity(), true);
        model.clearRewardedVideoTimer(view.getContext(), story_path);
        hideRewarded();
        cancelDelayedNotification();
    }

    /**
     * Prefers the style at index 1 and falls back to index 0 if reading it throws.
     */
    @Override
    public MessageBubbleStyle getFirstBubbleStyle() {
        MessageBubbleStyle main_style;
        try {
            main_style = model.getStory().getStyle(1);
        }
        catch (Exception e) {
            main_style = model.getStory().getStyle(0);
        }
        return main_style;
    }

    /**
     * While the screen is visible, the end of the timer makes the pending reminder unneeded, so it
     * is cancelled.
     */
    @Override
    public void rewardedTimerFinished() {
        if(onscreen)
            cancelDelayedNotification();
    }

    private void notifyNextMessage() {

    }

    private void setDelayedNotification(long ts) {
        setDelayedNotification(ts, null);
    }

    /**
     * Builds a notification from the message the story returns as next, titled with its role's
     * name; audio, image and video messages get a text placeholder instead of their body. The id
     * is set only when one is given.
     */
    private void setDelayedNotification(long ts, String id) {


        MessageModel model_message = model.getStory().getNextMessage(view.getContext());

        String notification_content = model_message.getBody();

        try {
            if (model_message.getType() == MessageModel.MESSAGE_TYPE.AUDIO)
                notification_content = "[ :audio file: ]";

            if (model_message.getType() == MessageModel.MESSAGE_TYPE.IMAGE)
                notification_content = "[ :image: ]";

            if (model_message.getType() == MessageModel.MESSAGE_TYPE.VIDEO)
                notification_content = "[ :video file: ]";
        }
        catch (Exception e) {}

        logger.wlog("notifyNextMessage");

        NotificationBuilder b = NotificationBuilder.create(view.getContext())
                    .ofStory(story_path)
                    .withTitle(model.getStory().getRole(model_message.getRole()).getName())
                    .withText(notification_content);

        if(id != null)
            b.withId(id);

        b.delayedShow(ts);
    }

    /**
     * Schedules one reminder a day from now with id "24h", then ten more at 1 day plus k times 48
     * hours for k from 1 to 10, e.g. 72 hours for "48h_1" and 504 hours for "48h_10".
     */
    private void setDelayed24h() {
        setDelayedNotification(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, "24h");

        int k = 1;
        for (String id : delayed48NotificationIDs) {
            setDelayedNotification(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY + k * 48 * AlarmManager.INTERVAL_HOUR, id);
            k++;
        }
    }

    /**
     * Clears both the scheduled reminders and any notification already shown for this story.
     */
    private void cancelDelayedNotification() {
        NotificationBuilder.create(view.getContext())
                .ofStory(story_path)
                .delayedCancel();


        NotificationBuilder.create(view.getContext())
                .ofStory(story_path)
                .cancel();
    }
}
