/*
 * Model contract for a story overview card: read a story's title and description, fetch and read
 * its taps and likes, and report how much of it was read.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IModel;

public interface IStoryOverviewModel extends IModel{
    StoryOverviewInfo getInfo(Context context, String path);

    void fetchTapsAndLikes(Context context, String path);

    int getTaps(Context context, String path);

    int getLikes(Context context, String path);

    float getReadPercent(Context context, String path);
}
