/*
 * Holds the asset folder names and the table that turns each TYPE into the lower-case key used in
 * resource data, for example LINKS_COLOR into "links_color".
 */
package com.pritavik.libraryblock.AccessBlock;

import android.util.Pair;

@SuppressWarnings("unused")
public final class DataScheme {

    public static final String FILES_PATH = "resources/files/";
    public static final String DATA_PATH = "resources/data/";
    public static final String STYLES_PATH = "resources/styles/";
    private final static String RESOURCES_PATH = "resources/";

    public enum TYPE {
        TEXT,
        FONT,
        SIZE,
        COLOR,
        GRADIENT,
        LINKS_COLOR,
        OVERLAY,
        PATTERN,
        SCALE_TYPE,
        IMAGE,
        IMAGE_WIDE,
        SHAPE,
        VIDEO,
        AUDIO,
        OPACITY;

        /**
         * Makes TYPE values print as their data keys, so String.valueOf(TYPE.SCALE_TYPE) is
         * "scale_type" rather than the enum name.
         */
        @Override
        public String toString() {
            return resourceNameFor(this);
        }
    }

    /**
     * Each of the 15 TYPE constants has exactly one row here. A new constant needs a row too, or
     * resourceNameFor throws for it.
     */
    private static Pair<TYPE, String>[] resource_types = new Pair[]
    {
            new Pair<>(TYPE.TEXT, "text"),
            new Pair<>(TYPE.FONT, "font"),
            new Pair<>(TYPE.SIZE, "size"),
            new Pair<>(TYPE.COLOR, "color"),
            new Pair<>(TYPE.GRADIENT, "gradient"),
            new Pair<>(TYPE.LINKS_COLOR, "links_color"),
            new Pair<>(TYPE.OVERLAY, "overlay"),
            new Pair<>(TYPE.PATTERN, "pattern"),
            new Pair<>(TYPE.SCALE_TYPE, "scale_type"),
            new Pair<>(TYPE.IMAGE, "image"),
            new Pair<>(TYPE.IMAGE_WIDE, "image_wide"),
            new Pair<>(TYPE.SHAPE, "shape"),
            new Pair<>(TYPE.VIDEO, "video"),
            new Pair<>(TYPE.AUDIO, "audio"),
            new Pair<>(TYPE.OPACITY, "opacity")
    };

    /**
     * Scans the rows in order and returns the key of the first matching row.
     */
    static String resourceNameFor(TYPE type) throws IllegalStateException {
        for (Pair<TYPE, String> entry : resource_types) {
            if (entry.first.equals(type)) {
                return entry.second;
            }
        }
        throw new IllegalStateException("has no type match for '" + type.toString() + "'");
    }
}
