/*
 * Shows a story's overview card: cover, title, description, tap and like counts, a premium badge,
 * a read-progress bar and an animated loading label, all styled from story_path plus "/styles".
 * initPresenter injects the @Arg fields before building the presenter with story_path.
 * onViewCreated then gives the presenter the prefetched counts, and text and counts come back
 * through setInfo and showHideTapsAndLikes. The host Activity must implement Interaction, which
 * hears when the overview is ready and when the description is tapped. Loading animations
 * requested before the view exists are remembered in flags and replayed in onViewCreated.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.pritavik.augment_lib.MVP.BaseFragment;
import com.pritavik.augment_lib.Utils.ViewUtils;
import com.pritavik.chatstories.Data.PremiumInfo;
import com.pritavik.chatstories.MainScreen.view.BottomBarFragment;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryOverviewViewPresenter;
import com.pritavik.chatstories.StoryScreen.presenter.StoryOverviewPresenter;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

@FragmentWithArgs
public class StoryOverviewFragment extends BaseFragment<IStoryOverviewViewPresenter> implements IStoryOverviewView {

    /**
     * The show flags are only requests: a count of zero hides its part regardless.
     */
    @Arg
    boolean show_taps;
    @Arg
    int prefetched_taps;
    @Arg
    boolean show_likes;
    @Arg
    int prefetched_likes;
    @Arg
    String story_path;
    @Arg
    boolean in_menu;
    @Arg
    boolean add_bottom_space;
    @Arg
    boolean show_loading;

    CustomizableImageView cover_image;
    CustomizableTextView title;
    CustomizableTextView description;
    CustomizableTextView loading_label;
    BottomBarFragment bottom_bar;
    CustomizableImageView likes_icon;
    CustomizableTextView likes_label;
    private View read_progress_shadow;
    private CustomizableImageView read_progress;
    private CustomizableImageView read_progress_background;
    private Interaction interaction;

    /**
     * False until onViewCreated; the animation entry points check it before touching views.
     */
    private boolean view_created = false;

    public View rootView() {
        return root;
    }

    /**
     * Record animation requests made too early, so onViewCreated can carry them out.
     */
    private boolean animate_start_loading = false;
    private boolean animate_loaded = false;

    public void screenShoot() {

    }

    @Override
    protected void initPresenter() {
        // Arguments must be injected first because the presenter is built with story_path.
        StoryOverviewFragmentBuilder.injectArguments(this);
        presenter = new StoryOverviewPresenter(this, story_path);
    }

    @Override
    protected int getRootLayoutResourceId() {
        return R.layout.story_overview_fragment;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Attaching to a context that is not an Interaction fails at once with ClassCastException.
        if (c instanceof Interaction) {
            interaction = (Interaction) c;
        } else
            throw new ClassCastException(c + " must implement " + Interaction.class);
    }


    /**
     * The flag is set before replaying deferred animations so they run instead of deferring again.
     * loading_label is used here, so initViews must already have bound the views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        presenter.viewCreated(context, prefetched_taps, prefetched_likes);
        view_created = true;

        if(animate_start_loading) animateStartLoading();
        if(animate_loaded) animateLoaded();

        interaction.overviewPrepared();

        if(!show_loading) loading_label.setVisibility(View.GONE);
    }

    public void animateStartLoading() {
        animate_start_loading=true;
        if(!view_created) return ;
        // nothing to do right now...
    }

    /**
     * Deferred to onViewCreated when the view is not there yet; otherwise starts the loading
     * label's fade cycle.
     */
    public void animateLoaded() {
        animate_loaded = true;
        if(!view_created) return ;
        loadingLabelAnimateDisappear();
    }

    private void loadingLabelCancelAnimation() {
        loading_label.animate().cancel();
    }

    /**
     * Drops the label 40 px, then lifts it 20 px while fading in over one second. When done it
     * fades out again, so appear and disappear loop for as long as the fragment stays added.
     */
    private void loadingLabelAnimateAppear() {

        loading_label.setY(loading_label.getY() + 40f);
        loading_label.animate().translationYBy(-20f).alpha(1f).setDuration(1000)
                .setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAdded()) loadingLabelAnimateDisappear();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Lifts the label 20 px and fades it out, then swaps in the loaded text and calls the appear
     * step. A label starting at Y0 goes to Y0-20, is set to Y0+20, and animates back to Y0.
     */
    private void loadingLabelAnimateDisappear() {
        loading_label.animate().translationYBy(-20f).alpha(0f).setDuration(1000)
                .setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // getString needs the fragment attached, and this check also ends the loop
                        // once the fragment is removed.
                        if (isAdded()) {
                            loading_label.setText(getString(R.string.story_loaded));
                            loadingLabelAnimateAppear();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Every later view method relies on these lookups. add_bottom_space shows the bottom bar and
     * its spacer; otherwise both are hidden at once. In menu mode the loading label starts empty.
     */
    @Override
    public void initViews() {
        cover_image = root.findViewById(R.id.uid_story_overview__cover_image);
        likes_icon = root.findViewById(R.id.uid_story_overview__likes_icon);
        likes_label = root.findViewById(R.id.uid_story_overview__likes_label);
        title = root.findViewById(R.id.uid_story_overview__story_title);
        description = root.findViewById(R.id.uid_story_overview__story_description);
        loading_label = root.findViewById(R.id.uid_story_overview__loading_text);
        bottom_bar = (BottomBarFragment) getChildFragmentManager().findFragmentById(R.id.bottom_bar_fragment);
        read_progress_shadow = root.findViewById(R.id.read_progress_shadow);
        read_progress = root.findViewById(R.id.uid_story_overview__progress);
        read_progress_background = root.findViewById(R.id.uid_story_overview__progress_background);

        if (add_bottom_space) {
            bottom_bar.show();
            root.findViewById(R.id.bottom_space).setVisibility(View.VISIBLE);
        } else {
            bottom_bar.hideInstantly();
            root.findViewById(R.id.bottom_space).setVisibility(View.GONE);
        }

        likes_label.setText("");
        loading_label.setText(in_menu ? "" : getString(R.string.story_loading));

        customizeViews();

        // Tapping the description hands story_path to the host.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.storyClicked(story_path);
            }
        });
        updatePremium();
    }

    /**
     * Non-premium stories hide the whole badge; premium ones show the unlocked or the locked
     * variant according to PremiumInfo.isUnlocked.
     */
    private void updatePremium() {
        View premium_lay = root.findViewById(R.id.premium_lay);
        PremiumInfo info = PremiumInfo.get(getContext(), story_path);
        if (info.isPremium()) {
            premium_lay.setVisibility(View.VISIBLE);
            if(info.isUnlocked(context)) {
                root.findViewById(R.id.premium_unlocked).setVisibility(View.VISIBLE);
                root.findViewById(R.id.premium_locked).setVisibility(View.GONE);
            }
            else {
                root.findViewById(R.id.premium_unlocked).setVisibility(View.GONE);
                root.findViewById(R.id.premium_locked).setVisibility(View.VISIBLE);
            }
        } else {
            premium_lay.setVisibility(View.GONE);
        }
    }

    /**
     * Each styled view reads from story_path plus "/styles", so "X" gives "X/styles".
     */
    private void customizeViews() {
        String style_path = story_path + "/styles";
        cover_image.customize(context, style_path, in_menu, false, true);
        likes_icon.customize(context, style_path);
        likes_label.customize(context, style_path);
        title.customize(context, style_path);
        description.customize(context, style_path);
        loading_label.customize(context, style_path);

        ViewUtils.addShadow(getContext(), title, 0.3f, 0.6f, 0.3f, Color.BLACK);
        ViewUtils.addShadow(getContext(), likes_label, 0.3f, 0.6f, 1.6f, Color.BLACK);
        ViewUtils.addShadow(getContext(), description, 0.3f, 0.6f, 0.3f, Color.BLACK);
        ViewUtils.addShadow(getContext(), loading_label, 0.3f, 0.6f, 1.6f, Color.BLACK);

        read_progress.customize(context, style_path);
        read_progress_background.customize(context, style_path);
        updateProgress();
    }

    /**
     * The read percent becomes the bar's layout weight, so its width is shared with its siblings
     * in proportion to their weights. The shadow disappears only at exactly 100, so 40 gives
     * weight 40 and keeps the shadow.
     */
    private void updateProgress() {
        float percent = presenter.getReadPercent(story_path);
        ((LinearLayout.LayoutParams) read_progress.getLayoutParams()).weight = percent;
        read_progress.requestLayout();

        read_progress_shadow.setVisibility(percent == 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showHideTapsAndLikes(int fetched_taps, int fetched_likes) {
        if(isAdded())
        showHideTapsAndLikes(context, show_taps, show_likes, likes_icon, likes_label, fetched_taps, fetched_likes);
    }

    /**
     * A zero count switches its part off whatever the flag says; the flags are local copies, so
     * the fragment's fields stay unchanged. With nothing left, icon and label are hidden. With
     * both flags on, taps 1200 and likes 0 give only the taps text. When both parts show, they are
     * joined by a bullet padded with two spaces on each side.
     */
    public static void showHideTapsAndLikes(Context context, boolean show_taps, boolean show_likes, View likes_icon, TextView likes_label, int fetched_taps, int fetched_likes) {
        if (fetched_taps == 0) show_taps = false;
        if (fetched_likes == 0) show_likes = false;

        if (!show_taps && !show_likes) {
            likes_icon.setVisibility(View.GONE);
            likes_label.setVisibility(View.GONE);
        } else {
            likes_icon.setVisibility(View.VISIBLE);
            likes_label.setVisibility(View.VISIBLE);

            String taps_and_likes = "";

            if (show_taps && !show_likes) taps_and_likes =
                    ViewUtils.makeMDivided(fetched_taps) + " " + context.getString(R.string.taps);

            if (!show_taps && show_likes) taps_and_likes =
                    ViewUtils.makeMDivided(fetched_likes) + " " + context.getString(R.string.likes);

            if (show_taps && show_likes) taps_and_likes =
                    ViewUtils.makeMDivided(fetched_taps) + " " + context.getString(R.string.taps)
                            + "  \u25CF  " +
                            ViewUtils.makeMDivided(fetched_likes) + " " + context.getString(R.string.likes);

            likes_label.setText(taps_and_likes);
        }
    }

    @Override
    public void setInfo(String story_name, String story_description) {
        title.setText(story_name);
        description.setText(story_description);
    }

    /**
     * Cancels the loading label's looping animation before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        loadingLabelCancelAnimation();
        super.onDestroy();
    }

    /**
     * Callbacks the host Activity must provide, checked in onAttach.
     */
    public interface Interaction {
        void storyClicked(String story_path);

        void overviewPrepared();
    }
}
