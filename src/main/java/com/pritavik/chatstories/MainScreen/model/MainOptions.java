/*
 * Holds the main screen's display flags and mirrors two of them into preferences, so other code
 * can read them statically without a MainOptions instance.
 */
package com.pritavik.chatstories.MainScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.Data.Prefs;

public class MainOptions {
    public boolean show_taps;
    public boolean show_likes;
    public boolean bigger_overview;
    private static final String KEY_SHOW_TAPS = "KEY_SHOW_TAPS";
    private static final String KEY_SHOW_LIKES = "KEY_SHOW_LIKES";

    public static boolean showTaps(Context context) {
        return Prefs.getBoolean(context, KEY_SHOW_TAPS, false);
    }

    public static boolean showLikes(Context context) {
        return Prefs.getBoolean(context, KEY_SHOW_LIKES, false);
    }

    /**
     * Writes only the taps and likes flags; bigger_overview stays in memory, and
     * showTaps/showLikes return false until dump has run once.
     */
    public void dump(Context context) {
        Prefs.putBoolean(context, KEY_SHOW_TAPS, show_taps);
        Prefs.putBoolean(context, KEY_SHOW_LIKES, show_likes);
    }
}
