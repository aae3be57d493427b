/*
 * View side of the bottom bar; its presenter only needs a context.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;

public interface IBottomBarView extends IView {
    Context getContext();
}
