/*
 * Model-to-presenter callback interface for the story fragment; it adds nothing to
 * IModelPresenter.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import com.pritavik.augment_lib.MVP.IModelPresenter;

public interface IStoryFragmentModelPresenter extends IModelPresenter {
}
