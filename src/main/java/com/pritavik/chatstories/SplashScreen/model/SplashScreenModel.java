/*
 * Splash-screen model whose only work is starting the ads service when the presenter reports the
 * app has started, using the app id read from the same context. It declares no fields of its own;
 * the presenter it receives goes straight to the base class.
 */
package com.pritavik.chatstories.SplashScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BaseModel;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.SplashScreen.presenter.ISplashScreenModelPresenter;

public class SplashScreenModel extends BaseModel <ISplashScreenModelPresenter>
        implements ISplashScreenModel {

    public SplashScreenModel(ISplashScreenModelPresenter presenter) {
        super(presenter);
    }

    @Override
    public void appStarted(Context context) {
        InitAdsService.init(context, GameUtils.getAppId(context));
    }


}
