/*
 * Collects the names that each storage of the shared loader lists for one built path, and hands
 * them back sorted.
 */
package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class AccessList {
    private ResourceList list;

    public AccessList(Context context, ResourceIDBuilder builder) throws Exception {
        ResourceLoader loader = ResourceLoader.getInstance();
        list = loader.list(context, builder.build());
    }

    //Public API
    public List<String> list() {
        List<String> res = list.getList();
        // This sorts, in place, the list that ResourceList holds, so every call reorders and
        // returns that same list object.
        Collections.sort(res);
        return res;
    }
}
