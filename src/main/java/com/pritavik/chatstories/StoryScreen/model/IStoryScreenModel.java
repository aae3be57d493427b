/*
 * Model contract for the story screen, which only needs the number of available stories.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IModel;

public interface IStoryScreenModel extends IModel{
    int getStoriesCount(Context context);
}
