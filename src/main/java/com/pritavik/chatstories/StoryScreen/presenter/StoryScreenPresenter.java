/*
 * Hosts the story screen. init reads the launch extras into overview data, shows the overview and
 * briefly blocks touches, then prepareStory and storyPrepared attach and reveal the StoryFragment
 * under a fixed tag. Back presses go to the fragment once the story is showing. The pause time is
 * stored in preferences, so a resume more than two minutes later pops the overview up again.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.Services.SendStatsService;
import com.pritavik.chatstories.StoryScreen.model.IStoryScreenModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.model.StoryScreenModel;
import com.pritavik.chatstories.StoryScreen.view.IStoryScreenView;
import com.pritavik.chatstories.StoryScreen.view.StoryFragment;
import com.pritavik.chatstories.StoryScreen.view.StoryFragmentBuilder;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity;
import com.pritavik.libraryblock.Utils.BlockerError;

public class StoryScreenPresenter extends BasePresenter<IStoryScreenView, IStoryScreenModel> implements IStoryScreenViewPresenter {

    private static final String KEY_LAST_PAUSE_TS = "KEY_LAST_PAUSE_TS";

    private static Logger logger = new Logger("ssp");

    private StoryOverviewData overview_data;

    private int story_container;

    private FragmentManager fm;

    private boolean story_is_showing = false;
    private StoryFragment story_fragment;

    public StoryScreenPresenter(IStoryScreenView view)
    {
        super(view);
    }

    @Override
     protected void initModel() {
        model = new StoryScreenModel();
    }

    @Override
    public void init(Bundle info, int story_container, FragmentManager fm, View touch_blocker) {
        Context context = view.getContext();

        this.story_container = story_container;
        this.fm = fm;

        // Invalid extras show an error blocker and leave the screen uninitialised.
        if(readIntentData(context, info))
        {
            // The touch blocker swallows every touch for 1 s and is then hidden.
            blockTouches(touch_blocker);
            touch_blocker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    allowTouches(touch_blocker);
                }
            }, 1000);
            view.showOverview(overview_data, true);

            // Reuses a fragment already attached under the tag, e.g. after the activity is
            // recreated, so prepareStory won't add a second one.
            story_fragment = (StoryFragment) fm.findFragmentByTag(getTag());
        }
    }

    private void blockTouches(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    private void allowTouches(View v) {
        v.setVisibility(View.GONE);
        v.setOnTouchListener(null);
    }

    @Override
    public void prepareStory() {
        // Adds the fragment only once; the tag lets init find it again later.
        if(story_fragment == null) {
            story_fragment = new StoryFragmentBuilder(overview_data.story_path).build();

            fm.beginTransaction()
                    .add(story_container, story_fragment, getTag())
                    .commit();
        }
    }

    @Override
    public void storyPrepared() {
        story_is_showing = true;
        // prepareStory must have created the fragment first.
        assert(story_fragment != null);
        story_fragment.show();

        view.canOpenStory();
    }

    private boolean readIntentData(Context context, Bundle info) {
        boolean valid;

        // This launch path builds the overview data straight from the story path and raises the
        // stored read count of that story's styles model by one.
        if(info.containsKey(StoryScreenActivity.EXTRA_GET_ALL_BY_YOURSELF_STORY_PATH))
        {
            String story_path = info.getString(StoryScreenActivity.EXTRA_GET_ALL_BY_YOURSELF_STORY_PATH);

            overview_data = new StoryOverviewData(context, story_path, false, false, false);

            StoryModel story_model = new StoryModel(story_path + "/styles", "", "");
            story_model.setReadMessages(context, story_model.getReadMessages(context) + 1);
        }
        else
            overview_data = new StoryOverviewData(info);

        // Any result without a story path counts as invalid.
        if (overview_data != null && overview_data.story_path != null)
            valid = true;
        else
        {
            BlockerError.showBlocker(context, new IllegalArgumentException(this.toString() + " should receive all extras"));
            valid = false;
        }

        return valid;
    }

    @Override
    public void onPause() {
        Context context = view.getContext();

        setLastPauseTS(context);
        // Pausing also starts the stats service.
        SendStatsService.init(context, GameUtils.getAppId(context));
    }

    @Override
    public void onResume() {
        if (needShowOverviewPopup())
            view.popupOverview();
    }

    @Override
    public void pagerSwipeUp() {

        Context context = view.getContext();

        Ads.showInterstitialIfPossible(view.getViewActivity(), AdsPrefs.allowShowAds(context), AdsPrefs.allowShowInterstitials(context));

        StoryOverviewModel.addTapToSend(context, overview_data.story_path);
    }

    private static void setLastPauseTS(Context context) {
        logger.dlog("setLastPauseTS");
        Prefs.putLong(context, KEY_LAST_PAUSE_TS, System.currentTimeMillis());
    }

    private boolean needShowOverviewPopup() {
        long last_pause_ts = Prefs.getLong(view.getContext(), KEY_LAST_PAUSE_TS, 0);
        // True when more than 120000 ms have passed since the last pause; with no stored time the
        // default of 0 makes it true.
        boolean need_show = (System.currentTimeMillis() - last_pause_ts) > 2 * 60 * 1000;

        logger.dlog("needShowOverviewPopup: " + need_show);
        return need_show;
    }

    @Override
    public void showOverviewRequest() {
        // Works as a toggle: it closes the screen when the overview is already shown and shows the
        // overview otherwise.
        if (view.overviewOnScreen())
            view.closeMe();
        else
            view.showOverview(overview_data, false);
    }

    /**
     * Returns false until the story is showing, which leaves the back press to the caller.
     */
    @Override
    public boolean closeAction() {
        boolean handled = false;
        if(story_is_showing)
            handled = story_fragment.closeAction();
        return handled;
    }

    @Override
    public void storyClicked() {
        view.throwOverviewUp();
    }

    private String getTag(){
        return "story_fragment_tag";
    }

}
