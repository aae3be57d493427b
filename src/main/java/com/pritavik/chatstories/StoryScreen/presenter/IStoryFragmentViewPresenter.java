/*
 * Calls a story fragment's view makes on its presenter: loading a story by path, advancing
 * messages, unlocking, rewarded video, rating prompts, pause and resume, touch forwarding and
 * closing.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.view.MotionEvent;

import com.pritavik.augment_lib.MVP.IViewPresenter;
import com.pritavik.chatstories.Data.MessageBubbleStyle;

public interface IStoryFragmentViewPresenter extends IViewPresenter {
    void init(String story_path);
    MessageBubbleStyle getFirstBubbleStyle();
    void nextClicked();
    void unlockThis();
    void unlockAll();
    void recyclerViewOnTouch(MotionEvent event);
    void onPause();
    void onResume();

    void watchRewardedVideo();

    void rewardedTimerFinished();

    void goodRate();

    void badRate();

    void rateLater();

    void readAgain();

    boolean closeAction();
}
