/*
 * Model contract for one story's screen: load the story's info, messages and styles, track how
 * many messages were read, count Next taps to decide when a rate prompt is due, and keep a
 * per-story rewarded-video timer deadline. setupData must run before the getters that read the
 * loaded story.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IModel;
import com.pritavik.chatstories.Data.StoryModel;

public interface IStoryFragmentModel extends IModel{
    int getStoriesCount(Context context);

    void setupData(Context context);

    String getTitle();

    int getReadMessages(Context context);
    void setReadMessages(Context context, int count);

    int getMessageCount();

    String getStylePath();
    String getInfoPath();
    String getMessagesPath();

    void oneMoreNextClick(Context context);

    boolean needShowRateUsDialog(Context context);
    void appRated(Context context);
    void setRateLater(Context context);

    StoryModel getStory();

    void readAgain(Context context);

    void resetRewardedVideoTimer(Context context, String story_path);
    long getRewardedVideoTimerTS(Context context, String story_path);
    boolean isShowingRewarded(Context context, String story_path);
    void clearRewardedVideoTimer(Context context, String story_path);
}
