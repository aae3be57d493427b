/*
 * Model contract for the splash screen; its single call tells the model the app has started.
 */
package com.pritavik.chatstories.SplashScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IModel;

public interface ISplashScreenModel extends IModel {
    void appStarted(Context context);
}
