/*
 * Calls the story screen view makes on its presenter. init receives the launch Bundle, the
 * story_container id, a FragmentManager and the touch_blocker view, and the other methods report
 * clicks, swipes, lifecycle and close events.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IStoryScreenViewPresenter extends IViewPresenter {
    void init(Bundle info, int story_container, FragmentManager fm, View touch_blocker);

    void storyClicked();

    void storyPrepared();

    void onPause();

    void onResume();

    boolean closeAction();

    void pagerSwipeUp();
    void prepareStory();

    void showOverviewRequest();
}
