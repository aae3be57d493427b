/*
 * Shows a story's overview. viewCreated sets up the views and fills in the title and description
 * from the model, then shows the tap and like counts, either from prefetched values or after the
 * model fetches them and calls tapsAndLikesFetched. Read percent comes from the model.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.chatstories.StoryScreen.model.IStoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewInfo;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.view.IStoryOverviewView;

public class StoryOverviewPresenter extends BasePresenter<IStoryOverviewView, IStoryOverviewModel> implements IStoryOverviewViewPresenter, IStoryOverviewModelPresenter {

    private String story_path;

    public StoryOverviewPresenter(IStoryOverviewView view, String story_path)
    {
        super(view);
        this.story_path = story_path;
    }

    @Override
    protected void initModel() {
        model = new StoryOverviewModel(this);
    }

    @Override
    public void viewCreated(Context context, int prefetched_taps, int prefetched_likes) {
        view.initViews();

        StoryOverviewInfo story_info = model.getInfo(context, story_path);
        view.setInfo(story_info.title, story_info.description);

        // A negative prefetched value means no counts were passed, so the model fetches them
        // instead.
        if(prefetched_taps >= 0 && prefetched_likes >= 0)
            view.showHideTapsAndLikes(prefetched_taps, prefetched_likes);
        else
            model.fetchTapsAndLikes(context, story_path);
    }

    @Override
    public void tapsAndLikesFetched(int taps, int likes) {
        view.showHideTapsAndLikes(taps, likes);
    }

    @Override
    public float getReadPercent(String story_path) {
        return model.getReadPercent(view.getContext(), story_path);
    }
}
