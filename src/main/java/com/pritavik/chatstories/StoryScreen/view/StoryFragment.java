/*
 * Shows one chat story as a list of message bubbles that reveal one at a time, with a collapsing
 * top bar, a next button, and overlays for rating, premium unlock and a rewarded-video countdown.
 * The fragment is the passive view of StoryFragmentPresenter: it forwards clicks, touches and
 * lifecycle events to the presenter, and the presenter calls back into the view methods to change
 * the screen. The host activity must implement Interaction; it is told when the story is prepared
 * and when to show the overview. setupViews has to run before the other view methods, because it
 * looks up every view field from root. The root stays hidden until show() is called.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.MVP.BaseFragment;
import com.pritavik.augment_lib.Utils.ViewUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.Data.MessageBubbleStyle;
import com.pritavik.chatstories.Data.PremiumInfo;
import com.pritavik.chatstories.Data.PremiumListener;
import com.pritavik.chatstories.Data.StoryModel;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryFragmentViewPresenter;
import com.pritavik.chatstories.StoryScreen.presenter.StoryFragmentPresenter;
import com.pritavik.libraryblock.Ads.AdMobBanner;
import com.pritavik.libraryblock.Ads.FacebookBanner;
import com.pritavik.libraryblock.Ads.GeneralBanner;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@FragmentWithArgs
public class StoryFragment extends BaseFragment<IStoryFragmentViewPresenter> implements IStoryFragmentView, View.OnClickListener, ViewHolderStoryEnd.IStoryEnd {
    //ui
    CustomizableImageView back_button_border;
    CustomizableImageView back_button_icon;
    CustomizableTextView story_title;
    CustomizableTextView read_percent;
    CustomizableImageView next_button_back;
    CustomizableTextView next_button_text;
    CustomizableImageView background;
    CustomizableImageView top_bar_background;
    View back_button_click_area;
    View next_lay;
    RecyclerView recycler_view;
    AppBarLayout app_bar;
    ImageView transparent_fade_out;
    View rate_us;
    View rate_us_lay;
    View rate_us_over;
    /**
     * Set while the rate-us slide-in runs and cleared 500 ms later, so a second show or a hide
     * can't interrupt the animation partway through.
     */
    private boolean rate_us_animating = false;
    View rewarded_video_lay;
    TextView rewarded_video_timer;
    FloatingActionButton scroll_to_end_button;

    //data
    @Arg
    String story_path;
    /**
     * Created in setupRecyclerView. Methods that call it, such as getShowingMessages,
     * showNextMessage and scrollToLast, need that call to have happened first.
     */
    private RecyclerAdapter recycler_adapter;
    /**
     * Stays null when ads are off or no banner network is picked, so every banner call checks for
     * null first.
     */
    private GeneralBanner banner;
    private SlowSpeedLayoutManager recycler_layout_manager;
    private Logger logger = new Logger("story");
    /**
     * Formats a remaining duration as HH:mm:ss. It is switched to GMT before use, so a duration
     * passed as epoch millis prints as itself with no zone offset.
     */
    private SimpleDateFormat timer_sdf = new SimpleDateFormat("HH:mm:ss");

    //timer
    private CountDownTimer rewarded_countdown;

    @Override
    public void initPresenter() {
        // Arguments are injected first, so story_path is filled in before the presenter exists and
        // before onViewCreated passes it to presenter.init.
        StoryFragmentBuilder.injectArguments(this);
        presenter = new StoryFragmentPresenter(this);
    }

    @Override
    protected int getRootLayoutResourceId() {
        return R.layout.story_fragment;
    }

    Interaction interaction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment can't work without Interaction, so attaching to any other host fails at
        // once instead of crashing later on the first callback.
        if (!(context instanceof Interaction)) {
            throw new ClassCastException("Activity must implement " + String.valueOf(Interaction.class));
        }
        interaction = (Interaction) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View superview = super.onCreateView(inflater, container, savedInstanceState);
        // The whole screen starts hidden. The host makes it visible by calling show(), which it
        // can do once storyPrepared has reached it.
        root.setVisibility(View.GONE);
        return superview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter is initialised with the story path before the host is notified, so
        // whatever the presenter sets up during init is in place when storyPrepared arrives.
        presenter.init(story_path);
        interaction.storyPrepared();
    }

    @Override
    public void collapseAppBar() {
        app_bar.setExpanded(false, true);
    }

    @Override
    public void setNextClickable(boolean clickable) {
        // Passing a null listener removes click handling, which is how the next button gets
        // disabled without changing how it looks.
        next_button_back.setOnClickListener(clickable ? this : null);
    }

    @Override
    public void setTitle(String title) {
        story_title.setText(title);
    }

    //views
    @Override
    public void setupViews(String style_path, boolean set_the_end_text) {
        // Order matters here: initViews fills the fields that customizeViews, setupAuxViews and
        // setupEvents use, and the square sizing of the next button comes last, once the button is
        // styled.
        initViews();
        customizeViews(style_path);
        setNextText(set_the_end_text ? getString(R.string.the_end) : getString(R.string.next));
        setupAuxViews();
        setupEvents();
        ViewUtils.makeSquare(next_button_back);
    }

    private void customizeViews(String style_path) {
        back_button_border.customize(context, style_path);
        back_button_icon.customize(context, style_path);
        story_title.customize(context, style_path);
        read_percent.customize(context, style_path);
        next_button_back.customize(context, style_path);
        next_button_text.customize(context, style_path);
        // The background gets the five-argument customize overload with its own flags, unlike the
        // other styled views.
        background.customize(context, style_path, false, false, true);
        top_bar_background.customize(context, style_path);

        //premium
        ((ImageView) root.findViewById(R.id.premium_star_icon)).setColorFilter(Color.parseColor("#00caaf"), android.graphics.PorterDuff.Mode.MULTIPLY);
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.premium_label0), "resources/files/Roboto-Medium.ttf");
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.premium_label1), "resources/files/Roboto-Medium.ttf");
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.premium_label2), "resources/files/Roboto-Medium.ttf");

        //rewarded video
        MessageBubbleStyle bs = presenter.getFirstBubbleStyle();
        // The rewarded-video overlay takes its colours from the first bubble style, so it matches
        // the story's chat theme.
        final int color1 = bs.getOverlayBubble();
        final int color2 = bs.getColorName();
        final int color3 = bs.getColorBody();
        // Keeps the RGB of the overlay colour and forces the alpha byte to 0xe5 (229 of 255, about
        // 90 % opaque). For example 0xff123456 becomes 0xe5123456, and 0x00123456 also becomes
        // 0xe5123456.
        final int colorT = (color1 & 0x00ffffff) | 0xe5000000;
        rewarded_video_lay.setBackgroundColor(colorT);
        ((ImageView) root.findViewById(R.id.rewarded_video_watch_button_back)).setColorFilter(color2, android.graphics.PorterDuff.Mode.MULTIPLY);
        ((TextView) root.findViewById(R.id.rewarded_video_label1)).setTextColor(color2);
        ((TextView) root.findViewById(R.id.rewarded_video_label2)).setTextColor(color3);
        ((TextView) root.findViewById(R.id.rewarded_video_label3)).setTextColor(color1);
        ((TextView) root.findViewById(R.id.rewarded_video_label4)).setTextColor(color3);
        ((TextView) root.findViewById(R.id.rewarded_video_timer)).setTextColor(color2);
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.rewarded_video_label1), "resources/files/Roboto-Medium.ttf");
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.rewarded_video_label2), "resources/files/Roboto-Medium.ttf");
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.rewarded_video_label3), "resources/files/Roboto-Medium.ttf");
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.rewarded_video_label4), "resources/files/Roboto-Medium.ttf");
        ViewUtils.setAssetFont(context, (TextView) root.findViewById(R.id.rewarded_video_timer), "resources/files/Roboto-Medium.ttf");
    }

    private void initViews() {
        back_button_border = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__back_button_border);
        back_button_icon = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__back_button_icon);
        story_title = (CustomizableTextView) root.findViewById(R.id.uid_story_screen__title);
        read_percent = (CustomizableTextView) root.findViewById(R.id.uid_story_screen__read_percent);
        next_button_back = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__next_button_back);
        next_button_text = (CustomizableTextView) root.findViewById(R.id.uid_story_screen__next_button_text);
        background = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__background);
        top_bar_background = (CustomizableImageView) root.findViewById(R.id.uid_story_screen__top_bar_background);
        back_button_click_area = root.findViewById(R.id.back_button_click_area);
        next_lay = root.findViewById(R.id.next_lay);
        recycler_view = (RecyclerView) root.findViewById(R.id.recycler_view);
        app_bar = (AppBarLayout) root.findViewById(R.id.app_bar);
        transparent_fade_out = (ImageView) root.findViewById(R.id.transparent_fade_out);
        rate_us = root.findViewById(R.id.rate_us);
        rate_us_lay = root.findViewById(R.id.rate_us_lay);
        rate_us_over = root.findViewById(R.id.rate_us_over);
        rewarded_video_lay = root.findViewById(R.id.rewarded_video_lay);
        // Both the rewarded-video overlay and the scroll-to-end button start hidden;
        // showRewardedVideoTimer and the scroll listener show them when needed.
        rewarded_video_lay.setVisibility(View.GONE);
        rewarded_video_timer = (TextView) root.findViewById(R.id.rewarded_video_timer);
        scroll_to_end_button = (FloatingActionButton) root.findViewById(R.id.scroll_to_end_button);
        scroll_to_end_button.setVisibility(View.GONE);
        transparent_fade_out.setScaleType(ImageView.ScaleType.FIT_XY);
        // View outline providers exist only from Lollipop on. A null provider removes the app
        // bar's outline, so it casts no elevation shadow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            app_bar.setOutlineProvider(null);
        }
    }

    private void setNextText(String text) {
        next_button_text.setText(text);
    }

    @Override
    public void toTheEnd() {
        setNextText(context.getString(R.string.the_end));
    }

    @Override
    public void storyEnded(final boolean animate) {
        // Switches the button label, drops the fade-out mask and expands the app bar. The next
        // layout is then faded out in a posted runnable, so the animation starts after any pending
        // layout pass.
        setNextText(context.getString(R.string.the_end));
        transparent_fade_out.setVisibility(View.GONE);
        app_bar.setExpanded(true, true);
        next_lay.post(new Runnable() {
            @Override
            public void run() {
                next_lay.animate()
                        .alpha(0.0f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(animate ? 1500 : 10)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Alpha 0 alone would still take touches, so the layout is set to
                                // GONE once the fade finishes. This listener stays attached to
                                // next_lay's animator, which is why resetViewsForReadingAgain
                                // replaces it.
                                next_lay.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            }
        });
    }

    //banners
    @Override
    public boolean setupBanners() {
        // Returns false only when the ad settings are invalid. A valid setup that picks no banner
        // network still returns true, with banner left null.
        boolean result = true;
        if (Ads.invalidSettings()) {
            result = false;
        } else {
            switch (Ads.needShowBanner()) {
                case BANNER_ADMOB:
                    banner = new AdMobBanner(context, (ViewGroup) root.findViewById(R.id.banner_ad_place), Ads.getBannerAdMobAdUnit());
                    banner.load();
                    break;
                case BANNER_FACEBOOK:
                    banner = new FacebookBanner(context, (ViewGroup) root.findViewById(R.id.banner_ad_place), Ads.getBannerFacebookAdPlacement(), context.getResources().getDimension(R.dimen.facebook_banner_width));
                    banner.load();
                    break;
                default:
                    break;
            }

            if (banner != null) {
                // The banner is still created and loaded when ads aren't allowed by the prefs; it
                // is only hidden.
                if (!AdsPrefs.allowShowAds(context)) {
                    banner.hide();
                }
            }

            //start preparing stuff
            Ads.prepareInterstitialsAndRewardedVideos(getActivity());
        }
        return result;
    }

    @Override
    public void showBanner() {
        if (banner != null) {
            banner.show();
        }
    }

    @Override
    public void hideBanner() {
        if (banner != null) {
            banner.hide();
        }
    }

    @SuppressWarnings({"deprecation", "ConstantConditions"})
    private void setupAuxViews() {
        //fade out transparent mask
        background.post(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the fragment is detached, and getResources needs it
                // to be added.
                if (isAdded()) {
                    // Asks for a collection before copying the full-size background into a bitmap,
                    // since running out of memory here only costs the effect, which the null
                    // checks below handle.
                    Runtime.getRuntime().gc();
                    Bitmap original = ViewUtils.loadBitmapFromView(background, background.getWidth(), background.getHeight());
                    if (original == null) {
                        logger.elog("not enough memory for transparent fade out!");
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The mask is decoded mutable, as getMaskedBitmap is given it along with
                        // the original.
                        options.inMutable = true;
                        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.fade_out_mask, options);
                        // The masked copy of the background is shown in transparent_fade_out above
                        // the list; it is hidden when the story ends and shown again on re-read.
                        Bitmap masked = ViewUtils.getMaskedBitmap(original, mask, true);
                        if (masked == null) {
                            logger.elog("not enough memory for transparent fade out!");
                        } else {
                            transparent_fade_out.setImageBitmap(masked);
                        }
                    }
                }
            }
        });
    }

    public boolean closeAction() {
        // Returns the presenter's answer so the host can decide whether to handle back itself. The
        // back-button click in onClick ignores this value.
        return presenter.closeAction();
    }

    @Override
    public void closeMe() {
        getActivity().finish();
    }

    @Override
    public void onPause() {
        // The banner is paused before the presenter, and both before super.onPause. onResume uses
        // the same order.
        if (banner != null) {
            banner.onPause();
        }
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (banner != null) {
            banner.onResume();
        }
        presenter.onResume();
        super.onResume();
    }

    @Override
    public void showOverview() {
        interaction.showOverview();
    }

    @Override
    public boolean isRateUsShowing() {
        // VISIBLE is set at the very start of showRateUsDialog, so this already returns true while
        // the slide-in is still running.
        return rate_us.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showRateUsDialog() {
        if (!rate_us_animating) {
            rate_us_animating = true;
            // Sets up the overlay transparent and the card invisible but laid out. The card's
            // height is read in the posted runnable, once rate_us has been laid out as VISIBLE.
            rate_us_over.setAlpha(0f);
            rate_us_lay.setVisibility(View.INVISIBLE);
            rate_us.setVisibility(View.VISIBLE);
            rate_us.post(new Runnable() {
                @Override
                public void run() {
                    int H = rate_us.getHeight();
                    int h = rate_us_lay.getHeight();
                    rate_us_over.setAlpha(0f);
                    rate_us_over.animate()
                            .alpha(1f)
                            .setDuration(500);
                    // The card starts just above the top edge and moves down by (H - h) / 2 + h,
                    // which lands its top at (H - h) / 2, centred. For example, with H = 1000 and
                    // h = 400 it starts at -400, moves 700 and stops at 300, leaving 300 above and
                    // 300 below.
                    rate_us_lay.setY(-h);
                    rate_us_lay.setVisibility(View.VISIBLE);
                    rate_us_lay.animate()
                            .translationYBy((H - h) / 2 + h)
                            .alpha(1f)
                            .setDuration(500)
                            .setInterpolator(new DecelerateInterpolator());
                    // Clears the busy flag after 500 ms, the same length as both animations. It is
                    // a timed delay, not an animation listener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rate_us_animating = false;
                        }
                    }, 500);
                }
            });
        }
    }

    @Override
    public void hideRateUs() {
        // A hide that arrives during the slide-in is dropped rather than queued, so the dialog
        // stays up.
        if (!rate_us_animating) {
            rate_us.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateReadPercent(String text) {
        read_percent.setText(text);
    }

    @Override
    public int getShowingMessages() {
        return recycler_adapter.getShowingMessages();
    }

    @Override
    public void setupRecyclerView(final StoryModel story_model, int show_messages, String style_path) {
        // A count of 0 becomes 1, so the adapter always starts with at least one message showing.
        if (show_messages == 0) {
            show_messages = 1;
        }
        recycler_adapter = new RecyclerAdapter(context, story_model, show_messages, style_path, this, StoryOverviewModel.getStoryUid(context, story_path));
        // The layout manager is kept in a field because the scroll listener below asks it for the
        // last visible position.
        recycler_view.setLayoutManager(recycler_layout_manager = new SlowSpeedLayoutManager(context));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(recycler_adapter);
        recycler_view.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Every touch on the list is passed to the presenter for inspection. Returning
                // false means the list still handles its own scrolling and child clicks.
                presenter.recyclerViewOnTouch(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                // After layout, the adapter's empty space is set to a third of the list's height,
                // for example 600 px for a 1800 px list. The data is then refreshed and the list
                // scrolls to the last item.
                recycler_adapter.setEmptySpaceHeight(recycler_view.getHeight() / 3);
                recycler_adapter.notifyDataSetChanged();
                scrollToLast();
            }
        });
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll-to-end button is managed only while the next layout is not visible.
                // The button hides once the last adapter item is on screen and shows when the last
                // visible position falls short of it.
                if (next_lay.getVisibility() != View.VISIBLE) {
                    if (scroll_to_end_button.getVisibility() == View.VISIBLE) {
                        if (recycler_layout_manager.findLastVisibleItemPosition() == recycler_adapter.getLast()) {
                            scroll_to_end_button.hide();
                        }
                    } else {
                        if (recycler_layout_manager.findLastVisibleItemPosition() < recycler_adapter.getLast()) {
                            scroll_to_end_button.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void scrollToLast() {
        int pos = recycler_adapter.getLast();
        // Smooth scrolling goes through SlowSpeedLayoutManager, so the speed of this jump comes
        // from that class.
        recycler_view.smoothScrollToPosition(pos);
    }

    @Override
    public void readAgain() {
        presenter.readAgain();
    }

    @Override
    public void resetViewsForReadingAgain() {
        // The adapter is reset for a re-read, and then every change made by storyEnded is undone:
        // the label, next_lay, the click listener, the fade mask, the scroll button and the app
        // bar.
        recycler_adapter.willReadAgain();
        setNextText(getString(R.string.next));
        // The fade-out still running from storyEnded is cancelled first. Visibility is set after
        // the cancel, so the layout ends up visible whatever the cancelled animation's listener
        // does.
        next_lay.animate().cancel();
        next_lay.setVisibility(View.VISIBLE);
        next_lay.animate()
                .alpha(1f)
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(1000)
                .setListener(null);
        setNextClickable(true);
        transparent_fade_out.setVisibility(View.VISIBLE);
        scroll_to_end_button.setVisibility(View.GONE);
        app_bar.setExpanded(false, true);
    }

    private void animateElevation(final View view, float elevation, Animator.AnimatorListener listener) {
        // Elevation is animated only from Lollipop on; on older versions this method does nothing
        // and the listener is never called.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewPropertyAnimator a = view.animate();
            a.z(elevation);
            a.setListener(listener);
            a.setInterpolator(new AccelerateInterpolator());
            a.setDuration(150);
            a.start();
        }
    }

    private void animateClick(final View view) {
        // The click raises the view to an elevation of 10 on x_large layouts and 16 on others over
        // 150 ms. The end listener then brings it back to the elevation it had before.
        boolean x_large = context.getResources().getBoolean(R.bool.x_large);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final float elevation = view.getElevation();
            animateElevation(view, x_large ? 10 : 16, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animateElevation(view, elevation, null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // The alpha flash runs on every API level: it drops to 0.7 and returns to 1 over 300 ms.
        view.setAlpha(0.7f);
        ViewPropertyAnimator a = view.animate();
        a.alpha(1f);
        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(300);
        a.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uid_rate_us__later_text:
                presenter.rateLater();
                break;
            case R.id.uid_rate_us__good_back:
                presenter.goodRate();
                break;
            case R.id.uid_rate_us__bad_back:
                presenter.badRate();
                break;
            case R.id.uid_story_screen__next_button_back:
                // The presenter is told about the next click first, and the press animation is
                // only visual feedback after it.
                presenter.nextClicked();
                animateClick(view);
                break;
            case R.id.back_button_click_area:
                // The boolean from closeAction is not used here; the presenter acts on its own,
                // for example through closeMe.
                presenter.closeAction();
                break;
            case R.id.scroll_to_end_button:
                scrollToLast();
                break;
            case R.id.rewarded_video_watch_button:
                presenter.watchRewardedVideo();
                break;
            case R.id.premium_unlock_this_button:
                presenter.unlockThis();
                break;
            case R.id.premium_unlock_all_button:
                presenter.unlockAll();
                break;
            default:
                break;
        }
    }

    private void setupEvents() {
        // The next button isn't wired here. The presenter turns its listener on and off through
        // setNextClickable.
        root.findViewById(R.id.uid_rate_us__good_back).setOnClickListener(this);
        root.findViewById(R.id.uid_rate_us__bad_back).setOnClickListener(this);
        root.findViewById(R.id.uid_rate_us__later_text).setOnClickListener(this);
        root.findViewById(R.id.rate_us_over).setOnClickListener(this);
        root.findViewById(R.id.back_button_click_area).setOnClickListener(this);
        root.findViewById(R.id.scroll_to_end_button).setOnClickListener(this);
        root.findViewById(R.id.premium_unlock_this_button).setOnClickListener(this);
        root.findViewById(R.id.premium_unlock_all_button).setOnClickListener(this);
        // The rewarded-video layout is listed as a click target without a matching case in
        // onClick, so its clicks fall to the default branch. This still keeps clicks from reaching
        // views under the overlay.
        root.findViewById(R.id.rewarded_video_lay).setOnClickListener(this);
        root.findViewById(R.id.rewarded_video_watch_button).setOnClickListener(this);
    }

    @Override
    public boolean showNextMessage() {
        return recycler_adapter.showNextMessage();
    }

    @Override
    public Context getContext() {
        // Returns the context kept by the base fragment, not the framework's getContext.
        return context;
    }

    @Override
    public Activity getViewActivity() {
        return getActivity();
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The adapter is detached from the list before Glide's memory cache is cleared and the
        // banner is destroyed.
        recycler_view.setAdapter(null);
        Glide.get(getContext()).clearMemory();
        if (banner != null) {
            banner.onDestroy();
        }
        super.onDestroy();
    }

    private void setPremiumLabelText(int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    @Override
    public void showUnlockThisError() {
        setPremiumLabelText(R.id.premium_label1, getString(R.string.iap_error_purchase));
    }

    @Override
    public void showUnlockAllError() {
        setPremiumLabelText(R.id.premium_label2, getString(R.string.iap_error_purchase));
    }

    @Override
    public void showPremiumLay(boolean show, PremiumInfo premium) {
        // The premium layout takes the next layout's place. Both labels read "connecting" until
        // the price lookups answer asynchronously and replace them with the price or an error.
        if (show) {
            next_lay.setVisibility(View.GONE);
            root.findViewById(R.id.premium_lay).setVisibility(View.VISIBLE);
            setPremiumLabelText(R.id.premium_label1, getContext().getString(R.string.iap_connecting));
            setPremiumLabelText(R.id.premium_label2, getContext().getString(R.string.iap_connecting));
            // The "this story" price comes from the PremiumInfo instance, while the "all stories"
            // price comes from the static PremiumInfo.priceAll.
            premium.priceThis(context, new PremiumListener() {
                @Override
                public void onPurchaseCompleted() {

                }

                @Override
                public void onError() {
                    setPremiumLabelText(R.id.premium_label1, getContext().getString(R.string.iap_error));
                }

                @Override
                public void onData(String price) {
                    // All spaces are removed from the price string before it is shown, so "$ 0.99"
                    // becomes "$0.99".
                    price = price.replace(" ", "");
                    setPremiumLabelText(R.id.premium_label1, getString(R.string.unlock_this_for) + " " + price);
                }
            });
            PremiumInfo.priceAll(context, new PremiumListener() {
                @Override
                public void onPurchaseCompleted() {

                }

                @Override
                public void onError() {
                    setPremiumLabelText(R.id.premium_label2, getContext().getString(R.string.iap_error));
                }

                @Override
                public void onData(String price) {
                    price = price.replace(" ", "");
                    setPremiumLabelText(R.id.premium_label2, getString(R.string.unlock_all_for) + " " + price);
                }
            });
        } else {
            next_lay.setVisibility(View.VISIBLE);
            root.findViewById(R.id.premium_lay).setVisibility(View.GONE);
        }
    }

    @Override
    public void showRewardedVideoTimer(long rewardedVideoTimerTS) {
        // A target time that has already passed is logged and ignored, and the overlay stays as it
        // was.
        if (rewardedVideoTimerTS < System.currentTimeMillis()) {
            logger.wlog("skip showing of old timer!");
        } else {
            rewarded_video_lay.setVisibility(View.VISIBLE);

            final SimpleDateFormat sdf = this.timer_sdf;
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The countdown is set to 450 ms longer than the time left, and every tick subtracts
            // 450 ms again (never going below 0). For a target 10,000 ms ahead, the timer runs
            // 10,450 ms and the first tick shows about 00:00:10.
            long total_ms = rewardedVideoTimerTS - System.currentTimeMillis() + 450;
            logger.wlog("timer for " + total_ms + " ms");
            // Any earlier countdown is cancelled, so only one timer updates the label at a time.
            if (rewarded_countdown != null) {
                rewarded_countdown.cancel();
            }
            rewarded_countdown = new CountDownTimer(total_ms, 1000) {
                @Override
                public void onTick(long millis_until_finished) {
                    updateTimerValue(Math.max(0, millis_until_finished - 450));
                }

                @Override
                public void onFinish() {
                    // At the end the label is forced to 00:00:00, the overlay is hidden and the
                    // countdown is cleared, and only then is the presenter told the timer is done.
                    updateTimerValue(0);
                    hideRewardedTimer();
                    presenter.rewardedTimerFinished();
                }
            }.start();
        }
    }

    private void updateTimerValue(long millis) {
        logger.wlog("timer tick: " + millis);
        // The remaining milliseconds are treated as an epoch date in GMT, so 65,000 ms prints as
        // 00:01:05.
        rewarded_video_timer.setText(timer_sdf.format(new Date(millis)));
    }

    @Override
    public void hideRewardedTimer() {
        // Hides the overlay and cancels and clears the countdown. It is safe to call with no timer
        // running, and onFinish calls it on the timer that is finishing.
        rewarded_video_lay.setVisibility(View.GONE);
        if (rewarded_countdown != null) {
            rewarded_countdown.cancel();
        }
        rewarded_countdown = null;
    }

    /**
     * Callbacks the host activity must implement, which onAttach enforces. storyPrepared is called
     * right after the presenter is initialised, and showOverview is forwarded when the presenter
     * asks for the story overview.
     */
    public interface Interaction {
        void storyPrepared();

        void showOverview();
    }
}
