/*
 * Process-wide store of loaded resources, keyed by the ResourceID string "section/elements". It
 * keeps each resource as its serialized string and builds a new ResourceObject from that string on
 * every get, so callers never share a cached object. set keeps the first value stored for a key,
 * and nothing removes entries.
 */
package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;

@SuppressWarnings({"WeakerAccess", "unused"})
class ResourceCache {
    private static long size = 0;
    private static HashMap<String, String> cache = new HashMap<>();

    @Nullable
    static ResourceObject get(Context context, ResourceID resourceID) {
        ResourceObject res = null;
        String key = getKey(resourceID);
        if (cache.containsKey(key)) {
            res = new ResourceObject(cache.get(key));
        }
        return res;
    }

    static void set(Context context, ResourceID resourceID, ResourceObject res) {
        String key = getKey(resourceID);
        if (!cache.containsKey(key)) {
            if (res == null) {
                throw new NullPointerException("null resource: " + resourceID.toString());
            }
            String data = res.getSerialized();
            cache.put(key, data);
            // Rough memory estimate at two bytes per char. It only ever grows.
            size += data.length() * 2;
        }
    }

    private static String getKey(ResourceID resourceID) {
        return resourceID.toString();
    }

    static long getSize() {
        return size;
    }
}
