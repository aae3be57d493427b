/*
 * Hosts a story screen in which a vertical pager shows an overview page with a transparent page
 * below it. Swiping onto the transparent page, by hand or through throwOverviewUp, removes the
 * pager and calls presenter.pagerSwipeUp, after which the story fragment in the container behind
 * it is used. The presenter calls back into the activity through showOverview, canOpenStory,
 * popupOverview and closeMe, and the activity forwards fragment callbacks, back presses and
 * lifecycle events to it. not_use_pager survives recreation through the saved state. When the
 * story becomes openable, the overview's rendered view is saved as a screenshot once per story
 * uid.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryScreenViewPresenter;
import com.pritavik.chatstories.StoryScreen.presenter.StoryScreenPresenter;
import com.pritavik.libraryblock.Ads.GeneralBanner;
import com.pritavik.libraryblock.Utils.BlockerError;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.story_screen)
public class StoryScreenActivity
        extends BaseActivity<IStoryScreenViewPresenter>
        implements IStoryScreenView,StoryOverviewFragment.Interaction, StoryFragment.Interaction, GeneralBanner.BannerInterface {

    public static final String EXTRA_GET_ALL_BY_YOURSELF_STORY_PATH = "EXTRA_GET_ALL_BY_YOURSELF_STORY_PATH";

    /**
     * Saved-state key recording whether the overview pager was already dismissed.
     */
    private static final String KEY_PAGER_HIDDEN = "KEY_PAGER_HIDDEN";

    @ViewById(R.id.pager)
    VerticalViewPager pager;

    @ViewById(R.id.touch_blocker)
    View touch_blocker;


    private OverviewAdapter overviewAdapter;

    /**
     * True once the pager has been swiped away or was restored as dismissed; throwOverviewUp does
     * nothing while it is set.
     */
    private boolean not_use_pager = false;

    /**
     * Last non-null data given to showOverview; popupOverview reuses it to rebuild the pager.
     */
    private StoryOverviewData overview_saved_data = null;
    /**
     * Set by canOpenStory so that a re-shown overview can be switched straight to its loaded
     * state.
     */
    private boolean story_loaded = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putBoolean(KEY_PAGER_HIDDEN,not_use_pager);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public String getScreenStyleResourceName() {
        return getString(R.string.res_story_screen);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.wlog("on create, intent == "+getIntent());

            // Only a saved true changes the flag; any other state keeps the false default.
            if(savedInstanceState != null) {
                if(savedInstanceState.getBoolean(KEY_PAGER_HIDDEN))
                    not_use_pager = true;
            }
        }

    @AfterViews
    public void afterViews() {

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to load, so the screen closes instead of initialising
        // the presenter.
        if(extras == null) {
            finish();
        }
        else {
            presenter.init(extras,R.id.story_container, getSupportFragmentManager(),touch_blocker);
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new StoryScreenPresenter(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void storyClicked(String story_data_path) {
        presenter.storyClicked();
    }

    @Override
    public void onBackPressed() {
        // closeAction returns true when the presenter handled back itself; only otherwise does the
        // activity finish.
        if(!presenter.closeAction())
            finish();
    }

    @Override
    public void storyPrepared() {
        presenter.storyPrepared();
    }

    @Override
    public void overviewPrepared() {
        // The story is prepared only after the overview reports ready, so the overview always
        // comes first.
        presenter.prepareStory();
    }

    @Override
    public void canOpenStory() {

        // Marks the story loaded, saves an overview screenshot if this story has none yet, then on
        // the pager's queue tells the adapter to show its loaded state.
        story_loaded = true;

        if(overviewAdapter != null) {
            // getItem(0) returns the cached or tag-restored overview, or creates a new one if
            // neither exists.
            StoryOverviewFragment f = (StoryOverviewFragment) overviewAdapter.getItem(0);
            if(f.story_path != null ) {
                final String story_uid = StoryOverviewModel.getStoryUid(context, f.story_path);
                if(story_uid != null) {
                    // skip stories whose screenshot is already saved
                    if(!StoryOverviewModel.hasStoryScreenshootFile(context, story_uid)) {

                        try {
                            final View v = f.rootView();
                            // Posting defers drawing until the view's queued work, including
                            // layout, has run, so width and height reflect its laid-out size.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas c = new Canvas(b);
                                    v.draw(c);
                                    try {
                                        StoryOverviewModel.writeStoryScreenshootFile(context, story_uid, b);
                                    } catch (Exception e) {
                                        // Write failures are shown through BlockerError instead of
                                        // being thrown out of the runnable.
                                        BlockerError.showBlocker(context, e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            BlockerError.showBlocker(context, e);
                        }
                    }
                }
            }
        }

        pager.post(new Runnable() {
            @Override
            public void run() {
                // The pager may have been dismissed between posting and running, which nulls the
                // adapter, hence the re-check.
                if(overviewAdapter != null) {
                    overviewAdapter.storyLoaded();
                    overviewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    @Override
    public void popupOverview() {
        // Re-shows the overview with the saved data and no loading state; if the story had already
        // loaded, canOpenStory is replayed so the new overview gets its loaded animation and
        // screenshot check.
        not_use_pager = false;
        showOverview(overview_saved_data, false);
        if(story_loaded)
            canOpenStory();
    }

    @Override
    public void showOverview(StoryOverviewData data, boolean show_loading) {
        // Null data is only logged; the pager and saved data stay unchanged.
        if(data == null)
            logger.elog("overview data == null!");
        else {
            overview_saved_data = data;
            // The pager is built only when it has no adapter; later calls just update
            // overview_saved_data.
            if (pager.getAdapter() == null) {
                not_use_pager = false;
                pager.setAdapter(overviewAdapter = new OverviewAdapter(getSupportFragmentManager(), data, show_loading));
                // A limit of 1 keeps both pages alive, since there are only two.
                pager.setOffscreenPageLimit(1);
                pager.setVisibility(View.VISIBLE);

                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // Set while page 1 is selected; teardown waits for the next change to idle so
                    // the swipe animation can finish first.
                    private boolean scrolled = false;

                    private boolean auto_used = false;

                    private int state = ViewPager.SCROLL_STATE_IDLE;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        elog("selected page == "+position);

                        // Page 1 is the transparent page, so selecting it means the overview was
                        // swiped away; dragging back to page 0 brings it back.
                        scrolled = position == 1;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        this.state = state;

                        if (scrolled) {
                            switch (state) {
                                case ViewPager.SCROLL_STATE_DRAGGING:
                                    break;
                                case ViewPager.SCROLL_STATE_IDLE: {
                                    // overview swiped away: drop the pager and hand over to the story
                                    overviewAdapter.destroyFragments();
                                    overviewAdapter = null;

                                    pager.setAdapter(null);
                                    pager.setVisibility(View.GONE);
                                    // Removing the listeners also removes this one, so the
                                    // teardown runs only once per pager setup.
                                    pager.clearOnPageChangeListeners();

                                    not_use_pager = true;

                                    // The presenter is told last, after the pager is gone and
                                    // not_use_pager is set.
                                    presenter.pagerSwipeUp();
                                    break;
                                }
                                case ViewPager.SCROLL_STATE_SETTLING:
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    @Override
    public void throwOverviewUp() {
        // Animating to page 1 drives the same listener path as a manual swipe, so it also ends in
        // the teardown.
        if(pager == null || not_use_pager)
            return;
        pager.setCurrentItem(1, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ads.prepareInterstitialsAndRewardedVideos(this);
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }


    @Override
    public boolean allowShowBanner() {
        return AdsPrefs.allowShowAds(context);
    }

    @Override
    public void showOverview() {
        presenter.showOverviewRequest();
    }

    @Override
    public void closeMe() {
        finish();
    }

    @Override
    public boolean overviewOnScreen() {
        // The adapter is non-null exactly from showOverview until the swipe teardown, so this
        // reports whether the overview is showing.
        return pager.getAdapter() != null;
    }

    /**
     * Two-page adapter: page 0 is the overview fragment and page 1 a TransparentFragment. It runs
     * its own fragment transactions under fixed tags, so after recreation the existing fragments
     * are found by tag instead of being recreated.
     */
    private class OverviewAdapter extends FragmentPagerAdapter {

        /**
         * Returned by getCount; only ever 2 in this code.
         */
        private int visiblePages = 2;

        private Logger logger = new Logger("overview");

        private final String TAG_POS_0 = "OVERVIEW_FRAGMENT_TAG";
        private final String TAG_POS_1 = "TRANSPARENT_FRAGMENT_TAG";

        private FragmentManager fm;

        private StoryOverviewData overview_data;

        private boolean show_loading;

        /**
         * Per-position cache; its length of 2 bounds the valid positions.
         */
        private Fragment[] fragments;

        public OverviewAdapter(FragmentManager fm, StoryOverviewData overview_data, boolean show_loading) {
            super(fm);
            this.fm = fm;
            this.overview_data = overview_data;
            this.show_loading = show_loading;

            fragments = new Fragment[2];

        }

        private String getTag(int position) {
            switch (position) {
                case 0:
                    return TAG_POS_0;
                case 1:
                    return TAG_POS_1;
            }

            // Fallback tag for positions outside 0 and 1.
            return "" + position;
        }

        public void storyLoaded() {
            getOverview().animateLoaded();
            visiblePages = 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The assert runs only when assertions are enabled; otherwise an out-of-range position
            // throws ArrayIndexOutOfBoundsException on the array access.
            assert(position >= 0 && position < fragments.length);
            if (fragments[position] != null) {
                fm.beginTransaction().remove(fragments[position]).commit();
                // Clearing the slot makes a later getItem look the fragment up by tag or build a
                // fresh one.
                fragments[position] = null;
                logger.wlog("DESTROYED with tag: " + getTag(position));
            }
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment fragment = getItem(position);

            // Adds the fragment only if none with this tag is registered, avoiding a duplicate
            // when getItem picked up a restored fragment.
            if (fm.findFragmentByTag(getTag(position)) == null) {
                fm.beginTransaction().add(container.getId(), fragment, getTag(position)).commit();
            }
            return fragment;
        }

        @Override
        public boolean isViewFromObject(View view, Object fragment) {
            return ((Fragment)fragment).getView() == view;
        }

        @Override
        public int getCount() {
            return visiblePages;
        }

        @Override
        public Fragment getItem(int position) {

            assert(position >= 0 && position < fragments.length);

            // Lookup order: cached slot, then fragment restored under the position's tag, then a
            // new fragment.
            if (fragments[position] == null) {

                Fragment f_restore = fm.findFragmentByTag(getTag(position));
                if (f_restore != null) {
                    logger.wlog("RESTORED with tag: " + getTag(position));
                    fragments[position] = f_restore;
                    return fragments[position];
                }

                if(position == 0) {
                    fragments[position] =  StoryOverviewFragmentBuilder.newStoryOverviewFragment
                            (overview_data.add_bottom_space,
                             false,
                             overview_data.likes, overview_data.taps,
                             overview_data.show_likes,
                             show_loading,
                             overview_data.show_taps,
                             overview_data.story_path);

                    // fragments[0] is already set, so getOverview returns this fragment without
                    // calling getItem again.
                    getOverview().animateStartLoading();

                }
                if(position == 1) {
                    fragments[position] = new TransparentFragment();
                }


                logger.wlog("CREATED with tag: " + getTag(position));
            }

            return fragments[position];
        }

        private StoryOverviewFragment getOverview() {
            StoryOverviewFragment res = (StoryOverviewFragment) fragments[0];
            // An empty slot is filled by getItem, which may create the fragment.
            if(res == null)
                res = (StoryOverviewFragment) getItem(0);
            return res;
        }

        public void destroyFragments() {
            // destroyItem uses neither the container nor the object, so null is passed for both.
            destroyItem(null,0, null);
            destroyItem(null,1,null);
        }

    }

}
