/*
 * Marker type through which the main-screen model reaches its presenter.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import com.pritavik.augment_lib.MVP.IModelPresenter;

public interface IMainScreenModelPresenter extends IModelPresenter {
}
