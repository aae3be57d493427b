/*
 * Fixed pair of a section path and a '/'-separated element path. toString joins them with '/', and
 * that string also serves as the cache key.
 */
package com.pritavik.libraryblock.AccessBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class ResourceID {
    private String section_path;
    private String element_path;

    ResourceID(String section_path, String element_path) {
        this.section_path = section_path;
        this.element_path = element_path;
    }

    boolean valid() {
        return section_path != null && element_path != null;
    }

    @Override
    public String toString() {
        return path();
    }

    private String path() {
        return section_path + "/" + element_path;
    }

    List<String> elements() {
        // An empty path gives an empty list. Otherwise it splits on '/', so "menu/text" gives
        // [menu, text] in a fixed-size list.
        return element_path.length() == 0 ? new ArrayList<String>() : Arrays.asList(element_path.split("/"));
    }

    String getSectionPath() {
        return section_path;
    }

    boolean hasOnlyPath() {
        return element_path.length() == 0;
    }
}
