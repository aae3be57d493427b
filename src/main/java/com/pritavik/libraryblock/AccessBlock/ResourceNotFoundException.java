/*
 * Checked exception the loader throws when no storage returns the requested resource.
 */
package com.pritavik.libraryblock.AccessBlock;

@SuppressWarnings("unused")
public class ResourceNotFoundException extends Exception {
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
