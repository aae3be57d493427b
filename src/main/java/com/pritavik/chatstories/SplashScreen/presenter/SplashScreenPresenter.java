/*
 * Presenter between the splash activity and its model, acting as both the view's and the model's
 * presenter by passing itself to the model. It owns a delayed task that sends the view on to the
 * main screen after three seconds, and asks the model to start the ads service.
 * startBackgroundPreparations must run before stopBackgroundPreparations, because the stop call
 * uses the handler and runnable that the start call creates.
 */
package com.pritavik.chatstories.SplashScreen.presenter;

import android.content.Context;
import android.os.Handler;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.SplashScreen.model.ISplashScreenModel;
import com.pritavik.chatstories.SplashScreen.model.SplashScreenModel;
import com.pritavik.chatstories.SplashScreen.view.ISplashScreenView;
import com.pritavik.libraryblock.Utils.BlockerError;

public class SplashScreenPresenter extends BasePresenter<ISplashScreenView, ISplashScreenModel> implements ISplashScreenViewPresenter, ISplashScreenModelPresenter {

    private Handler prepare_handler;
    private Runnable prepare_runnable;


    public SplashScreenPresenter(ISplashScreenView view) {
        super(view);
    }

    @Override
    protected void initModel() {
        this.model = new SplashScreenModel(this);
    }

    @Override
    public void startBackgroundPreparations() {

        prepare_handler = new Handler();
        prepare_handler.postDelayed(prepare_runnable = new Runnable() {
            @Override
            public void run() {
                // The jump to the main screen is skipped when BlockerError reports an earlier
                // error.
                if (!BlockerError.wasBlockerError()) view.startMainAndFinishSelf();
            }
        }, 3000);

        model.appStarted(view.getContext());

    }

    @Override
    public void stopBackgroundPreparations() {

        // Removing the pending runnable keeps it from calling startMainAndFinishSelf after the
        // view has gone.
        prepare_handler.removeCallbacks(prepare_runnable);

    }

    @Override
    public void viewsReady(Context context) {
        if (GameUtils.isWhitelabel(context)) view.hideCompanyBanner();
    }


}
