/*
 * Calls the main-screen activity makes into its presenter: setup once views exist, back handling,
 * story taps, read percentages and resume/pause hooks.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IMainScreenViewPresenter extends IViewPresenter {
    void backPressed();

    void viewsReady(Context context, FragmentManager fragment_manager);

    float getReadPercent(String story_path);
    void storyClicked(String story_path);
    void onResume();
    void onPause();
}
