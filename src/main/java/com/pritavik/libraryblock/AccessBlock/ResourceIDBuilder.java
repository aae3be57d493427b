/*
 * Builds a ResourceID from two parts: a section path made by the folder calls, path or screen, and
 * an element path of steps joined by '/'. Calls chain, and build strips the leading '/' that every
 * element step adds.
 */
package com.pritavik.libraryblock.AccessBlock;

import android.app.Activity;
import android.content.Context;

import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;
import com.pritavik.libraryblock.SkeletonBlockTemplate.SkeletonApplication;

@SuppressWarnings("unused")
public final class ResourceIDBuilder {

    /**
     * Section calls append without a separator, so game() followed by data() gives
     * "resources/gameresources/data". path replaces whatever is already there.
     */
    private StringBuilder file_path = new StringBuilder();
    private StringBuilder element_path = new StringBuilder();

    /**
     * Static, so the SkeletonApplication check runs once per process, on the first screen call,
     * whatever the activity.
     */
    private static boolean skeleton_application_checked = false;

    public ResourceIDBuilder() {
    }

    public ResourceIDBuilder game() {
        file_path.append("resources");
        file_path.append("/game");
        return this;
    }

    public ResourceIDBuilder data() {
        file_path.append("resources");
        file_path.append("/data");
        return this;
    }

    public ResourceIDBuilder file() {
        file_path.append("resources");
        file_path.append("/files");
        return this;
    }

    public ResourceIDBuilder path(String path) {
        file_path.setLength(0);
        file_path.append(path);
        return this;
    }

    public ResourceIDBuilder screen(ISkeletonActivity skeletonActivity) {
        // The argument must also be an Activity; otherwise the cast throws ClassCastException.
        assertExtendsSkeletonApp((Activity)skeletonActivity);
        file_path.append(skeletonActivity.getScreenStyleResourceName());
        return this;
    }

    private void assertExtendsSkeletonApp(Activity activity) {
        if(!skeleton_application_checked) {
            skeleton_application_checked = true;
            if(!(activity.getApplication() instanceof SkeletonApplication))
                throw new RuntimeException("Application must extend " + SkeletonApplication.class);
        }
    }

    //Element path
    public ResourceIDBuilder uid(Context context, int resourceId) {
        // getResourceName returns "package:type/entry", and only the entry after the last '/' is
        // kept. For example, "app:id/title" gives "title".
        String valid_uid = context.getResources().getResourceName(resourceId);
        element_path.append('/');
        element_path.append(valid_uid.substring(valid_uid.lastIndexOf('/')+1));
        return this;
    }

    public ResourceIDBuilder elements(String elements) {
        element_path.append('/');
        element_path.append(elements);
        return this;
    }

    public ResourceIDBuilder color() {
        element_path.append("/color");
        return this;
    }

    public ResourceIDBuilder overlay() {
        element_path.append("/overlay");
        return this;
    }

    public ResourceIDBuilder font() {
        element_path.append("/font");
        return this;
    }

    public ResourceIDBuilder text() {
        element_path.append("/text");
        return this;
    }

    public ResourceIDBuilder size() {
        element_path.append("/size");
        return this;
    }

    public ResourceIDBuilder image() {
        element_path.append("/image");
        return this;
    }

    /**
     * Example: data().elements("menu").text() gives the section "resources/data" and the elements
     * "menu/text". The strip edits the builder itself, so getElements afterwards has no leading
     * '/' either.
     */
    public ResourceID build() {
        if(element_path.length() > 0 && element_path.charAt(0) == '/') {
            element_path.replace(0, 1, "");
        }
        return new ResourceID(file_path.toString(), element_path.toString());
    }

    public String getPath() {
        return file_path.toString();
    }

    public String getElements() {
        return element_path.toString();
    }
}
