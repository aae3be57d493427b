/*
 * Callbacks the bottom bar view forwards its three button taps to.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IBottomBarViewPresenter extends IViewPresenter {
    void aboutClicked();
    void shareClicked();
    void bannerClicked();
}
