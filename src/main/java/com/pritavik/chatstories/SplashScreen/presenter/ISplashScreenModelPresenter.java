/*
 * Callback contract from the splash model back to its presenter; it adds no methods.
 */
package com.pritavik.chatstories.SplashScreen.presenter;

import com.pritavik.augment_lib.MVP.IModelPresenter;

public interface ISplashScreenModelPresenter extends IModelPresenter{
}
