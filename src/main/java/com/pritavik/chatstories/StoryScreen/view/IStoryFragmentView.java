package com.pritavik.chatstories.StoryScreen.view;

import android.app.Activity;
import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;
import com.pritavik.chatstories.Data.PremiumInfo;
import com.pritavik.chatstories.Data.StoryModel;

public interface IStoryFragmentView extends IView {

    void setupViews(String story_path, boolean show_add_cowntdown);

    void setupRecyclerView(StoryModel model, int messages_to_show, String story_path);

    void setTitle(String title);

    boolean showNextMessage();

    void scrollToLast();

    void updateReadPercent(String path);

    void collapseAppBar();

    Activity getViewActivity();

    Context getContext();

    boolean isRateUsShowing();

    void showPremiumLay(boolean show, PremiumInfo info);

    void storyEnded(boolean is_menu);

    void hideBanner();

    void hideRewardedTimer();

    void showRewardedVideoTimer(long time_left);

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
