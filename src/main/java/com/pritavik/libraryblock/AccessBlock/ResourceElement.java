/*
 * One step of an accessor path, either an array index or a member name.
 */
package com.pritavik.libraryblock.AccessBlock;

@SuppressWarnings({"WeakerAccess", "unused"})
class ResourceElement {
    private String name = null;
    // -1 marks a name step. An index below zero would therefore read as a name step with a null
    // name.
    private int idx = -1;

    ResourceElement(int idx) {
        this.idx = idx;
    }

    ResourceElement(String name) {
        this.name = name;
    }

    boolean isIndex() {
        return idx >= 0;
    }

    String getName() {
        return name;
    }

    int getIdx() {
        return idx;
    }
}
