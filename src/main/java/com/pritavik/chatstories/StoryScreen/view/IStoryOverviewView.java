/*
 * Contract the story overview card offers its presenter: bind its views, fill in name and
 * description, and show tap and like counts.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;

public interface IStoryOverviewView extends IView {
    Context getContext();

    void setInfo(String story_name, String story_description);

    void showHideTapsAndLikes(int taps, int likes);

    void initViews();
}
