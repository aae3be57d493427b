/*
 * Operations the main-screen presenter calls on its activity: opening a story, showing the bottom
 * bar, finishing, building the story list and refreshing it.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;

public interface IMainScreenView extends IView {
    Context getContext();

    void openStory(StoryOverviewData data);

    void showBottomBar();

    void closeMe();

    void fillStoriesContainer(String[] story_paths, MainOptions options);

    void updateList();
}
