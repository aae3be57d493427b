/*
 * Resolves ResourceIDs to ResourceObjects, reading either from an over-the-air location, when a
 * path was given, or from the app's bundled assets. get first consults ResourceCache; only on a
 * miss does it open the file named by the section path, extract the id's elements with
 * ResourceReader and store the result in the cache. Each non-null object it returns is tagged with
 * this storage. list returns the file names under a section path and accepts only ids that hold
 * just a path.
 */
package com.pritavik.libraryblock.AccessBlock;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;

class ResourceStorage
{
    private boolean is_OTA;
    private String OTA_path;

    ResourceStorage(@Nullable String OTA_path)
    {
        this.OTA_path = OTA_path;
        // The mode is fixed at construction: any non-null path selects OTA.
        is_OTA = OTA_path != null;
    }

    ResourceObject get(final Context context, final ResourceID resourceID) throws IOException
    {
        try
        {
            ResourceObject res = ResourceCache.get( context, resourceID );
            if ( res == null )
            {
                InputStream is;
                if ( is_OTA )
                    is = getOTAStorageStream( context, resourceID );
                else
                    is = getInnerStorageStream( context, resourceID );

                res = (new ResourceReader()).read( is, resourceID.elements() );
                // Caches the result so later get calls for the same id skip reading.
                ResourceCache.set( context, resourceID, res );
            }

            // Cached objects are tagged again on each hit, so an object's storage is the last
            // storage that returned it.
            if ( res != null )
                res.rememberStorage( this );

            return res;
        }
        catch (IOException e)
        {
            // Only IOException is rewrapped with the resource id; runtime exceptions pass through
            // unchanged.
            throw new IOException("cannot access resource ["+resourceID.toString()+"]: "+e.toString());
        }
    }

    List<String> list(final Context context, final ResourceID resourceID) throws IOException
    {
        try
        {
            if (! resourceID.hasOnlyPath())
                throw new InvalidParameterException( "only file listing support for now, resource: "+resourceID.toString() );

            return is_OTA ?
                Arrays.asList( getOTAStorageNames( context, resourceID ) )
            :   Arrays.asList( getInnerStorageNames( context, resourceID ) );
        }
        catch (IOException e)
        {
            throw new IOException("cannot list resources at ["+resourceID.toString()+"]: "+e.toString());
        }
    }

    private InputStream getOTAStorageStream(final Context context, final ResourceID resourceID) throws IOException
    {
        return null;
    }

    private String[] getOTAStorageNames(final Context context, final ResourceID resourceID) throws IOException
    {
        return null;
    }

    private InputStream getInnerStorageStream(final Context context, final ResourceID resourceID) throws IOException
    {
        // The section path is used as given, relative to the assets root.
        return context.getAssets().open( resourceID.getSectionPath() );
    }

    private String[] getInnerStorageNames(final Context context, final ResourceID resourceID) throws IOException
    {
        return context.getAssets().list( resourceID.getSectionPath() );
    }

    boolean isOTA()
    {
        return is_OTA;
    }

    String getOTAFilePath(final String name)
    {
        return null;
    }

    String getInnerFilePath(final String name)
    {
        // For example, the name a.png gives resources/files/a.png.
        return "resources/files/" + name;
    }
}
