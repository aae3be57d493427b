package com.pritavik.chatstories.StoryScreen.view;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class StoryFragmentBuilder {

  private final Bundle mArguments = new Bundle();

  public StoryFragmentBuilder( @NonNull String story_path ) {
    mArguments.putString("story_path", story_path);
  }

@NonNull
  public static StoryFragment newStoryFragment( @NonNull String story_path ) {
    return new StoryFragmentBuilder(story_path).build();
  }

  /**
   * Injects the arguments of the builder into the target fragment.
   *
   * @param target The target into which to inject the arguments
   */
  public final static void injectArguments(@NonNull StoryFragment target) {
    Bundle args = target.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
    }
    if (!args.containsKey("story_path")) {
      throw new IllegalStateException("required argument story_path is not set");
    }
    target.story_path = args.getString("story_path");
  }

  /**
   * Create a {@code StoryFragment} instance and set the current build at it as argument
   *
   * @return The created {@code StoryFragment} instance
   */
  @NonNull
  public StoryFragment build() {
    StoryFragment fragment = new StoryFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }

  /**
   * Take an already instantiated fragment and set the arguments from this builder
   *
   * @param fragment The fragment
   * @return The passed in fragment
   */
  @NonNull
  public <F extends StoryFragment> F build(@NonNull F fragment) {
    fragment.setArguments(mArguments);
    return fragment;
  }
}
