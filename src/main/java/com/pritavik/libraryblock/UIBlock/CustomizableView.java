/*
 * Helper owned by each customizable view. It turns the view's id and either the activity or an
 * alternative path into a ResourceIDBuilder, and afterwards checks that the looked-up style holds
 * the required attributes. Both checks throw a JSONException naming the view by its id's resource
 * entry name.
 */
package com.pritavik.libraryblock.UIBlock;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.pritavik.libraryblock.AccessBlock.AccessObject;
import com.pritavik.libraryblock.AccessBlock.DataScheme;
import com.pritavik.libraryblock.AccessBlock.ResourceIDBuilder;
import com.pritavik.libraryblock.SkeletonBlockTemplate.ISkeletonActivity;

import java.util.Arrays;

import org.json.JSONException;

/**
 * Common work with view in comparison with resources in JSON file
 */
class CustomizableView {

    private View view;

    /**
     * Constructor
     *
     * @param view must be Customizable.
     */
    CustomizableView(final View view) {
        // Rejects any view that is not Customizable, so the helper is only paired with views that
        // have customize methods.
        if (view instanceof Customizable){
            this.view = view;
        }
        else {
            throw new ClassCastException(view.getClass().getName() + " must implement Customizable");
        }
    }

    /**
     * Example: a resource name of the form package:id/title yields title. getResourceName throws
     * if the view's id has no resource name.
     */
    private String getStringUid() {
        Resources resources = view.getResources();
        int resourceID = view.getId();
        String suid = resources.getResourceName(resourceID);
        return suid.substring(suid.lastIndexOf('/') + 1);
    }
    private int getIntUid() {
        return view.getId();
    }
    ResourceIDBuilder getResourceIDBuilder(final Context ctx) {
        // The context cast throws ClassCastException if the activity does not implement
        // ISkeletonActivity, which is why callers run assertSkeletonTemplate first.
        return new ResourceIDBuilder().screen((ISkeletonActivity) ctx).uid(ctx, getIntUid());
    }
    ResourceIDBuilder getResourceIDBuilder(final Context ctx, final String alt_styles_path) {
        // Either way the view's integer id is the uid, so views sharing an id read the same style.
        return alt_styles_path == null? getResourceIDBuilder(ctx) :
                new ResourceIDBuilder().path(alt_styles_path).uid(ctx, getIntUid());
    }

    void assertHasAnyOfAttributes(AccessObject ao, DataScheme.TYPE[] any) throws Exception {
        boolean have_any = false;
        // Every type is checked without stopping early; the result is the same as stopping at the
        // first match.
        for (DataScheme.TYPE i : any) {
            if (ao.contains(i)){
                have_any = true;
            }
        }
        if (!have_any){
            throw new JSONException("Resource "+ getStringUid() + " has nor " + Arrays.asList(any).toString());
        }
    }

    void assertHasAllAttributes(AccessObject ao, DataScheme.TYPE[] all) throws Exception {
        boolean have_all = true;
        for (DataScheme.TYPE i : all) {
            if (!ao.contains(i)){
                have_all = false;
            }
        }
        if (!have_all){
            throw new JSONException("Resource "+ getStringUid() + " has not all of " + Arrays.asList(all).toString());
        }
    }

    /**
     * Enforce developer create his own ISkeletonActivity interface realization (implementation)
     */
    void assertSkeletonTemplate(final Context ctx) throws ClassCastException{
        if (!(ctx instanceof ISkeletonActivity)){
            throw new ClassCastException(ctx.getClass().getName() + " must implement ISkeletonActivity");
        }
    }

}
