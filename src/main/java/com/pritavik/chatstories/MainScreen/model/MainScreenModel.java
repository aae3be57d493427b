/*
 * Supplies the main screen's data: story asset paths from the data resource list, display options
 * from the screen's style object, and per-story read percentages kept in preferences. Failures
 * while reading resources show the blocker error and yield null or default options. The static
 * read-percent helpers let code outside the presenter read and write the same preference keys.
 */
package com.pritavik.chatstories.MainScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BaseModel;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.MainScreen.presenter.IMainScreenModelPresenter;
import com.pritavik.libraryblock.AccessBlock.AccessList;
import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;
import com.pritavik.libraryblock.Utils.BlockerError;

public class MainScreenModel extends BaseModel<IMainScreenModelPresenter> implements IMainScreenModel {

    private static final String KEY_READ_PERCENT_FOR_STORY_ = "KEY_READ_PERCENT_FOR_STORY_";

    public MainScreenModel(IMainScreenModelPresenter presenter) {
        super(presenter);
    }

    /**
     * Returns null, not an empty array, when the resource list cannot be built; the presenter
     * treats null as a signal to stop.
     */
    public String[] loadStories(Context context) {
        AccessList stories = null;
        try {
            stories = new AccessList(context, new ResourceIDBuilder().data());
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
            return null;
        }

        String[] paths = new String[stories.list().size()];
        for (int i = 0; i < paths.length; i++) {
            // Each list entry is prefixed, so an entry "a.json" becomes "resources/data/a.json".
            paths[i] = getStoryPath(stories.list().get(i));
        }
        return paths;
    }

    public MainOptions getOptions(Context context) {
        MainOptions options = new MainOptions();
        try {
            // The cast requires the context to be the skeleton activity; any failure here, a
            // ClassCastException included, is caught and the options keep their false defaults.
            AccessObject style_ao = new AccessObject(context, new ResourceIDBuilder().screen((ISkeletonActivity) context));
            options.show_taps = style_ao.getBoolean("show_taps");
            options.show_likes = style_ao.getBoolean("show_likes");
            options.bigger_overview = style_ao.getBoolean("bigger_overview");
            // Persisting here makes the static MainOptions readers reflect the latest style
            // values.
            options.dump(context);
        } catch (Exception e) {
            BlockerError.showBlocker(context, e);
        }
        return options;
    }

    private String getStoryPath(String asset) {
        return "resources/data/" + asset;
    }

    /**
     * Keys use the path's hash, so two paths with equal hashCode share one stored value.
     */
    private static String keyReadPercent(String story_path) {
        return KEY_READ_PERCENT_FOR_STORY_ + story_path.hashCode();
    }

    public float getReadPercent(Context context, String story_path) {
        return Prefs.getFloat(context, keyReadPercent(story_path), 0);
    }

    public static float staticGetReadPercent(Context context, String story_path) {
        return Prefs.getFloat(context, keyReadPercent(story_path), 0);
    }

    /**
     * Clamps into 0..100 before storing, e.g. 130 is stored as 100 and -5 as 0.
     */
    public static void setReadPercent(Context context, String story_path, float read_percent) {
        if (read_percent < 0) read_percent = 0;
        if (read_percent > 100) read_percent = 100;
        Prefs.putFloat(context, keyReadPercent(story_path), read_percent);
    }
}
