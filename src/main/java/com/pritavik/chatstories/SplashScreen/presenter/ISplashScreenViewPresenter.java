/*
 * Calls the splash view makes on its presenter: start and cancel the delayed startup work, and
 * report that the views are bound.
 */
package com.pritavik.chatstories.SplashScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface ISplashScreenViewPresenter extends IViewPresenter{
    void startBackgroundPreparations();
    void stopBackgroundPreparations();
    void viewsReady(Context context);
}
