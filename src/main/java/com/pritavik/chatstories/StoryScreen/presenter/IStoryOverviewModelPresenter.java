/*
 * StoryOverviewModel.fetchTapsAndLikes delivers counts here; -1 means the story uid was
 * unreadable.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import com.pritavik.augment_lib.MVP.IModelPresenter;

public interface IStoryOverviewModelPresenter extends IModelPresenter {
    void tapsAndLikesFetched(int taps,int likes);
}
