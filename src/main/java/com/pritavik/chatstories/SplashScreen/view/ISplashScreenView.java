package com.pritavik.chatstories.SplashScreen.view;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;

public interface ISplashScreenView extends IView {
    void startMainAndFinishSelf();
    void hideCompanyBanner();
    Context getContext();
}
