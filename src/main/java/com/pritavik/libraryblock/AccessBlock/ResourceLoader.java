/*
 * Lazily created single loader that asks its storages, in order, for a resource or a listing. get
 * returns the first non-null result and throws ResourceNotFoundException when no storage has one.
 * list joins the listings of all storages. Both reject an ID whose section or element path is
 * null.
 */
package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
class ResourceLoader {
    private static ResourceLoader instance = null;
    private List<ResourceStorage> storages;

    private ResourceLoader() {
        this.storages = getStorages();
    }

    static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    ResourceObject get(Context context, ResourceID resourceID) throws Exception {
        if (!resourceID.valid()) {
            throw new IllegalArgumentException("not valid resource: " + resourceID.toString());
        }
        ResourceObject res = null;
        for (ResourceStorage storage : storages) {
            res = storage.get(context, resourceID);
            if (res != null) {
                break;
            }
        }
        if (res == null) {
            throw new ResourceNotFoundException("resource not found: " + resourceID.toString());
        }
        return res;
    }

    ResourceList list(Context context, ResourceID path) throws Exception {
        if (!path.valid()) {
            throw new IllegalArgumentException("not valid resource: " + path.toString());
        }
        ResourceList res = new ResourceList();
        for (ResourceStorage storage : storages) {
            res.addResources(storage.list(context, path));
        }
        return res;
    }

    private List<ResourceStorage> getStorages() {
        ArrayList<ResourceStorage> res = new ArrayList<>();
        // Only one storage is configured, built with a null argument.
        res.add(new ResourceStorage(null));
        return res;
    }
}
