/*
 * Bottom bar fragment with about, share and banner buttons; it routes each tap by view id to its
 * presenter and styles its images and text from the main-screen style resource. The hosting
 * activity shows or hides the bar through show, hideInstantly and hideAnimated, which fade alpha
 * over 500 ms. The banner is hidden in white-label builds.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pritavik.augment_lib.MVP.BaseFragment;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.MainScreen.presenter.BottomBarPresenter;
import com.pritavik.chatstories.MainScreen.presenter.IBottomBarViewPresenter;
import com.pritavik.chatstories.R;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;
import com.pritavik.libraryblock.UIBlock.CustomizableTextView;

public class BottomBarFragment extends BaseFragment<IBottomBarViewPresenter> implements IBottomBarView, View.OnClickListener {

    @Override
    protected int getRootLayoutResourceId() {
        return R.layout.bottom_bar_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // bottom_bar and banner are kept in fields for the visibility methods below.
        bottom_bar = root.findViewById(R.id.bottom_bar);
        banner = root.findViewById(R.id.uid_main_screen__company_banner);
        root.findViewById(R.id.about_button_click_area).setOnClickListener(this);
        root.findViewById(R.id.share_button_click_area).setOnClickListener(this);
        // The banner view is both the tap target and the view hideBanner hides.
        root.findViewById(R.id.uid_main_screen__company_banner).setOnClickListener(this);
        customizeViews();

        if (GameUtils.isWhitelabel(context)) {
            hideBanner();
        }
    }

    private void customizeViews() {
        // All five views are styled from the same style path; each cast assumes the layout
        // declares that custom view type.
        String style_path = getString(R.string.res_main_screen);
        ((CustomizableImageView) root.findViewById(R.id.uid_main_screen__company_banner)).customize(context, style_path);
        ((CustomizableImageView) root.findViewById(R.id.uid_main_screen__share_button_border)).customize(context, style_path);
        ((CustomizableImageView) root.findViewById(R.id.uid_main_screen__share_button_icon)).customize(context, style_path);
        ((CustomizableImageView) root.findViewById(R.id.uid_main_screen__about_button_border)).customize(context, style_path);
        ((CustomizableTextView) root.findViewById(R.id.uid_main_screen__about_button_text)).customize(context, style_path);
    }

    View bottom_bar;
    View banner;

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.about_button_click_area:
                presenter.aboutClicked();
                break;
            case R.id.share_button_click_area:
                presenter.shareClicked();
                break;
            case R.id.uid_main_screen__company_banner:
                presenter.bannerClicked();
                break;
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new BottomBarPresenter(this);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    public void show() {
        bottom_bar.setVisibility(View.VISIBLE);
        // Clearing the listener stops a hide listener that is still attached from setting GONE
        // when this fade-in ends, because the view's property animator keeps its listener between
        // animations.
        bottom_bar.animate().alpha(1f).setDuration(500).setListener(null);
    }

    public void hideInstantly() {
        // Only visibility changes here; show later restores alpha to 1 when it fades the bar back
        // in.
        bottom_bar.setVisibility(View.GONE);
    }

    public void hideAnimated() {
        // Skipped when the bar is already gone, so repeated calls do not start a new fade.
        if (bottom_bar.getVisibility() != View.GONE) {
            bottom_bar.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The fade can finish after the fragment is detached; the check avoids
                    // touching the bar then.
                    if (isAdded())
                        bottom_bar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void hideBanner() {
        banner.setVisibility(View.GONE);
    }
}
