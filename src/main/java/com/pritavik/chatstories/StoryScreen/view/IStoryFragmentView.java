/*
 * Declares what a story-reading screen's view must do for its presenter: lay out the message list
 * from a style path and a starting message count, reveal messages one by one and scroll to the
 * newest, show read-progress text, drive the premium, rewarded-video timer, banner and rate-us
 * prompts, mark the story's end, and reset for a fresh reading.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.app.Activity;
import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;
import com.pritavik.chatstories.Data.PremiumInfo;
import com.pritavik.chatstories.Data.StoryModel;

public interface IStoryFragmentView extends IView {

    void setupViews(String style_path, boolean set_the_end_text);

    void setupRecyclerView(StoryModel model, int messages_to_show, String style_path);

    void setTitle(String title);

    boolean showNextMessage();

    void scrollToLast();

    void updateReadPercent(String text);

    void collapseAppBar();

    Activity getViewActivity();

    Context getContext();

    boolean isRateUsShowing();

    void showPremiumLay(boolean show, PremiumInfo info);

    void storyEnded(boolean animate);

    void hideBanner();

    void hideRewardedTimer();

    void showRewardedVideoTimer(long rewarded_video_timer_ts);

    void showRateUsDialog();

    void hideRateUs();

    void setNextClickable(boolean clickable);

    void showUnlockAllError();

    void showUnlockThisError();

    void toTheEnd();

    boolean setupBanners();

    void resetViewsForReadingAgain();

    void showOverview();

    void showBanner();

    void closeMe();

    int getShowingMessages();
}
