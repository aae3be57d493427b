/*
 * Main-screen activity built with AndroidAnnotations: after views are injected it hands setup to
 * the presenter, then shows stories in a RecyclerView whose item height fills the screen when
 * there are few stories. Taps on overviews and back presses go to the presenter, which calls back
 * to open a story activity, show the bottom bar or finish. On resume it re-registers update
 * listening, rebinds the list so read percentages refresh, and prepares ads.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.MainScreen.presenter.IMainScreenViewPresenter;
import com.pritavik.chatstories.MainScreen.presenter.MainScreenPresenter;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_screen)
public class MainScreenActivity extends BaseActivity<IMainScreenViewPresenter> implements IMainScreenView,
        ViewHolderOverview.Interaction {

    @Override
    public String getScreenStyleResourceName() {
        return getString(R.string.res_main_screen);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initPresenter() {
        presenter = new MainScreenPresenter(this, R.id.story_big_fragment_layout);
    }

    @AfterViews
    public void viewsReady() {
        presenter.viewsReady(context, getSupportFragmentManager());
    }

    @ViewById(R.id.recycler_view)
    RecyclerView recycler_view;

    @FragmentById(R.id.bottom_bar_fragment)
    BottomBarFragment bottom_bar;

    @Override
    public void overviewClicked(String story_path) {
        presenter.storyClicked(story_path);
    }

    @Override
    public float getReadPercent(String story_path) {
        return presenter.getReadPercent(story_path);
    }

    @Override
    public void openStory(StoryOverviewData data) {
        Intent intent = new Intent(context, StoryScreenActivity_.class);
        // The story's overview data travels to the story activity as intent extras built by
        // pack().
        intent.putExtras(data.pack());
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void showBottomBar() {
        bottom_bar.show();
    }

    @Override
    public void onBackPressed() {
        presenter.backPressed();
    }

    /**
     * Uses the normal or the bigger dimension, then stretches items to share the height evenly if
     * their total would leave a gap: with height 1200, 3 items of 300 total 900, so each becomes
     * 400; 5 items total 1500 and stay at 300.
     */
    private int getOverviewSize(int lay_height, int count, boolean use_bigger_overview) {
        int item_height;
        if (use_bigger_overview) {
            item_height = getResources().getDimensionPixelSize(R.dimen.story_overview_bigger_height);
        }
        else {
            item_height = getResources().getDimensionPixelSize(R.dimen.story_overview_height);
        }

        int sum_height = count * item_height;
        if (sum_height < lay_height) {
            item_height = lay_height / count;
        }

        return item_height;
    }

    @Override
    public void updateList() {
        // Null-checked because a broadcast can arrive before the posted fill has created the
        // adapter.
        if (recycler_adapter != null) {
            recycler_adapter.notifyDataSetChanged();
        }
    }

    private RecyclerAdapter recycler_adapter;

    @Override
    public void fillStoriesContainer(final String[] story_paths, final MainOptions options) {
        // Posted so the adapter is built after layout, when recycler_view.getHeight() is the
        // measured height instead of 0.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                recycler_adapter =
                        new RecyclerAdapter(context, story_paths, options, getOverviewSize(recycler_view.getHeight(), story_paths.length, options.bigger_overview), MainScreenActivity.this);
                recycler_view.setLayoutManager(new LinearLayoutManager(context));
                recycler_view.setAdapter(recycler_adapter);
            }
        });
    }

    @Override
    public void closeMe() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter triggers its onDetachedFromRecyclerView, which clears the holders'
        // images.
        recycler_view.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        // Rebinding on every resume refreshes read percentages changed while a story was open; the
        // adapter is null before the posted fill has run and in single-story mode.
        if (recycler_adapter != null) {
            recycler_adapter.notifyDataSetChanged();
        }
        Ads.prepareInterstitialsAndRewardedVideos(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }
}
