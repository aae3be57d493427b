/*
 * Packs the eight overview settings into one Bundle under fixed string keys and attaches it to a
 * StoryOverviewFragment as its arguments; injectArguments later reads the same keys back into the
 * fragment's fields, so the key strings on both sides must stay identical. Callers either create a
 * builder and call one of the build methods, or use the static shortcut, which does both in one
 * call.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.os.Bundle;
import android.support.annotation.NonNull;

public final class StoryOverviewFragmentBuilder {
    /**
     * Every build call hands this same Bundle object to setArguments, so fragments built from one
     * builder share it.
     */
    private final Bundle mArguments = new Bundle();

    /**
     * Each value is stored under a key spelled like its parameter name; story_path is marked
     * non-null but is not checked here.
     */
    public StoryOverviewFragmentBuilder(boolean add_bottom_space, boolean in_menu, int prefetched_likes, int prefetched_taps, boolean show_likes, boolean show_loading, boolean show_taps, @NonNull String story_path) {
        mArguments.putBoolean("add_bottom_space", add_bottom_space);
        mArguments.putBoolean("in_menu", in_menu);
        mArguments.putInt("prefetched_likes", prefetched_likes);
        mArguments.putInt("prefetched_taps", prefetched_taps);
        mArguments.putBoolean("show_likes", show_likes);
        mArguments.putBoolean("show_loading", show_loading);
        mArguments.putBoolean("show_taps", show_taps);
        mArguments.putString("story_path", story_path);
    }

    @NonNull
    public static StoryOverviewFragment newStoryOverviewFragment(boolean add_bottom_space, boolean in_menu, int prefetched_likes, int prefetched_taps, boolean show_likes, boolean show_loading, boolean show_taps, @NonNull String story_path) {
      return new StoryOverviewFragmentBuilder(add_bottom_space, in_menu, prefetched_likes, prefetched_taps, show_likes, show_loading, show_taps, story_path).build();
    }

    @NonNull
    public StoryOverviewFragment build() {
      StoryOverviewFragment fragment = new StoryOverviewFragment();
      fragment.setArguments(mArguments);
      return fragment;
    }

    @NonNull
    public <F extends StoryOverviewFragment> F build(@NonNull F fragment) {
      fragment.setArguments(mArguments);
      return fragment;
    }

    /**
     * Throws IllegalStateException when the Bundle is missing or any key is absent; fields are
     * assigned as each check passes, so a missing later key leaves earlier fields already set.
     */
    public static final void injectArguments(@NonNull StoryOverviewFragment fragment) {
      Bundle args = fragment.getArguments();
      if (args == null) {
        throw new IllegalStateException("No arguments set. Have you setup this Fragment with the corresponding FragmentArgs Builder? ");
      }
      if (!args.containsKey("add_bottom_space")) {
        throw new IllegalStateException("required argument add_bottom_space is not set");
      }
      fragment.add_bottom_space = args.getBoolean("add_bottom_space");
      if (!args.containsKey("prefetched_taps")) {
        throw new IllegalStateException("required argument prefetched_taps is not set");
      }
      fragment.prefetched_taps = args.getInt("prefetched_taps");
      if (!args.containsKey("show_loading")) {
        throw new IllegalStateException("required argument show_loading is not set");
      }
      fragment.show_loading = args.getBoolean("show_loading");
      if (!args.containsKey("in_menu")) {
        throw new IllegalStateException("required argument in_menu is not set");
      }
      fragment.in_menu = args.getBoolean("in_menu");
      if (!args.containsKey("show_likes")) {
        throw new IllegalStateException("required argument show_likes is not set");
      }
      fragment.show_likes = args.getBoolean("show_likes");
      // containsKey only tests presence, so a story_path stored as null passes and the field
      // becomes null.
      if (!args.containsKey("story_path")) {
        throw new IllegalStateException("required argument story_path is not set");
      }
      fragment.story_path = args.getString("story_path");
      if (!args.containsKey("prefetched_likes")) {
        throw new IllegalStateException("required argument prefetched_likes is not set");
      }
      fragment.prefetched_likes = args.getInt("prefetched_likes");
      if (!args.containsKey("show_taps")) {
        throw new IllegalStateException("required argument show_taps is not set");
      }
      fragment.show_taps = args.getBoolean("show_taps");
    }
}
