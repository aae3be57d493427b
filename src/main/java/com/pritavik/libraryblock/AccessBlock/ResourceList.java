/*
 * Gathers names from each storage in order, keeping duplicates. getList returns the live list, not
 * a copy.
 */
package com.pritavik.libraryblock.AccessBlock;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
class ResourceList {
    private List<String> list = new ArrayList<>();

    void addResources(List<String> resources) {
        list.addAll(resources);
    }

    List<String> getList() {
        return list;
    }
}
