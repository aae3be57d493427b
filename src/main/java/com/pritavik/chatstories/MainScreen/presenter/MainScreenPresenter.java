/*
 * Drives the main screen: once views exist it loads options and story paths from the model, then
 * either fills the list or, with exactly one story, opens it and finishes. It also cancels pending
 * delayed notifications, refreshes the list on taps/likes update broadcasts while resumed, and
 * decides whether back pops a fragment or closes the screen. viewsReady must run before
 * backPressed or storyClicked, since it sets fm and options.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.chatstories.MainScreen.model.IMainScreenModel;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.MainScreen.model.MainScreenModel;
import com.pritavik.chatstories.MainScreen.view.IMainScreenView;
import com.pritavik.chatstories.Receiver.InitAdsExtraKeysReceiver;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.presenter.StoryFragmentPresenter;
import com.pritavik.chatstories.Utils.NotificationBuilder;

public class MainScreenPresenter extends BasePresenter<IMainScreenView, IMainScreenModel> implements IMainScreenViewPresenter, IMainScreenModelPresenter {
    private FragmentManager fm;
    private boolean one_story_only;
    private MainOptions options;

    public MainScreenPresenter(IMainScreenView view, int big_story_container_id) {
        super(view);
    }

    /**
     * Rebinds the list whenever a taps/likes update broadcast arrives, so the counts on screen
     * refresh without reopening it.
     */
    BroadcastReceiver statsUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            view.updateList();
        }
    };

    @Override
    public void onResume() {
        // Registered on resume and removed on pause, so updates arrive only while the screen is in
        // the foreground.
        view.getContext().registerReceiver(statsUpdate, new IntentFilter(InitAdsExtraKeysReceiver.ACTION_TAPS_LIKES_UPDATED));
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws, so the exception is ignored
        // here.
        try {
            view.getContext().unregisterReceiver(statsUpdate);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initModel() {
        model = new MainScreenModel(this);
    }

    @Override
    public void viewsReady(Context context, FragmentManager fragment_manager) {
        // Options are read before stories, so they exist for both the list path and the
        // single-story path.
        options = model.getOptions(context);

        fm = fragment_manager;
        String[] story_paths = model.loadStories(context);

        // Null means loading failed and the blocker is already showing; nothing below runs,
        // notification cancelling included.
        if (story_paths == null) {
            return;
        }

        one_story_only = story_paths.length == 1;

        if (!one_story_only) {
            view.fillStoriesContainer(story_paths, options);
        }

        // With one story the list is skipped: the story opens directly and this screen finishes
        // behind it.
        if (one_story_only) {
            view.openStory(new StoryOverviewData(context, story_paths[0], one_story_only, options.show_taps, options.show_likes));
            view.closeMe();
        }

        // Cancels the delayed 24h notification and each id in the 48h set whenever the main screen
        // is set up.
        NotificationBuilder.create(view.getContext()).withId("24h").delayedCancel();

        String[] notifications = StoryFragmentPresenter.delayed48NotificationIDs;
        for (String id : notifications) {
            NotificationBuilder.create(view.getContext()).withId(id).delayedCancel();
        }

    }

    private boolean overviewOnScreen(String fragment_tag) {
        return fm.findFragmentByTag(fragment_tag) != null;
    }

    @Override
    public void backPressed() {
        // A single-story screen has no list to return to, so back always closes it.
        if (one_story_only) {
            view.closeMe();
        }
        else {
            doBack();
        }
    }

    private void doBack() {
        // Pops one fragment and shows the bottom bar again; with nothing stacked, back finishes
        // the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            view.showBottomBar();
        } else {
            view.closeMe();
        }
    }

    @Override
    public void storyClicked(String story_path) {
        // List taps always pass false for the single-story flag.
        view.openStory(new StoryOverviewData(view.getContext(), story_path, false, options.show_taps, options.show_likes));
    }

    @Override
    public float getReadPercent(String story_path) {
        return model.getReadPercent(view.getContext(), story_path);
    }

    private String getFragmentTag(int countedTagFromBackStack) {
        return "" + countedTagFromBackStack;
    }

}
