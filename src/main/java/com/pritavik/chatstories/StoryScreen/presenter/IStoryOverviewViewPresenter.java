/*
 * Overview view's calls to its presenter: read progress by story path, and view creation with
 * prefetched tap and like counts.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IStoryOverviewViewPresenter extends IViewPresenter {
    float getReadPercent(String story_path);

    void viewCreated(Context context, int prefetched_taps, int prefetched_likes);
}
