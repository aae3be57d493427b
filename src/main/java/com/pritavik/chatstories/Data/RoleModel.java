/*
 * Holds a story character's name, looked up by role index.
 */
package com.pritavik.chatstories.Data;

public class RoleModel {
    private String name;

    public RoleModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
