/*
 * Contract the main-screen presenter uses to read the story list, the screen's display options and
 * a story's stored read percentage.
 */
package com.pritavik.chatstories.MainScreen.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pritavik.augment_lib.MVP.IModel;

public interface IMainScreenModel extends IModel {
    @Nullable String[] loadStories(Context context);

    MainOptions getOptions(Context context);

    float getReadPercent(Context context, String story_path);
}
