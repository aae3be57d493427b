/*
 * Arguments for a story overview, carried as a Bundle: pack writes the six fields under fixed keys
 * and the Bundle constructor reads them back through unpack, so both sides must use the same keys.
 * The Context constructor fills taps and likes at creation from a StoryOverviewModel with a null
 * presenter, so those counts are a snapshot that the bundle round trip does not refresh.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;
import android.os.Bundle;

public class StoryOverviewData {

    private static final String ARG_STORY_PATH = "ARG_STORY_PATH";
    private static final String ARG_ADD_BOTTOM_SPACE = "ARG_ADD_BOTTOM_SPACE";
    private static final String ARG_SHOW_TAPS = "ARG_SHOW_TAPS";
    private static final String ARG_SHOW_LIKES = "ARG_SHOW_LIKES";
    private static final String ARG_TAPS = "ARG_TAPS";
    private static final String ARG_LIKES = "ARG_LIKES";

    public String story_path;
    public boolean add_bottom_space;
    public boolean show_taps;
    public boolean show_likes;
    public int taps;
    public int likes;

    public Bundle pack() {
        Bundle b = new Bundle();
        b.putString(ARG_STORY_PATH, story_path);
        b.putBoolean(ARG_ADD_BOTTOM_SPACE, add_bottom_space);
        b.putBoolean(ARG_SHOW_TAPS, show_taps);
        b.putBoolean(ARG_SHOW_LIKES, show_likes);
        b.putInt(ARG_TAPS, taps);
        b.putInt(ARG_LIKES, likes);
        return b;
    }

    public StoryOverviewData(Bundle pack) {
        unpack(pack);
    }

    public StoryOverviewData(Context context, String story_path, boolean add_bottom_space, boolean show_taps, boolean show_likes) {
        this.story_path = story_path;
        this.add_bottom_space = add_bottom_space;
        this.show_taps = show_taps;
        this.show_likes = show_likes;

        StoryOverviewModel m = new StoryOverviewModel(null);
        this.taps = m.getTaps(context, story_path);
        this.likes = m.getLikes(context, story_path);
    }

    private void unpack(Bundle b) {
        // Missing keys come back as null for the path and as false or 0 for the rest, following
        // Bundle defaults.
        story_path = b.getString(ARG_STORY_PATH);
        add_bottom_space = b.getBoolean(ARG_ADD_BOTTOM_SPACE);
        show_taps = b.getBoolean(ARG_SHOW_TAPS);
        show_likes = b.getBoolean(ARG_SHOW_LIKES);
        taps = b.getInt(ARG_TAPS);
        likes = b.getInt(ARG_LIKES);
    }

}
