/*
 * Contract for the screen hosting a story: show, lift or pop back the overview, report whether it
 * is visible, signal that the story may open, and close.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.app.Activity;
import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;

public interface IStoryScreenView extends IView {
    void showOverview(StoryOverviewData overview_data, boolean show_loading);

    void throwOverviewUp();

    void popupOverview();

    Context getContext();

    void canOpenStory();

    Activity getViewActivity();

    boolean overviewOnScreen();

    void closeMe();
}
