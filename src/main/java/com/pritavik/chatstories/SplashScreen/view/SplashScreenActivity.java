/*
 * Splash activity built by AndroidAnnotations from the splash_screen layout, forwarding its
 * lifecycle to the presenter. onCreate starts the presenter's three-second timer and records an
 * app open, onDestroy cancels that timer, and once views are bound the presenter decides whether
 * to hide the company banner. When the timer fires, the presenter calls back
 * startMainAndFinishSelf. Back presses do nothing, so the user cannot leave the splash before the
 * timer.
 */
package com.pritavik.chatstories.SplashScreen.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.augment_lib.Tracking.InstallAndSessionTracker;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.MainScreen.view.MainScreenActivity_;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.SplashScreen.presenter.ISplashScreenViewPresenter;
import com.pritavik.chatstories.SplashScreen.presenter.SplashScreenPresenter;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.splash_screen)
public class SplashScreenActivity extends BaseActivity <ISplashScreenViewPresenter>
        implements ISplashScreenView{

    /**
     * Bound by AndroidAnnotations when the layout's views are set up, so it is only usable from
     * viewsReady onward.
     */
    @ViewById(R.id.uid_splash_screen__company_banner)
    CustomizableImageView banner;
    @SystemService
    WindowManager window;

    @Override
    public String getScreenStyleResourceName() {
        return getString(R.string.res_splash_screen);
    }

    @Override
    protected void initPresenter() {
        this.presenter = new SplashScreenPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.startBackgroundPreparations();

        // The install and session tracker is told about this open on every creation of the splash
        // activity.
        InstallAndSessionTracker.appOpened(this, GameUtils.getAppId(this));
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops the delayed runnable from firing on a destroyed
        // activity.
        presenter.stopBackgroundPreparations();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the splash screen is shown
    }

    @Override
    public void startMainAndFinishSelf() {
        Intent i = new Intent(context, MainScreenActivity_.class);
        // CLEAR_TOP closes any activities above an existing main screen in the task instead of
        // stacking a second one; finish then removes the splash itself.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void hideCompanyBanner() {
        banner.setVisibility(View.GONE);
    }

    /**
     * AndroidAnnotations calls this after the views are bound, so the banner exists when the
     * presenter may hide it.
     */
    @AfterViews
    public void viewsReady() {
        configurePortraitLandscape();
        presenter.viewsReady(context);
    }

    private void configurePortraitLandscape() {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so ad preloading is requested again whenever the splash returns to
        // the foreground.
        Ads.prepareInterstitialsAndRewardedVideos(this);
    }
}
